/*
 * Root layout that finds a portrait image, an optional mask view and a clock by bean id, reacts to
 * AOD manager messages and builds setup, hide and lock-screen animators. Message 1003 drives the
 * burn-protection helper, which reveals the mask and resets the image alpha. Message 1008 moves
 * the clock, optionally with a hide-then-show animation. Each animator built here registers itself
 * through setRunningAnimation when it starts, which ends the previous one. It clears the field on
 * end only if it is still the registered one. Image alpha always goes through
 * setPortraitImageAlpha, which scales it by 4/7 while the mask is not visible.
 */
package com.oplus.egview.widget.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.listener.OnAodManagerBehaviorListener
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.ICustomAnimate
import kotlin.LazyThreadSafetyMode.NONE

/**
 * 建模根布局
 */
class PortraitLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = NONEXISTENT,
) : AodGroupLayout(context, attrs, defStyleAttr),
    OnAodManagerBehaviorListener,
    ICustomAnimate {

    /**
     * 正在运行的动画，只允许有一个动画
     */
    private var mRunningAnimate: Animator? = null

    /**
     * 告警layout，其中包括人像的剪影和提示文案
     */
    private val mPortraitMaskView: PortraitMaskView? by lazy(NONE) {
        // The as? cast yields null when no view has this id or the view is another type, so every
        // use goes through ?.; lazy(NONE) is unsynchronized, so access is expected from a single
        // thread.
        findViewByBeanId(ID_PORTRAIT_MASK) as? PortraitMaskView
    }

    /**
     * 人像背景图片
     */
    private val mPortraitImageView: PortraitImageView by lazy(NONE) {
        // Unlike the mask, this is a hard cast, so a missing or mistyped image view throws on
        // first access.
        findViewByBeanId(ID_PORTRAIT_IMAGE) as PortraitImageView
    }

    /**
     * 时间布局
     */
    private val mClockLayout: View by lazy(NONE) {
        findViewByBeanId(ID_CLOCK)
    }

    /**
     * 时间变化时触发，显示人像遮罩并重置剪影透明度
     */
    private val mBurnProtectionHelper: TimeUpdateHelper = BurnProtectionTimeHelperImpl({
        // Acts only while the mask is not visible, so repeated ticks leave the alpha alone. The
        // mask is shown before the alpha is set so the unscaled 0.7 applies instead of 0.4. With
        // no mask view the condition holds on every tick and the alpha becomes 0.4.
        val maskView = mPortraitMaskView
        if (maskView?.visibility != View.VISIBLE) {
            mPortraitMaskView?.visibility = View.VISIBLE
            val alpha = getDefaultAlpha()
            setPortraitImageAlpha(alpha)
            LogUtil.normal(
                "Engine",
                "AttributeRootLayout",
                "Show image mask, reset image alpha to ${mPortraitImageView.portraitAlpha}"
            )
        }
    })

    override fun handleMessageFromAODManager(msgId: Int, params: Bundle?) {
        // A null mChildBean is not treated as preview mode, so messages still go through.
        if (mChildBean?.isPreviewMode == true) {
            // 预览模式不需要接收AOD信息
            LogUtil.normal("Engine", "AttributeRootLayout", "Ignore message in preview mode, message: $msgId")
            return
        }
        // Time ticks are forwarded only when mChildBean exists and energy saving is explicitly
        // false. A 1003 with energy saving on or unknown falls to the else branch and is ignored
        // because it is not 1008.
        if (mChildBean?.isEnergySavingOpen == false && msgId == 1003) {
            mBurnProtectionHelper.onTimeChanged()
        } else if (msgId == 1008) {
            updatePosition(params)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach hides the mask. The starting alphas are applied only when no animation is
        // running, so an animator in flight keeps control of them.
        mPortraitMaskView?.visibility = View.INVISIBLE
        if (mRunningAnimate == null) {
            LogUtil.normal("Engine", "AttributeRootLayout", "Init child view alpha")
            // 0.4 equals 0.7 × 4/7, the value setPortraitImageAlpha gives for the default alpha
            // with the mask hidden.
            mPortraitImageView.portraitAlpha = getPortraitAlphaNoMask()
            mClockLayout.alpha = ALPHA_CLOCK
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // end() jumps to the final values and fires onAnimationEnd, which clears mRunningAnimate
        // through resetRunningAnimator.
        mRunningAnimate?.end()
    }

    private fun getPortraitAlphaNoMask(): Float {
        return ALPHA_PORTRAIT_IMAGE_NO_MASK
    }

    /**
     * Only reports the inherited flag; nothing is applied here.
     */
    fun setToLauncherWallpaper(): Boolean {
        return mSupportSetToLauncherWallpaper
    }

    fun setToLockWallpaper(): Boolean {
        return mSupportSetToLockWallpaper
    }

    // 1: 启动动画, 2: 隐藏动画, 3: 锁屏动画
    private val mSupportAnimateTypes: Set<Int> by lazy(NONE) {
        // These three values match the branches of getAnimator.
        setOf(1, 2, 3)
    }

    override fun getSupportAnimateTypes(): Set<Int> {
        return mSupportAnimateTypes
    }

    override fun getAnimator(animateType: Int, animateParams: Bundle?): Animator? {
        // Types 1 and 2 build a new AnimatorSet on each call. Type 3 may return null, and any
        // other type returns null.
        return when (animateType) {
            1 -> {
                getSetupAnimation()
            }
            2 -> {
                getHideAnimation()
            }
            3 -> {
                getLockScreenAnimation()
            }
            else -> {
                null
            }
        }
    }

    private fun getSetupAnimation(): Animator {
        // The image fades from 0 to 0.7 over 1000 ms while the clock fades in. If the mask is
        // hidden, the image actually ends at 0.4.
        val sketchAnimate = ValueAnimator.ofFloat(0f, getDefaultAlpha()).apply {
            addUpdateListener { animation ->
                setPortraitImageAlpha(animation.animatedValue as Float)
            }
            interpolator = AnimationUtils.SetupAnimate.INTERPOLATOR
            duration = 1000L
        }
        val clockAnimate = AnimationUtils.getClockSetupAnimate(mClockLayout, ALPHA_CLOCK)
        val outAnimatorSet = AnimatorSet()
        outAnimatorSet.playTogether(sketchAnimate, clockAnimate)
        outAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Ending the previous animator comes first, so its end callback, which may reset
                // alphas, runs before this one takes over.
                setRunningAnimation(animation)
                mBurnProtectionHelper.reset()
                mPortraitImageView.resetBurnProtection(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Android calls onAnimationEnd after onAnimationCancel too, so the empty cancel
                // handlers still clear the registration.
                resetRunningAnimator(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                // do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // do nothing
            }
        })
        return outAnimatorSet
    }

    private fun getHideAnimation(): Animator {
        val clockAnimate = AnimationUtils.getClockHideAnimate(mClockLayout, ALPHA_CLOCK)
        // The image fades from 0.7 to 0 over 500 ms while the clock hides.
        val sketchAnimate = ValueAnimator.ofFloat(getDefaultAlpha(), 0f).apply {
            addUpdateListener {
                setPortraitImageAlpha(it.animatedValue as Float)
            }
            interpolator = AnimationUtils.HideAnimate.INTERPOLATOR
            duration = 500L
        }
        val outAnimatorSet = AnimatorSet()
        outAnimatorSet.playTogether(clockAnimate, sketchAnimate)
        outAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                setRunningAnimation(animation)
                mBurnProtectionHelper.reset()
                mPortraitImageView.resetBurnProtection()
            }

            override fun onAnimationEnd(animation: Animator) {
                resetRunningAnimator(animation)
                // Once the set finishes, the image and clock are put back to their resting alphas.
                // The mask state at that moment decides whether the image gets 0.7 or 0.4.
                setPortraitImageAlpha(getDefaultAlpha())
                mClockLayout.alpha = ALPHA_CLOCK
            }

            override fun onAnimationCancel(animation: Animator) {
                // do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // do nothing
            }
        })
        return outAnimatorSet
    }

    private fun getLockScreenAnimation(): Animator? {
        // The return inside run exits getLockScreenAnimation, so without an image animation no
        // lock-screen animation is built at all.
        val portraitImageAnimate = mPortraitImageView.lockScreenAnimation ?: run {
            LogUtil.normal("Engine", "AttributeRootLayout", "No image animation")
            return null
        }
        // The clock fade reuses the image animator's interpolator so both ease alike. It runs for
        // 200 ms, from 1.0 to 0.
        val decelerateInterpolator = portraitImageAnimate.interpolator
        val clockAnimate =
            ObjectAnimator.ofFloat(mClockLayout, LockScreenAnimate.PROPERTY_CLOCK_ALPHA, ALPHA_CLOCK, 0f).apply {
                duration = LockScreenAnimate.DURATION
                interpolator = decelerateInterpolator
            }
        val outAnimatorSet = AnimatorSet()
        outAnimatorSet.playTogether(portraitImageAnimate, clockAnimate)
        outAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                resetRunningAnimator(animation)
                // Restores the clock to full alpha after it has faded out.
                mClockLayout.alpha = ALPHA_CLOCK
            }

            override fun onAnimationStart(animation: Animator) {
                // The mask is hidden before the alpha reset, so setPortraitImageAlpha turns 0.7
                // into 0.4.
                setRunningAnimation(animation)
                mBurnProtectionHelper.reset()
                mPortraitImageView.resetBurnProtection(true)
                // 遮罩隐藏
                mPortraitMaskView?.visibility = View.INVISIBLE
                // 设置剪影透明度
                setPortraitImageAlpha(getDefaultAlpha())
            }

            override fun onAnimationCancel(animation: Animator) {
                // do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // do nothing
            }
        })
        return outAnimatorSet
    }

    /**
     * 重置正在运行的动画
     *
     * @param animation 动画
     */
    private fun resetRunningAnimator(animation: Animator) {
        // Clears the field only when the finished animator is the registered one. An end callback
        // from an animator that was replaced or never registered therefore cannot drop the current
        // one.
        if (mRunningAnimate === animation) {
            mRunningAnimate = null
        }
    }

    /**
     * 结束正在运行的动画，并设置这个动画为运行动画
     *
     * @param animation 动画
     */
    private fun setRunningAnimation(animation: Animator) {
        // Ending the old animator runs its onAnimationEnd, which nulls the field while it still
        // holds the old one, before the new one is stored.
        mRunningAnimate?.end()
        mRunningAnimate = animation
    }

    /**
     * 根据透明度设置剪影遮罩的透明度，如果有遮罩，遮罩不需要计算透明度比例
     *
     * @param alpha 透明度
     */
    private fun setPortraitImageAlpha(alpha: Float) {
        val image = mPortraitImageView
        // Mask visible: the alpha is used as is. Mask hidden or absent: it is scaled by 4/7, so
        // 0.7 becomes 0.4 and 0.35 becomes 0.2.
        val imageAlpha = if (mPortraitMaskView?.visibility == View.VISIBLE) {
            alpha
        } else {
            getAlphaRatioSketchWithoutMask() * alpha
        }
        image.portraitAlpha = imageAlpha
    }

    /**
     * 获取默认背景图层透明度
     *
     * @return 默认背景图片透明度
     */
    private fun getDefaultAlpha(): Float {
        return ALPHA_DEFAULT
    }

    /**
     * 无遮罩层的剪影透明度比例
     *
     * @return 无遮罩时剪影透明度比例
     */
    private fun getAlphaRatioSketchWithoutMask(): Float {
        // This is 28/49 = 4/7. It maps the default 0.7 to 0.4, which is the same as
        // ALPHA_PORTRAIT_IMAGE_NO_MASK.
        return 0.5714286f
    }

    private fun setClockPosition(topMargin: Int) {
        mClockLayout?.let { clockLayout ->
            val lp = clockLayout.layoutParams
            // Only margin layout params carry topMargin. Assigning layoutParams back makes the
            // view request a new layout.
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = topMargin
                clockLayout.layoutParams = lp
            } else {
                LogUtil.error("Engine", "AttributeRootLayout", "Can not set margin for clock layout")
            }
        }
    }

    private fun updatePosition(bundle: Bundle?) {
        // 就目前来说, + 表示往下移动, - 表示往上移动
        if (bundle == null) {
            LogUtil.normal("Engine", "AttributeRootLayout", "Receive position update without bundle, ignore")
            return
        }
        val needAnimate = bundle.getBoolean("NEED_ANIMATE", false)
        // -1 is the sentinel for a missing margin, so a real top margin of -1 cannot be requested.
        val topMargin = bundle.getInt("POSITION_MARGIN_TOP", -1)
        // The reset flag hides the mask even when the margin is missing and the method then
        // returns.
        if (bundle.getBoolean("reset", false)) {
            LogUtil.normal("Engine", "AttributeRootLayout", "Receive position update reset mask")
            mPortraitMaskView?.visibility = View.INVISIBLE
        }
        if (topMargin == -1) {
            LogUtil.normal("Engine", "AttributeRootLayout", "Receive position update without top margin, ignore")
            return
        }
        LogUtil.normal(
            "Engine",
            "AttributeRootLayout",
            "Update position, top margin: $topMargin, need animate: $needAnimate"
        )
        if (needAnimate) {
            // 1. 隐藏
            val hideAnim = AnimationUtils.getClockPositionUpdateHideAnimate(mClockLayout, ALPHA_CLOCK)
            hideAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    setClockPosition(topMargin)
                }

                override fun onAnimationCancel(animation: Animator) {
                    // do nothing
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // do nothing
                }
            })
            // 2. 归位
            val showAnim = AnimationUtils.getClockPositionUpdateShowAnimate(mClockLayout, ALPHA_CLOCK)
            // Registering the set ends any setup, hide or lock-screen animator still running, and
            // lets onDetachedFromWindow end this one.
            val animatorSet = AnimatorSet().apply {
                playSequentially(hideAnim, showAnim)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        setRunningAnimation(animation)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        resetRunningAnimator(animation)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        // do nothing
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        // do nothing
                    }
                })
            }
            animatorSet.start()
        } else {
            // Without animation the margin is applied at once.
            setClockPosition(topMargin)
        }
    }

    private object LockScreenAnimate {
        /**
         * ObjectAnimator resolves this name to the view's setAlpha.
         */
        const val PROPERTY_CLOCK_ALPHA = "alpha"
        const val DURATION = 200L

        const val ALPHA_START = 1.0f
        const val ALPHA_END = 0.0f
    }

    companion object {
        /**
         * This id and the two below are looked up through findViewByBeanId by the lazy view
         * fields.
         */
        const val ID_PORTRAIT_IMAGE = "id_portrait_image"

        const val ID_PORTRAIT_MASK = "portrait_mask"

        const val ID_CLOCK = "clock_layout"

        // 不存在的值
        const val NONEXISTENT = -1

        /**
         * 0.7 is the default image alpha; with the mask hidden it is applied as 0.4.
         */
        const val ALPHA_DEFAULT = 0.7f
        const val ALPHA_CLOCK = 1.0f
        const val ALPHA_PORTRAIT_IMAGE_NO_MASK = 0.4f
    }
}
