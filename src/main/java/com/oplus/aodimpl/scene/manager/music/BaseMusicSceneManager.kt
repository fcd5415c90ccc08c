/*
 * Runs the always-on-display music capsule: it builds the capsule's ViewBean from an asset layout,
 * then shows, hides or moves it by configuring animators inherited from BaseSceneManager.
 * showScene and hideScene normally set isShowScene first, retune hideViewAlphaAnimator,
 * sceneViewAlphaAnimator and moveViewAnimator, and start the inherited animatorSet. The companion
 * functions read isShowScene on every frame to pick the fade and scale direction. When another
 * scene view is already on screen, both methods run a separate slide-and-fade set instead.
 * createSceneViewBean must run before the other entry points, because it stores the lateinit
 * context they read.
 */
package com.oplus.aodimpl.scene.manager.music

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.oplus.aodimpl.LayoutXmlParseImpl
import com.oplus.aodimpl.engine.AodEngineDelegate
import com.oplus.aodimpl.scene.AodSceneManager
import com.oplus.aodimpl.scene.interface_.IMusicSceneControlInterface
import com.oplus.aodimpl.scene.isMusicSceneSupport
import com.oplus.aodimpl.scene.isMusicSceneSwitchOpen
import com.oplus.aodimpl.scene.isNotNullThen
import com.oplus.aodimpl.scene.isServiceType
import com.oplus.aodimpl.scene.manager.base.BaseSceneManager
import com.oplus.aodimpl.scene.hasServiceMusic
import com.oplus.aodimpl.utils.AodFeatureOptions
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils

open class BaseMusicSceneManager(isSupportRamlessOrLight: Boolean) :
    BaseSceneManager(isSupportRamlessOrLight), IMusicSceneControlInterface {

    companion object {
        private const val TAG = "AodSceneManager--BaseMusicSceneManager"

        /**
         * Per-frame update for the interactive slide set: alpha follows the animated value
         * directly, and scale uses the same formula as onSceneViewAlphaUpdate, so a value of 0.5
         * gives a scale of 0.9 in either direction.
         */
        @JvmStatic
        internal fun onSceneMoveAlphaUpdate(
            sceneManager: BaseMusicSceneManager,
            animator:
            ValueAnimator
        ) {
            var currentScale: Float
            var animateToScale: Float
            val value = animator.animatedValue as Float
            animateToScale =
                if (sceneManager.isShowScene) 0.8f else 1f
            currentScale =
                if (sceneManager.isShowScene) 1f else 0.8f
            sceneManager.musicSceneView?.alpha = value
            // scale goes from 0.8 to 1 when showing and from 1 to 0.8 when hiding
            val nextCurrentScale = (currentScale - animateToScale) * value + animateToScale
            sceneManager.musicSceneView?.scaleX = nextCurrentScale
            sceneManager.musicSceneView?.scaleY = nextCurrentScale
            sceneManager.musicSceneView?.requestLayout()
        }

        /**
         * Per-frame update for sceneViewAlphaAnimator, which both show and hide drive from 0 to 1;
         * when hiding, alpha is inverted to 1 - value, so 0.25 gives alpha 0.75 and a scale of
         * 0.95.
         */
        @JvmStatic
        internal fun onSceneViewAlphaUpdate(
            sceneManager: BaseMusicSceneManager,
            animator: ValueAnimator
        ) {
            var currentScale: Float
            var animateToScale: Float
            val value = animator.animatedValue as Float
            animateToScale =
                if (sceneManager.isShowScene) 0.8f else 1f
            currentScale =
                if (sceneManager.isShowScene) 1f else 0.8f
            sceneManager.musicSceneView?.alpha = if (sceneManager.isShowScene) {
                value
            } else {
                1 - value
            }
            // scale goes from 0.8 to 1 when showing and from 1 to 0.8 when hiding
            val nextCurrentScale = (currentScale - animateToScale) * value + animateToScale
            sceneManager.musicSceneView?.scaleX = nextCurrentScale
            sceneManager.musicSceneView?.scaleY = nextCurrentScale
            sceneManager.musicSceneView?.requestLayout()
        }
    }

    /**
     * In this class it is assigned only by moveSceneToDefaultLocation and keeps the last
     * translation animator it started.
     */
    private var panelAonLookTranslationAnimator: ValueAnimator? = null

    /**
     * Refreshed by expandScene from initSceneMusicTranslationY; outside code can read it but not
     * write it.
     */
    var sceneMusicNeededTranY = 0
        private set

    /**
     * Set only in createSceneViewBean; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun hideScene() {
        LogUtil.normal(
            "Engine", TAG, "hide music scene capsule. "
        )
        // 设置是否有后台服务音乐标志
        hasServiceMusic = false
        // 还原TextView的AINI 定位关系
        aodTextViewForceAlignmentLeft(false, context)
        // When another scene view is visible, the capsule slides out through the interactive set
        // and returns before the margins or isShowScene are touched.
        if (hasScenesViewVisible() && hasOtherSceneViewVisible(AodSceneManager.TYPE_AOD_MUSIC)) {
            showOrHideSceneViewInteractive(false)
            return
        }
        (musicSceneView?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            if (direction == 2) {
                if (isNotificationViewEmpty()) {
                    params?.rightMargin = 0
                } else {
                    params?.rightMargin =
                        context.resources.getDimensionPixelSize(R.dimen.dp_16)
                }
                params.topMargin = 0
            }
        }
        // Must come before the animators start, because the update and end listeners read
        // isShowScene to decide fade direction and when to set GONE.
        setIsShowScene(false)
        // 隐藏音乐胶囊的动画
        hideViewAlphaAnimator?.setFloatValues(0f, 1f)
        hideViewAlphaAnimator?.startDelay = 100
        sceneViewAlphaAnimator?.setFloatValues(0f, 1f)
        // Service-type layouts fade out over 333 ms, all others over 250 ms.
        sceneViewAlphaAnimator?.duration = if (isServiceType(aodRootLayout)) {
            333L
        } else {
            250L
        }
        sceneViewAlphaAnimator?.interpolator =
            AodSceneManager.SCENE_ANIMATOR_HIDE_INTERPOLATOR
        // This call clears every listener on the animator, so the one-shot listener below has to
        // be added after it or it would be lost.
        sceneViewAlphaAnimator?.let { addSceneViewAlphaAnimatorListener(it) }
        // hidetranslatin
        moveViewAnimator?.setFloatValues(-1f, 0f)
        moveViewAnimator?.startDelay = 100
        sceneViewAlphaAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The AOD text is hidden as soon as the capsule begins fading out, whereas
                // showScene reveals it only at the end.
                aodTextViewShowOrHide(false, AodSceneManager.TYPE_AOD_MUSIC)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Clearing listeners at the end stops the next show or hide from stacking on this
                // one-shot listener; the next call re-adds the visibility listener.
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        animatorSet?.start()
    }

    override fun showScene() {
        LogUtil.normal(
            "Engine", TAG, "show music scene capsule. "
        )
        // Flags the background music service as active before any layout or animation work runs.
        hasServiceMusic = true
        // 预先将播放器View的位置摆对
        setSceneLayoutParams(false)
        // 强制TextView和播放器左对齐
        aodTextViewForceAlignmentLeft(true, context)
        LogUtil.normal(
            "Engine", TAG,
            "showScene ----> hasScenesViewVisible() ${hasScenesViewVisible()}  " +
                    "hasOtherSceneViewVisible(AodSceneManager.TYPE_AOD_MUSIC)   ${
                        hasOtherSceneViewVisible(
                            AodSceneManager.TYPE_AOD_MUSIC
                        )
                    }"
        )
        // Same branch as in hideScene: if another scene is visible, the capsule slides in through
        // the interactive set instead.
        if (hasScenesViewVisible() && hasOtherSceneViewVisible(AodSceneManager.TYPE_AOD_MUSIC)) {
            LogUtil.normal(
                "Engine", TAG, "showScene ----> scene view has visible "
            )
            showOrHideSceneViewInteractive(true)
            return
        }
        (musicSceneView?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            if (direction == 2) {
                if (isNotificationViewEmpty()) {
                    params.rightMargin = 0
                } else {
                    params.rightMargin =
                        context.resources.getDimensionPixelSize(R.dimen.dp_16)
                }
                params.topMargin = 0
                // The changed params are assigned back here so the new margins take effect before
                // the fade-in.
                musicSceneView?.layoutParams = params
            }
        }
        setIsShowScene(true)
        // 显示音乐胶囊的动画
        hideViewAlphaAnimator?.setFloatValues(1f, 0f)
        sceneViewAlphaAnimator?.setFloatValues(0f, 1f)
        // Service-type layouts fade in over 500 ms, others over 333 ms, each after a 100 ms delay.
        sceneViewAlphaAnimator?.duration = if (isServiceType(aodRootLayout)) {
            500L
        } else {
            333L
        }
        sceneViewAlphaAnimator?.startDelay = 100
        sceneViewAlphaAnimator?.interpolator =
            AodSceneManager.SCENE_ANIMATOR_SHOW_INTERPOLATOR
        sceneViewAlphaAnimator?.let { addSceneViewAlphaAnimatorListener(it) }
        moveViewAnimator?.setFloatValues(0f, -1f)
        sceneViewAlphaAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The text is shown only after the capsule has finished appearing.
                aodTextViewShowOrHide(true, AodSceneManager.TYPE_AOD_MUSIC)
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        animatorSet?.start()
    }

    override fun shrinkScene() {
        LogUtil.normal("Engine", TAG, "shrink music scene capsule. ")
    }

    override fun expandScene() {
        LogUtil.normal("Engine", TAG, "expand music scene capsule. ")
        // Expanding only recomputes the needed translation; it starts no animation.
        sceneMusicNeededTranY = initSceneMusicTranslationY()
    }

    override fun moveSceneToDefaultLocation() {
        if (direction == 2) {
            // In the vertical direction with an AOD text layout, the capsule stays where it is.
            if (isAodTextType()) return
        }
        var sceneSSParentLp: ViewGroup.MarginLayoutParams? = null

        var sceneSSParentParent: ViewGroup? = null
        // In portrait the parent of the music view wins over the info scene's parent, because it
        // is checked second and overwrites both variables.
        if (isPortraitLayout()) {
            infoSceneView.isNotNullThen {
                sceneSSParentParent = infoSceneView?.parent as? ViewGroup?
                sceneSSParentLp = sceneSSParentParent?.layoutParams as? ViewGroup.MarginLayoutParams
            }
            musicSceneView.isNotNullThen {
                sceneSSParentParent = musicSceneView?.parent as? ViewGroup?
                sceneSSParentLp = sceneSSParentParent?.layoutParams as? ViewGroup.MarginLayoutParams
            }
        }
        // Null when no parent was found, and then the portrait branch does nothing; the end value
        // is looked up by resource name.
        val startMarginTop = sceneSSParentLp?.topMargin
        val endMarginTop = context.resources.getDimensionPixelSize(
            CommonUtils.getDimenResourceId(
                context,
                "aod_animation_for_music_capsule_margin_top_when_aod_watched"
            )
        ).toFloat()
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 500
        valueAnimator.interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // In landscape the clock root's translationY is eased from its current value, not from
            // a fixed start. For example, with translation 0 and an end of 100, value 0.5 moves it
            // to 50, and a later value of 0.6 moves it to 80. It stops once the two are equal.
            if (!isPortraitLayout()) {
                val rootLayout = aodRootLayout
                val musicTextureView = rootLayout
                val clockRootLayout = musicTextureView?.parent
                if (clockRootLayout != null && clockRootLayout is View) {
                    val translationY = clockRootLayout.translationY
                    if (translationY != endMarginTop) {
                        val aimT = translationY + value * (endMarginTop - translationY)
                        clockRootLayout.translationY = aimT
                    } else if (translationY == endMarginTop) {
                        animation.cancel()
                    }
                }
            } else {
                if (sceneSSParentLp != null && sceneSSParentParent != null) {
                    // If the start margin already equals the target, the animation is cancelled,
                    // though the margin is still written once for this frame.
                    if (endMarginTop.compareTo(startMarginTop ?: 0) == 0) {
                        animation.cancel()
                    }
                    // Linear blend from the start margin to the end margin: start 40, end 100 and
                    // value 0.5 give a topMargin of 70.
                    sceneSSParentLp?.topMargin = (
                        (endMarginTop - (startMarginTop?.toFloat() ?: 0f)) * value +
                            (startMarginTop ?: 0).toFloat()
                        ).toInt()
                    sceneSSParentParent?.requestLayout()
                }
            }
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                //empty
            }

            // Android's ValueAnimator calls onAnimationEnd after a cancel too, so this ramless
            // area update runs on both paths.
            override fun onAnimationEnd(animation: Animator) {
                LogUtil.normal(
                    "Engine", TAG, "call back for type is 5 and value is 1"
                )
                ReflectionUtils.invokeUpdateRamlessArea(
                    aodRootLayout?.mAodClockLayout,
                    5,
                    arrayOf(1)
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                //empty
            }

            override fun onAnimationRepeat(animation: Animator) {
                //empty
            }

        })
        panelAonLookTranslationAnimator = valueAnimator
        valueAnimator.start()
    }

    override fun createSceneViewBean(
        context: Context,
        direction: Int,
        type: Int,
        force: Boolean
    ): ViewBean? {
        LogUtil.normal("Engine", TAG, "create music scene view bean. ")
        this.context = context
        setAodDirection(direction)
        // When ramless or light is supported, no capsule is built, even if force is set.
        if (AodFeatureOptions.getInstance(context).isSupportRamlessOrLight(context)) {
            LogUtil.normal("Engine", TAG, "createSceneViewBean null")
            return null
        }
        // The capsule is built only if the device supports the music scene and either the user
        // switch is on or force is true; otherwise the result is null.
        return if (isMusicSceneSupport(context) &&
            (isMusicSceneSwitchOpen(context) || force)
        ) {
            // 用户开启开关或强制更新View之后返回胶囊ViewBean
            LayoutXmlParseImpl.getInstance().parseXml(
                context.assets.open(
                    if (direction == 2) {
                        "aod/aod_layout_scene_music_temp_vertical.xml"
                    } else {
                        "aod/aod_layout_scene_music_temp.xml"
                    }
                ),
                "", "", context
            )
        } else {
            null
        }
    }

    /**
     * Clears all update and lifecycle listeners first, so repeated show and hide calls don't pile
     * up callbacks on the shared animator.
     */
    private fun addSceneViewAlphaAnimatorListener(animation: ValueAnimator) {
        animation.removeAllUpdateListeners()
        animation.removeAllListeners()
        animation.addUpdateListener { animator ->
            onSceneViewAlphaUpdate(this, animator)
        }
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The view becomes visible as the fade-in starts and is set GONE only after the
                // fade-out ends, so it never disappears mid-animation.
                if (isShowScene) {
                    musicSceneView?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isShowScene) {
                    musicSceneView?.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    private fun showOrHideSceneViewInteractive(isShow: Boolean) {
        LogUtil.normal(
            "Engine", TAG, "showOrHideSceneViewInteractive"
        )
        initSceneInteractiveAnimator()
        // The base offset applies only when the attribute height is fixed; otherwise the slide is
        // measured from 0.
        val translationYValue = if (isAttributeHeightFixed())
                -getSceneViewTranslationY() else 0f
        // With a base of 0 and a move distance of 30 px, showing slides from -30 to 0 and hiding
        // from 0 to -30.
        val startTranslationY =
            if (isShow) {
                //需要显示胶囊时
                translationYValue - context.resources.getDimensionPixelSize(R.dimen.aod_spotify_scene_music_move_y)
            } else {
                // 不需要显示胶囊时
                translationYValue
            }
        val endTranslationY =
            if (isShow) {
                translationYValue
            } else {
                translationYValue - context.resources.getDimensionPixelSize(R.dimen.aod_spotify_scene_music_move_y)
            }
        LogUtil.normal(
            "Engine",
            TAG,
            "showOrHideSceneViewInteractive start is $startTranslationY end is   $endTranslationY"
        )
        sceneMoveViewAnimator?.setFloatValues(startTranslationY, endTranslationY)
        sceneMoveViewAnimator?.startDelay = if (isShow) 0 else 100
        sceneMoveAlphaAnimator?.setFloatValues(
            if (isShow) 0f else 1f, if (isShow) 1f else 0f
        )
        sceneMoveAlphaAnimator?.startDelay = if (!isShow) 0 else 100
        sceneMoveAlphaAnimator?.duration =
            if (isShow) 333L
            else 250L
        sceneMoveAlphaAnimator?.interpolator =
            if (isShow) {
                AodSceneManager.SCENE_ANIMATOR_SHOW_INTERPOLATOR
            } else {
                AodSceneManager.SCENE_ANIMATOR_HIDE_INTERPOLATOR
            }
        // Update listeners are replaced rather than added, so each call leaves exactly one frame
        // callback.
        sceneMoveAlphaAnimator?.removeAllUpdateListeners()
        sceneMoveAlphaAnimator?.addUpdateListener { animator ->
            onSceneMoveAlphaUpdate(this, animator)
        }
        val animatorSet = AnimatorSet()
        sceneMoveAlphaAnimator?.startDelay = 0

        // listOfNotNull drops any animator that is null, so the set plays whichever ones exist.
        animatorSet.playTogether(listOfNotNull<Animator>(sceneMoveAlphaAnimator, sceneMoveViewAnimator))
        // The listener is attached to a fresh AnimatorSet on each call, so listeners from earlier
        // calls are not carried over.
        addSceneInteractiveAnimatorListener(animatorSet, isShow)
        animatorSet.start()
    }

    private fun addSceneInteractiveAnimatorListener(animatorSet: AnimatorSet, isShow: Boolean) {
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (isShow) {
                    aodTextViewShowOrHide(
                        true,
                        AodSceneManager.TYPE_AOD_MUSIC
                    )
                    // Alpha is forced to 0 at the start so the fade-in begins from fully
                    // transparent.
                    musicSceneView?.visibility = View.VISIBLE
                    musicSceneView?.alpha = 0f
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isShow) {
                    aodTextViewShowOrHide(
                        false,
                        AodSceneManager.TYPE_AOD_MUSIC
                    )
                }
                // The view goes GONE only when the alpha animator is no longer running.
                if (!isShow && (sceneMoveAlphaAnimator?.isRunning != true)) {
                    musicSceneView?.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    override fun onAodDestroy() {
        // Destroy handling is left entirely to BaseSceneManager.
        super<BaseSceneManager>.onAodDestroy()
    }

    override fun createDefaultMusicViewBean(
        context: Context,
        enterAodForce: Boolean,
        delegate: AodEngineDelegate
    ): ViewBean? {
        // Forwards to the default implementation in IMusicSceneControlInterface without changing
        // any arguments.
        return super<IMusicSceneControlInterface>.createDefaultMusicViewBean(
            context,
            enterAodForce,
            delegate
        )
    }
}
