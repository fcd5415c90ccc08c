/*
 * Builds alpha and scale animators for the clock view and the homeland view; callers start the
 * returned Animator themselves. Timing curves and durations are grouped in nested objects, and
 * several of them share SetupAnimate's curve. Each PathInterpolator is a cubic Bezier whose
 * control points are (x1, y1) and (x2, y2) in argument order. The fade-outs run from the given
 * alpha to 0, and the show animations run back from 0.
 */
package com.oplus.egview.widget.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.oplus.egview.widget.multimage.AodHomelandImageView

/**
 * 动画集合工具类
 */
object AnimationUtils {
    /**
     * Named float values used as alpha bounds and as Bezier control points below.
     */
    const val ONE_FLOAT = 1f
    const val ZERO_FLOAT = 0f
    const val DECIMAL_ONE = 0.1f
    const val DECIMAL_THREE = 0.3f
    const val DECIMAL_FOUR_ONE = 0.41f
    const val DECIMAL_THREE_THREE = 0.33f
    const val DECIMAL_SIX_SEVEN = 0.67f
    const val DECIMAL_EIGHT_TWO = 0.82f

    /**
     * 时钟隐藏动画集合
     */
    @JvmStatic
    fun getClockHideAnimate(clockView: View?, alpha: Float): Animator {
        // Fades from the current alpha to 0 over 500 ms with the setup curve.
        val animatorSet = ObjectAnimator.ofFloat(
            clockView,
            "alpha",
            alpha, ZERO_FLOAT
        ).apply {
            interpolator = HideAnimate.INTERPOLATOR
            duration = HideAnimate.DURATION
        }
        return animatorSet
    }

    /**
     * 时钟隐藏动画集合
     */
    @JvmStatic
    fun getClockPositionUpdateHideAnimate(clockView: View?, alpha: Float): Animator {
        val animatorSet = ObjectAnimator.ofFloat(
            clockView,
            "alpha",
            alpha, ZERO_FLOAT
        ).apply {
            interpolator = PositionUpdateAnimate.FADE_OUT_INTERPOLATOR
            duration = PositionUpdateAnimate.HIDE_DURATION
        }
        return animatorSet
    }

    /**
     * 时钟展示动画集合
     */
    @JvmStatic
    fun getClockPositionUpdateShowAnimate(clockView: View?, alpha: Float): Animator {
        // Scale goes from 0.9 to 1.0 while alpha goes from 0 to the given value; each child keeps
        // its own curve.
        val scaleXAnimate = ObjectAnimator.ofFloat(
            clockView,
            "scaleX",
            PositionUpdateAnimate.SCALE_START,
            PositionUpdateAnimate.SCALE_END
        ).apply {
            interpolator = PositionUpdateAnimate.SCALE_INTERPOLATOR
        }

        val scaleYAnimate = ObjectAnimator.ofFloat(
            clockView,
            "scaleY",
            PositionUpdateAnimate.SCALE_START,
            PositionUpdateAnimate.SCALE_END
        ).apply {
            interpolator = PositionUpdateAnimate.SCALE_INTERPOLATOR
        }
        val alphaAnimate = ObjectAnimator.ofFloat(
            clockView,
            "alpha",
            ZERO_FLOAT,
            alpha
        ).apply {
            interpolator = PositionUpdateAnimate.FADE_IN_INTERPOLATOR
        }
        // The set's duration of 1000 ms is applied to all three children, which have none of their
        // own.
        val animatorSet = AnimatorSet().apply {
            duration = PositionUpdateAnimate.SHOW_DURATION
            playTogether(
                scaleXAnimate,
                scaleYAnimate,
                alphaAnimate
            )
        }
        return animatorSet
    }

    /**
     * 时间缩放
     */
    @JvmStatic
    fun getClockSetupAnimate(clockView: View, alpha: Float): Animator {
        val animatorSet = AnimatorSet()
        val alphaAnimate =
            ObjectAnimator.ofFloat(clockView, "alpha", ZERO_FLOAT, alpha)
        val scaleXAnimate = ObjectAnimator.ofFloat(
            clockView, "scaleX", SetupAnimate.SCALE_START,
            SetupAnimate.SCALE_END
        )
        val scaleYAnimate = ObjectAnimator.ofFloat(
            clockView, "scaleY", SetupAnimate.SCALE_START,
            SetupAnimate.SCALE_END
        )
        // Here the set's interpolator, the curve (0.3, 0)–(0.1, 1), is applied to all three
        // children, so alpha and the 0.85-to-1.0 scale move together over 1000 ms.
        animatorSet.apply {
            playTogether(alphaAnimate, scaleXAnimate, scaleYAnimate)
            interpolator = SetupAnimate.INTERPOLATOR
            duration = SetupAnimate.DURATION
        }
        return animatorSet
    }

    @JvmStatic
    fun getHomelandUpdateHideAnimation(aodHomelandImageView: AodHomelandImageView): Animator {
        // Always starts from fully opaque, whatever the view's alpha is. No duration is set, so
        // ValueAnimator's default of 300 ms applies rather than HIDE_DURATION.
        val alphaAnimate = ObjectAnimator.ofFloat(
            aodHomelandImageView,
            "alpha",
            ONE_FLOAT,
            ZERO_FLOAT
        ).apply {
            interpolator = AodStyleUpdateAnimate.ALPHA_OUT_INTERPOLATOR
        }
        return alphaAnimate
    }

    @JvmStatic
    fun getHomelandUpdateShowAnimation(homeLandView: AodHomelandImageView?): Animator {
        // No duration is set here either, so it also runs for the ValueAnimator default rather
        // than SHOW_DURATION.
        val alphaAnimate = ObjectAnimator.ofFloat(
            homeLandView,
            "alpha",
            AodStyleUpdateAnimate.ALPHA_IN_START,
            AodStyleUpdateAnimate.ALPHA_IN_END
        ).apply {
            interpolator = AodStyleUpdateAnimate.ALPHA_IN_INTERPOLATOR
        }
        return alphaAnimate
    }

    object AodStyleUpdateAnimate {
        const val ALPHA_IN_START = ZERO_FLOAT
        const val ALPHA_IN_END = ONE_FLOAT
        const val ALPHA_OUT_START = ZERO_FLOAT
        const val ALPHA_OUT_END = ONE_FLOAT
        const val HIDE_DURATION = 200L
        const val SHOW_DURATION = 200L
        /**
         * Both the in and out curves use the same control points, (0.33, 0) and (0.67, 1).
         */
        val ALPHA_IN_INTERPOLATOR: Interpolator =
            PathInterpolator(
                DECIMAL_THREE_THREE,
                ZERO_FLOAT,
                DECIMAL_SIX_SEVEN, ONE_FLOAT
            )
        val ALPHA_OUT_INTERPOLATOR: Interpolator =
            PathInterpolator(
                DECIMAL_THREE_THREE,
                ZERO_FLOAT,
                DECIMAL_SIX_SEVEN, ONE_FLOAT
            )
    }

    object HideAnimate {
        /**
         * The hide fade reuses the setup curve, paired with a shorter 500 ms duration.
         */
        val INTERPOLATOR: Interpolator = SetupAnimate.INTERPOLATOR
        const val DURATION = 500L
    }

    object SetupAnimate {
        val INTERPOLATOR: Interpolator = PathInterpolator(
            DECIMAL_THREE, ZERO_FLOAT,
            DECIMAL_ONE, ONE_FLOAT
        )
        const val SCALE_START = 0.85f
        const val SCALE_END = 1.0f
        const val DURATION = 1000L
    }

    /**
     * Hiding takes 667 ms with the setup curve; showing takes 1000 ms, with the scale curve (0,
     * 0)–(0.1, 1) and the fade-in curve (0.41, 0)–(0.82, 1).
     */
    object PositionUpdateAnimate {
        val FADE_IN_INTERPOLATOR: Interpolator = PathInterpolator(
            DECIMAL_FOUR_ONE,
            ZERO_FLOAT,
            DECIMAL_EIGHT_TWO, 1f
        )
        val FADE_OUT_INTERPOLATOR: Interpolator = SetupAnimate.INTERPOLATOR
        val SCALE_INTERPOLATOR: Interpolator = PathInterpolator(
            ZERO_FLOAT, ZERO_FLOAT,
            DECIMAL_ONE, 1f
        )
        const val SCALE_START = 0.9f
        const val SCALE_END = 1.0f
        const val HIDE_DURATION = 667L
        const val SHOW_DURATION = 1000L
    }
}
