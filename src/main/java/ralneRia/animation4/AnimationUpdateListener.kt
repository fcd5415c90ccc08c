/*
 * Sends each ValueAnimator frame to one of three handlers, chosen by a mode fixed at construction.
 * The AodRootLayout constructor passes its mode through. The listener constructor always uses mode
 * 2, which hands the listener the frame's animated value.
 */
package ralneRia.animation4

import android.animation.ValueAnimator
import com.oplus.aodimpl.AodRootLayout
import ralneRia.animation.Animator2

class AnimationUpdateListener private constructor(
    val mode: Int,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {

    constructor(
        target: AodRootLayout,
        mode: Int
    ) : this(mode, target) {

    }

    constructor(target: Animator2.UpdateListener) : this(2, target) {
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // Mode decides how target is cast: 0 and 1 need an AodRootLayout, any other value
                // an Animator2.UpdateListener.
                AodRootLayout.updateClockBackground(target as AodRootLayout, animation)
            }
            1 -> {
                AodRootLayout.updateClockTranslationY(target as AodRootLayout, animation)
            }
            else -> {
                (target as Animator2.UpdateListener).onUpdate(animation.animatedValue as Float)
            }
        }
    }
}
