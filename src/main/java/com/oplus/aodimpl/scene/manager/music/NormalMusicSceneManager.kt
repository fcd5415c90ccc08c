/*
 * Animates a music capsule on the always-on display between a collapsed and an expanded state.
 * createDefaultMusicViewBean must run first, because it stores the context and builds the shared
 * animators. expandScene and shrinkScene reuse the same four ValueAnimators, give them opposite
 * value ranges and fresh listeners, and play them together in one AnimatorSet. Every per-frame
 * formula treats an animated value of 1 as the resting, untranslated layout and 0 as fully
 * expanded. showScene sets the inspiration flag, which changes how the default-time group and the
 * clock layout move and size.
 */
package com.oplus.aodimpl.scene.manager.music

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.oplus.aodimpl.AodManager
import com.oplus.aodimpl.LayoutXmlParseImpl
import com.oplus.aodimpl.engine.AodEngineDelegate
import com.oplus.aodimpl.scene.AodSceneManager
import com.oplus.aodimpl.scene.findDimenResource
import com.oplus.aodimpl.scene.hasServiceMusic
import com.oplus.aodimpl.scene.isMusicSceneSupport
import com.oplus.aodimpl.scene.isMusicSceneSwitchOpen
import com.oplus.aodimpl.scene.isServiceType
import com.oplus.aodimpl.scene.togetherAnimationWithSystemUI
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.aodimpl.utils.SettingsNativeApi
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ProductFlavorOption
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.multimage.AodHomelandImageView
import com.oplus.os.OplusBuild
import java.io.IOException

/**
 * The preview flag is passed unchanged to the base manager. The views this class moves
 * (musicSceneView, moveViews, runtimeHideViews, aodRootLayout) are not declared here.
 */
class NormalMusicSceneManager(private val isForPreview: Boolean) : BaseMusicSceneManager(isForPreview) {

    /**
     * Set by the translation update listener in portrait layout. Until then, the alpha callbacks
     * skip fading the first two children of its parent.
     */
    private var portraitSceneParent: ViewGroup? = null
    /**
     * This and the animators below are created in initPanelOpenAnimator and cleared in
     * onAodDestroy. While they are null, the safe calls make expand and shrink skip the animation.
     */
    private var panelAlphaAnimator: ValueAnimator? = null
    private var defaultTimeAlphaAnimator: ValueAnimator? = null
    private var panelMoveViewAnimator: ValueAnimator? = null
    private var panelTranslationAnimator: ValueAnimator? = null
    private var panelAnimatorSet: AnimatorSet? = null
    /**
     * Tracked so that expand and shrink replace only their own move-view listener. The listener
     * added in initPanelOpenAnimator stays attached.
     */
    private var moveViewUpdateListener: ValueAnimator.AnimatorUpdateListener? = null
    /**
     * Lower bound for the clock layout's y while an inspiration shrink runs. Filled in by
     * getExpandHeight.
     */
    private var aodTopMarginWhenAodWatched = 0
    /**
     * Recomputed on every showScene. It gates getExpandHeight and pins the default time
     * vertically.
     */
    private var isInspiration = false
    /**
     * Reset at the start of each expand or shrink, and incremented once per translation frame,
     * only for logging.
     */
    private var frameCount = 0
    private var aodSceneHeight = 0
    private var aodMusicSceneDefaultTime = 0

    /**
     * Scratch buffer for getLocationOnScreen, shared by hidden views, move views and the
     * default-time group. Each use overwrites it.
     */
    private var aodSceneLocation = IntArray(2)
    private val rootLayoutLocation = IntArray(2)

    /**
     * Assigned only in createDefaultMusicViewBean. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Stores the context and rebuilds every animator on each call. It then parses the default-time
     * music layout from assets when the scene is supported and either the switch is open or
     * default data is requested. Otherwise it defers to the base implementation. An IOException
     * from opening the asset propagates to the caller.
     */
    @Throws(IOException::class)
    override fun createDefaultMusicViewBean(
        context: Context,
        isDefaultData: Boolean,
        engineDelegate: AodEngineDelegate
    ): ViewBean? {
        this.context = context
        initPanelOpenAnimator()
        // Example: scene supported, switch closed, isDefaultData true, so the XML layout is
        // parsed.
        return if (isMusicSceneSupport(context) && (isMusicSceneSwitchOpen(context) || isDefaultData)) {
            LayoutXmlParseImpl.getInstance().parseXml(
                context.assets.open("aod/aod_layout_scene_music_default_time.xml"), "",
                "", context, engineDelegate)
        } else {
            super.createDefaultMusicViewBean(context, isDefaultData, engineDelegate)
        }
    }

    override fun initSceneLayout(isFullScreen: Boolean, context: Context) {
        super.initSceneLayout(isFullScreen, context)
        // Visibility is applied after the base has built the layout, so the music view exists when
        // it is toggled.
        musicSceneView?.visibility = if (isShowSceneMusic()) View.VISIBLE else View.GONE
    }

    override fun expandScene() {
        // In inspiration mode, heights are measured and the clock layout is enlarged before the
        // base expands the scene.
        if (isInspiration) {
            getExpandHeight()
        }
        frameCount = 0
        super.expandScene()
        LogUtil.normal("Engine", TAG, "expand music scene capsule. ")
        // Returns after the base expand has already run, so only the animation is skipped.
        if (direction == 2 && isAodTextType()) {
            return
        }
        // Notification relocation runs even if an earlier transition is still animating.
        if (isNotificationWhenSceneExpand && !isNotificationViewEmpty()) {
            changeNotificationViewLocation()
        }
        // While a transition is running, nothing is reconfigured. The expand flag also stays
        // unchanged, so a second call mid-animation is dropped.
        if (panelAnimatorSet?.isRunning == true) {
            return
        }
        setIsSceneExpand(true)
        // Hidden views fade from 1 to 0. With a 133 ms delay and a 200 ms duration, they finish at
        // 333 ms, the same moment as the translation animator.
        panelAlphaAnimator?.also {
            it.startDelay = 133L
            it.setFloatValues(1f, 0f)
            it.removeAllUpdateListeners()
            it.addUpdateListener { animator -> expandSceneHideViewsAlphaUpdate(this, animator) }
        }

        // The update writes 1 minus the value, so this 1-to-0 range fades the default time in
        // while the hidden views fade out.
        defaultTimeAlphaAnimator?.also {
            it.setFloatValues(1f, 0f)
            it.removeAllUpdateListeners()
            it.addUpdateListener { animator -> expandSceneDefaultTimeAlphaUpdate(this, animator) }
        }

        panelMoveViewAnimator?.also {
            it.setFloatValues(1f, 0f)
            moveViewUpdateListener?.let { old -> it.removeUpdateListener(old) }
            moveViewUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
                expandSceneMoveViewsUpdate(this, animator)
            }.also { listener -> it.addUpdateListener(listener) }
        }

        // Clearing all listeners drops the start listener left by the previous expand or shrink
        // before a fresh one is installed.
        panelTranslationAnimator?.also {
            it.setFloatValues(1f, 0f)
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            addPanelTranslationAnimatorListener(it, true)
        }
        // Snapshot taken now and captured by the set listener. Only the first homeland image view
        // is notified.
        val homeLandList = runtimeHideViews.filterIsInstance(AodHomelandImageView::class.java)
        panelAnimatorSet?.removeAllListeners()
        // All four animators start together, so the set lasts as long as its longest child, 333
        // ms.
        panelAnimatorSet?.play(panelTranslationAnimator)?.with(panelAlphaAnimator)?.with(
            panelMoveViewAnimator
        )?.with(defaultTimeAlphaAnimator)
        panelAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LogUtil.normal(
                    "Engine", TAG,
                    "showOrHidePanelAnimator ----> expand animation is start "
                )
                if (homeLandList.isNotEmpty()) {
                    homeLandList[0].setSceneCapsuleExpandOrNot(true)
                }
                // On expand, the large-card state switches at the start. On shrink it switches
                // back only at the end.
                setSceneViewStatus(true)
                togetherAnimationWithSystemUI(true, aodRootLayout)
            }

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        panelAnimatorSet?.start()
    }

    /**
     * Mirrors expandScene with 0-to-1 ranges, which returns views to their resting layout. It does
     * not recompute heights.
     */
    override fun shrinkScene() {
        LogUtil.normal("Engine", TAG, "shrink music scene capsule. ")
        // The counter is reset before the guards, so it is cleared even when the shrink is
        // ignored.
        frameCount = 0
        if (direction == 2 && isAodTextType()) {
            return
        }
        if (panelAnimatorSet?.isRunning == true) {
            return
        }

        setIsSceneExpand(false)
        panelAlphaAnimator?.also {
            it.startDelay = 133L
            // Hidden views fade back in after the same 133 ms delay, while the default time goes
            // from 1 to 0 alpha.
            it.setFloatValues(0f, 1f)
            it.removeAllUpdateListeners()
            it.addUpdateListener { animator -> shrinkSceneHideViewsAlphaUpdate(this, animator) }
        }
        defaultTimeAlphaAnimator?.also {
            it.setFloatValues(0f, 1f)
            it.removeAllUpdateListeners()
            it.addUpdateListener { animator -> shrinkSceneDefaultTimeAlphaUpdate(this, animator) }
        }
        panelMoveViewAnimator?.also {
            it.setFloatValues(0f, 1f)
            moveViewUpdateListener?.let { old -> it.removeUpdateListener(old) }
            moveViewUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
                shrinkSceneMoveViewsUpdate(this, animator)
            }.also { listener -> it.addUpdateListener(listener) }
        }
        panelTranslationAnimator?.also {
            it.setFloatValues(0f, 1f)
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            addPanelTranslationAnimatorListener(it, false)
        }
        val homeLandList = runtimeHideViews.filterIsInstance(AodHomelandImageView::class.java)
        panelAnimatorSet?.removeAllListeners()
        panelAnimatorSet?.play(panelTranslationAnimator)?.with(panelAlphaAnimator)?.with(
            panelMoveViewAnimator
        )?.with(defaultTimeAlphaAnimator)
        panelAnimatorSet?.addListener(object : Animator.AnimatorListener {
            // Keeping the large-card state until the end means the capsule keeps its expanded look
            // throughout the collapse.
            override fun onAnimationEnd(animation: Animator) {
                LogUtil.normal(
                    "Engine", TAG,
                    "showOrHidePanelAnimator ----> close animation is end"
                )
                if (homeLandList.isNotEmpty()) {
                    homeLandList[0].setSceneCapsuleExpandOrNot(false)
                }
                setSceneViewStatus(false)
            }

            override fun onAnimationStart(animation: Animator) {
                LogUtil.normal(
                    "Engine", TAG,
                    "showOrHidePanelAnimator ----> close animation is start"
                )
                togetherAnimationWithSystemUI(false, aodRootLayout)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        panelAnimatorSet?.start()
    }

    /**
     * Does nothing when musicSceneView is null.
     */
    fun setSceneViewStatus(open: Boolean) {
        musicSceneView?.setCardLargeState(open)
    }

    override fun showScene() {
        super.showScene()
        // Reads the secure setting with a default of 0. isInspiration is true only when this value
        // is 1 and the OS version check returns at least 34.
        val aodState: Int = SettingsNativeApi.getSecureIntValue(
            context.contentResolver,
            "Setting_AodState",
            0
        )
        isInspiration = (OplusBuild.getOplusOSVERSION() >= 34) &&
                (aodState == 1)
        LogUtil.normal("Engine", TAG, "showScene ----> show normal music capsule ")
    }

    override fun hideScene() {
        super.hideScene()
    }

    /**
     * After this call, the animator-driven parts of expand and shrink are skipped until
     * createDefaultMusicViewBean rebuilds the animators.
     */
    override fun onAodDestroy() {
        super.onAodDestroy()
        panelAlphaAnimator = null
        defaultTimeAlphaAnimator = null
        panelMoveViewAnimator = null
        defaultTimeAlphaAnimator = null
        panelMoveViewAnimator = null
        panelTranslationAnimator = null
        panelAnimatorSet = null
        portraitSceneParent = null
    }

    /**
     * Installs a start listener and a per-frame listener on the translation animator. The clock
     * gravity setting and the fold state are read once per call, not once per frame.
     */
    private fun addPanelTranslationAnimatorListener(
        panelTranslationAnimator: ValueAnimator,
        isExpand: Boolean
    ) {
        LogUtil.normal("Engine", TAG, " start animation")
        // Captures the default-time group's layout left when the animation starts. It stays 0 if
        // the group is absent, and it feeds moveDefaultTime as defaultTimeLeft.
        var animatorStart = 0
        panelTranslationAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                musicSceneDefaultTimeGroupLayout?.left?.also {
                    animatorStart = it
                }
            }

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val aodClockStyle = SettingsNativeApi.getSystemIntValue(context.contentResolver, "keyguard_style_aod_clock_gravity", 0)
        //屏幕是否横置 展开状态大图曲目居左
        val isFoldViewLandscape = CommonUtils.isFoldDisplay(context) && CommonUtils.isFoldingModeOpen(context)
        // Example: not folded landscape, aodMusicLeftMargin 80 and gravity 1 give true. A gravity
        // of 0 or a margin of 0 gives false.
        val isInspirationLeft = !(isFoldViewLandscape) && AodManager.aodMusicLeftMargin > 0 && (aodClockStyle != 0)
        LogUtil.normal(
            "Engine", TAG, "isInspirationLeft: $isInspirationLeft,aodMusicLeftMargin:${
                AodManager.aodMusicLeftMargin
            }，aodClockStyle：$aodClockStyle")
        panelTranslationAnimator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float
            // In portrait, the parent's start padding runs from dp_16 alone at value 0 (expanded)
            // to dp_16 plus dp_24 at value 1. This is skipped when the product-flavor check is
            // true.
            if (isPortraitLayout()) {
                portraitSceneParent = musicSceneView?.parent as? ViewGroup
                if (!ProductFlavorOption.isOnePlusDeviceExp()) {
                    portraitSceneParent?.also {
                        val padding = context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.dp_16) +
                            animatedValue * context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.dp_24)
                        it.setPadding(padding.toInt(), it.paddingTop, it.paddingRight, it.paddingBottom)
                    }
                }
            }
            // Starts as true, and the last matching entry in moveViews decides the result. A group
            // counts only when it has exactly one child, which is assumed to be a
            // NotificationView. Groups with other child counts leave the value unchanged.
            var notificationEmpty = true
            for (view in moveViews) {
                if (view is AodGroupLayout) {
                    val groupLayout = view
                    if (groupLayout.childCount == 1) {
                        val child = groupLayout.getChildAt(0)
                        notificationEmpty = (child as NotificationView).isNotificationEmpty
                    }
                } else if (view is NotificationView) {
                    notificationEmpty = view.isNotificationEmpty
                }
            }

            moveSceneAndPanelHideView(animatedValue, isExpand, notificationEmpty, isInspirationLeft)
            // The group's top is read again every frame, rather than captured at the start like
            // the left.
            moveDefaultTime(animatedValue, calculateDefaultTimeTranslateY(), animatorStart)
        }
    }

    private fun calculateDefaultTimeTranslateY(): Int {
        // Top of the default-time group within its parent. Falls back to 0 when the group is
        // absent.
        return musicSceneDefaultTimeGroupLayout?.top ?: 0
    }

    /**
     * In inspiration mode with RTL layout, the group is pinned at x 0 and lifted by its full top
     * for the whole animation. Otherwise it slides between its layout position and a side margin.
     */
    private fun moveDefaultTime(animatedValue: Float, defaultTranslateY: Int, defaultTimeLeft: Int) {
        musicSceneDefaultTimeGroupLayout?.also {
            if (isInspiration && CommonUtils.isRtl(context)) {
                it.translationX = 0f
                it.translationY = -defaultTranslateY.toFloat()
                return
            }
            // The margin depends on portrait layout or the clock style. Example: left 200 with a
            // 40 px margin gives a maximum of 160.
            val maxHorizontalTranslation = (if (isPortraitLayout()) {
                defaultTimeLeft - context.findDimenResource(com.oplus.egview.R.dimen.aod_scene_capsule_margin)
            } else if (AodManager.aodClockStyle != 1 && AodManager.aodClockStyle != 2) {
                defaultTimeLeft - context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_spotify_default_time_margin_in_fold)
            } else {
                defaultTimeLeft - context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_spotify_default_time_margin_x)
            }) * 1f
            // LTR example: 160 × v − 160 gives −160 at v 0, −80 at 0.5, and 0 at 1. RTL mirrors
            // this with positive values. In portrait LTR with a non-negative maximum, the result
            // is never positive, so the group keeps x at 0.
            val horizontalTranslation = if (CommonUtils.isRtl(context)) {
                maxHorizontalTranslation - maxHorizontalTranslation * animatedValue
            } else {
                maxHorizontalTranslation * animatedValue - maxHorizontalTranslation
            }
            //竖屏时x轴平移量不小于0
            it.translationX = if (horizontalTranslation < 0 && isPortraitLayout()) 0f else horizontalTranslation
            // Example without inspiration: a top of 90 gives −90 at v 0 and 0 at v 1, so the group
            // rises to its parent's top when expanded.
            if (isInspiration) {
                it.translationY = -defaultTranslateY.toFloat()
            } else {
                val verticalTranslation = defaultTranslateY.toFloat().let { y ->
                    y - y * animatedValue
                }
                it.translationY = -verticalTranslation
            }
        }
    }

    private fun moveSceneAndPanelHideView(
        animatedValue: Float,
        isExpand: Boolean,
        notificationEmpty: Boolean,
        isInspirationLeft: Boolean
    ) {
        val notificationMarginTop = context.findDimenResource(com.oplus.egview.R.dimen.aod_scene_capsule_margin_notification)
        // When shrinking in inspiration mode, the clock layout follows aodMarginTop × v only once
        // that reaches the watched margin. Example: 300 and 120 leave y untouched while v is below
        // 0.4.
        if (isInspiration && !isExpand) {
            val tempMarginTop = AodManager.aodMarginTop * animatedValue
            if (tempMarginTop >= aodTopMarginWhenAodWatched) {
                aodRootLayout?.mAodClockLayout?.y = tempMarginTop
            }
        }
        // With no notification: v 0 gives −sceneMusicNeededTranY and v 1 gives
        // −notificationTopMargin. Example: 500 and 100 run from −500 to −100.
        val translationRemaining = sceneMusicNeededTranY - notificationTopMargin
        if (notificationEmpty) {
            musicSceneView?.translationY =
                -notificationTopMargin.toFloat() - translationRemaining.toFloat() + translationRemaining.toFloat() * animatedValue
        } else {
            // With a notification, the formula reduces to −sceneMusicNeededTranY × (1 − v), so the
            // scene returns to 0 at v 1.
            if (isExpand) {
                musicSceneView?.translationY = (sceneMusicNeededTranY - notificationMarginTop).let {
                    -it * (1 - animatedValue) - notificationMarginTop * (1 - animatedValue)
                }
            } else {
                musicSceneView?.translationY = (sceneMusicNeededTranY - notificationMarginTop).let {
                    -it * (1 - animatedValue) - notificationMarginTop * (1 - animatedValue)
                }
            }
        }

        // The extra offset is added after the assignments above, which rewrite translationY each
        // frame, so it does not accumulate.
        if (isNeedSetSceneLp() && isAttributeHeightFixed()) {
            musicSceneView!!.also {
                it.translationY += -getSceneViewTranslationY()
            }
        }

        LogUtil.normal(
            "Engine", TAG, "expandScene-mAodClockLayout.height: " + aodRootLayout?.mAodClockLayout?.height
                    + ", scene: height=" + musicSceneView?.height + ", width=" + musicSceneView?.width
        )
        setAodLayoutParams(isInspirationLeft, animatedValue)
        setHideViewsXY(isExpand, animatedValue)
        LogUtil.normal("Engine", TAG, "frameCount = ${frameCount++}")
    }

    /**
     * Applies the inspiration clock padding, then, in landscape only, interpolates the scene
     * margins for this frame.
     */
    private fun setAodLayoutParams(isInspirationLeft: Boolean, animatedValue: Float) {
        if (isInspirationLeft) {
            val oldPadding = context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_inspiration_padding_left)
            val updatePadding = animatedValue * AodManager.aodMusicLeftMargin
            // Padding is the larger of v × aodMusicLeftMargin and the base inspiration padding,
            // applied to both sides. Example: margin 80, base 24: v 1 gives 80, and v 0.2 gives
            // 16, so 24 is used.
            val newPadding = updatePadding.toInt().let { if (it > oldPadding) it else oldPadding }
            LogUtil.normal("Engine", TAG, "moveSceneAndPanelHideView mAodClockLayout padding: $newPadding")
            aodRootLayout?.mAodClockLayout?.setPadding(newPadding, 0, newPadding, 0)
        }
        if (!isPortraitLayout() && (isNeedSetSceneLeftRight() || customViewMarginStart > 0)) {
            val params = musicSceneView?.layoutParams
            if (params != null) {
                val maxHorizontal = if (customViewMarginStart > 0) customViewMarginStart * animatedValue else sceneMarginStart * animatedValue
                val minHorizontal = context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_spotify_scene_margin_in_fold)
                // Linear blend from the in-fold margin at v 0 to the start margin at v 1. Example:
                // 20 and 60 at v 0.5 give 40.
                val childViewMarginStart = ((1 - animatedValue) * minHorizontal + maxHorizontal).toInt()
                val marginLayoutParams = params as? ViewGroup.MarginLayoutParams
                // Left or right aligned layouts set only the start margin. Centered layouts set
                // both sides.
                if (isLeftLayout || isRightLayout) {//曲目居左/右margin
                    marginLayoutParams?.marginStart = childViewMarginStart
                    marginLayoutParams?.leftMargin = childViewMarginStart
                } else {
                    marginLayoutParams?.marginStart = childViewMarginStart
                    marginLayoutParams?.leftMargin = childViewMarginStart
                    marginLayoutParams?.marginEnd = childViewMarginStart
                    marginLayoutParams?.rightMargin = childViewMarginStart
                }
                musicSceneView?.also {
                    // Reassigning the params requests a new layout on every animation frame.
                    it.layoutParams = marginLayoutParams
                }
            }
        }
    }

    /**
     * Shrinks, lifts and slides each hidden view toward the default-time area as v goes to 0.
     */
    private fun setHideViewsXY(isExpand: Boolean, animatedValue: Float) {
        for (hideView in runtimeHideViews) {
            // Views that have not been laid out yet (zero size) are skipped, so they keep their
            // scale and translation.
            if (hideView.width <= 0 || hideView.height <= 0) {
                continue
            }
            val halfY = (musicSceneDefaultTimeGroupLayout?.height ?: 0) / 2
            val halfX = (musicSceneDefaultTimeGroupLayout?.width ?: 0) / 2
            // Scale is 0.5 at v 0 and 1 at v 1. Example: v 0.4 gives 0.7.
            val scaleRatio = 1.0f - (1.0f - animatedValue) * 0.5f
            hideView.scaleX = scaleRatio
            hideView.scaleY = scaleRatio
            hideView.getLocationOnScreen(aodSceneLocation)
            aodRootLayout?.getLocationOnScreen(rootLayoutLocation)
            val measureHeight = hideView.measuredHeight
            // A quarter of the measured height, plus the view's offset below the root, minus half
            // the default-time height. Example: 80, 400 and 30 give 390.
            val y =
                measureHeight * 0.5f / 2 + aodSceneLocation[1] - rootLayoutLocation[1] - halfY
            // LTR or portrait: the offset is screen x minus the margin and half the group width.
            // The translation is offset × v − offset, which is −offset at v 0.
            val x = if (!CommonUtils.isRtl(context) || isPortraitLayout()) {
                (aodSceneLocation[0] - context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_spotify_default_time_margin_in_fold) - halfX * 1f).let {
                    it * animatedValue - it
                }
            } else {
                //镜像模式下，时钟宽度计算需使用defaultTimeGroupLayout的实际宽度计算
                musicSceneDefaultTimeGroupLayout?.getLocationOnScreen(aodSceneLocation)
                (aodSceneLocation[0].let {
                    it - (musicSceneDefaultTimeGroupLayout?.measuredWidth
                        ?: 0) - context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_spotify_default_time_margin_in_fold)
                } * 1f).let {
                    it - it * animatedValue
                }
            }
            hideView.translationY = -(y - y * animatedValue)
            // When expanding in LTR, x is added on top of the current translationX every frame.
            // Otherwise x replaces it.
            hideView.translationX = if (isExpand && !CommonUtils.isRtl(context)) {
                val translation = hideView.translationX + x
                translation
            } else {
                x
            }
            LogUtil.normal(
                "Engine", TAG, hideView.id.toString() + ", x = " + x
                        + ", aodSceneLocationX = " + aodSceneLocation[0]
                        + ",translationX-----> " + hideView.translationX
                        + ", translationY-----> " + hideView.translationY
                        + ",  value = " + animatedValue
            )
        }
    }

    /**
     * Durations are 200, 200, 200 and 333 ms. Only the translation animator gets its 0-to-1 range
     * here; expand and shrink set the other ranges. The set starts empty until a transition fills
     * it.
     */
    private fun initPanelOpenAnimator() {
        LogUtil.normal("Engine", TAG, "initPanelOpenAnimator")
        panelAlphaAnimator = ValueAnimator().apply {
            duration = 200L
            interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
        }
        defaultTimeAlphaAnimator = ValueAnimator().apply {
            duration = 200L
            interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
        }
        panelMoveViewAnimator = ValueAnimator().apply {
            duration = 200L
            interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
            addUpdateListener { initPanelOpenMoveViewsUpdate(this@NormalMusicSceneManager, it) }
        }
        panelTranslationAnimator = ValueAnimator().apply {
            setFloatValues(0f, 1f)
            duration = 333L
            interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
        }
        panelAnimatorSet = AnimatorSet()
    }

    companion object {
        private const val TAG = "AodSceneManager--NormalMusicSceneManager"

        /**
         * Hidden views follow the value directly. In portrait, the first two children of the
         * portrait parent's parent fade as well, which assumes that parent is a ViewGroup with at
         * least two children.
         */
        private fun expandSceneHideViewsAlphaUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            for (hideView in manager.runtimeHideViews) {
                hideView.alpha = animator.animatedValue as Float
            }
            if (manager.isPortraitLayout() && manager.portraitSceneParent != null) {
                val left = (manager.portraitSceneParent?.parent as ViewGroup).getChildAt(0)
                val right = (manager.portraitSceneParent?.parent as ViewGroup).getChildAt(1)
                left.alpha = animator.animatedValue as Float
                right.alpha = animator.animatedValue as Float
            }
        }

        /**
         * Inverse of the animated value, so the default time is opaque exactly when the hidden
         * views are transparent.
         */
        private fun expandSceneDefaultTimeAlphaUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            val alpha = animator.animatedValue as Float
            manager.musicSceneDefaultTimeGroupLayout?.also {
                it.alpha = 1f - alpha
            }
        }

        /**
         * Visible move views fade with v and scale (1 + v) / 2, so they are half size at v 0.
         * Example: screen x 300 with a dp_32 of 40 gives 260, so translationX is −130 at v 0.5.
         */
        private fun expandSceneMoveViewsUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            for (view in manager.moveViews) {
                if (view.visibility == View.VISIBLE) {
                    val alpha = animator.animatedValue as Float
                    view.alpha = alpha
                    view.getLocationOnScreen(manager.aodSceneLocation)
                    val translationX = manager.aodSceneLocation[0].let {
                        it - manager.context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.dp_32) * 1f
                    }
                    view.translationX = translationX * alpha - translationX
                    val halfCapsuleHeight = manager.context.findDimenResource(
                        com.oplus.egview.R.dimen.aod_scene_default_time_date_min_width)
                    val translationY = manager.aodSceneLocation[1].let {
                        it - halfCapsuleHeight * 1f
                    }
                    view.translationY = -(translationY - translationY * alpha)
                    val ratio = (1.0f + alpha) * 0.5f
                    view.scaleX = ratio
                    view.scaleY = ratio
                }
            }
        }

        /**
         * Same math as the expand callback. Only the value range set in shrinkScene reverses the
         * motion.
         */
        private fun shrinkSceneMoveViewsUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            for (view in manager.moveViews) {
                if (view.visibility == View.VISIBLE) {
                    val alpha = animator.animatedValue as Float
                    view.alpha = alpha
                    view.getLocationOnScreen(manager.aodSceneLocation)
                    val translationX = manager.aodSceneLocation[0].let {
                        it - manager.context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.dp_32) * 1f
                    }
                    view.translationX = translationX * alpha - translationX
                    val halfCapsuleHeight = manager.context.findDimenResource(com.oplus.egview.R.dimen.aod_scene_default_time_date_min_width)
                    val translationY = manager.aodSceneLocation[1].let {
                        it - halfCapsuleHeight * 1f
                    }
                    view.translationY = -(translationY - translationY * alpha)
                    val ratio = (1.0f + alpha) * 0.5f
                    view.scaleX = ratio
                    view.scaleY = ratio
                }
            }
        }

        /**
         * Permanently attached and added first, so it runs before the swapped listener. Its scale
         * of 1 is overwritten in the same frame by that listener.
         */
        private fun initPanelOpenMoveViewsUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            for (view in manager.moveViews) {
                if (view.visibility == View.VISIBLE) {
                    view.alpha = animator.animatedValue as Float
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                }
            }
        }

        /**
         * Same fade as the expand callback, driven here by the 0-to-1 shrink range.
         */
        private fun shrinkSceneHideViewsAlphaUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            for (hideView in manager.runtimeHideViews) {
                hideView.alpha = animator.animatedValue as Float
            }
            if (manager.isPortraitLayout() && manager.portraitSceneParent != null) {
                val left = (manager.portraitSceneParent?.parent as ViewGroup).getChildAt(0)
                val right = (manager.portraitSceneParent?.parent as ViewGroup).getChildAt(1)
                left.alpha = animator.animatedValue as Float
                right.alpha = animator.animatedValue as Float
            }
        }

        /**
         * With the shrink range, this fades the default time out while the hidden views return.
         */
        private fun shrinkSceneDefaultTimeAlphaUpdate(
            manager: NormalMusicSceneManager,
            animator: ValueAnimator
        ) {
            val alpha = animator.animatedValue as Float
            manager.musicSceneDefaultTimeGroupLayout?.also {
                it.alpha = 1f - alpha
            }
        }

    }

    /**
     * Caches the music view height in the shared AodManager.aodMusicHeight when it is 0. It then
     * sums the parts of the expanded scene. Example: 120 + 400 + 80 + 24 gives 624.
     */
    private fun getExpandHeight() {
        if (AodManager.aodMusicHeight == 0) {
            AodManager.aodMusicHeight = context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_scene_music_view_height)
            LogUtil.normal("Engine", TAG, "getExpandHeight aodMusicHeight")
        }
        val aodInfoHeight = infoSceneView?.height?:0
        val topMarginValue = context.resources.getDimensionPixelSize(com.oplus.egview.R.dimen.aod_spotify_default_time_margin_in_fold)
        aodMusicSceneDefaultTime = musicSceneDefaultTimeGroupLayout?.height?:0
        aodSceneHeight = aodMusicSceneDefaultTime + AodManager.aodMusicHeight + aodInfoHeight + topMarginValue
        // Looks up the resource id by name at runtime rather than through a generated constant.
        aodTopMarginWhenAodWatched = context.resources.getDimensionPixelSize(CommonUtils.getDimenResourceId(context, "aod_animation_for_music_capsule_margin_top_when_aod_watched"))
        LogUtil.normal(
            "Engine", TAG, "aodMusicHeight:${AodManager.aodMusicHeight}, aodInfoHeight:${aodInfoHeight}," +
                    " topMargin:$topMarginValue, aodMusicSceneDefaultTime:$aodMusicSceneDefaultTime, aodSceneHeight:$aodSceneHeight," +
                    " aodTopMarginWhenAodWatched:$aodTopMarginWhenAodWatched"
        )
        setAodClockLayoutHeight()
    }

    /**
     * Only grows the clock layout. Heights at or below aodSceneHeight, including the negative
     * WRAP_CONTENT and MATCH_PARENT values, become that fixed height, and larger ones are kept.
     * Without layout params, nothing is set.
     */
    private fun setAodClockLayoutHeight() {
        var layoutParams = aodRootLayout?.mAodClockLayout?.layoutParams
        val heightParams = layoutParams?.height ?: 0
        if (heightParams <= aodSceneHeight) {
            layoutParams?.height = aodSceneHeight
        }
        LogUtil.normal(
            "Engine", TAG, "setAodClockLayoutTop:" + layoutParams?.height

        )
        aodRootLayout?.mAodClockLayout?.layoutParams = layoutParams
    }

    private fun isServiceTypeAndShowMusic(): Boolean{
        // True for non-service layouts, or for service layouts that have service music.
        return !isServiceType(aodRootLayout) || (isServiceType(aodRootLayout) && hasServiceMusic)
    }
}
