/*
 * Rearranges the edge-clock always-on-display layout into one of four arrangements: left-time
 * small, centered-time small, centered-time large or right-time small. The root view's first child
 * must be an AodGroupLayout with exactly two children, a clock group (CustomViewGroup) and a scene
 * group (AodGroupLayout). The two analysis methods find these groups and reorder them: clock first
 * for the left and center layouts, scene first for the right layout. Each show method then writes
 * groupLayout, gravity, margins and widths onto the groups, caps music card widths and sets the
 * notification row's visibility. getCurrentStatus reads that child order and those values back as
 * a status code, so the center and right methods can return early when their layout is already
 * applied.
 */
package com.oplus.aodimpl.scene

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import com.oplus.aodimpl.AodRootLayout
import com.oplus.aodimpl.utils.AodData
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.AodSceneView
import com.oplus.egview.widget.CustomViewGroup
import com.oplus.egview.widget.EdgeNumberClockView
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.insight.OpEdgeClock
import com.oplus.egview.widget.view.AodSceneMusicViewGroup
import ralneRia.e3.b

/**
 * Holds only the scene views it counts for visibility and the root layout that every entry point
 * works on; the current arrangement is not stored here but read back from the views by
 * getCurrentStatus.
 */
class EdgeManager(
    private val mSceneViews: List<View>,
    private val mAodRootLayout: AodRootLayout
) : ISceneInterface {
    /**
     * NUMBER_1, NUMBER_20, NUMBER_29, NUMBER_30, NUMBER_60, NUMBER_70 and NUMBER_100 are passed as
     * margins to the group setters. NUMBER_30 also enters the RTL margin formula, and NUMBER_100
     * is the top margin that getCurrentStatus looks for to recognise the large centered layout.
     */
    companion object {
        private const val TAG = "EdgeManager"
        private const val NUMBER_10: Int = 10
        private const val NUMBER_100: Int = 100
        private const val NUMBER_1: Int = 1
        private const val NUMBER_70: Int = 70
        private const val NUMBER_60: Int = 60
        private const val NUMBER_30: Int = 30
        private const val NUMBER_29: Int = 29
        private const val NUMBER_20: Int = 20
        /**
         * Maximum width given to every music card in the left and right small layouts; the two
         * center layouts pass MATCH_PARENT instead.
         */
        private const val RIGHT_TIME_MAX_WIDHT: Int = 235;
    }

    /***
     * analysis SceneView child
     * @return First: rootLayout
     * @return Second: clockLayout
     * @return Third: sceneLayout
     */
    private fun analysisNormalSceneView(
        aodRootLayout: ViewGroup
    ): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        // Succeeds only when the root's first child is an AodGroupLayout with exactly two
        // children: one CustomViewGroup clock and one AodGroupLayout scene, in either order. Any
        // other shape logs an error and returns null without touching the views.
        var clockLayout: AodGroupLayout? = null
        var sceneLayout: AodGroupLayout? = null
        val rootLayout: AodGroupLayout? =
            if (aodRootLayout.childCount != 0 && aodRootLayout.getChildAt(
                    0
                ) is AodGroupLayout
            ) {
                aodRootLayout.getChildAt(0) as AodGroupLayout
            } else {
                null
            }

        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "analysisNormalSceneView rootLayout is null")
            return null
        }

        if (rootLayout.childCount == 2) {
            // 1. 判定得到 clockLayout，sceneLayout
            val aLayout = rootLayout.getChildAt(0)
            val bLayout = rootLayout.getChildAt(1)
            // CustomViewGroup is itself an AodGroupLayout, since it is stored into an
            // AodGroupLayout variable, so the clock test must come first; two CustomViewGroup
            // children take this branch.
            if (aLayout is CustomViewGroup && bLayout is AodGroupLayout) {
                // 第一种分组，第一层：clock 第二层：scene
                clockLayout = aLayout
                sceneLayout = bLayout
            } else if (aLayout is AodGroupLayout && bLayout is CustomViewGroup) {
                // 第二种分组，第一层：scene 第二层：clock，把 scene 移到最后
                rootLayout.removeView(aLayout)
                rootLayout.addView(aLayout)
                clockLayout = bLayout
                sceneLayout = aLayout
            }
        }

        if (clockLayout == null || sceneLayout == null) {
            LogUtil.error(
                "Engine",
                TAG,
                "analysisNormalSceneView clockView or sceneView is null"
            )
            return null
        }

        return Triple(rootLayout, clockLayout, sceneLayout)
    }

    /***
     * analysis SceneView child
     * @return First: rootLayout
     * @return Second: clockLayout
     * @return Third: sceneLayout
     */
    private fun analysisRightSceneView(
        aodRootLayout: ViewGroup
    ): Triple<AodGroupLayout, AodGroupLayout, AodGroupLayout>? {
        // Same shape rules as analysisNormalSceneView but the opposite final order: on success the
        // scene group is child 0 and the clock is child 1, which getCurrentStatus reports as
        // status 3 once groupLayout is 1.
        var clockLayout: CustomViewGroup? = null
        var sceneLayout: AodGroupLayout? = null
        val rootLayout: AodGroupLayout? =
            if (aodRootLayout.childCount != 0 && aodRootLayout.getChildAt(
                    0
                ) is AodGroupLayout
            ) {
                aodRootLayout.getChildAt(0) as AodGroupLayout
            } else {
                null
            }

        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "analysisRightSceneView rootLayout is null")
            return null
        }

        if (rootLayout.childCount == 2) {
            // 1. 判定得到 clockLayout，sceneLayout
            val aLayout = rootLayout.getChildAt(0)
            val bLayout = rootLayout.getChildAt(1)
            if (aLayout is CustomViewGroup && bLayout is AodGroupLayout) {
                // 第一种分组，第一层：clock 第二层：scene，把 clock 移到最后
                rootLayout.removeView(aLayout)
                rootLayout.addView(aLayout)
                clockLayout = aLayout
                sceneLayout = bLayout
            } else if (aLayout is AodGroupLayout && bLayout is CustomViewGroup) {
                // 第二种分组，第一层：scene 第二层：clock
                clockLayout = bLayout
                sceneLayout = aLayout
            }
        }

        if (clockLayout == null || sceneLayout == null) {
            LogUtil.error(
                "Engine",
                TAG,
                "analysisRightSceneView clockView or sceneView is null"
            )
            return null
        }

        return Triple(rootLayout, clockLayout, sceneLayout)
    }

    /**
     * Walks the view tree depth-first and sets maxWidth on each AodSceneMusicViewGroup it meets.
     * Because of the else-if, it does not search inside a matched music group, and views that are
     * not ViewGroups are skipped.
     */
    private fun setSceneViewMusicMaxWidth(parent: ViewGroup, maxWidth: Int) {
        for (child in parent.children) {
            if (child is AodSceneMusicViewGroup) {
                child.setMaxWidth(maxWidth)
            } else if (child is ViewGroup) {
                setSceneViewMusicMaxWidth(child, maxWidth)
            }
        }
    }

    /***
     * 场景入口。负责初始化边缘时钟时间大小。 直接执行促发，请配合动画时机使用
     */
    override fun showLargeMusicCard(
        expandOrNot: Boolean
    ): Boolean {
        LogUtil.internal(
            "Engine",
            TAG,
            "showLargeMusicCard expandOrNot = $expandOrNot"
        )
        // Expanding applies the large centered layout and collapsing applies the left-time layout.
        // AodSceneManager is then told the new state, and each AodSceneView gets width factor 0f
        // when expanding and 1f when collapsing. The method always returns false.
        if (expandOrNot) {
            showCenterTimeInLargeScene(mAodRootLayout)
        } else {
            showLeftTimeInSmallScene(mAodRootLayout)
        }
        AodSceneManager.getInstance(mAodRootLayout.context).togetherAnimationWithSystemUI(expandOrNot)
        AodSceneManager.getInstance(mAodRootLayout.context).setSceneViewStatus(expandOrNot)
        for (itemView in mSceneViews) {
            // Scene views that are not AodSceneView, such as music groups, keep their width.
            if (itemView is AodSceneView) {
                itemView.updateWidth(if (expandOrNot) 0f else 1f, true)
            }
        }
        return false
    }

    /**
     * 场景入口。负责初始化边缘时钟时间大小。 直接执行促发，请配合动画时机使用
     */
    override fun showOrHideView(isHide: Boolean, id: Int) {
        LogUtil.normal("Engine", TAG, "showOrHideView: $isHide   $id")
        // Hiding always returns to the left-time layout. When showing, the layout stays unchanged
        // only if exactly one scene view is visible and it is neither an AodSceneMusicViewGroup
        // with id 1 nor an AodSceneView with id 0; every other case applies the left-time layout.
        if (isHide) {
            showLeftTimeInSmallScene(mAodRootLayout)
        } else {
            val count = mSceneViews.count {
                it.visibility == View.VISIBLE
            }
            if (count == 1) {
                val view = mSceneViews.firstOrNull {
                    it.visibility == View.VISIBLE
                }
                // && binds tighter than ||, so this reads (music group and id 1) or (AodSceneView
                // and id 0).
                if (view is AodSceneMusicViewGroup && id == 1 || view is AodSceneView && id == 0) {
                    showLeftTimeInSmallScene(mAodRootLayout)
                }
            } else if (mSceneViews.count {
                    it.visibility == View.VISIBLE
                } == 0) {
                showLeftTimeInSmallScene(mAodRootLayout)
            } else {
                showLeftTimeInSmallScene(mAodRootLayout)
            }
        }
    }

    /**
     * 初始化场景布局
     */
    override fun initSceneLayout() {
        val count = mSceneViews.count {
            it.visibility == View.VISIBLE
        }
        LogUtil.normal("Engine", TAG, "initSceneLayout $count")
        // Both branches apply the left-time layout, so the visible count only reaches the log.
        if (mSceneViews.count {
                it.visibility == View.VISIBLE
            } == 0) {
            showLeftTimeInSmallScene(mAodRootLayout)
        } else {
            showLeftTimeInSmallScene(mAodRootLayout)
        }
    }

    fun showCenterTimeInLargeScene(aodRootLayout: ViewGroup) {
        LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene")
        // Status 4 means the large centered layout is already in place; returning here also skips
        // the child reordering in analysisNormalSceneView.
        if (getCurrentStatus(aodRootLayout) == 4) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene status same and return")
            return
        }
        val (rootLayout, clockLayout, sceneLayout) = analysisNormalSceneView(aodRootLayout)
            ?: run {
                LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene analysisSceneView error")
                return
            }

        // 1. rootLayout 布局
        rootLayout.groupLayout = 2
        rootLayout.gravity = 1
        // 2. 设置同步参数
        clockLayout.gravity = 9
        clockLayout.setMarginTop(NUMBER_100)
        LogUtil.normal("Engine", TAG, "showCenterTimeInLargeScene-1")
        if (CommonUtils.isRtl(aodRootLayout.context)) {
            // 屏幕宽度按 360 等分换算
            val density = aodRootLayout.resources.displayMetrics.widthPixels / 360f
            val leftMargin =
                ((b.d(aodRootLayout.context).x - clockLayout.measuredWidth) / density - NUMBER_30).toInt()
            clockLayout.setMarginLeft(leftMargin)
        } else {
            clockLayout.setMarginLeft(NUMBER_30)
        }
        clockLayout.setMarginRight(0)
        clockLayout.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        (clockLayout.findViewById<View>(R.id.custom_clock) as OpEdgeClock).apply {
            this.parsonsClockVisible(false)
            this.alignforBurnIn(Gravity.TOP, false);
        }
        sceneLayout.setMarginTop(0)
        // 3. 设置同步参数
        sceneLayout.setMarginLeft(NUMBER_20)
        sceneLayout.setMarginRight(0)
        sceneLayout.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setSceneViewMusicMaxWidth(sceneLayout, ViewGroup.LayoutParams.MATCH_PARENT)
        sceneLayout.gravity = 5
        // Only the scene group's first child is adjusted further; with no children, the method
        // stops after the group-level settings.
        val count = sceneLayout.childCount
        if (count == 0) {
            return
        }
        val child = sceneLayout.getChildAt(0)
        if (child is AodGroupLayout) {
            child.gravity = 5
            child.setMarginBottom(0)
            // In the large layout, the notification row is hidden whatever the
            // additional-notification setting is. This happens only when the first child holds
            // more than one view and a NotificationView comes first.
            if (child.childCount > 1 && child.getChildAt(0) is NotificationView) {
                child.getChildAt(0).visibility = View.GONE
            }
        }
    }

    fun showCenterTimeInSmallScene(aodRootLayout: ViewGroup, isBouncing: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene")
        // Status 1 covers any clock-first layout with groupLayout 2 that fails the large-layout
        // test, so this also returns early when groupLayout 2 was left with a different gravity.
        if (getCurrentStatus(aodRootLayout) == 1) {
            LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene status same and return")
            return
        }
        val (rootLayout, clockLayout, sceneLayout) = analysisNormalSceneView(aodRootLayout)
            ?: run {
                LogUtil.normal("Engine", TAG, "showCenterTimeInSmallScene analysisSceneView error")
                return
            }

        // 1. rootLayout 布局
        rootLayout.groupLayout = 2
        rootLayout.gravity = 9

        // 2. 设置同步参数
        clockLayout.gravity = 9
        (clockLayout.findViewById<View>(R.id.custom_clock) as OpEdgeClock).apply {
            this.parsonsClockVisible(true)
            this.alignforBurnIn(Gravity.CENTER_HORIZONTAL, isBouncing);
        }
        clockLayout.setMarginTop(0)
        clockLayout.setMarginLeft(0)
        clockLayout.setMarginRight(0)
        clockLayout.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

        sceneLayout.setMarginTop(0)
        sceneLayout.setMarginLeft(0)
        sceneLayout.setMarginRight(0)
        sceneLayout.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setSceneViewMusicMaxWidth(sceneLayout, ViewGroup.LayoutParams.MATCH_PARENT)
        sceneLayout.gravity = 9

        val count = sceneLayout.childCount
        if (count == 0) {
            return
        }
        val child = sceneLayout.getChildAt(0)
        if (child is AodGroupLayout) {
            child.gravity = 9
            child.setMarginBottom(0)
            if (child.childCount > 1 && child.getChildAt(0) is NotificationView) {
                // Here the notification row follows AodData.isAdditionalNotificationOpen, as it
                // also does in the left-time layout.
                child.getChildAt(0).visibility = if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    fun showLeftTimeInSmallScene(aodRootLayout: ViewGroup, isBouncing: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene")

        // There is no status check here, so the layout is reapplied on every call. The result
        // reads as status 2: clock first with groupLayout 1.
        val (rootLayout, clockLayout, sceneLayout) = analysisNormalSceneView(aodRootLayout)
            ?: run {
                LogUtil.normal("Engine", TAG, "showLeftTimeInSmallScene analysisSceneView error")
                return
            }

        // 1. rootLayout 布局
        rootLayout.groupLayout = 1
        rootLayout.gravity = 5

        // 2. 设置同步参数
        clockLayout.gravity = 5
        (clockLayout.findViewById<View>(R.id.custom_clock) as OpEdgeClock).apply {
            this.parsonsClockVisible(true)
            this.alignforBurnIn(Gravity.LEFT, isBouncing);
        }
        clockLayout.setMarginTop(0)
        clockLayout.setMarginLeft(NUMBER_1)
        clockLayout.setMarginRight(0)
        clockLayout.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

        sceneLayout.setMarginTop(NUMBER_60)
        sceneLayout.setMarginLeft(NUMBER_29)
        sceneLayout.setMarginRight(NUMBER_20)
        sceneLayout.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setSceneViewMusicMaxWidth(sceneLayout, RIGHT_TIME_MAX_WIDHT)
        sceneLayout.gravity = 5
        // Both lookups are unchecked casts, so the clock group must contain an EdgeNumberClockView
        // with id edgeClock and an ImageView with id mEdgeImageView.
        val edgeClockView = (clockLayout.findViewById<View>(R.id.edgeClock) as EdgeNumberClockView)
        val imageView = clockLayout.findViewById<View>(R.id.mEdgeImageView) as ImageView
        edgeClockView.setNumberImagePrefix(SceneExtImpl.getInstance().mEdgeIndex)
        // mEdgeIndex sets the digit image prefix and picks the bottom image for three listed
        // styles; any other value leaves the image view's current drawable.
        if (SceneExtImpl.getInstance().mEdgeIndex == "aod_clock_vertical_one_time_nine") {
            imageView.setImageResource(R.drawable.flavorone_edge_bottom_1)
        } else if (SceneExtImpl.getInstance().mEdgeIndex == "aod_clock_vertical_one_time_ten") {
            imageView.setImageResource(R.drawable.flavorone_edge_bottom_2)
        } else if (SceneExtImpl.getInstance().mEdgeIndex == "aod_clock_vertical_one_time_eleven") {
            imageView.setImageResource(R.drawable.flavorone_edge_bottom_3)
        }

        val count = sceneLayout.childCount
        if (count == 0) {
            return
        }
        val child = sceneLayout.getChildAt(0)
        if (child is AodGroupLayout) {
            child.gravity = 5
            child.setMarginBottom(0)
            if (child.childCount > 1 && child.getChildAt(0) is NotificationView) {
                child.getChildAt(0).visibility = if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * These three overrides only forward to ISceneInterface's default implementations.
     */
    override fun initStyleType(entranceType: String?) {
        super.initStyleType(entranceType)
    }

    override fun initSceneInterface(aodRootLayout: AodRootLayout?, sceneViews: List<View>?, context: Context?) {
        super.initSceneInterface(aodRootLayout, sceneViews, context)
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * True when at least one scene view is visible; an empty list gives false.
     */
    fun hasSceneView(): Boolean {
        return mSceneViews.count { it.visibility == View.VISIBLE } != 0
    }

    fun showRightTimeInSmallScene(aodRootLayout: ViewGroup, isBouncing: Boolean = false) {
        LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene")
        // Status 3 is the scene-first order with groupLayout 1, and this is the only method that
        // puts the scene first.
        if (getCurrentStatus(aodRootLayout) == 3) {
            LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene status same and return")
            return
        }
        val (rootLayout, clockLayout, sceneLayout) = analysisRightSceneView(aodRootLayout)
            ?: run {
                LogUtil.normal("Engine", TAG, "showRightTimeInSmallScene analysisSceneView error")
                return
            }

        // 1. rootLayout 布局
        rootLayout.groupLayout = 1
        rootLayout.gravity = 7

        // 2. 设置同步参数
        clockLayout.gravity = 6
        (clockLayout.findViewById<View>(R.id.custom_clock) as OpEdgeClock).apply {
            this.parsonsClockVisible(true)
            this.alignforBurnIn(Gravity.RIGHT, isBouncing);
        }
        clockLayout.setMarginTop(0)
        clockLayout.setMarginRight(NUMBER_1)
        clockLayout.setMarginLeft(0)
        // The clock spans the full width in this layout, while the scene group wraps its content
        // with a NUMBER_20 left margin.
        clockLayout.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        clockLayout.setMarginTop(NUMBER_30)


        sceneLayout.setMarginLeft(NUMBER_20)
        sceneLayout.setMarginRight(0)
        sceneLayout.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setSceneViewMusicMaxWidth(sceneLayout, RIGHT_TIME_MAX_WIDHT)
        sceneLayout.gravity = 7
        val count = sceneLayout.childCount
        if (count == 0) {
            return
        }
        val child = sceneLayout.getChildAt(0)
        if (child is AodGroupLayout) {
            child.gravity = 5
            // This is the only layout that gives the scene's first child a bottom margin,
            // NUMBER_70.
            child.setMarginBottom(NUMBER_70)
            if (child.childCount > 1 && child.getChildAt(0) is NotificationView) {
                if (AodData.isAdditionalNotificationOpen(aodRootLayout.context)) {
                    (child.getChildAt(0) as NotificationView).apply {
                        doNotDetachIcon()
                        visibility = View.VISIBLE
                    }
                } else {
                    child.getChildAt(0).visibility = View.GONE
                }
            }
        }
    }

    /**
     * 判定当前状态
     * 利用rootLayout的childCount，结合groupLayout和gravity得到status
     * @return 若返回为0则没命中
     */
    @TypeInsight
    fun getCurrentStatus(aodRootLayout: ViewGroup): Int {
        // Works from view state alone, so it reflects whatever the last show method wrote. Clock
        // first with groupLayout 1 gives 2. Clock first with groupLayout 2, gravity 1 and a clock
        // topMargin of NUMBER_100 gives 4, and clock first with groupLayout 2 otherwise gives 1.
        // Scene first with groupLayout 1 gives 3. Anything else, including a missing root group,
        // gives 0.
        val rootLayout =
            if (aodRootLayout.childCount != 0 &&
                aodRootLayout.getChildAt(0) is AodGroupLayout
            ) {
                aodRootLayout.getChildAt(0) as AodGroupLayout
            } else {
                null
            }
        if (rootLayout == null) {
            LogUtil.error("Engine", TAG, "getCurrentStatus rootLayout is null")
            return 0
        }
        LogUtil.normal("Engine", TAG, "getCurrentStatus rootLayout.childCount = ${rootLayout.childCount}")
        if (rootLayout.childCount == 2) {
            val child = rootLayout.getChildAt(0)
            val childB = rootLayout.getChildAt(1)
            if (child is CustomViewGroup && childB is AodGroupLayout) {
                if (rootLayout.groupLayout == 1) {
                    return 2
                }
                if (rootLayout.groupLayout == 2) {
                    var status = 1
                    if (rootLayout.gravity == 1) {
                        // Reads the raw topMargin from the layout params and compares it with
                        // NUMBER_100, the value showCenterTimeInLargeScene passes to setMarginTop;
                        // params that are not MarginLayoutParams count as 0.
                        val paramTopMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                        if (paramTopMargin == NUMBER_100) {
                            status = 4
                        }
                    }
                    return status
                }
            } else if (child is AodGroupLayout && childB is CustomViewGroup && rootLayout.groupLayout == 1) {
                return 3
            }
        }
        return 0
    }
}

/**
 * Named codes for the values getCurrentStatus returns: 0 no match, 1 center small, 2 left small, 3
 * right small and 4 center large. The methods above compare against the literal numbers rather
 * than these names.
 */
const val EDGE_TYPE_TIME_DEFAULT = 0
const val EDGE_TYPE_TIME_CENTER_SMALL = 1
const val EDGE_TYPE_TIME_LEFT_SMALL = 2
const val EDGE_TYPE_TIME_RIGHT_SMALL = 3
const val EDGE_TYPE_TIME_CENTER_LARGE = 4
