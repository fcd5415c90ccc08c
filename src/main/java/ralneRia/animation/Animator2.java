/*
 * Defines a float animation contract with value and end callbacks, duration, delay and
 * interpolator settings, and start/cancel control, plus two factory methods. Each factory asks the
 * script context for its animation manager and lets that manager build the animator. When the
 * context or its manager is null, it builds a ValueAnimatorWrapper directly instead.
 */
package ralneRia.animation;

import android.animation.TimeInterpolator;

import androidx.annotation.Nullable;

import java.util.List;

import ralneRia.clock.ScriptContext;

public interface Animator2 {

    void setUpdateListener(@Nullable UpdateListener updateListener);

    void setEndListener(@Nullable EndListener endListener);

    float getCurrentValue();

    float getAnimatedFraction();

    long getDuration();

    void setDuration(long millis);

    void setInterpolator(@Nullable TimeInterpolator timeInterpolator);

    void setStartDelay(long millis);

    void start();

    void cancel();

    interface UpdateListener {
        void onUpdate(float value);
    }

    interface EndListener {
        /**
         * Has a no-op default, so implementers only override it when they need the end event.
         */
        default void onAnimationEnd() {}
    }

    /**
     * Both null checks fall through to the wrapper, so code running without a context or manager
     * still gets a working animator.
     */
    static Animator2 ofFloat(ScriptContext ctx, float start, float end) {
        if (ctx == null) {
            return ValueAnimatorWrapper.ofFloat(start, end);
        }

        AnimationManager manager = ctx.getAnimationManager();
        if (manager == null) {
            return ValueAnimatorWrapper.ofFloat(start, end);
        }

        return manager.createAnimator(start, end);
    }

    /**
     * Follows the same fallback chain as ofFloat; defaultValue is passed on unchanged to whichever
     * builder is chosen.
     */
    static Animator2 ofKeyframes(ScriptContext ctx, List<Keyframe2> keyframes, float defaultValue) {
        if (ctx == null) {
            return ValueAnimatorWrapper.ofKeyframes(keyframes, defaultValue);
        }

        AnimationManager manager = ctx.getAnimationManager();
        if (manager == null) {
            return ValueAnimatorWrapper.ofKeyframes(keyframes, defaultValue);
        }

        return manager.createKeyframeAnimator(keyframes, defaultValue);
    }
}
