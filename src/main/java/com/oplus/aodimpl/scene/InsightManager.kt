/*
 * Rearranges and re-styles the first child group of an always-on-display root layout to place the
 * clock in one of several arrangements: centered small, centered large, left small or right small.
 * Each show method first asks getCurrentStatus which arrangement the tree already has, and returns
 * early if it matches. Otherwise it uses analysisNormalSceneView or analysisRightSceneView to find
 * the root, clock and scene groups, which also reorders the two children. It then writes
 * groupLayout, gravity, margins and widths on them. initSceneLayout, showOrHideView and
 * showLargeMusicCard pick an arrangement from how many views in mSceneViews are visible or from
 * the music-card flag, and destroy empties that shared list.
 */
package com.oplus.aodimpl.scene

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.children
import com.oplus.aodimpl.AodRootLayout
import com.oplus.aodimpl.utils.AodData
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.AodSceneView
import com.oplus.egview.widget.CustomViewGroup
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.insight.OpParsonsClock
import com.oplus.egview.widget.view.AodSceneMusicViewGroup
import ralneRia.e3.b

/**
 * Keeps the scene view list by reference, not as a copy; the public show methods also take any
 * ViewGroup whose first child is the AodGroupLayout to arrange.
 */
class InsightManager(
    private val mSceneViews: MutableList<out View>,
    private val mAodRootLayout: AodRootLayout
) :
    ISceneInterface {
    /**
     * Expects the first child of aodRootLayout to be an AodGroupLayout with exactly two children,
     * one CustomViewGroup and one AodGroupLayout. It returns (root, CustomViewGroup,
     * AodGroupLayout). On success the CustomViewGroup ends up at index 0, which is the order
     * getCurrentStatus reads as a left or centered arrangement. Any other shape logs an error and
     * returns null.
     */
    private fun analysisNormalSceneView(
        aodRootLayout: ViewGroup
    ): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        val rootLayout =
            if (aodRootLayout.childCount == 0 ||
                aodRootLayout.getChildAt(0) !is AodGroupLayout
            ) {
                null
            } else {
                aodRootLayout.getChildAt(0) as AodGroupLayout
            }
        // The elvis branch runs only when rootLayout is null; the log call's result is ignored and
        // the function returns null.
        rootLayout ?: LogUtil.error("Engine", TAG, "analysisNormalSceneView rootLayout is null")
            .let { return null }

        val (clockLayout, sceneLayout) =
            if (rootLayout.childCount == 2) {
                val clockView = rootLayout.getChildAt(0)
                val sceneView = rootLayout.getChildAt(1)
                if (clockView is CustomViewGroup && sceneView is AodGroupLayout) {
                    Pair(clockView, sceneView)
                } else if (clockView is AodGroupLayout && sceneView is CustomViewGroup) {
                    // Move the plain group behind the clock group
                    rootLayout.removeView(clockView)
                    rootLayout.addView(clockView)
                    Pair(sceneView, clockView)
                } else {
                    Pair(null, null)
                }
            } else {
                Pair(null, null)
            }

        return if (clockLayout == null || sceneLayout == null) {
            LogUtil.error(
                "Engine",
                TAG,
                "analysisNormalSceneView clockView or sceneView is null"
            )
            null
        } else {
            Triple(rootLayout, clockLayout, sceneLayout)
        }
    }

    /**
     * Mirrors analysisNormalSceneView but leaves the AodGroupLayout at index 0 and the
     * CustomViewGroup at index 1, the order getCurrentStatus reads as right small. The returned
     * triple is still ordered (root, CustomViewGroup, AodGroupLayout).
     */
    private fun analysisRightSceneView(
        aodRootLayout: ViewGroup
    ): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        val rootLayout =
            if (aodRootLayout.childCount == 0 ||
                aodRootLayout.getChildAt(0) !is AodGroupLayout
            ) {
                null
            } else {
                aodRootLayout.getChildAt(0) as AodGroupLayout
            }
        rootLayout ?: LogUtil.error("Engine", TAG, "analysisRightSceneView rootLayout is null")
            .let { return null }

        val (clockLayout, sceneLayout) =
            when {
                rootLayout.childCount == 2 -> {
                    val clockView = rootLayout.getChildAt(0)
                    val sceneView = rootLayout.getChildAt(1)
                    when {
                        clockView is CustomViewGroup && sceneView is AodGroupLayout -> {
                            // Move the clock group behind the scene group
                            rootLayout.removeView(clockView)
                            rootLayout.addView(clockView)
                            Pair(clockView, sceneView)
                        }
                        clockView is AodGroupLayout && sceneView is CustomViewGroup ->
                            Pair(sceneView, clockView)
                        else -> Pair(null, null)
                    }
                }
                else -> Pair(null, null)
            }

        return if (clockLayout == null || sceneLayout == null) {
            LogUtil.error(
                "Engine", TAG, "analysisRightSceneView clockView or sceneView is null"
            )
            null
        } else {
            Triple(rootLayout, clockLayout, sceneLayout)
        }
    }

    /**
     * Returns the first direct child that is a NotificationView, but only when the group has at
     * least two children. A group holding a single child gives null, even if that child is a
     * NotificationView, and nested groups are not searched.
     */
    private fun findNotificationView(rootLayout: AodGroupLayout): NotificationView? {
        if (rootLayout.childCount > 1) {
            rootLayout.childCount.takeIf { it > 0 }?.let {
                for (i in 0 until it) {
                    val notificationView = rootLayout.getChildAt(i)
                    if (notificationView is NotificationView) {
                        return notificationView
                    }
                }
            }
        }
        return null
    }

    /**
     * Walks the tree depth first and sets the max width on every AodSceneMusicViewGroup it finds,
     * without descending into those groups. Callers pass MATCH_PARENT (-1) or RIGHT_TIME_MAX_WIDHT
     * (235).
     */
    private fun setSceneViewMusicMaxWidth(viewGroup: ViewGroup, maxWidth: Int) {
        viewGroup.children.forEach { view ->
            if (view is AodSceneMusicViewGroup) {
                view.setMaxWidth(maxWidth)
            } else if (view is ViewGroup) {
                setSceneViewMusicMaxWidth(view, maxWidth)
            }
        }
    }

    /**
     * Sends the flag to the AodSceneManager instance for this context, for both the animation and
     * the scene status. Then each AodSceneView in mSceneViews updates its width to 0f when closing
     * and to 1f otherwise; other view types are skipped.
     */
    fun callbackToSystemUiToCloseCapsule(closeCapsule: Boolean) {
        AodSceneManager.getInstance(mAodRootLayout.context)
            .togetherAnimationWithSystemUI(closeCapsule)
        AodSceneManager.getInstance(mAodRootLayout.context).setSceneViewStatus(closeCapsule)
        mSceneViews.forEach {
            if (it is AodSceneView) {
                it.updateWidth(if (closeCapsule) 0f else 1f, true)
            }
        }
    }

    /**
     * Clears the same list object given to the constructor, so the caller's list is emptied too.
     * After this, hasSceneView returns false and initSceneLayout picks the centered small
     * arrangement.
     */
    override fun destroy() {
        super.destroy()
        mSceneViews.clear()
    }

    /**
     * Reads the arrangement back from the tree without changing it. It returns
     * EDGE_TYPE_TIME_DEFAULT when the root group is missing, does not have exactly two children,
     * or matches none of the cases below.
     */
    @TypeInsight
    fun getCurrentStatus(aodRootLayout: ViewGroup): Int {
        var type: Int = EDGE_TYPE_TIME_DEFAULT

        val rootLayout =
            if (aodRootLayout.childCount == 0 ||
                aodRootLayout.getChildAt(0) !is AodGroupLayout
            ) {
                null
            } else {
                aodRootLayout.getChildAt(0) as AodGroupLayout
            }
        rootLayout ?: LogUtil.error("Engine", TAG, "getCurrentStatus rootLayout is null")
            .let { return type }

        if (rootLayout.childCount == 2) {
            val clockView = rootLayout.getChildAt(0)
            val sceneView = rootLayout.getChildAt(1)
            if (clockView is CustomViewGroup && sceneView is AodGroupLayout) {
                // With the CustomViewGroup first, groupLayout 1 means left small and groupLayout 2
                // means centered. Centered is large only when gravity is CENTER_HORIZONTAL and the
                // clock's top margin is 100; any other groupLayout falls through to the default.
                if (rootLayout.groupLayout == 1) {
                    return EDGE_TYPE_TIME_LEFT_SMALL
                } else if (rootLayout.groupLayout == 2) {
                    if (rootLayout.gravity == Gravity.CENTER_HORIZONTAL) {
                        // Elvis binds tighter than ==, so missing MarginLayoutParams count as a
                        // margin of 0. Example: topMargin 100 gives centered large, and 0 gives
                        // centered small.
                        return if ((clockView.layoutParams as? MarginLayoutParams)?.topMargin
                                ?: 0 == NUMBER_100
                        ) {
                            EDGE_TYPE_TIME_CENTER_LARGE
                        } else {
                            EDGE_TYPE_TIME_CENTER_SMALL
                        }
                    }
                    return EDGE_TYPE_TIME_CENTER_SMALL
                }
            } else if (clockView is AodGroupLayout && sceneView is CustomViewGroup &&
                rootLayout.groupLayout == 1
            ) {
                return EDGE_TYPE_TIME_RIGHT_SMALL
            }
        }

        return type
    }

    /**
     * True when at least one view in mSceneViews is VISIBLE; an empty list gives false.
     */
    fun hasSceneView(): Boolean =
        mSceneViews.count { it.visibility == View.VISIBLE } != 0

    override fun initSceneInterface(
        rootLayout: AodRootLayout,
        sceneView: MutableList<out View>,
        context: Context,
    ) {
        super.initSceneInterface(rootLayout, sceneView, context)
    }

    /**
     * With no visible scene view the clock goes to centered small, and with one or more it goes to
     * the left. Both calls pass through the status check, so nothing changes if the arrangement
     * already matches.
     */
    override fun initSceneLayout() {
        LogUtil.normal("Engine", TAG, "initSceneLayout")
        if (mSceneViews.count { it.visibility == View.VISIBLE } == 0) {
            showCenterTimeInSmallScene(mAodRootLayout)
        } else {
            showLeftTimeInSmallScene(mAodRootLayout)
        }
    }

    override fun initStyleType(downloadPath: String?) {
        super.initStyleType(downloadPath)
    }

    /**
     * Sets groupLayout 2, CENTER_HORIZONTAL and a clock top margin of 100, the exact combination
     * getCurrentStatus reports as centered large. The inner scene group loses its bottom margin,
     * and its notification view is hidden whatever the settings are.
     */
    fun showCenterTimeInLargeScene(aodRootLayout: ViewGroup) {
        LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene")

        if (getCurrentStatus(aodRootLayout) == EDGE_TYPE_TIME_CENTER_LARGE) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene status same and return")
            return
        }

        val (rootLayout, clockLayout, sceneLayout) =
            analysisNormalSceneView(aodRootLayout) ?: let {
                LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene analysisSceneView error")
                return
            }
        rootLayout.groupLayout = 2
        rootLayout.gravity = Gravity.CENTER_HORIZONTAL

        clockLayout.gravity = 9
        clockLayout.marginTop = NUMBER_100

        // In right-to-left layouts the left margin is derived from the free width. scale is the
        // screen width divided by 360, the free width is divided by scale, and 30 is subtracted.
        // Example: widthPixels 1080 gives scale 3; with displaySize.x 1080 and measuredWidth 600,
        // (1080 − 600) / 3 − 30 = 130, truncated to Int. measuredWidth stays 0 until the clock has
        // been measured, and then the full display width is used.
        if (CommonUtils.isRtl(aodRootLayout.context)) {
            val scale: Float = aodRootLayout.resources.displayMetrics.widthPixels / 360.0f
            val displaySize: Point = b.d(aodRootLayout.context)
            clockLayout.marginLeft =
                ((displaySize.x - clockLayout.measuredWidth) / scale - NUMBER_30.toFloat()).toInt()
        } else {
            clockLayout.marginLeft = NUMBER_30
        }

        clockLayout.marginRight = 0
        clockLayout.width = WRAP_CONTENT

        // The clock group must contain a view with id custom_clock, because the following calls
        // dereference it directly.
        val clock = clockLayout.findViewById<OpParsonsClock>(R.id.custom_clock)
        clock.parsonsClockVisible(false)
        clock.alignforBurnIn(48, false)

        sceneLayout.marginTop = 0
        sceneLayout.marginLeft = NUMBER_20
        sceneLayout.marginRight = 0
        sceneLayout.width = WRAP_CONTENT
        setSceneViewMusicMaxWidth(sceneLayout, MATCH_PARENT)
        sceneLayout.gravity = 5
        // Only the scene group's first child is adjusted, and only when it is an AodGroupLayout;
        // otherwise the inner gravity, margin and notification steps are skipped.
        if (sceneLayout.childCount != 0) {
            if (sceneLayout.getChildAt(0) is AodGroupLayout) {
                val innerSceneLayout = sceneLayout.getChildAt(0) as AodGroupLayout
                innerSceneLayout.gravity = 5
                innerSceneLayout.setMarginBottom(0)
                val notificationView = findNotificationView(innerSceneLayout)
                if (notificationView != null) {
                    notificationView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Zeroes every clock and scene margin and applies one gravity value to the root, clock, scene
     * and inner groups. groupLayout 2 with a clock top margin of 0 is reported as centered small
     * whatever the root gravity is. forcePositionUpdate only reaches alignforBurnIn and does not
     * skip the early return when the status already matches.
     */
    fun showCenterTimeInSmallScene(aodRootLayout: ViewGroup, forcePositionUpdate: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene")

        if (getCurrentStatus(aodRootLayout) == EDGE_TYPE_TIME_CENTER_SMALL) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene status same and return")
            return
        }

        val (rootLayout, clockLayout, sceneLayout) =
            analysisNormalSceneView(aodRootLayout) ?: let {
                LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene analysisSceneView error")
                return
            }
        rootLayout.groupLayout = 2
        rootLayout.gravity = 9

        clockLayout.gravity = 9
        val opParsonsClock = clockLayout.findViewById<OpParsonsClock>(R.id.custom_clock)
        opParsonsClock.parsonsClockVisible(true)
        opParsonsClock.alignforBurnIn(1, forcePositionUpdate)
        clockLayout.marginTop = 0
        clockLayout.marginLeft = 0
        clockLayout.marginRight = 0
        clockLayout.width = WRAP_CONTENT

        sceneLayout.marginTop = 0
        sceneLayout.marginLeft = 0
        sceneLayout.marginRight = 0
        sceneLayout.width = WRAP_CONTENT
        setSceneViewMusicMaxWidth(sceneLayout, MATCH_PARENT)
        sceneLayout.gravity = 9
        if (sceneLayout.childCount != 0) {
            if (sceneLayout.getChildAt(0) is AodGroupLayout) {
                val innerSceneLayout = sceneLayout.getChildAt(0) as AodGroupLayout
                innerSceneLayout.gravity = 9
                innerSceneLayout.setMarginBottom(0)
                // Visibility follows the AodData additional-notification setting at the moment of
                // this call; nothing in this class refreshes it later.
                val notificationView = findNotificationView(innerSceneLayout)
                if (notificationView != null) {
                    notificationView.visibility =
                        if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
        }
    }

    /**
     * true switches to centered large and false switches back to left small, even when no scene
     * view is visible. The capsule callback then gets the same flag, and the result is false in
     * every case.
     */
    override fun showLargeMusicCard(isShow: Boolean): Boolean {
        if (isShow) {
            LogUtil.normal("Engine", TAG, "showLargeMusicCard")
            showCenterTimeInLargeScene(mAodRootLayout)
        } else {
            LogUtil.normal("Engine", TAG, "showSmallMusicCard")
            showLeftTimeInSmallScene(mAodRootLayout)
        }
        callbackToSystemUiToCloseCapsule(isShow)
        return false
    }

    /**
     * groupLayout 1 with the CustomViewGroup first is what getCurrentStatus reports as left small.
     * The scene group gets MATCH_PARENT width, a top margin of 100 and a right margin of 20, and
     * music cards inside it are capped at 235.
     */
    fun showLeftTimeInSmallScene(aodRootLayout: ViewGroup, forcePositionUpdate: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene")

        if (getCurrentStatus(aodRootLayout) == EDGE_TYPE_TIME_LEFT_SMALL) {
            LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene status same and return")
            return
        }

        val (rootLayout, clockLayout, sceneLayout) =
            analysisNormalSceneView(aodRootLayout) ?: let {
                LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene analysisSceneView error")
                return
            }
        rootLayout.groupLayout = 1
        rootLayout.gravity = 5

        clockLayout.gravity = 5
        val clock = clockLayout.findViewById<OpParsonsClock>(R.id.custom_clock)
        clock.parsonsClockVisible(true)
        clock.alignforBurnIn(3, forcePositionUpdate)
        clockLayout.marginTop = 0
        clockLayout.marginLeft = NUMBER_20
        clockLayout.marginRight = 0
        clockLayout.width = WRAP_CONTENT

        sceneLayout.marginTop = NUMBER_100
        sceneLayout.marginLeft = 0
        sceneLayout.marginRight = NUMBER_20
        sceneLayout.width = MATCH_PARENT
        setSceneViewMusicMaxWidth(sceneLayout, RIGHT_TIME_MAX_WIDHT)
        sceneLayout.gravity = 6
        if (sceneLayout.childCount != 0) {
            if (sceneLayout.getChildAt(0) is AodGroupLayout) {
                val innerSceneLayout = sceneLayout.getChildAt(0) as AodGroupLayout
                innerSceneLayout.gravity = 5
                innerSceneLayout.setMarginBottom(0)
                val notificationView = findNotificationView(innerSceneLayout)
                if (notificationView != null) {
                    notificationView.visibility =
                        if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
        }
    }

    /**
     * Showing requests left small. When hiding, the count of visible scene views decides. With
     * exactly one, centered small is used only if that view matches the type argument
     * (AodSceneMusicViewGroup with 1, AodSceneView with 0); otherwise nothing changes. With none
     * it uses centered small, and with two or more, left small. Example: one visible
     * AodSceneMusicViewGroup with type 1 gives centered small, while the same view with type 0
     * does nothing.
     */
    override fun showOrHideView(isShow: Boolean, type: Int) {
        LogUtil.normal("Engine", TAG, "showOrHideView: $isShow   $type")
        if (isShow) {
            showLeftTimeInSmallScene(mAodRootLayout)
        } else {
            when {
                mSceneViews.count { it.visibility == View.VISIBLE } == 1 -> {
                    if (mSceneViews.firstOrNull { it.visibility == View.VISIBLE }
                            .let { it is AodSceneMusicViewGroup && type == 1 ||
                                   it is AodSceneView && type == 0 }) {
                        showCenterTimeInSmallScene(mAodRootLayout)
                    }
                }
                mSceneViews.count { it.visibility == View.VISIBLE } == 0 -> {
                    showCenterTimeInSmallScene(mAodRootLayout)
                }
                else -> {
                    showLeftTimeInSmallScene(mAodRootLayout)
                }
            }
        }
    }

    /**
     * Uses analysisRightSceneView, which leaves the CustomViewGroup second; with groupLayout 1,
     * getCurrentStatus reports that order as right small. Here the clock group is MATCH_PARENT
     * with a right margin of 20, the scene group wraps its content, and the inner scene group
     * keeps a bottom margin of 70.
     */
    fun showRightTimeInSmallScene(aodRootLayout: ViewGroup, forcePositionUpdate: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene")

        if (getCurrentStatus(aodRootLayout) == EDGE_TYPE_TIME_RIGHT_SMALL) {
            LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene status same and return")
            return
        }

        val (rootLayout, clockLayout, sceneLayout) =
            analysisRightSceneView(aodRootLayout) ?: let {
                LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene analysisSceneView error")
                return
            }
        rootLayout.groupLayout = 1
        rootLayout.gravity = 7

        clockLayout.gravity = 6
        val opParsonsClock = clockLayout.findViewById<OpParsonsClock>(R.id.custom_clock)
        opParsonsClock.parsonsClockVisible(true)
        opParsonsClock.alignforBurnIn(5, forcePositionUpdate)
        clockLayout.marginTop = 0
        clockLayout.marginRight = NUMBER_20
        clockLayout.marginLeft = 0
        clockLayout.width = MATCH_PARENT

        sceneLayout.marginTop = 0
        sceneLayout.marginLeft = NUMBER_20
        sceneLayout.marginRight = 0
        sceneLayout.width = WRAP_CONTENT
        setSceneViewMusicMaxWidth(sceneLayout, RIGHT_TIME_MAX_WIDHT)
        sceneLayout.gravity = 7
        if (sceneLayout.childCount != 0) {
            if (sceneLayout.getChildAt(0) is AodGroupLayout) {
                val innerSceneLayout = sceneLayout.getChildAt(0) as AodGroupLayout
                innerSceneLayout.gravity = 5
                innerSceneLayout.setMarginBottom(NUMBER_70)
                val notificationView = findNotificationView(innerSceneLayout)
                if (notificationView != null) {
                    // doNotDetachIcon is called only on the visible branch, before visibility
                    // becomes VISIBLE.
                    if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                        notificationView.doNotDetachIcon()
                        notificationView.visibility = View.VISIBLE
                    } else {
                        notificationView.visibility = View.GONE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Max width given to music cards in the left and right small arrangements.
         */
        private const val RIGHT_TIME_MAX_WIDHT = 235

        private const val TAG = "InsightManager"
        /**
         * Clock top margin of the centered large arrangement, which getCurrentStatus compares
         * against to tell large from small; the left arrangement uses it as the scene group's top
         * margin.
         */
        private const val NUMBER_100 = 100
        private const val NUMBER_70 = 70
        private const val NUMBER_30 = 30
        private const val NUMBER_20 = 20
    }
}

/**
 * Top-level integer codes 0 to 4, one per clock arrangement, each a distinct value.
 */
const val TYPE_TIME_DEFAULT = 0

const val TYPE_TIME_CENTER_SMALL = 1

const val TYPE_TIME_LEFT_SMALL = 2

const val TYPE_TIME_RIGHT_SMALL = 3

const val TYPE_TIME_CENTER_LARGE = 4
