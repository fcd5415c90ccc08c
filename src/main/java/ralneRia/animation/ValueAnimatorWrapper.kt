/*
 * Wraps a platform ValueAnimator behind the Animator2 interface, built either from a start and an
 * end value or from a list of Keyframe2 entries. Setters forward straight to the animator, and
 * listeners are attached as platform listeners.
 */
package ralneRia.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.Keyframe
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.animation.ValueAnimator

/**
 * Adapts a ValueAnimator to Animator2. Animator2's callers read getAnimatedFraction() as the end
 * value (endValue as passed in, not read from the animator) and getCurrentValue() as the progress
 * between 0 and 1.
 */
class ValueAnimatorWrapper(
    private val animator: ValueAnimator,
    private val endValue: Float
) : Animator2 {

    override fun setInterpolator(interpolator: TimeInterpolator?) {
        animator.interpolator = interpolator
    }

    override fun setStartDelay(delay: Long) {
        animator.startDelay = delay
    }

    override fun setEndListener(listener: Animator2.EndListener?) {
        // Each call adds another listener rather than replacing the previous one; a started
        // animation that is cancelled also reports its end here.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimationEnd()
            }
        })
    }

    override fun setUpdateListener(listener: Animator2.UpdateListener?) {
        // A null listener is ignored; as with setEndListener, repeated calls stack listeners.
        listener ?: return
        // The cast holds because both factories build float animators.
        animator.addUpdateListener { listener.onUpdate(it.animatedValue as Float) }
    }

    override fun setDuration(duration: Long) {
        animator.duration = duration
    }

    override fun getDuration(): Long = animator.duration

    override fun getAnimatedFraction(): Float = endValue

    override fun getCurrentValue(): Float = animator.animatedFraction

    override fun start() {
        animator.start()
    }

    override fun cancel() {
        animator.cancel()
    }

    companion object {
        @JvmStatic
        fun ofFloat(start: Float, end: Float): ValueAnimatorWrapper {
            return ValueAnimatorWrapper(
                ValueAnimator.ofFloat(start, end),
                end
            )
        }

        @JvmStatic
        fun ofKeyframes(keyframes: List<Keyframe2>, endValue: Float): ValueAnimatorWrapper {
            // Each Keyframe2 becomes a float keyframe at its fraction and keeps its own
            // interpolator for the segment leading into it.
            val list = keyframes.map {
                Keyframe.ofFloat(it.fraction, it.value).apply {
                    interpolator = it.interpolator
                }
            }
            // The holder name "value" is tied to no object; only the animated value is read.
            val holder = PropertyValuesHolder.ofKeyframe(
                "value",
                *list.toTypedArray()
            )
            val animator = ValueAnimator.ofPropertyValuesHolder(holder)
            // The caller passes endValue, and it is not checked against the last keyframe's value.
            return ValueAnimatorWrapper(animator, endValue)
        }
    }
}
