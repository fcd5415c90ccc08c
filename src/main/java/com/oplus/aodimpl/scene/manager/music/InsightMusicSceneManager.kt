/*
 * Arranges the clock and the music/info scene groups in one of four layouts and switches between
 * them as the scene is shown, hidden, expanded, shrunk or closed. The lifecycle overrides choose a
 * layout and call the matching show…Time… method with aodRootLayout: left-aligned time when a
 * scene view is visible, centred time when none is, and centred large time on expand. Each show
 * method first asks getCurrentStatus which layout the tree already has and returns early if it is
 * the target. Otherwise an analysis helper finds the root, clock and scene groups and may reorder
 * the two children, and the method then rewrites gravity, margins, widths and notification
 * visibility. The layout is recorded only in the tree itself, through child order, the root's
 * group-layout value and gravity, and the clock's top margin, so the values the show methods set
 * must stay in step with what getCurrentStatus reads back.
 */
package com.oplus.aodimpl.scene.manager.music

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.oplus.aodimpl.scene.togetherAnimationWithSystemUI
import com.oplus.aodimpl.scene.setSceneViewStatus
import com.oplus.aodimpl.utils.AodData
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.layout.AttributeGroupLayout
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.CustomViewGroup
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.insight.OpParsonsClock
import com.oplus.egview.widget.view.AodSceneMusicViewGroup
import ralneRia.navigation.NavigationBarUtils
import java.io.IOException

class InsightMusicSceneManager(flag: Boolean) : BaseMusicSceneManager(flag) {
    /**
     * Set by createSceneViewBean before it delegates to the base class; null until then.
     */
    private var context: Context? = null

    @Throws(IOException::class)
    override fun createSceneViewBean(context: Context, screenWidth: Int, screenHeight: Int, flag: Boolean): ViewBean? {
        this.context = context
        return super.createSceneViewBean(context, screenWidth, screenHeight, flag)
    }

    /**
     * Runs the base setup first, then checks the scene views as they stand after it: if either is
     * visible, time goes left, and if both are hidden or null it is centred. A null aodRootLayout
     * leaves the layout untouched.
     */
    override fun initSceneLayout(showAnimation: Boolean, context: Context) {
        super.initSceneLayout(showAnimation, context)
        LogUtil.normal("Engine", TAG, "initSceneLayout")
        val musicSceneView = musicSceneView
        // Copied into locals so the null check and the visibility read see the same reference.
        val isMusicVisible = musicSceneView != null && musicSceneView.getVisibility() == View.VISIBLE
        val infoSceneView = infoSceneView
        val isInfoVisible = infoSceneView != null && infoSceneView.getVisibility() == View.VISIBLE
        if (isMusicVisible || isInfoVisible) {
            aodRootLayout?.let { rootLayout ->
                showLeftTimeInSmallScene(rootLayout)
            }
        } else {
            aodRootLayout?.let { rootLayout ->
                showCenterTimeInSmallScene(rootLayout)
            }
        }
    }

    override fun hideScene() {
        super.hideScene()
        // The animator is read after super.hideScene() returns, so the listener is attached to
        // whatever animator the base call leaves there.
        sceneViewAlphaAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The layout is chosen only once the fade has ended, when visibility has settled. If
            // sceneViewAlphaAnimator returns null, no listener is added and the layout is
            // left as it is.
            override fun onAnimationEnd(animation: Animator) {
                LogUtil.normal("Engine", TAG, "hideScene, getMusicSceneView=${musicSceneView?.let { it.visibility == View.VISIBLE }}," +
                        " getInfoSceneView=${infoSceneView?.let { it.visibility == View.VISIBLE }}")
                // A null view compares as null against VISIBLE, so it counts as hidden, matching
                // initSceneLayout.
                val isMusicVisible = musicSceneView?.visibility == View.VISIBLE
                val isInfoVisible = infoSceneView?.visibility == View.VISIBLE
                if (isMusicVisible || isInfoVisible) {
                    aodRootLayout?.let { rootLayout ->
                        showLeftTimeInSmallScene(rootLayout)
                    }
                } else {
                    aodRootLayout?.let { rootLayout ->
                        showCenterTimeInSmallScene(rootLayout)
                    }
                }
                // Removes every listener on the animator, this one included, so repeated hideScene
                // calls do not stack listeners; any other listener on the same animator is dropped
                // too.
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Moves to the centred large layout, then passes true to togetherAnimationWithSystemUI and to
     * setSceneViewStatus for both scene views and gives the info view updateWidth(0f); shrinkScene
     * and callbackToSystemUiToCloseCapsule reverse these with false and 1f.
     */
    override fun expandScene() {
        LogUtil.normal("Engine", TAG, "showLargeMusicCard music scene view is ${musicSceneView} " +
                " info scene view is   ${infoSceneView}")
        aodRootLayout?.let { rootLayout ->
            showCenterTimeInLargeScene(rootLayout)
        }
        togetherAnimationWithSystemUI(true, aodRootLayout)
        setSceneViewStatus(true, musicSceneView)
        setSceneViewStatus(true, infoSceneView)
        infoSceneView?.updateWidth(0f)
    }

    /**
     * Always ends in the left-time layout, without the visibility check initSceneLayout makes.
     */
    override fun showScene() {
        super.showScene()
        LogUtil.normal("Engine", TAG, "showScene")
        aodRootLayout?.let { rootLayout ->
            showLeftTimeInSmallScene(rootLayout)
        }
    }

    /**
     * Returns to the left-time layout even if both scene views are hidden, and resets the status
     * of musicSceneView only; infoSceneView keeps the status expandScene gave it.
     */
    override fun shrinkScene() {
        LogUtil.normal("Engine", TAG, "shrinkScene")
        aodRootLayout?.let { rootLayout ->
            showLeftTimeInSmallScene(rootLayout)
        }
        infoSceneView?.updateWidth(1f)
        togetherAnimationWithSystemUI(false, aodRootLayout)
        setSceneViewStatus(false, musicSceneView)
    }

    /**
     * Resets everything shrinkScene does plus infoSceneView's status, but leaves the layout as it
     * is.
     */
    fun callbackToSystemUiToCloseCapsule() {
        togetherAnimationWithSystemUI(false, aodRootLayout)
        setSceneViewStatus(false, musicSceneView)
        setSceneViewStatus(false, infoSceneView)
        infoSceneView?.updateWidth(1f)
    }

    /**
     * Looks only at the first child of the given group; if that is an AodGroupLayout with a
     * NotificationView among its direct children, isClearNotificationView is set to false. Any
     * other shape does nothing.
     */
    private fun isNotificationClean(clockViewChild: AodGroupLayout) {
        if (clockViewChild.getChildCount() != 0) {
            val view = clockViewChild.getChildAt(0)
            if (view is AodGroupLayout) {
                val notificationView = findNotificationView(view)
                if (notificationView != null) {
                    notificationView.isClearNotificationView = false
                }
            }
        }
    }

    /**
     * Expects root's first child to be an AodGroupLayout with exactly two children, one
     * CustomViewGroup and one AodGroupLayout, in either order; any other shape logs and returns
     * null. On success the children end up as [clock, scene] and the triple is (root group, clock,
     * scene). Example: for [AodGroupLayout A, CustomViewGroup C], A becomes the scene, its
     * notification flag is reset, and A is moved to the end, giving [C, A].
     */
    private fun analysisNormalSceneView(root: ViewGroup): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        LogUtil.normal("Engine", TAG, "analysisNormalSceneView")
        var rootLayout: AodGroupLayout? = null
        if (root.getChildCount() != 0) {
            val view = root.getChildAt(0)
            if (view is AodGroupLayout) {
                rootLayout = view
            }
        }
        var clockViewChild: AodGroupLayout? = null
        var sceneViewChild: AodGroupLayout? = null
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "analysisNormalSceneView rootLayout is null")
            return null
        }
        //数量相等，进行分别对应，播放状态和非播放状态，对应子view的位置是互换的
        if (rootLayout.getChildCount() == 2) {
            val clockView = rootLayout.getChildAt(0)
            val sceneView = rootLayout.getChildAt(1)
            if ((clockView is CustomViewGroup) && (sceneView is AodGroupLayout)) {  //播放
                // The clock child must also be an AodGroupLayout for this cast to succeed.
                clockViewChild = clockView as AodGroupLayout
                sceneViewChild = sceneView
            } else if ((clockView is AodGroupLayout) && (sceneView is CustomViewGroup)) { //非播放
                sceneViewChild = clockView
                isNotificationClean(sceneViewChild)
                // Removing and re-adding appends the scene group, moving the clock to index 0;
                // getCurrentStatus and the centre and left methods rely on that order.
                rootLayout.removeView(clockView)
                rootLayout.addView(clockView)
                clockViewChild = sceneView as AodGroupLayout
            }
        }
        if (clockViewChild == null || sceneViewChild == null) {
            LogUtil.error("Engine", TAG, "analysisNormalSceneView clockView or sceneView is null")
            return null
        }
        return Triple(rootLayout, clockViewChild, sceneViewChild)
    }

    /**
     * Mirror of analysisNormalSceneView that leaves the children as [scene, clock] instead. It
     * returns the clock typed as CustomViewGroup and does not touch the notification flag.
     */
    private fun analysisRightSceneView(
        root: ViewGroup
    ): Triple<AodGroupLayout, CustomViewGroup, AodGroupLayout>? {
        var rootLayout: AodGroupLayout? = null
        if (root.getChildCount() != 0) {
            val view = root.getChildAt(0)
            if (view is AodGroupLayout) {
                rootLayout = view
            }
        }
        var clockViewChild: CustomViewGroup? = null
        var sceneViewChild: AodGroupLayout? = null
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "analysisRightSceneView rootLayout is null")
            return null
        }
        //数量相等，进行分别对应，播放状态和非播放状态，对应子view的位置是互换的
        if (rootLayout.getChildCount() == 2) {
            val clockView = rootLayout.getChildAt(0)
            val sceneView = rootLayout.getChildAt(1)
            if ((clockView is CustomViewGroup) && (sceneView is AodGroupLayout)) {  //播放
                // getChildAt(0) is clockView here, so this moves the clock to the end, giving
                // [scene, clock].
                rootLayout.removeView(rootLayout.getChildAt(0))
                rootLayout.addView(clockView)
                clockViewChild = clockView
                sceneViewChild = sceneView
            } else if ((clockView is AodGroupLayout) && (sceneView is CustomViewGroup)) { //非播放
                clockViewChild = sceneView
                sceneViewChild = clockView
            }
        }
        if (clockViewChild == null || sceneViewChild == null) {
            LogUtil.error("Engine", TAG, "analysisRightSceneView clockView or sceneView is null")
            return null
        }
        return Triple(rootLayout, clockViewChild, sceneViewChild)
    }

    /**
     * Returns the first direct child that is a NotificationView. The search runs only when the
     * group has more than one child, so a group whose single child is the notification view yields
     * null; deeper descendants are never searched.
     */
    private fun findNotificationView(infoChild: AodGroupLayout): NotificationView? {
        val notificationViewChild = infoChild
        if (notificationViewChild.getChildCount() > 1) {
            val childCount = notificationViewChild.getChildCount()
            for (index in 0 until childCount) {
                val view = notificationViewChild.getChildAt(index)
                if (view is NotificationView) {
                    return view
                }
            }
        }
        return null
    }

    /**
     * Walks the tree depth-first and sets the max width on each AodSceneMusicViewGroup it reaches.
     * It does not descend into a matched group, so one nested inside another is left alone; other
     * ViewGroups are recursed into and plain views are skipped.
     */
    private fun setSceneViewMusicMaxWidth(sceneView: ViewGroup, maxWidth: Int) {
        (0 until sceneView.childCount).map { sceneView.getChildAt(it) }.forEach { viewChild ->
            if (viewChild is AodSceneMusicViewGroup) {
                viewChild.setMaxWidth(maxWidth)
            } else if (viewChild is ViewGroup) {
                setSceneViewMusicMaxWidth(viewChild, maxWidth)
            }
        }
    }

    // 居中是指时间居中对齐，非整个view居中对齐
    fun showCenterTimeInLargeScene(root: ViewGroup) {
        // Target status is 4. getCurrentStatus reports it only for group layout 2, gravity 1 and a
        // clock top margin of 100, exactly what this method sets below, so a repeated call stops
        // at the check.
        LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene")
        val isAlignSame = (getCurrentStatus(root) == 4)
        if (isAlignSame) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene status same and return")
            return
        }
        // May reorder the children to [clock, scene] before the settings below are applied.
        val triple = analysisNormalSceneView(root)
        if (triple == null) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene analysisSceneView error")
            return
        }
        val rootLayout: AttributeGroupLayout = triple.first
        val clockViewChild = triple.second
        val sceneViewChild = triple.third
        rootLayout.setGroupLayout(2)
        rootLayout.setGravity(1)
        //先设置重心，再获取左右距离
        clockViewChild.setGravity(9)
        clockViewChild.setMarginTop(NUMBER_100)
        if (CommonUtils.isRtl(root.context)) {
            // scale converts pixels into units of a 360-wide screen. Example: widthPixels 1080
            // gives scale 3; with a real display width of 1080 and a clock measuredWidth of 480,
            // the left margin is (1080 - 480) / 3 - 30 = 170, putting the clock's right edge 30
            // units from the right, mirroring the 30-unit left margin used otherwise.
            // measuredWidth is 0 if the clock has not been measured yet.
            val scale = root.resources.displayMetrics.widthPixels / 360f
            clockViewChild.setMarginLeft(((NavigationBarUtils.getRealDisplaySize(root.context).x -
                    clockViewChild.measuredWidth) / scale - NUMBER_10 * 3).toInt())
        } else {
            clockViewChild.setMarginLeft(NUMBER_10 * 3)
        }
        clockViewChild.setMarginRight(0)
        clockViewChild.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        // A view with id custom_clock must exist under the clock group, or the !! throws; the
        // other three show methods share this precondition.
        val customViewGroup = clockViewChild.findViewById<OpParsonsClock>(R.id.custom_clock)!!
        customViewGroup.parsonsClockVisible(false)
        customViewGroup.alignforBurnIn(48, false)
        sceneViewChild.setMarginTop(0)
        sceneViewChild.setMarginLeft(NUMBER_20)
        sceneViewChild.setMarginRight(0)
        sceneViewChild.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        // MATCH_PARENT (-1) is passed as the max width, in place of the RIGHT_TIME_MAX_WIDTH cap
        // used by the left and right layouts.
        setSceneViewMusicMaxWidth(sceneViewChild, ViewGroup.LayoutParams.MATCH_PARENT)
        sceneViewChild.setGravity(5)
        // Only the first child of the scene group is treated as the info group. In this layout a
        // found notification view is hidden, regardless of the additional-notification setting.
        if (sceneViewChild.getChildCount() != 0) {
            val view = sceneViewChild.getChildAt(0)
            if (view is AodGroupLayout) {
                val infoChild = view
                infoChild.setGravity(5)
                infoChild.setMarginBottom(0)
                val notificationView = findNotificationView(infoChild)
                if (notificationView != null) {
                    notificationView.setVisibility(View.GONE)
                }
            }
        }
    }

    // 居中是指时间居中对齐，非整个view居中对齐
    fun showCenterTimeInSmallScene(root: ViewGroup, isAnim: Boolean = false) {
        // Target status 1. For group layout 2, getCurrentStatus returns 1 unless gravity is 1 with
        // a clock top margin of 100, so this setup, with gravity 9 and zero margins, is read back
        // as centred small. isAnim only reaches alignforBurnIn.
        LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene")
        val isAlignSame = (getCurrentStatus(root) == 1)
        if (isAlignSame) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene status same and return")
            return
        }
        val triple = analysisNormalSceneView(root)
        if (triple == null) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene analysisSceneView error")
            return
        }
        val rootLayout: AttributeGroupLayout = triple.first
        val clockViewChild = triple.second
        val sceneViewChild = triple.third
        rootLayout.setGroupLayout(2)
        rootLayout.setGravity(9)
        clockViewChild.setGravity(9)
        val customViewGroup = clockViewChild.findViewById<OpParsonsClock>(R.id.custom_clock)!!
        customViewGroup.parsonsClockVisible(true)
        customViewGroup.alignforBurnIn(1, isAnim)
        clockViewChild.setMarginTop(0)
        clockViewChild.setMarginLeft(0)
        clockViewChild.setMarginRight(0)
        clockViewChild.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        sceneViewChild.setMarginTop(0)
        sceneViewChild.setMarginLeft(0)
        sceneViewChild.setMarginRight(0)
        sceneViewChild.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setSceneViewMusicMaxWidth(sceneViewChild, ViewGroup.LayoutParams.MATCH_PARENT)
        sceneViewChild.setGravity(9)
        if (sceneViewChild.getChildCount() != 0) {
            val view = sceneViewChild.getChildAt(0)
            if (view is AodGroupLayout) {
                val infoChild = view
                infoChild.setGravity(9)
                infoChild.setMarginBottom(0)
                // Visibility follows AodData.isAdditionalNotificationOpen each time the layout is
                // applied; a call that returns early at the status check does not refresh it.
                val notificationView = findNotificationView(infoChild)
                if (notificationView != null) {
                    val isAdditionalNotificationOpen =
                        AodData.isAdditionalNotificationOpen(root.context)
                    if (!isAdditionalNotificationOpen) {
                        notificationView.setVisibility(View.GONE)
                    } else {
                        notificationView.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    // 居左是指时间居左对齐，非整个view居左对齐
    fun showLeftTimeInSmallScene(root: ViewGroup, isAnim: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene")
        // Target status 2, which getCurrentStatus recognises from group layout 3 alone; gravity
        // and margins are not checked.
        val isAlignSame = (getCurrentStatus(root) == 2)
        if (isAlignSame) {
            LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene status same and return")
            return
        }
        val triple = analysisNormalSceneView(root)
        if (triple == null) {
            LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene analysisSceneView error")
            return
        }
        val rootLayout: AttributeGroupLayout = triple.first
        val clockViewChild = triple.second
        val sceneViewChild = triple.third
        // Group layout 3 is the value getCurrentStatus reads back as status 2; changing it would
        // defeat the early return above.
        rootLayout.setGroupLayout(3)
        rootLayout.setGravity(5)
        clockViewChild.setGravity(5)
        val customViewGroup = clockViewChild.findViewById<OpParsonsClock>(R.id.custom_clock)!!
        customViewGroup.parsonsClockVisible(true)
        customViewGroup.alignforBurnIn(3, isAnim)
        clockViewChild.setMarginTop(0)
        clockViewChild.setMarginLeft(NUMBER_20)
        clockViewChild.setMarginRight(0)
        clockViewChild.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

        // When CommonUtils reports a fold display with folding mode not open, the scene gets 10 on
        // both sides; otherwise it sits flush left with 20 on the right.
        if (CommonUtils.isFoldDisplay(root.context) && !CommonUtils.isFoldingModeOpen(root.context)) {
            sceneViewChild.setMarginLeft(NUMBER_10)
            sceneViewChild.setMarginRight(NUMBER_10)
        }else {
            sceneViewChild.setMarginLeft(0)
            sceneViewChild.setMarginRight(NUMBER_20)
        }
        // The scene spans the parent's width, 120 below the top, with music groups capped at
        // RIGHT_TIME_MAX_WIDTH.
        sceneViewChild.setMarginTop(NUMBER_120)
        sceneViewChild.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setSceneViewMusicMaxWidth(sceneViewChild, RIGHT_TIME_MAX_WIDTH)
        sceneViewChild.setGravity(6)
        if (sceneViewChild.getChildCount() != 0) {
            val view = sceneViewChild.getChildAt(0)
            if (view is AodGroupLayout) {
                val infoChild = view
                infoChild.setGravity(6)
                infoChild.setMarginBottom(0)
                val notificationView = findNotificationView(infoChild)
                if (notificationView != null) {
                    val isAdditionalNotificationOpen =
                        AodData.isAdditionalNotificationOpen(root.context)
                    if (!isAdditionalNotificationOpen) {
                        notificationView.setVisibility(View.GONE)
                    } else {
                        notificationView.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    // 居右是指时间居右对齐，非整个view居右对齐
    fun showRightTimeInSmallScene(root: ViewGroup, isAnim: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene")
        // Target status 3, recognised only when the scene group comes first and the root's group
        // layout is 1.
        val isAlignSame = (getCurrentStatus(root) == 3)
        if (isAlignSame) {
            LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene status same and return")
            return
        }
        // Uses the right-hand analysis, which leaves the children as [scene, clock], the reverse
        // of the other three methods.
        val triple = analysisRightSceneView(root)
        if (triple == null) {
            LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene analysisSceneView error")
            return
        }

        val rootLayout: AttributeGroupLayout = triple.first
        // The clock comes back typed as CustomViewGroup; this cast requires it to be an
        // AodGroupLayout as well.
        val clockViewChild: AodGroupLayout = triple.second as AodGroupLayout
        val sceneViewChild: AodGroupLayout = triple.third
        rootLayout.setGroupLayout(1)
        rootLayout.setGravity(7)
        clockViewChild.setGravity(6)
        val customViewGroup = clockViewChild.findViewById<OpParsonsClock>(R.id.custom_clock)!!
        customViewGroup.parsonsClockVisible(true)
        customViewGroup.alignforBurnIn(5, isAnim)
        clockViewChild.setMarginTop(0)
        clockViewChild.setMarginRight(NUMBER_20)
        clockViewChild.setMarginLeft(0)
        clockViewChild.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        sceneViewChild.setMarginTop(0)
        sceneViewChild.setMarginLeft(NUMBER_20)
        sceneViewChild.setMarginRight(0)
        sceneViewChild.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setSceneViewMusicMaxWidth(sceneViewChild, RIGHT_TIME_MAX_WIDTH)
        sceneViewChild.setGravity(7)
        if (sceneViewChild.getChildCount() != 0) {
            val view = sceneViewChild.getChildAt(0)
            if (view is AodGroupLayout) {
                val infoChild = view
                infoChild.setGravity(5)
                // Only this layout gives the info group a bottom margin, of 70.
                infoChild.setMarginBottom(NUMBER_70)
                val notificationView = findNotificationView(infoChild)
                if (notificationView != null) {
                    val isAdditionalNotificationOpen =
                        AodData.isAdditionalNotificationOpen(root.context)
                    if (!isAdditionalNotificationOpen) {
                        notificationView.setVisibility(View.GONE)
                    } else {
                        // Only this layout calls doNotDetachIcon, and it does so before making the
                        // notification view visible.
                        notificationView.doNotDetachIcon()
                        notificationView.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Reads the layout back from the tree and returns one of the TYPE_TIME_* codes. With
     * [CustomViewGroup, AodGroupLayout], group layout 3 gives 2 and group layout 2 gives 4 when
     * gravity is 1 and the clock's top margin is 100, else 1. With [AodGroupLayout,
     * CustomViewGroup], group layout 1 gives 3. Anything else gives 0, which no show method
     * targets, so they then always proceed.
     */
    @TypeInsight
    fun getCurrentStatus(root: ViewGroup): Int {
        var rootLayout: AodGroupLayout? = null
        if (root.getChildCount() != 0) {
            val view = root.getChildAt(0)
            if (view is AodGroupLayout) {
                rootLayout = view
            }
        }
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "getCurrentStatus rootLayout is null")
            return 0
        }
        //数量相等，进行分别对应，播放状态和非播放状态，对应子view的位置是互换的
        if (rootLayout.getChildCount() == 2) {
            val clockView = rootLayout.getChildAt(0)
            val sceneView = rootLayout.getChildAt(1)
            if ((clockView is CustomViewGroup) && (sceneView is AodGroupLayout)) {  //播放
                if (rootLayout.getGroupLayout() == 3) {
                    return 2
                } else if (rootLayout.getGroupLayout() == 2) {
                    if (rootLayout.getGravity() == 1) {
                        // Layout params without margins count as a top margin of 0, which reads as
                        // centred small.
                        val layoutParams = clockView.getLayoutParams() as? ViewGroup.MarginLayoutParams
                        val marginTop = layoutParams?.topMargin ?: 0
                        if (marginTop == NUMBER_100) {
                            return 4
                        }
                        return 1
                    }
                    return 1
                }
            } else if ((clockView is AodGroupLayout) && (sceneView is CustomViewGroup)) { //非播放
                if (rootLayout.getGroupLayout() == 1) {
                    return 3
                }
            }
        }
        return 0
    }

    companion object {
        private const val TAG = "AodSceneManager--InsightMusicSceneManager"
        /**
         * Max width passed to setSceneViewMusicMaxWidth in the left and right layouts; the centred
         * layouts pass MATCH_PARENT instead.
         */
        private const val RIGHT_TIME_MAX_WIDTH = 235
        private const val NUMBER_10 = 10
        private const val NUMBER_20 = 20
        private const val NUMBER_30 = 30
        private const val NUMBER_100 = 100
        private const val NUMBER_120 = 120
        private const val NUMBER_70 = 70
    }
}

/**
 * Codes returned by getCurrentStatus. The show methods and getCurrentStatus use the same numbers
 * as literals rather than these names, so a change here must be matched there.
 */
const val TYPE_TIME_DEFAULT = 0
const val TYPE_TIME_CENTER_SMALL = 1
const val TYPE_TIME_LEFT_SMALL = 2
const val TYPE_TIME_RIGHT_SMALL = 3
const val TYPE_TIME_CENTER_LARGE = 4
