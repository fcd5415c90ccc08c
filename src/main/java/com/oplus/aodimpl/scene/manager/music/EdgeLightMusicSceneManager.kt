/*
 * Arranges the always-on-display music scene's views into one of three layouts: a small layout
 * with root and clock right-aligned (used by show, hide, shrink and initial layout), a small
 * layout with the scene view placed before the clock, and a large layout with the clock centred
 * near the top (used by expand). Each layout method first resolves the root's first child into a
 * root, clock and scene triple. It reorders those two children into the order that layout needs,
 * then writes groupLayout, gravity, margins, widths and the clock's burn-in alignment.
 * getCurrentStatus reads these same values back, which lets the right and large paths return early
 * when their layout is already applied. In the small layouts, notification visibility follows the
 * additional-notification setting; in the large layout it is always hidden.
 */
package com.oplus.aodimpl.scene.manager.music

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.oplus.aodimpl.scene.edgeIndex
import com.oplus.aodimpl.scene.setSceneViewStatus
import com.oplus.aodimpl.scene.togetherAnimationWithSystemUI
import com.oplus.aodimpl.utils.AodData
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.CustomViewGroup
import com.oplus.egview.widget.EdgeNumberClockView
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.insight.OpEdgeClock
import com.oplus.egview.widget.view.AodSceneMusicViewGroup
import ralneRia.navigation.NavigationBarUtils
import java.io.IOException

/**
 * The lifecycle hooks skip layout when aodRootLayout is null, and the layout methods log and
 * return when the tree does not have the expected two-child shape.
 */
class EdgeLightMusicSceneManager(isFull: Boolean) : BaseMusicSceneManager(isFull) {
    companion object {
        private const val TAG = "EdgeLightMusicSceneManager"
        /**
         * These values are passed to the AodGroupLayout margin setters; NUMBER_100 is also the top
         * margin that getCurrentStatus looks for to recognise the large layout.
         */
        private const val NUMBER_100: Int = 100
        private const val NUMBER_70: Int = 70
        private const val NUMBER_60: Int = 60
        private const val NUMBER_30: Int = 30
        private const val NUMBER_29: Int = 29
        private const val NUMBER_20: Int = 20
        private const val NUMBER_10: Int = 10
        private const val NUMBER_1: Int = 1
        /**
         * Max width given to every AodSceneMusicViewGroup in both small layouts; the large layout
         * passes -1 instead.
         */
        private const val RIGHT_TIME_MAX_WIDTH: Int = 235
    }

    /**
     * Delegates unchanged to the base implementation; any IOException from it propagates to the
     * caller.
     */
    @Throws(IOException::class)
    override fun createSceneViewBean(
        context: Context, sceneType: Int, layoutWrap: Int, refresh: Boolean
    ): ViewBean? {
        return super.createSceneViewBean(context, sceneType, layoutWrap, refresh)
    }

    override fun hideScene() {
        super.hideScene()
        LogUtil.normal("Engine", TAG, "hideScene")
        // Both branches apply the same small layout, so after hiding, the tree ends in the
        // arrangement showLeftTimeInSmallScene writes, provided the root has the expected shape.
        if (musicSceneView?.visibility != View.VISIBLE && infoSceneView?.visibility != View.VISIBLE
            && (musicSceneView?.visibility == View.VISIBLE || infoSceneView?.visibility == View.VISIBLE)
        ) {
            aodRootLayout?.let {
                showLeftTimeInSmallScene(it)
            }
        } else {
            aodRootLayout?.let {
                showLeftTimeInSmallScene(it)
            }
        }
    }

    override fun showScene() {
        super.showScene()
        LogUtil.normal("Engine", TAG, "showScene")
        aodRootLayout?.let {
            showLeftTimeInSmallScene(it)
        }
    }

    override fun shrinkScene() {
        LogUtil.normal("Engine", TAG, "showSmallMusicCard")
        // Switches to the small layout, then sets the info view width factor to 1.0 and passes
        // false to both the shared animation helper and the music view status; expandScene mirrors
        // this with true and 0.
        aodRootLayout?.let {
            showLeftTimeInSmallScene(it)
        }
        infoSceneView?.updateWidth(1.0f)
        togetherAnimationWithSystemUI(false, aodRootLayout)
        setSceneViewStatus(false, musicSceneView)
    }

    override fun expandScene() {
        LogUtil.normal(
            "Engine",
            TAG,
            "showLargeMusicCard music scene view is $musicSceneView" + "  info scene view is   $infoSceneView"
        )
        // showCenterTimeInLargeScene returns early when getCurrentStatus already reports the large
        // layout, so repeated expands do not rerun the margins or the clock alignment.
        aodRootLayout?.let {
            showCenterTimeInLargeScene(it)
        }

        togetherAnimationWithSystemUI(true, aodRootLayout)
        setSceneViewStatus(true, musicSceneView)
        // Unlike shrinkScene, the info view status is also set here; shrink leaves it as it was.
        setSceneViewStatus(true, infoSceneView)
        infoSceneView?.updateWidth(0f)
    }

    override fun initSceneLayout(languageChange: Boolean, context: Context) {
        super.initSceneLayout(languageChange, context)
        LogUtil.normal(
            "Engine", TAG, "initSceneLayout "
        )
        // Both branches apply the small layout after the base class has set up the scene, whatever
        // the languageChange flag.
        if (musicSceneView?.visibility != View.VISIBLE && infoSceneView?.visibility != View.VISIBLE
            && (musicSceneView?.visibility == View.VISIBLE || infoSceneView?.visibility == View.VISIBLE)
        ) {
            aodRootLayout?.let {
                showLeftTimeInSmallScene(it)
            }

        } else {
            aodRootLayout?.let {
                showLeftTimeInSmallScene(it)
            }

        }
    }

    /**
     * Scans only the direct children of sceneLayout and returns the first NotificationView, or
     * null. A layout with zero or one child is never scanned, so a lone NotificationView child is
     * not found. Example: children [clock, NotificationView, text] return the child at index 1
     * after two iterations.
     */
    private fun findNotificationView(sceneLayout: AodGroupLayout): NotificationView? {
        var notificationView: NotificationView? = null
        if (sceneLayout.childCount > 1) {
            var index = 0
            val sceneChildCount = sceneLayout.childCount
            if (sceneChildCount <= 0) return notificationView
            while (true) {
                val tmp = sceneLayout.getChildAt(index)
                index++
                if (tmp is NotificationView) {
                    notificationView = tmp
                    break
                }
                // The index is incremented before this check, so the loop stops only after the
                // last child has been examined.
                if (index >= sceneChildCount) break
            }
        }

        return notificationView
    }

    /**
     * Sets isClearNotificationView to false on the notification view inside sceneLayout's first
     * child, when that child is an AodGroupLayout; an empty sceneLayout is left alone.
     */
    private fun isNotificationClean(sceneLayout: AodGroupLayout) {
        if (sceneLayout.childCount == 0) return
        val tmpLayout = sceneLayout.getChildAt(0) as? AodGroupLayout
        if (tmpLayout != null) {
            findNotificationView(tmpLayout)?.isClearNotificationView = false
        }
    }

    /**
     * Walks the tree depth-first and sets the max width on every AodSceneMusicViewGroup. It does
     * not descend into a matched music group, so groups nested inside one are not changed.
     */
    private fun setSceneViewMusicMaxWidth(sceneView: ViewGroup, maxWidth: Int) {
        for (index in 0 until sceneView.childCount) {
            val child = sceneView.getChildAt(index)
            if (child is AodSceneMusicViewGroup) {
                child.setMaxWidth(maxWidth)
            } else if (child is ViewGroup) {
                setSceneViewMusicMaxWidth(child, maxWidth)
            }
        }
    }

    /**
     * Infers the current arrangement from aodRootLayout's first child, which must be an
     * AodGroupLayout with exactly two children; anything else gives EDGE_TYPE_TIME_DEFAULT. Child
     * order separates clock-first from scene-first, and groupLayout, gravity and the clock's top
     * margin then pick the code.
     */
    fun getCurrentStatus(aodRootLayout: ViewGroup): Int {
        var rootLayout: AodGroupLayout? = null
        if (aodRootLayout.childCount != 0) {
            rootLayout = aodRootLayout.getChildAt(0) as? AodGroupLayout
        }
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "getCurrentStatus rootLayout is null")
            return EDGE_TYPE_TIME_DEFAULT
        }
        LogUtil.normal(
            "Engine",
            TAG,
            "getCurrentStatus rootLayout.childCount = ${rootLayout.childCount}"
        )
        if (rootLayout.childCount == 2) {
            val clockView = rootLayout.getChildAt(0)
            val sceneView = rootLayout.getChildAt(1)
            // Clock-first is the order analysisNormalSceneView leaves. groupLayout 1 is the layout
            // written by showLeftTimeInSmallScene; groupLayout 2 is the center layouts.
            if (clockView is CustomViewGroup && sceneView is AodGroupLayout) {
                if (rootLayout.groupLayout == 1) {
                    return EDGE_TYPE_TIME_LEFT_SMALL
                } else if (rootLayout.groupLayout == 2) {
                    val clockViewGroup = clockView.layoutParams as? ViewGroup.MarginLayoutParams
                    val clockTopMargin = clockViewGroup?.topMargin ?: 0
                    // The check expects root gravity 1 and topMargin reading exactly 100, the
                    // numbers showCenterTimeInLargeScene writes. Missing MarginLayoutParams count
                    // as margin 0, which gives EDGE_TYPE_TIME_CENTER_SMALL.
                    if (rootLayout.gravity == 1 && clockTopMargin == 100) {
                        return EDGE_TYPE_TIME_CENTER_LARGE
                    }
                    return EDGE_TYPE_TIME_CENTER_SMALL
                }
            } else if (clockView is AodGroupLayout && sceneView is CustomViewGroup) {
                if (rootLayout.groupLayout == 1) {
                    return EDGE_TYPE_TIME_RIGHT_SMALL
                }
            }
        }
        return EDGE_TYPE_TIME_DEFAULT
    }

    /**
     * Returns root, clock and scene, normalising the two children to clock-first order. A null
     * result means the root or the two-child shape was not found, and callers then skip their
     * layout.
     */
    private fun analysisNormalSceneView(aodRootLayout: ViewGroup): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        var rootLayout: AodGroupLayout? = null
        if (aodRootLayout.childCount != 0) {
            rootLayout = aodRootLayout.getChildAt(0) as? AodGroupLayout
        }
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "analysisNormalSceneView rootLayout is null")
            return null
        }
        var clockView: AodGroupLayout? = null
        var sceneView: AodGroupLayout? = null
        if (rootLayout.childCount == 2) {
            val clockViewTmp = rootLayout.getChildAt(0)
            val sceneViewTmp = rootLayout.getChildAt(1)
            if (clockViewTmp is CustomViewGroup && sceneViewTmp is AodGroupLayout) {
                // This cast relies on the CustomViewGroup child also being an AodGroupLayout.
                clockView = clockViewTmp as AodGroupLayout
                sceneView = sceneViewTmp
            } else if (clockViewTmp is AodGroupLayout && sceneViewTmp is CustomViewGroup) {
                // Scene view comes first: move it behind the clock view
                clockView = sceneViewTmp as AodGroupLayout
                sceneView = clockViewTmp
                // The notification flag is cleared before the scene view is detached. removeView
                // followed by addView moves the scene view to the last index, leaving the clock at
                // index 0.
                isNotificationClean(sceneView)
                rootLayout.removeView(sceneView)
                rootLayout.addView(sceneView)
            }
        }
        if (clockView == null || sceneView == null) {
            LogUtil.error(
                "Engine", TAG, "analysisNormalSceneView clockView or sceneView is null"
            )
            return null
        }
        return Triple(rootLayout, clockView, sceneView)
    }

    /**
     * Runs without a status check, so every call rewrites the margins and reruns the clock's
     * burn-in alignment; animation is only forwarded to alignforBurnIn.
     */
    fun showLeftTimeInSmallScene(aodRootLayout: ViewGroup, animation: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene")
        // The return inside run exits this method, so nothing is changed when the tree cannot be
        // resolved.
        val (rootLayout, clockView, sceneView) = analysisNormalSceneView(aodRootLayout) ?: run {
            LogUtil.normal(
                "Engine", TAG, "showLeftTimeInSmallScene analysisSceneView error"
            )
            return
        }
        rootLayout.groupLayout = 1
        rootLayout.gravity = Gravity.RIGHT

        clockView.gravity = Gravity.RIGHT
        (clockView.findViewById<View>(R.id.custom_clock) as OpEdgeClock).parsonsClockVisible(true)
        (clockView.findViewById<View>(R.id.custom_clock) as OpEdgeClock).alignforBurnIn(3, animation)
        clockView.setMarginTop(0)
        clockView.setMarginLeft(NUMBER_1)
        clockView.setMarginRight(0)
        clockView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

        // The scene view fills the width inside its 29 left and 20 right margins, and its music
        // groups are then capped at RIGHT_TIME_MAX_WIDTH.
        sceneView.setMarginTop(NUMBER_60)
        sceneView.setMarginLeft(NUMBER_29)
        sceneView.setMarginRight(NUMBER_20)
        sceneView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setSceneViewMusicMaxWidth(sceneView, RIGHT_TIME_MAX_WIDTH)
        sceneView.gravity = Gravity.RIGHT
        // Both lookups may return null when the clock layout lacks these ids, hence the safe
        // calls; the number images take edgeIndex as their prefix.
        val edgeNumberClockView = clockView.findViewById<EdgeNumberClockView>(R.id.edgeClock)
        val edgeImageView = clockView.findViewById<ImageView>(R.id.mEdgeImageView)
        edgeNumberClockView?.setNumberImagePrefix(edgeIndex)
        // Only these three edgeIndex values choose a bottom drawable; any other value leaves the
        // image view's current drawable in place.
        when (edgeIndex) {
            "aod_clock_vertical_one_time_eleven" -> edgeImageView?.setImageResource(R.drawable.flavorone_edge_bottom_3)
            "aod_clock_vertical_one_time_ten" -> edgeImageView?.setImageResource(R.drawable.flavorone_edge_bottom_2)
            "aod_clock_vertical_one_time_nine" -> edgeImageView?.setImageResource(R.drawable.flavorone_edge_bottom_1)
        }
        Log.d(TAG, "showLeftTimeInSmallScene: ${sceneView.childCount}")
        // If the scene's first child is an AodGroupLayout, it is right-aligned with no bottom
        // margin. Its notification view is visible only while the additional-notification setting
        // is on, and GONE otherwise.
        if (sceneView.childCount != 0) {
            val tmpLayout = sceneView.getChildAt(0) as? AodGroupLayout
            if (tmpLayout != null) {
                tmpLayout.gravity = Gravity.RIGHT
                tmpLayout.setMarginBottom(0)
                findNotificationView(tmpLayout)?.also {
                    it.visibility = if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Small layout with the scene view before the clock. It returns early when getCurrentStatus
     * already reports EDGE_TYPE_TIME_RIGHT_SMALL, so repeated calls do not rerun alignforBurnIn.
     */
    fun showRightTimeInSmallScene(
        aodRootLayout: ViewGroup,
        animation: Boolean = false
    ) {
        LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene")
        if (getCurrentStatus(aodRootLayout) == EDGE_TYPE_TIME_RIGHT_SMALL) {
            LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene status same and return")
            return
        }
        val (rootLayout, clockView, sceneView) = analysisRightSceneView(aodRootLayout) ?: run {
            LogUtil.normal(
                "Engine", TAG, "showRightTimeInSmallScene analysisSceneView error"
            )
            return
        }
        // getCurrentStatus recognises this layout only by groupLayout 1 and the scene-first order,
        // not by the gravity values written here.
        rootLayout.groupLayout = 1
        rootLayout.gravity = 7
        clockView.gravity = 6
        (clockView.findViewById<View>(R.id.custom_clock) as OpEdgeClock).parsonsClockVisible(true)
        (clockView.findViewById<View>(R.id.custom_clock) as OpEdgeClock).alignforBurnIn(5, animation)
        clockView.setMarginTop(0)
        clockView.setMarginRight(1)
        clockView.setMarginLeft(0)
        // Widths are swapped relative to the left-time layout: the clock fills the width and the
        // scene wraps its content.
        clockView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        sceneView.setMarginLeft(NUMBER_20)
        sceneView.setMarginRight(0)
        sceneView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setSceneViewMusicMaxWidth(sceneView, RIGHT_TIME_MAX_WIDTH)
        sceneView.gravity = 7
        // Unlike the left-time layout, the bottom margin is NUMBER_70, and doNotDetachIcon is
        // called before the notification view is made visible.
        if (sceneView.childCount != 0) {
            val tmpLayout = sceneView.getChildAt(0) as? AodGroupLayout
            if (tmpLayout != null) {
                tmpLayout.gravity = Gravity.RIGHT
                tmpLayout.setMarginBottom(NUMBER_70)
                findNotificationView(tmpLayout)?.also {
                    if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                        it.doNotDetachIcon()
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Counterpart of analysisNormalSceneView that normalises to scene-first order by moving a
     * clock found at index 0 to the end. It does not touch the notification flag, and a null
     * result means the shape was not recognised.
     */
    private fun analysisRightSceneView(aodRootLayout: ViewGroup): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        var rootLayout: AodGroupLayout? = null
        if (aodRootLayout.childCount != 0) {
            rootLayout = aodRootLayout.getChildAt(0) as? AodGroupLayout
        }
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "analysisRightSceneView rootLayout is null")
            return null
        }
        var clockView: AodGroupLayout? = null
        var sceneView: AodGroupLayout? = null
        if (rootLayout.childCount == 2) {
            val tmpClockView = rootLayout.getChildAt(0)
            val tmpSceneView = rootLayout.getChildAt(1)
            if (tmpClockView is CustomViewGroup && tmpSceneView is AodGroupLayout) {
                // Clock view comes first: move it behind the scene view
                rootLayout.removeView(tmpClockView)
                rootLayout.addView(tmpClockView)
                clockView = tmpClockView as AodGroupLayout
                sceneView = tmpSceneView
            } else if (tmpClockView is AodGroupLayout && tmpSceneView is CustomViewGroup) {
                // Already scene-first: the CustomViewGroup at index 1 is taken as the clock, again
                // relying on it being an AodGroupLayout.
                clockView = tmpSceneView as AodGroupLayout
                sceneView = tmpClockView
            }
        }
        if (clockView == null || sceneView == null) {
            LogUtil.error(
                "Engine", TAG, "analysisRightSceneView clockView or sceneView is null"
            )
            return null
        }
        return Triple(rootLayout, clockView, sceneView)
    }

    /**
     * Goes through analysisNormalSceneView, so a scene-first tree is put back into clock-first
     * order before the large layout is applied.
     */
    fun showCenterTimeInLargeScene(aodRootLayout: ViewGroup) {
        LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene")
        val currenStatus = getCurrentStatus(aodRootLayout)
        if (currenStatus == EDGE_TYPE_TIME_CENTER_LARGE) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene status same and return")
            return
        }
        val (rootLayout, clockView, sceneView) = analysisNormalSceneView(aodRootLayout) ?: run {
            LogUtil.normal(
                "Engine", TAG, "showCenterTimeInLargeScene analysisSceneView error"
            )
            return
        }
        // groupLayout 2, gravity 1 and the NUMBER_100 top margin are what getCurrentStatus checks
        // for EDGE_TYPE_TIME_CENTER_LARGE, so these must stay in step with it.
        rootLayout.groupLayout = 2
        rootLayout.gravity = 1

        clockView.gravity = 9
        clockView.setMarginTop(NUMBER_100)
        LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene-1")
        // In RTL the left margin is computed as (real display width minus clock measured width)
        // divided by (widthPixels / 360), minus 30. Example: widthPixels 1080, real width 1080 and
        // a 480 px clock give 600 / 3 - 30 = 170. A clock not yet measured counts as 0 px, giving
        // 330.
        if (CommonUtils.isRtl(aodRootLayout.context)) {
            val screenDensity =
                aodRootLayout.resources.displayMetrics.widthPixels.toFloat() / 360.0f
            val displayWidth =
                NavigationBarUtils.getRealDisplaySize(aodRootLayout.context).x - clockView.measuredWidth
            clockView.setMarginLeft(
                ((displayWidth).toFloat() / screenDensity - 30).toInt())
        } else {
            clockView.setMarginLeft(NUMBER_30)
        }
        clockView.setMarginRight(0)
        clockView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        (clockView.findViewById<View>(R.id.custom_clock) as OpEdgeClock).apply {
            this.parsonsClockVisible(false)
            alignforBurnIn(48, false)
        }

        sceneView.setMarginTop(0)
        sceneView.setMarginLeft(NUMBER_20)
        sceneView.setMarginRight(0)
        sceneView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        // -1 is given to every music group in place of RIGHT_TIME_MAX_WIDTH.
        setSceneViewMusicMaxWidth(sceneView, -1)
        sceneView.gravity = Gravity.RIGHT

        if (sceneView.childCount != 0) {
            val tmpLayout = sceneView.getChildAt(0) as? AodGroupLayout
            if (tmpLayout != null) {
                tmpLayout.gravity = Gravity.RIGHT
                tmpLayout.setMarginBottom(0)
                // In the large layout the notification view is hidden whatever the
                // additional-notification setting.
                findNotificationView(tmpLayout)?.also {
                    it.visibility = View.GONE
                }
            }
        }
    }
}
