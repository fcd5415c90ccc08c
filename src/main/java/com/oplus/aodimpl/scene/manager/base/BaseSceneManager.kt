/*
 * Positions and animates the music and info scene capsules of an AOD layout against the views
 * around them. parseViewTree classifies one view per call. It fills hideViews (views hidden while
 * a scene shows), moveViews (notification views that slide) and runtimeHideViews, and it captures
 * the capsules, the default time group and the text view. getAodStyleLayoutInfo then finds the
 * attribute layout just before the capsules and decides left, right or centre placement.
 * initSceneLayout, setSceneLayoutParams and initTranslationY turn those lists into margins, widths
 * and translation distances kept in fields. initShowOrHideAnimator builds an AnimatorSet that
 * reads the same fields. Parsing must therefore precede layout, and layout must precede animation.
 * onAodDestroy drops every view reference and animator.
 */
package com.oplus.aodimpl.scene.manager.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import com.oplus.aodimpl.AodManager
import com.oplus.aodimpl.AodRootLayout
import com.oplus.aodimpl.scene.AodSceneManager
import com.oplus.aodimpl.scene.findDimenResource
import com.oplus.aodimpl.scene.getAdditionalVisibleSetting
import com.oplus.aodimpl.scene.getSceneSize
import com.oplus.aodimpl.scene.hasSceneSwitchVisible
import com.oplus.aodimpl.scene.hasServiceMusic
import com.oplus.aodimpl.scene.interface_.IBaseSceneControlInterface
import com.oplus.aodimpl.scene.isInfoRealShown
import com.oplus.aodimpl.scene.isInfoSceneSupport
import com.oplus.aodimpl.scene.isInfoSceneSwitchOpen
import com.oplus.aodimpl.scene.isMusicSceneSwitchOpen
import com.oplus.aodimpl.scene.isNotNullThen
import com.oplus.aodimpl.scene.isServiceType
import com.oplus.aodimpl.scene.setViewTranslationY
import com.oplus.aodimpl.scene.setViewsTranslationY
import com.oplus.aodimpl.scene.showMessageList
import com.oplus.aodimpl.scene.toView
import com.oplus.aodimpl.scene.toViewGroup
import com.oplus.aodimpl.utils.AodSettingsValueProxy
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.aodimpl.view.HandPaintLayout
import com.oplus.egview.R
import com.oplus.egview.attribute.DispatchBusinessManager
import com.oplus.egview.layout.AodCropLayout
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils
import com.oplus.egview.widget.AodEnvironmentalView
import com.oplus.egview.widget.AodImageView
import com.oplus.egview.widget.AodMediaView
import com.oplus.egview.widget.AodSceneMusicTextView
import com.oplus.egview.widget.AodSceneView
import com.oplus.egview.widget.AodTextView
import com.oplus.egview.widget.AodUvTextView
import com.oplus.egview.widget.BatteryView
import com.oplus.egview.widget.CustomViewGroup
import com.oplus.egview.widget.DateView
import com.oplus.egview.widget.LunarView
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.TimeTextView
import com.oplus.egview.widget.TimeView
import com.oplus.egview.widget.multimage.MultiImageView
import com.oplus.egview.widget.view.AodSceneMusicDefaultTimeViewGroup
import com.oplus.egview.widget.view.AodSceneMusicViewGroup
import com.oplus.egview.widget.view.PortraitLayout

/**
 * Holds the per-layout scene state. isForPreview changes three behaviours: setSceneLayoutParams
 * recomputes translations itself, isNotificationViewEmpty reads a setting instead of the views,
 * and the reflection callbacks at the end of the move animation are skipped.
 */
open class BaseSceneManager(private val isForPreview: Boolean) : IBaseSceneControlInterface {

    /**
     * Assigned by initSceneLayout and parseViewTree; any member that reads it before either call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * When null, initAdditionalViewParentInfo returns false at once and leaves
     * sceneViewTranslationY as initTranslationY reset it.
     */
    private var additionalViewParent: ViewGroup? = null

    /**
     * Set by getAodStyleLayoutInfo to the ViewGroup found just before the first capsule. Its
     * bottom gives the capsules' top margin, and its left and width give their width in a left
     * layout.
     */
    var additionalRootLayout: ViewGroup? = null
        private set
    /**
     * isLeftLayout and isRightLayout are both false for a centred layout; getAodStyleLayoutInfo
     * only recomputes them when needSetSceneLp is true.
     */
    var isLeftLayout = false
        private set
    var isRightLayout = false
        private set
    /**
     * Becomes true once parseViewTree meets a PortraitLayout and is reset only by onAodDestroy.
     */
    private var isPortrait = false
    var musicSceneView: AodSceneMusicViewGroup? = null
        private set
    var infoSceneView: AodSceneView? = null
        private set
    /**
     * True when the attribute layout's layout params request a positive fixed height rather than a
     * negative MATCH_PARENT or WRAP_CONTENT value. Combined with needSetSceneLp, hide views then
     * turn INVISIBLE instead of GONE so the fixed box keeps its space, and capsules are lifted by
     * translation instead.
     */
    private var attributeHeightFixed = false
    var hideViewAlphaAnimator: ValueAnimator? = null
        private set
    var sceneViewAlphaAnimator: ValueAnimator? = null
        private set
    var moveViewAnimator: ValueAnimator? = null
        private set
    var animatorSet: AnimatorSet? = null
        private set
    /**
     * Distance the capsules are lifted while the scene shows; callers apply it negated. It is
     * computed by initTranslationY or initAdditionalViewParentInfo.
     */
    private var sceneViewTranslationY = 0f
    /**
     * Lunar, battery and UV views that were visible when parsed; parseViewTree skips duplicates.
     */
    val hideViews: MutableList<View> = mutableListOf()
    /**
     * Either the notification view or its AodGroupLayout parent when the notification is that
     * parent's only child, so the whole group slides.
     */
    val moveViews: MutableList<View> = mutableListOf()
    /**
     * Sum of every hide view's extent plus, for each zero-height move view, the notification gap.
     */
    var moveViewTranslationY = 0
        private set
    var sceneMoveViewAnimator: ValueAnimator? = null
        private set
    var sceneMoveAlphaAnimator: ValueAnimator? = null
        private set
    /**
     * When true, isSceneInfoShouldLoad returns false, so parsing, layout and line-count updates
     * are all skipped.
     */
    private var hideSceneView = false
    var isSceneExpand = false
        private set

    /**
     * Other visible views collected by parseViewTree and getAodStyleLayoutInfo; getDateViewY
     * searches it for a DateView.
     */
    val runtimeHideViews: MutableList<View> = mutableListOf()

    /**
     * Direction 2 is the case the line-count log calls VERTICAL. In it, this class uses widths,
     * right margins and translationX where other directions use heights, top margins and
     * translationY.
     */
    private var aodDirection = 1
    var musicSceneDefaultTimeGroupLayout: ViewGroup? = null
        private set
    var aodTextView: AodTextView? = null
        private set
    private var isAodText = false
    private var textAlignment = 2
    private var isEdge = false
    private var isInsight = false
    private var mConfidentialSceneView = false
    /**
     * Gap between the capsules and the notification. In direction 2 it is the move view's right
     * margin, or 0 when textAlignment is 3.
     */
    private var notificationTopMarin = 0
    /**
     * Signed change reported by onNotificationShowChanged: the measured height when a notification
     * appears, or minus the current height when it goes away.
     */
    private var notificationHeight = 0
    var isShowScene = false
        private set
    var isNotificationWhenSceneExpand = false
        private set

    /**
     * Taken from the root AodGroupLayout (groupLayout == 3) and gates every margin computation in
     * setSceneLayoutParams.
     */
    private var needSetSceneLp = false

    /**
     * True when the root group's gravity is RIGHT. In a centred layout the capsules then get equal
     * start and end margins that centre them on the screen width.
     */
    private var needSetSceneLeftRight = false
    /**
     * Attribute layout bottom minus the heights of hide views about to disappear, as computed by
     * setSceneLayoutParams. initSceneLayout adds dp_16 to it for the music capsule's top when the
     * info capsule is hidden.
     */
    var sceneBaseTopMargin = 0
    var sceneMarginStart = 0
        private set
    var aodRootLayout: AodRootLayout? = null
        private set

    val direction: Int get() = aodDirection

    val notificationTopMargin: Int get() = notificationTopMarin

    /**
     * Delegates to the shared AodSceneManager; parseViewTree writes this value when it meets a
     * CustomViewGroup or TimeTextView.
     */
    val customViewMarginStart: Float get() = AodSceneManager.getInstance(context).getCustomViewMarginStart()

    fun setAodDirection(aodDirection: Int) {
        this.aodDirection = aodDirection
    }

    fun setHideSceneView(hideSceneView: Boolean) {
        this.hideSceneView = hideSceneView
    }

    fun setIsSceneExpand(isSceneExpand: Boolean) {
        this.isSceneExpand = isSceneExpand
    }

    fun setIsShowScene(isShowScene: Boolean) {
        this.isShowScene = isShowScene
    }

    fun setConfidentialSceneView(mConfidentialSceneView: Boolean) {
        this.mConfidentialSceneView = mConfidentialSceneView
    }

    fun isAodTextType() = isAodText

    fun isAttributeHeightFixed() = attributeHeightFixed

    fun isNeedSetSceneLeftRight() = needSetSceneLeftRight

    fun isNeedSetSceneLp() = needSetSceneLp

    fun isPortraitLayout() = isPortrait

    /**
     * Logs every read, since the show and hide animation listeners call it on each start.
     */
    fun getSceneViewTranslationY(): Float {
        LogUtil.normal("Engine", TAG, "getSceneViewTranslationY: $sceneViewTranslationY")
        return sceneViewTranslationY
    }

    override fun initSceneLayout(isOnlyResetStart: Boolean, context: Context) {
        // Stored first so that setShowScene and the gate below read the context passed in.
        this.context = context
        setShowScene(context)
        if (!isSceneInfoShouldLoad(context)) {
            return
        }
        LogUtil.normal("Engine", TAG, "initSceneLayout: isShowSceneInfo ${isShowSceneInfo()}, " +
                "shouldShow ${isShouldShowScene()}, needSetSceneLp $needSetSceneLp")
        // A stacked, non-portrait layout takes its margins from the attribute layout via
        // setSceneLayoutParams. Every other case sizes the capsules from the direction and pins
        // them to the right in direction 2.
        if (needSetSceneLp && !isPortrait) {
            setSceneLayoutParams(false)
        } else {
            // Called with needInit false, so it only refreshes sizes and card state and cannot
            // re-enter initSceneLayout.
            directionChanged(aodDirection)
            musicSceneView.isNotNullThen {
                val lp = musicSceneView?.layoutParams as? MarginLayoutParams
                lp?.let {
                    // Insight styles keep the width already in their layout params; other styles
                    // take the width that getSceneSize reports for the current direction.
                    if (!isInsight) {
                        var musicSize = getSceneSize(this.musicSceneView, context, aodDirection)
                        it.width = musicSize.x
                    }
                    if (aodDirection == 2) {
                        it.rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_16)
                        it.topMargin = 0
                    } else {
                        // Writes both marginStart and leftMargin so the custom offset applies
                        // whichever one the parent resolves.
                        if (AodSceneManager.getInstance(context).getCustomViewMarginStart() > 0f) {
                            it.setMarginStart(AodSceneManager.getInstance(context).getCustomViewMarginStart().toInt())
                            it.leftMargin = AodSceneManager.getInstance(context).getCustomViewMarginStart().toInt()
                        }
                    }
                }
            }
            infoSceneView.isNotNullThen {
                val lp = infoSceneView?.layoutParams as? MarginLayoutParams
                lp?.let {
                    if (!isInsight) {
                        var infoSize = getSceneSize(infoSceneView, context, aodDirection)
                        it.width = infoSize.x
                    }
                    if (aodDirection == 2) {
                        it.rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_16)
                        it.topMargin = 0
                    } else {
                        if (AodSceneManager.getInstance(context).getCustomViewMarginStart() > 0f) {
                            it.setMarginStart(AodSceneManager.getInstance(context).getCustomViewMarginStart().toInt())
                            it.leftMargin = AodSceneManager.getInstance(context).getCustomViewMarginStart().toInt()
                        }
                    }
                }
            }
        }
        // Visibility follows the switches and the service checks in isShowSceneMusic and
        // isShowSceneInfo, independently of the branch above.
        if (isShowSceneMusic()) {
            musicSceneView?.visibility = View.VISIBLE
        } else {
            musicSceneView?.visibility = View.GONE
        }
        if (isShowSceneInfo()) {
            infoSceneView?.visibility = View.VISIBLE
        } else {
            infoSceneView?.visibility = View.GONE
        }
        // Recomputed here because the distances depend on the current measured sizes of the hide
        // and move views.
        initTranslationY()
        // With a fixed-height attribute layout, the capsules and move views start already lifted
        // by the computed distances. Otherwise only the capsules are lifted, by the notification
        // gap; for example, a gap of 24 gives the capsules a translation of -24.
        if (isShouldShowScene() && needSetSceneLp && attributeHeightFixed) {
            setViewTranslationY(infoSceneView, -sceneViewTranslationY, aodDirection)
            setViewTranslationY(musicSceneView, -sceneViewTranslationY, aodDirection)
            setViewsTranslationY(moveViews, -moveViewTranslationY.toFloat(), aodDirection)
        } else {
            setViewTranslationY(infoSceneView, -notificationTopMarin.toFloat(), aodDirection)
            setViewTranslationY(musicSceneView, -notificationTopMarin.toFloat(), aodDirection)
        }
        // Hide views are hidden only when some capsule should show. INVISIBLE keeps the space a
        // fixed attribute box needs, and LunarView is told the scene is showing.
        for (view in hideViews) {
            if (isShouldShowScene()) {
                if (view is LunarView) {
                    view.isSceneShowing = true
                }
                view.visibility = if (needSetSceneLp && attributeHeightFixed) View.INVISIBLE else View.GONE
            }
        }
        var top = sceneBaseTopMargin + context.findDimenResource(R.dimen.dp_16)
        // When the info capsule exists but is hidden outside direction 2, the music capsule takes
        // the top slot just below the base margin.
        if (infoSceneView != null && infoSceneView?.visibility != View.VISIBLE && aodDirection != 2) {
            musicSceneView.isNotNullThen {
                val lp = musicSceneView?.layoutParams as? MarginLayoutParams
                lp?.let {
                    it.topMargin = top
                }
            }
        }
        infoSceneView.isNotNullThen {
            val lp = infoSceneView?.layoutParams as? MarginLayoutParams
            lp?.let {
                top = lp.topMargin
            }
        }
        // Creates fresh animators on every call, replacing those from an earlier call.
        initShowOrHideAnimator()
    }

    fun initSceneMusicTranslationY(): Int {
        if (musicSceneView == null) {
            LogUtil.error("Engine", TAG, "music scene capsule is null, please check the logic")
        }
        // The target y is lower on screen when the info capsule is really shown and its switch is
        // on, since the music capsule then sits below it.
        var targetY: Int = if (isInfoRealShown && isInfoSceneSwitchOpen(context)) {
            context.findDimenResource(R.dimen.aod_scene_capsule_target_location_y)
        } else {
            context.findDimenResource(R.dimen.aod_scene_capsule_target_location_only_single_capsule_y)
        }
        val top = musicSceneView!!.top
        val default = context.resources.getDimensionPixelSize(
            CommonUtils.getDimenResourceId(context, "aod_animation_for_music_capsule_margin_top_when_aod_watched"))
        // For example, a top of 400 plus a 40 px watched margin minus a 300 px target gives a
        // translation of 140.
        val result: Int = top + default - targetY
        LogUtil.normal("Engine", TAG, "initSceneMusicTranslationY tran y is $result")
        return result
    }

    fun initTranslationY() {
        moveViewTranslationY = 0
        sceneViewTranslationY = 0f
        // When the parent has a fixed layout height, that method has already set
        // sceneViewTranslationY, and the notification gap pass below is skipped.
        val hideViewsYChange = initAdditionalViewParentInfo()
        // 这里移动 距离 应该是拿 view 的 MarginTop + view 的 Height
        hideViews.forEach {
            // For example, a battery view of 40 with top margin 8 and a lunar view of 30 with top
            // margin 6 give moveViewTranslationY = 84.
            moveViewTranslationY += if (aodDirection == 2) {
                it.width + ((it.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
            } else {
                it.height + ((it.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
            }
        }
        if (hideViewsYChange) {
            return
        }
        moveViews.forEach {
            // Only a zero-height move view, such as an empty notification, adds the gap. Each such
            // view overwrites notificationTopMarin and adds it once more.
            if (it.height != 0) {
                return@forEach
            }
            // A notification that is its group's only child is positioned by the group, so the
            // group's margins are read instead.
            val lp: MarginLayoutParams? = if (it is NotificationView && it.parent.toViewGroup().childCount == 1) {
                it.parent.toViewGroup().layoutParams as? MarginLayoutParams
            } else {
                it.layoutParams as? MarginLayoutParams
            }
            if (aodDirection == 2) {
                notificationTopMarin = if (textAlignment == 3 || lp == null) 0 else lp.rightMargin
            } else {
                notificationTopMarin = context.findDimenResource(R.dimen.aod_scene_capsule_margin_notification)
            }
            moveViewTranslationY += notificationTopMarin
        }
        LogUtil.normal("Engine", TAG, "initTranslationY mNotificationTopMarin=" +
                "$notificationTopMarin mMoveViewTranslationY=$moveViewTranslationY")
        // A stacked, non-portrait layout lifts the capsules only by the notification gap; other
        // layouts lift them by the full move distance.
        sceneViewTranslationY =
            if (needSetSceneLp && !isPortrait) {
                notificationTopMarin.toFloat()
            } else {
                moveViewTranslationY.toFloat()
            }
    }

    /**
     * Returns whether the parent's layout height is fixed. sceneViewTranslationY is computed only
     * when the parent is also laid out with a non-zero height.
     */
    private fun initAdditionalViewParentInfo(): Boolean {
        if (additionalViewParent == null) {
            return false
        }
        val isAdditionalRootLayoutHeightFixed =
            additionalViewParent!!.layoutParams.height > 0
        if (additionalViewParent!!.height == 0 || !isAdditionalRootLayoutHeightFixed) {
            return isAdditionalRootLayoutHeightFixed
        }
        var sumHideViewsHeight = 0f
        var hideTop = 0f
        var hideBottom = 0f
        run {
            var i = 0
            while (i < additionalViewParent!!.childCount) {
                val view = additionalViewParent!!.getChildAt(i)
                val lp = view.layoutParams as? MarginLayoutParams
                if (view.visibility != View.GONE && view !is AodGroupLayout) {
                    // Counts every visible child except groups. A group whose only child is a
                    // notification contributes just its top margin, through the branch below.
                    sumHideViewsHeight += (view.height + (lp?.topMargin ?: 0)).toFloat()
                }
                if (view is LunarView || view is BatteryView || view is AodUvTextView) {
                    if (view.visibility != View.GONE) {
                        hideTop = view.y
                        hideBottom += (view.height + (lp?.topMargin ?: 0)).toFloat()
                    }
                } else if (view is AodGroupLayout && view.childCount == 1 && view.getChildAt(0) is NotificationView) {
                    sumHideViewsHeight += (lp?.topMargin ?: 0).toFloat()
                }
                i++
            }
        }
        // When nothing counts, the full parent height is used; otherwise half the spare space. For
        // example, a parent of 300 with children summing to 200 gives 50. A visible lunar view of
        // 30 with margin 10 then adds 40, giving 90.
        sceneViewTranslationY = if (sumHideViewsHeight == 0f) {
            (additionalViewParent!!.height.toFloat())
        } else {
            (additionalViewParent!!.height - sumHideViewsHeight) / 2f
        }
        // hideTop holds the y of the last visible lunar, battery or UV view. Its height is added
        // only when that y is non-zero.
        if (hideTop != 0f) {
            sceneViewTranslationY += hideBottom
        }
        LogUtil.normal("Engine", TAG, "initAdditionalViewParentInfo: hideTop is " +
                " $hideTop " + " sceneViewTranslationY is " + " $sceneViewTranslationY")
        return isAdditionalRootLayoutHeightFixed
    }

    /**
     * Returns the window y of the first DateView in runtimeHideViews, or -1 when none is
     * collected. setSceneLayoutParams compares it with battery rows.
     */
    private fun getDateViewY(): Int {
        runtimeHideViews.forEach {
            if (it is DateView) {
                val location = IntArray(2)
                it.getLocationInWindow(location)
                return location[1]
            }
        }
        return -1
    }

    /**
     * Finds the attribute layout placed right before the scene views and records where it sits.
     */
    fun getAodStyleLayoutInfo(rootLayout: AodRootLayout) {
        this.aodRootLayout = rootLayout
        val rootView = rootLayout.getChildAt(0)
        if (rootView is AodGroupLayout) {
            // Both flags come from the root group and decide whether setSceneLayoutParams runs and
            // how centred capsules are margined.
            needSetSceneLp = rootView.groupLayout == 3
            needSetSceneLeftRight = rootView.gravity == Gravity.RIGHT
            val count = rootView.childCount
            if (count >= 0) {
                var childLeftZero = 0
                var childRightZero = 0
                var findAttributeInfo: Boolean
                var i = 0
                while (i <= count) {
                    val childView = rootView.getChildAt(i)
                    // The first child with a non-zero width fixes the horizontal extent used for
                    // the left, right or centre decision below.
                    if (childLeftZero == 0 && childView != null && childView.width != 0) {
                        childLeftZero = childView.left
                        childRightZero = childView.left + childView.width
                    }
                    // A visible music default time group sits between the attribute layout and the
                    // capsules, so the search looks one child further back.
                    val offset = if (musicSceneDefaultTimeGroupLayout == null ||
                        musicSceneDefaultTimeGroupLayout!!.visibility == View.GONE)  0 else 1
                    // A capsule at index i means the child at i - 1 - offset is the attribute
                    // candidate, which must be a ViewGroup.
                    val hasSceneView = (childView is AodSceneView || childView is AodSceneMusicViewGroup) && i > offset
                    findAttributeInfo = if (hasSceneView) {
                        rootView.getChildAt(i - 1 - offset) is ViewGroup || (isPortrait && i > offset + 1 &&
                                rootView.getChildAt(i - 1 - offset) is ViewGroup)
                    } else {
                        false
                    }
                    LogUtil.normal("Engine", TAG, "getAodStyleLayoutInfo ---> childLeftZero is " +
                            "$childLeftZero, childRightZero is $childRightZero, offset is $offset, hasSceneView is " +
                            "$hasSceneView, isFindAttributeInfo or not $findAttributeInfo, needSetSceneLp is " +
                            "$needSetSceneLp")
                    if (findAttributeInfo) {
                        var tempRootView = rootView.getChildAt(i - 1 - offset)
                        additionalRootLayout = tempRootView as ViewGroup
                        var mAdditionalRootLayoutLp = additionalRootLayout!!.layoutParams as? MarginLayoutParams
                        attributeHeightFixed = (mAdditionalRootLayoutLp?.height ?: 0) > 0
                        if (needSetSceneLp) {
                            // For example, with the attribute layout spanning 0 to 500 and the
                            // first measured child starting at 600, the layout is left. A child
                            // ending at or before the attribute layout's left edge makes it right;
                            // anything else is centre.
                            if (childLeftZero >= additionalRootLayout!!.right) {
                                isLeftLayout = true
                                isRightLayout = false
                                LogUtil.normal("Engine", TAG, "getAodStyleLayoutInfo " +
                                        "---> current is left layout")
                            } else if (childRightZero <= additionalRootLayout!!.left) {
                                isLeftLayout = false
                                isRightLayout = true
                                LogUtil.normal("Engine", TAG, "getAodStyleLayoutInfo " +
                                        "---> current is right layout")
                            } else {
                                isLeftLayout = false
                                isRightLayout = false
                                LogUtil.normal("Engine", TAG, "getAodStyleLayoutInfo " +
                                        "---> current is center layout")
                            }
                            LogUtil.normal("Engine", TAG, "getAodStyleLayoutInfo ---> mAdditionalRootLayout's " +
                                    "right is ${additionalRootLayout?.right}, " +
                                    "left is ${additionalRootLayout!!.left}")
                        }
                        // The attribute layout is hidden at runtime unless it is the music default
                        // time group itself.
                        if (additionalRootLayout != null && additionalRootLayout !is AodSceneMusicDefaultTimeViewGroup) {
                            runtimeHideViews.add(additionalRootLayout!!)
                        }
                        // Stops at the first capsule whose predecessor qualifies, so later
                        // capsules never replace additionalRootLayout.
                        break
                    }
                    i++
                }
            }
        }
    }

    /**
     * Re-applies the scene capsules' position after the notification height changed.
     */
    fun changeNotificationViewLocation() {
        // Each present capsule gets its margin and translation recomputed from notificationHeight.
        // The root relayout then applies the changed margins.
        infoSceneView?.let {
            it.isNotNullThen {
                executeSceneViewTranslation(infoSceneView)
            }
        }
        musicSceneView?.let {
            it.isNotNullThen {
                executeSceneViewTranslation(musicSceneView)
            }
        }
        aodRootLayout?.requestLayout()
    }

    fun directionChanged(aodDirection: Int, needInit: Boolean = false) {
        // A change counts only when the caller asks for init and the value really differs; the
        // field is overwritten right after.
        val isDirectionChange = needInit && this.aodDirection != aodDirection
        this.aodDirection = aodDirection
        // The default time group is shown only outside direction 2.
        if (aodDirection == 2) {
            musicSceneDefaultTimeGroupLayout?.visibility = View.GONE
        } else {
            musicSceneDefaultTimeGroupLayout?.visibility = View.VISIBLE
        }
        getSceneSize(infoSceneView, context, this.aodDirection)
        infoSceneView?.setCardDirectionState(aodDirection)
        getSceneSize(musicSceneView, context, this.aodDirection)
        musicSceneView?.setCardDirectionState(aodDirection)
        // Re-lays out the scene only when leaving for a direction other than 2. initSceneLayout
        // calls back here without needInit, so the recursion stops.
        if (aodDirection != 2 && isDirectionChange) {
            initSceneLayout(true, context)
        }
    }

    private fun initMusicDefaultTimeViewGroup(
        additionalLayout: ViewGroup,
        horizontalMarginStart: Float,
        rootViewLp: MarginLayoutParams
    ) {
        // Aligns the default time group with the attribute layout: same top, and a width chosen by
        // the same left, right or centre rule the capsules use.
        musicSceneDefaultTimeGroupLayout?.let { timeGroupLayout ->
            val musicSceneDefaultTimeGroupLayoutLp = timeGroupLayout.layoutParams as? MarginLayoutParams
            musicSceneDefaultTimeGroupLayoutLp?.let {
                musicSceneDefaultTimeGroupLayoutLp.topMargin = additionalLayout.top
                // Requires getAodStyleLayoutInfo to have stored the root layout before this runs.
                val rootViewB = aodRootLayout!!.screenWidth
                when {
                    isLeftLayout -> {
                        it.setMarginStart(horizontalMarginStart.toInt())
                        it.leftMargin =
                            horizontalMarginStart.toInt()
                        // The group spans from the start margin to the attribute layout's right
                        // edge; for example, left 36, width 700 and margin 36 give 700.
                        it.width =
                            additionalLayout.width + additionalLayout.left - it.leftMargin
                    }
                    isRightLayout -> {
                        it.setMarginStart(
                            rootViewLp.marginStart
                        )
                        it.leftMargin =
                            rootViewLp.marginStart
                        // In a right layout the group spans from the attribute layout's start
                        // margin to the screen width minus the start margin.
                        it.width =
                            rootViewB - it.marginStart -
                                    horizontalMarginStart.toInt()
                    }
                    else -> {
                        val oldSize = getSceneSize(timeGroupLayout, context, aodDirection)
                        it.width = oldSize.x
                        if (needSetSceneLeftRight) {
                            // For example, a screen width of 1080 and a group width of 600 give
                            // equal margins of 240.
                            val marginStart =
                                (rootViewB - it.width) / 2
                            it.setMarginStart(marginStart)
                            it.leftMargin = marginStart
                            it.rightMargin = marginStart
                            it.setMarginEnd(marginStart)
                        }
                    }
                }
                val widthMin =
                    context.findDimenResource(R.dimen.aod_scene_default_time_date_min_width)
                // Clamps the width so the time and date keep a minimum size in any branch.
                if (it.width < widthMin) {
                    it.width = widthMin
                }
            }
        }
    }

    private fun executeSceneViewTranslation(sceneView: View?) {
        // While a scene expands, positions stay put; onNotificationShowChanged records the
        // notification change in isNotificationWhenSceneExpand instead.
        if (AodManager.mNeedToExpand) {
            return
        }
        val lp = sceneView?.layoutParams as? MarginLayoutParams
        if (lp != null) {
            // In a stacked, non-fixed layout the capsule's top margin moves by the signed
            // notificationHeight. For example, a notification of 120 appearing adds 120, and it
            // disappearing later takes 120 away.
            if (needSetSceneLp && !isPortrait && !attributeHeightFixed) {
                lp.topMargin += notificationHeight
                LogUtil.normal("Engine", TAG, "parseViewTree: ${lp.topMargin}")
            } else if (aodDirection == 2) {
                lp.rightMargin =
                    context.resources.getDimensionPixelSize(R.dimen.dp_16)
            }
            sceneView?.layoutParams = lp
        }
        if (notificationHeight > 0) {
            var sceneTranslationY: Float
            // A fixed attribute box keeps the capsule lifted by the part the notification does not
            // fill, never pushing it down. For example, a lift of 90 and a notification of 60 give
            // -30, while a notification of 120 gives 0.
            if (attributeHeightFixed) {
                sceneTranslationY =
                    notificationHeight - sceneViewTranslationY
                setViewTranslationY(
                    sceneView,
                    if (sceneTranslationY >= 0f) 0f else sceneTranslationY,
                    aodDirection
                )
            } else {
                sceneTranslationY = 0f
                setViewTranslationY(sceneView, sceneTranslationY, aodDirection)
            }
        } else {
            // On removal, notificationHeight is not positive, so a fixed layout returns to the
            // full lift and other layouts rest at 0.
            if (attributeHeightFixed) {
                setViewTranslationY(sceneView, -sceneViewTranslationY, aodDirection)
            } else {
                setViewTranslationY(sceneView, 0f, aodDirection)
            }
        }
    }


    /**
     * Alpha comes straight from the animated value. No float values are set on this animator here,
     * so whoever starts animatorSet must supply them.
     */
    private fun onHideViewsAlphaUpdate(animation: ValueAnimator) {
        hideViews.forEach {
            it.alpha = animation.animatedValue as Float
        }
    }

    private fun onSceneScaleAlphaUpdate(animator: ValueAnimator) {
        val finalScale = if (isShowScene) 0.8f else 1f
        val initScale = if (isShowScene) 1f else 0.8f
        val animValue = animator.animatedValue as Float
        //设置缩放的透明度
        musicSceneView?.alpha = if (isShowScene) animValue else (1 - animValue)
        infoSceneView?.alpha = if (isShowScene) animValue else (1 - animValue)
        // Showing maps 0 to 0.8 and 1 to 1.0, and hiding maps 0 to 1.0 and 1 to 0.8. For example,
        // a value of 0.5 while showing gives scale 0.9 at alpha 0.5.
        val scale = (initScale - finalScale) * animValue + finalScale
        musicSceneView?.scaleX = scale
        musicSceneView?.scaleY = scale
        infoSceneView?.scaleX = scale
        infoSceneView?.scaleY = scale
        musicSceneView?.requestLayout()
        infoSceneView?.requestLayout()
    }

    private fun onMoveViewsTranslationUpdate(animator: ValueAnimator) {
        val animValue = animator.animatedValue as Float
        // Scales the full move distance; for example, 0.5 of 84 moves the views to 42.
        val toY = animValue * moveViewTranslationY
        setViewsTranslationY(
            moveViews,
                toY, aodDirection
        )
    }

    private fun onSceneInteractiveAnimatorUpdate(animator: ValueAnimator) {
        val animValue = animator.animatedValue as Float
        // The animated value is used as pixels: leftward on X in direction 2, on Y otherwise.
        if (direction == 2) {
            musicSceneView?.translationX = -animValue
        } else {
            musicSceneView?.translationY = animValue
        }
    }

    fun initSceneInteractiveAnimator() {
        // Both animators are created once and kept until onAodDestroy. The alpha animator gets no
        // values or listeners here.
        if (sceneMoveViewAnimator == null) {
            sceneMoveViewAnimator = ValueAnimator()
            sceneMoveViewAnimator!!.setFloatValues(0f, 1f)
            sceneMoveViewAnimator!!.duration = 333L
            sceneMoveViewAnimator!!.interpolator =
                AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
            sceneMoveViewAnimator!!.addUpdateListener { onSceneInteractiveAnimatorUpdate(it) }
        }
        if (sceneMoveAlphaAnimator == null) {
            sceneMoveAlphaAnimator = ValueAnimator()
        }
    }


    private fun initShowOrHideAnimator() {
        LogUtil.normal("Engine", TAG, "initShowOrHideAnimator")
        hideViewAlphaAnimator = ValueAnimator()
        // Service-type layouts animate for 500 ms, others for 333 ms; the move animator below uses
        // the same split.
        hideViewAlphaAnimator!!.duration = if (isServiceType(aodRootLayout)) 500L else 333L
        hideViewAlphaAnimator!!.interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
        hideViewAlphaAnimator!!.addUpdateListener { onHideViewsAlphaUpdate(it) }
        sceneViewAlphaAnimator = ValueAnimator()
        sceneViewAlphaAnimator!!.addUpdateListener { onSceneScaleAlphaUpdate(it) }
        sceneViewAlphaAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Visibility turns on before the first frame so the fade-in can be seen. Hiding
                // waits for the end, using INVISIBLE in direction 2 and GONE otherwise.
                if (isShowScene) {
                    musicSceneView?.visibility = View.VISIBLE
                    infoSceneView?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                if (!isShowScene) {
                    musicSceneView?.visibility = if (direction == 2) View.INVISIBLE else View.GONE
                    infoSceneView?.visibility = if (direction == 2) View.INVISIBLE else View.GONE
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        moveViewAnimator = ValueAnimator()
        moveViewAnimator!!.duration = if (!isServiceType(aodRootLayout)) 333L else 500L
        moveViewAnimator!!.interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
        moveViewAnimator!!.addUpdateListener { onMoveViewsTranslationUpdate(it) }
        moveViewAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Records whether any hide view is still visible, which decides where the capsules
                // start when the scene shows.
                var isNeedHideViewsEqualsGone = false
                hideViews.forEach {
                    if (it.visibility == View.VISIBLE) {
                        isNeedHideViewsEqualsGone = true
                    }
                    if (it is LunarView) {
                        it.isSceneShowing = isShowScene
                    }
                    // When the scene hides, hide views the settings allow become VISIBLE at alpha
                    // 0, ready to fade in. Capsules and move views start at their lifted
                    // positions.
                    if (!isShowScene) {
                        if (getAdditionalVisibleSetting(it, context)) {
                            it.visibility = View.VISIBLE
                            it.alpha = 0f
                            setViewTranslationY(
                                musicSceneView, -getSceneViewTranslationY(), direction
                            )
                            setViewTranslationY(infoSceneView, -getSceneViewTranslationY(), direction)
                            setViewsTranslationY(
                                moveViews,
                                -moveViewTranslationY.toFloat(), direction
                            )
                        }
                    }
                }
                // Showing with a hide view still visible starts the capsules at the full lift;
                // otherwise they start at the notification gap.
                if (isShowScene) {
                    if (isNeedHideViewsEqualsGone) {
                        setViewTranslationY(musicSceneView, -getSceneViewTranslationY(), direction)
                        setViewTranslationY(infoSceneView, -getSceneViewTranslationY(), direction)
                    } else {
                        setViewTranslationY(
                            musicSceneView, -notificationTopMargin.toFloat(), direction
                        )
                        setViewTranslationY(
                            infoSceneView, -notificationTopMargin.toFloat(), direction
                        )
                    }
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                hideViews.forEach {
                    // Mirrors initSceneLayout: hide views end INVISIBLE for a fixed stacked box
                    // and GONE otherwise.
                    if (isShowScene) {
                        it.visibility = if (needSetSceneLp && attributeHeightFixed) View.INVISIBLE else View.GONE
                    }
                }
                val needHideViews =
                    needSetSceneLp && attributeHeightFixed
                // Equivalent to !needHideViews || !isShowScene. Only a fixed stacked layout that
                // is showing the scene keeps its lifted positions; every other case resets them.
                if (!needHideViews || needHideViews && !isShowScene) {
                    if (direction == 2) {
                        setViewTranslationY(musicSceneView, 0f, direction)
                        setViewTranslationY(infoSceneView, 0f, direction)
                    } else if (isNotificationViewEmpty()) {
                        setViewTranslationY(
                            musicSceneView, -notificationTopMargin.toFloat(), direction
                        )
                        setViewTranslationY(
                            infoSceneView, -notificationTopMargin.toFloat(), direction
                        )
                    } else {
                        setViewTranslationY(musicSceneView, 0f, direction)
                        setViewTranslationY(infoSceneView, 0f, direction)
                    }
                    setViewsTranslationY(moveViews, 0f, direction)
                }
                // Outside preview, each capsule's invokeCallback is passed to ReflectionUtils once
                // the move ends.
                if (!isForPreview) {
                    ReflectionUtils.notifyAodSceneViewShow(musicSceneView?.invokeCallback)
                    ReflectionUtils.notifyAodSceneViewShow(infoSceneView?.invokeCallback)
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })
        animatorSet = AnimatorSet()
        // All three animators start together, so their durations and values decide which one
        // finishes last.
        animatorSet!!.play(hideViewAlphaAnimator).with(moveViewAnimator)
                .with(sceneViewAlphaAnimator)
    }

    private fun isServiceTypeAndShowMusic(): Boolean {
        LogUtil.normal("Engine", TAG, "isServiceTypeAndShowMusic: " + isServiceType(aodRootLayout) + "   " + hasServiceMusic)
        // True for every non-service layout; a service layout also needs hasServiceMusic.
        return (!isServiceType(aodRootLayout)) || (isServiceType(aodRootLayout)
                && hasServiceMusic)
    }

    private fun onNotificationShowChanged(view: View, hasNotification: Boolean) {
        LogUtil.normal("Engine", TAG, "hasNotification or not $hasNotification")
        // Reacts when, in a stacked layout, the notification's visible state disagrees with its
        // current height, when a gap exists, or in direction 2.
        if ((needSetSceneLp && hasNotification && (view as NotificationView).height == 0) ||
            (needSetSceneLp && !hasNotification && (view as NotificationView).height > 0) || notificationTopMarin != 0 || aodDirection == 2) {
            moveViews.forEach {
                if (it is NotificationView || it is AodGroupLayout) {
                    notificationHeight = if (hasNotification) {
                        // Measures with AT_MOST and the largest size a MeasureSpec holds, so the
                        // height is the content's natural height.
                        it.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                0x3FFFFFFF, View.MeasureSpec.AT_MOST
                            ), View.MeasureSpec.makeMeasureSpec(0x3FFFFFFF, View.MeasureSpec.AT_MOST)
                        )
                        it.measuredHeight
                    } else {
                        -it.height
                    }
                    // During expansion only the flag is recorded; otherwise the capsules move now.
                    if (AodManager.mNeedToExpand) {
                        isNotificationWhenSceneExpand = true
                    } else {
                        isNotificationWhenSceneExpand = false
                        changeNotificationViewLocation()
                    }
                }
            }
        }
    }

    fun aodTextViewForceAlignmentLeft(hasNotification: Boolean?, context: Context) {
        // Only direction 2 with an AOD text view needs alignment changes.
        if (aodTextView == null || !isAodText || aodDirection != 2) {
            return
        }
        // A null hasNotification means a direct request. A service layout turns its root group to
        // RIGHT when a scene switch is visible; other layouts use alignment type 3 when a capsule
        // is visible.
        if (hasNotification == null) {
            if (isServiceType(aodRootLayout)) {
                if (hasSceneSwitchVisible(context)) {
                    aodRootLayout?.let {
                        if (it.childCount > 0 && it.getChildAt(0) is AodGroupLayout) {
                            (it.getChildAt(0) as AodGroupLayout).gravity = Gravity.RIGHT
                        }
                    }
                }
            } else {
                if (hasScenesViewVisible()) {
                    DispatchBusinessManager(context).setAlignmentType(3)
                }
            }
            return
        }
        if (isServiceType(aodRootLayout)) {
            return
        }
        // With two capsules, or a notification, alignments 2 and 3 both become type 3.
        if (getSceneCapsuleCount() == 2 || hasNotification) {
            if (textAlignment == 2 || textAlignment == 3) {
                DispatchBusinessManager(context).setAlignmentType(3)
                return
            }
        }
        // One capsule and no notification gives 2 to 4 and 3 to 5. No capsule and no notification
        // leaves the alignment unchanged.
        if (!hasNotification && getSceneCapsuleCount() == 1) {
            if (textAlignment == 2) {
                DispatchBusinessManager(context).setAlignmentType(4)
            } else if (textAlignment == 3) {
                DispatchBusinessManager(context).setAlignmentType(5)
            }
        }
    }

    private fun getSceneCapsuleCount(): Int {
        var capsuleCount = 0
        // Returns 2 when both capsules are visible, 1 when either one is, and 0 otherwise.
        if (hasOtherSceneViewVisible(0) && hasOtherSceneViewVisible(1)) {
            capsuleCount = 2
        } else if (hasScenesViewVisible()) {
            capsuleCount = 1
        }
        return capsuleCount
    }

    /**
     * 0 checks the music capsule, 1 the info capsule.
     */
    fun hasOtherSceneViewVisible(sceneType: Int): Boolean {
        // Any other type, or a capsule not yet parsed, reports false.
        return when (sceneType) {
            0 -> musicSceneView?.visibility == View.VISIBLE
            1 -> infoSceneView?.visibility == View.VISIBLE
            else -> false
        }
    }

    fun hasScenesViewVisible(): Boolean {
        return infoSceneView?.visibility == View.VISIBLE || musicSceneView?.visibility == View.VISIBLE
    }

    /**
     * Updates the text view's line limit from the number of visible scene capsules.
     */
    fun aodTextViewShowOrHide(isShow: Boolean, direct: Int, shouldNotForceSetLineNumber: Boolean = false) {
        // direct names the capsule already on screen, and isShow adds the one being toggled. For
        // example, a visible info capsule plus showing music gives 2. The text direction passed on
        // is aodDirection, not direct.
        val visibleCount = if (hasOtherSceneViewVisible(direct)) {
            if (isShow) 2 else 1
        } else {
            if (isShow) 1 else 0
        }
        aodTextViewLineNumberUpdate(aodDirection, aodTextView, visibleCount, context, shouldNotForceSetLineNumber)
    }

    fun aodTextViewLineNumberUpdate(
        direct: Int,
        aodTextView: AodTextView?,
        visibleCount: Int,
        context: Context,
        shouldNotForceSetLineNumber: Boolean = false
    ) {
        // The two gates are opposite: with the flag set, lines change only when scenes would not
        // load; without it, only when they would.
        if (shouldNotForceSetLineNumber) {
            val isNeedLoadScene = (isForPreview || isInfoSceneSupport(context) && isInfoSceneSwitchOpen(context) ||
                    isMusicSceneSwitchOpen(context)) && !hideSceneView
            if (isNeedLoadScene) {
                return
            }
        } else {
            if (!isSceneInfoShouldLoad(context)) {
                return
            }
        }
        if (aodTextView == null || !isAodText) {
            return
        }
        if (direct == 2) {
            LogUtil.normal("Engine", TAG, "aodTextViewLineNumberUpdate: direct == VERTICAL  visibleCount: $visibleCount")
            // In direction 2, one capsule leaves room for 2 lines and two capsules for 1 line; no
            // capsules, or any other direction, means no limit.
            when (visibleCount) {
                1 -> {
                    aodTextView.setMaxLines(2)
                }
                2 -> {
                    aodTextView.setMaxLines(1)
                }
                else -> {
                    aodTextView.setMaxLines(Int.MAX_VALUE)
                }
            }
        } else {
            aodTextView.setMaxLines(Int.MAX_VALUE)
        }
        aodTextView.requestLayout()
    }

    /**
     * Stores style flags read later: isInsight keeps capsule widths, isAodText and textAlignment
     * drive text handling, and isEdge is only stored.
     */
    fun setAodStyleType(
        isInsight: Boolean,
        isAodText: Boolean,
        isEdge: Boolean,
        textAlignment: Int
    ) {
        this.isInsight = isInsight
        this.isAodText = isAodText
        this.isEdge = isEdge
        this.textAlignment = textAlignment
    }

    fun setShowScene(context: Context) {
        // True when either switch is on; the service and confidential checks apply separately in
        // isShowSceneInfo and isShowSceneMusic.
        isShowScene = isInfoSceneSwitchOpen(context) || isMusicSceneSwitchOpen(context)
    }

    fun setSceneLayoutParams(isOnlyResetStart: Boolean) {
        setShowScene(context)
        if (!isSceneInfoShouldLoad(context)) {
            LogUtil.normal(
                "Engine", TAG,
                "setSceneLayoutParams, scene info should not load"
            )
            return
        }
        // Preview has no later layout pass to feed translations, so they are recomputed here
        // first.
        if (isForPreview) {
            initTranslationY()
        }
        LogUtil.normal(
            "Engine", TAG,
            "setSceneLayoutParams needSetSceneLp=$needSetSceneLp mAttributeHeightFixed=$attributeHeightFixed" +
                    "  isOnlyResetStart=$isOnlyResetStart"
        )
        // Margins are derived only for a stacked layout whose attribute layout was found.
        if (additionalRootLayout == null || !needSetSceneLp) {
            return
        }
        val sceneCapsuleMargin = context.findDimenResource(R.dimen.aod_scene_capsule_margin)
        // Capsules start at the attribute layout's bottom. The height of hide views that will
        // vanish is subtracted below.
        var sceneCapsuleMarginTop = additionalRootLayout!!.bottom
        val timeTextHeight = context.findDimenResource(R.dimen.aod_clock_dp_62)
        val sceneCapsuleMarginStart = context.resources.getDimension(
            CommonUtils.getDimenResourceId(
                context,
                "aod_clock_dp_36"
            )
        )
        // The capsule height used for stacking is the clock dimension aod_clock_dp_62.
        val sceneHeight = timeTextHeight
        val additionalRootLayoutLp = additionalRootLayout?.layoutParams as? MarginLayoutParams
            ?: return
        var hideHeight = 0f
        // Subtraction applies only when the attribute layout has a positive top margin and a
        // negative (wrap or match) height.
        if (additionalRootLayoutLp.topMargin > 0 &&
            additionalRootLayoutLp.height < 0) {
            val dateViewTop = getDateViewY()
            for (i in hideViews.indices) {
                val lp = hideViews[i].layoutParams as? MarginLayoutParams ?: return
                val location = IntArray(2)
                hideViews[i].getLocationInWindow(location)
                // 需要特殊修改的时候
                if (dateViewTop == location[1] && hideViews[i] is BatteryView) {
                    LogUtil.normal("Engine", TAG, "DateView Y == BatteryView Y dateViewTop:$dateViewTop")
                    continue
                }
                // Counts visible views and media views, or every view when info is not really
                // shown outside preview. For example, a bottom of 600 minus a battery of 40 with
                // margin 8 gives 552.
                if (hideViews[i].visibility == View.VISIBLE || hideViews[i] is AodMediaView ||
                    !isInfoRealShown && !isForPreview) {
                    hideHeight += (hideViews[i].height + lp.topMargin).toFloat()
                }
            }
        }
        sceneCapsuleMarginTop -= hideHeight.toInt()
        sceneBaseTopMargin = sceneCapsuleMarginTop
        initMusicDefaultTimeViewGroup(additionalRootLayout!!, sceneCapsuleMarginStart, additionalRootLayoutLp)
        LogUtil.normal(
            "Engine", TAG,
            "setSceneLayoutParams: origin margin top is ${additionalRootLayout?.bottom} margin top is " +
                    "${sceneCapsuleMarginTop}scene capsule margin $sceneCapsuleMargin hideHeight  $hideHeight"
        )
        //设置布局
        if (musicSceneView?.layoutParams != null && infoSceneView?.layoutParams != null) {
            val sceneMusicLp = musicSceneView!!.layoutParams as? MarginLayoutParams ?: return

            if (!isOnlyResetStart) {
                // The info capsule sits a margin below the top, and the music capsule stacks under
                // it when info shows. For example, with top 552, margin 16 and height 62, info
                // gets 568 and music gets 646.
                sceneMusicLp.topMargin = sceneCapsuleMarginTop + sceneCapsuleMargin
                // When info is not really shown, only preview with both switches on reserves the
                // info slot above music.
                if (!isInfoRealShown) {
                    if (isMusicSceneSwitchOpen(context) && isForPreview) {
                        if (isInfoSceneSwitchOpen(context)) {
                            sceneMusicLp.topMargin += (sceneCapsuleMargin + sceneHeight)
                        }
                    }
                } else {
                    sceneMusicLp.topMargin += (sceneCapsuleMargin + sceneHeight)
                }
                LogUtil.normal("Engine", TAG, "setSceneLayoutParams: " +
                        "sceneCapsuleMargin $sceneCapsuleMargin" +
                        "   height $sceneHeight" +
                        "  lp.topMargin  ${sceneMusicLp.topMargin}")
                musicSceneView?.layoutParams = sceneMusicLp
            }
            val sceneInfoLp = infoSceneView!!.layoutParams as? MarginLayoutParams ?: return
            infoSceneView?.let {
                it.isNotNullThen {
                    if (!isOnlyResetStart) {
                        sceneInfoLp.topMargin = sceneCapsuleMarginTop + sceneCapsuleMargin
                    }
                }
            }
            val rootViewB = aodRootLayout?.screenWidth
            LogUtil.normal("Engine", TAG, "setSceneLayoutParams music and " +
                    "info rootWidth:$rootViewB" +
                    " isLeftLayout：$isLeftLayout" +
                    ", isRightLayout:$isRightLayout")
            // A left layout sizes both capsules from the start dimension to the attribute layout's
            // right edge; sceneMarginStart records the chosen start.
            if (isLeftLayout) {
                sceneMarginStart = sceneCapsuleMarginStart.toInt()
                sceneMusicLp.setMarginStart(sceneCapsuleMarginStart.toInt())
                sceneMusicLp.leftMargin =
                    sceneCapsuleMarginStart.toInt()
                sceneMusicLp.width =
                    additionalRootLayout!!.width + additionalRootLayout!!.left - sceneMusicLp.leftMargin
                sceneInfoLp.setMarginStart(sceneCapsuleMarginStart.toInt())
                sceneInfoLp.leftMargin =
                    sceneCapsuleMarginStart.toInt()
                sceneInfoLp.width =
                    additionalRootLayout!!.width + additionalRootLayout!!.left - sceneInfoLp.leftMargin
            } else if (isRightLayout) {
                sceneMarginStart = additionalRootLayoutLp.marginStart
                sceneMusicLp.setMarginStart(additionalRootLayoutLp.marginStart)
                sceneMusicLp.leftMargin =
                    additionalRootLayoutLp.marginStart
                sceneInfoLp.setMarginStart(additionalRootLayoutLp.marginStart)
                sceneInfoLp.leftMargin =
                    additionalRootLayoutLp.marginStart
                if (rootViewB != null) {
                    sceneMusicLp.width =
                        rootViewB - sceneMusicLp.marginStart - sceneCapsuleMarginStart.toInt()
                    sceneInfoLp.width =
                        rootViewB - sceneInfoLp.marginStart - sceneCapsuleMarginStart.toInt()
                }
            } else {
                // A centred layout keeps the music capsule's measured width, centring it when the
                // root gravity is RIGHT. For example, 1080 and 600 give a margin of 240.
                val musicSize = getSceneSize(musicSceneView, context, aodDirection)
                sceneMusicLp.width = musicSize.x

                if (needSetSceneLeftRight) {
                    if (rootViewB != null) {
                        sceneMarginStart = (rootViewB - sceneMusicLp.width) / 2
                    }
                    LogUtil.normal(
                        "Engine", TAG,
                        "setSceneLayoutParams: sceneMarginStart:$sceneMarginStart"
                    )
                    sceneMusicLp.setMarginStart(sceneMarginStart)
                    sceneMusicLp.leftMargin = sceneMarginStart
                    sceneMusicLp.rightMargin = sceneMarginStart
                    sceneMusicLp.setMarginEnd(sceneMarginStart)

                    sceneInfoLp.setMarginStart(sceneMarginStart)
                    sceneInfoLp.leftMargin = sceneMarginStart
                    sceneInfoLp.rightMargin = sceneMarginStart
                    sceneInfoLp.setMarginEnd(sceneMarginStart)
                    musicSceneView?.setAfterSizeChangedCal(true)
                }
            }
        } else if (musicSceneView?.layoutParams != null) {
            val sceneMusicLp = musicSceneView!!.layoutParams as? MarginLayoutParams ?: return
            musicSceneView?.let {
                if (!isOnlyResetStart) {
                    sceneMusicLp.topMargin = sceneCapsuleMarginTop + sceneCapsuleMargin
                    if (!isInfoRealShown) {
                        if (isMusicSceneSwitchOpen(context) && isForPreview) {
                            if (isInfoSceneSwitchOpen(context)) {
                                sceneMusicLp.topMargin += (sceneCapsuleMargin + sceneHeight)
                            }
                        }
                    } else {
                        sceneMusicLp.topMargin += (sceneCapsuleMargin + sceneHeight)
                    }
                    LogUtil.normal("Engine", TAG, "setSceneLayoutParams: " +
                            "sceneCapsuleMargin $sceneCapsuleMargin" +
                            "   height $sceneHeight" +
                            "  lp.topMargin  ${sceneMusicLp.topMargin}")
                    musicSceneView?.layoutParams = sceneMusicLp
                }
            }

            val rootViewB = aodRootLayout?.screenWidth
            LogUtil.normal("Engine", TAG, "setSceneLayoutParams: music rootWidth：$rootViewB" +
                    ",isLeftLayout:${isLeftLayout}" +
                    ",isRightLayout:$isRightLayout")
            if (isLeftLayout) {
                sceneMarginStart = sceneCapsuleMarginStart.toInt()
                sceneMusicLp.setMarginStart(sceneCapsuleMarginStart.toInt())
                sceneMusicLp.leftMargin =
                    sceneCapsuleMarginStart.toInt()
                sceneMusicLp.width =
                    additionalRootLayout!!.width + additionalRootLayout!!.left - sceneMusicLp.leftMargin
            } else if (isRightLayout) {
                sceneMarginStart = additionalRootLayoutLp.marginStart
                sceneMusicLp.setMarginStart(additionalRootLayoutLp.marginStart)
                sceneMusicLp.leftMargin =
                    additionalRootLayoutLp.marginStart
                if (rootViewB != null) {
                    sceneMusicLp.width =
                        rootViewB - sceneMusicLp.marginStart - sceneCapsuleMarginStart.toInt()
                }
            } else {
                val musicSize = getSceneSize(musicSceneView, context, aodDirection)
                sceneMusicLp.width = musicSize.x
                if (needSetSceneLeftRight) {
                    if (rootViewB != null) {
                        sceneMarginStart = (rootViewB - sceneMusicLp.width) / 2
                    }
                    sceneMusicLp.setMarginStart(sceneMarginStart)
                    sceneMusicLp.leftMargin = sceneMarginStart
                    sceneMusicLp.rightMargin = sceneMarginStart
                    sceneMusicLp.setMarginEnd(sceneMarginStart)
                    musicSceneView?.setAfterSizeChangedCal(true)
                }
            }
        } else if (infoSceneView?.layoutParams != null) {
            val sceneInfoLp = infoSceneView!!.layoutParams as? MarginLayoutParams ?: return

            infoSceneView?.let {
                it.isNotNullThen {
                    if (!isOnlyResetStart) {
                        sceneInfoLp.topMargin = sceneCapsuleMarginTop + sceneCapsuleMargin
                    }
                }
            }

            val rootViewB = aodRootLayout?.screenWidth
            LogUtil.normal("Engine", TAG, "setSceneLayoutParams: info rootWidth：$rootViewB" +
                    ",isLeftLayout:${isLeftLayout}" +
                    ",isRightLayout:$isRightLayout")
            if (isLeftLayout) {
                sceneMarginStart = sceneCapsuleMarginStart.toInt()
                sceneInfoLp.setMarginStart(sceneCapsuleMarginStart.toInt())
                sceneInfoLp.leftMargin =
                    sceneCapsuleMarginStart.toInt()
                sceneInfoLp.width =
                    additionalRootLayout!!.width + additionalRootLayout!!.left - sceneInfoLp.leftMargin
            } else if (isRightLayout) {
                sceneMarginStart = additionalRootLayoutLp.marginStart
                sceneInfoLp.setMarginStart(additionalRootLayoutLp.marginStart)
                sceneInfoLp.leftMargin = additionalRootLayoutLp.marginStart
                if (rootViewB != null) {
                    sceneInfoLp.width =
                        rootViewB - sceneInfoLp.marginStart - sceneCapsuleMarginStart.toInt()
                }
            } else {
                val infoSize = getSceneSize(infoSceneView, context, aodDirection)
                if (needSetSceneLeftRight) {
                    if (rootViewB != null) {
                        sceneMarginStart = (rootViewB - infoSize.x) / 2
                    }
                    sceneInfoLp.setMarginStart(sceneMarginStart)
                    sceneInfoLp.leftMargin = sceneMarginStart
                    sceneInfoLp.rightMargin = sceneMarginStart
                    sceneInfoLp.setMarginEnd(sceneMarginStart)
                    musicSceneView?.setAfterSizeChangedCal(true)
                }
            }
        }
    }

    fun updateAttributeVisible() {

        additionalRootLayout?.let {
            // Waits for the next layout pass so the attribute layout's bounds are current, then
            // removes itself, so each call acts once.
            it.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A fixed stacked box only needs its translations refreshed. Other layouts
                    // redo the margins and then relayout the parent so they take effect.
                    if (attributeHeightFixed && needSetSceneLp) {
                        initTranslationY()
                        setViewTranslationY(infoSceneView, -sceneViewTranslationY, aodDirection)
                        setViewTranslationY(musicSceneView, -sceneViewTranslationY, aodDirection)
                        setViewsTranslationY(moveViews, -moveViewTranslationY.toFloat(), aodDirection)
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        return
                    }
                    setSceneLayoutParams(false)
                    val parent = it.parent
                    if (parent != null) {
                        parent.toViewGroup()?.let { group ->
                            group.requestLayout()
                            group.invalidate()
                        }
                    }
                    it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }


    fun isNotificationViewEmpty(): Boolean {
        var isNotificationViewEmpty = false
        // When several move views qualify, the last one checked decides the result.
        moveViews.forEach {
            if (it is AodGroupLayout) {
                // 即处于余下的一个位置的View 肯定是 NotificationView
                if (it.childCount == 1) {
                    isNotificationViewEmpty = (it.getChildAt(0) as NotificationView).isNotificationEmpty
                }
            } else if (it is NotificationView) {
                isNotificationViewEmpty = it.isNotificationEmpty
            }
        }
        // Preview reads the notification setting instead, treating a value of 0 as empty.
        return if (isForPreview) {
            AodSettingsValueProxy.getAdditionalNotificationEnable(context) == 0
        } else {
            isNotificationViewEmpty
        }
    }

    /**
     * && binds tighter than ||, so the check is: preview, or info supported and switched on, or
     * music switched on, and in every case the scene is not hidden.
     */
    fun isSceneInfoShouldLoad(context: Context) =
        ((isForPreview || isInfoSceneSupport(context) && isInfoSceneSwitchOpen(context) ||
                isMusicSceneSwitchOpen(context)) && !hideSceneView)

    fun isShouldShowScene() = isShowSceneInfo() || isShowSceneMusic()

    fun isShowSceneInfo(): Boolean {
        LogUtil.normal(
            "Engine", TAG, "isShowSceneInfo: callBackForInfoSceneManager is    " +
                    "$showMessageList  aodDirection is   $aodDirection      " +
                    "${isServiceType(aodRootLayout)}      $aodRootLayout"
        )
        // Info shows when its switch is on, the layout is not service type or has pending
        // messages, and the confidential flag is off.
        return (isInfoSceneSwitchOpen(context) &&
                ((!isServiceType(aodRootLayout)) ||
                        (showMessageList.size > 0 && isServiceType(aodRootLayout)))
                && !mConfidentialSceneView)
    }

    fun isShowSceneMusic(): Boolean {
        // Music shows when its switch is on, in preview or whenever isServiceTypeAndShowMusic
        // passes, and never in confidential mode.
        return (isMusicSceneSwitchOpen(context) && (isForPreview || isServiceTypeAndShowMusic())
                && !mConfidentialSceneView)
    }

    override fun onAodDestroy() {
        LogUtil.normal("Engine", TAG, "on Aod Destroy")
        // Clears the lists and view references, so parseViewTree and getAodStyleLayoutInfo must
        // run again before any layout call. Flags such as needSetSceneLp and the context are kept.
        hideViews.clear()
        moveViews.clear()
        runtimeHideViews.clear()
        infoSceneView?.clearData()
        moveViewTranslationY = 0
        musicSceneView = null
        musicSceneDefaultTimeGroupLayout = null
        aodTextView = null
        additionalRootLayout = null
        aodRootLayout = null
        infoSceneView = null
        additionalViewParent = null
        hideViewAlphaAnimator = null
        sceneViewAlphaAnimator = null
        moveViewAnimator = null
        animatorSet = null
        sceneMoveViewAnimator = null
        sceneMoveAlphaAnimator = null
        isPortrait = false
    }

    override fun parseViewTree(viewGroup: View, context: Context) {
        // Handles one view per call. Branches are tested in order, so a view matching several
        // types takes the first one.
        setShowScene(context)
        if (!isSceneInfoShouldLoad(context)) {
            return
        }
        LogUtil.normal("Engine", TAG, "begin to parse view tree.")
        this.context = context
        if (viewGroup is MultiImageView || viewGroup is AodImageView ||
            viewGroup is AodEnvironmentalView
        ) {
            runtimeHideViews.add(viewGroup)
            return
        } else if (viewGroup is TimeView || viewGroup is DateView) {
            // Time and date views inside the music default time group stay visible; all others are
            // hidden at runtime.
            if (isInMusicDefaultTimeGroup(viewGroup)) {
                viewGroup.setVisibility(View.VISIBLE)
            } else {
                runtimeHideViews.add(viewGroup)
            }
            return
        } else if (viewGroup is LunarView || viewGroup is BatteryView ||
            viewGroup is AodUvTextView
        ) {
            // Only visible views join hideViews. In preview with a scene switch on, they are
            // hidden right away.
            if (viewGroup.visibility == View.VISIBLE) {
                if (hideViews.indexOf(viewGroup) == -1) {
                    hideViews.add(viewGroup)
                }
                if (isForPreview && (((isInfoSceneSwitchOpen(context) ||
                            isMusicSceneSwitchOpen(context)))
                    )) {
                    viewGroup.visibility = View.GONE
                }
            }
            return
        } else if (viewGroup is NotificationView) {
            if (viewGroup.visibility == View.VISIBLE) {
                // A lone notification moves with its parent group. Elevation 2 keeps notifications
                // above the capsules, which get 1.
                if (viewGroup.parent.toViewGroup().childCount == 1) {
                    viewGroup.elevation = 2f
                    if (moveViews.indexOf(viewGroup.parent.toView()) == -1) {
                        moveViews.add(viewGroup.parent.toView())
                    }
                } else {
                    viewGroup.elevation = 2f
                    if (moveViews.indexOf(viewGroup) == -1) {
                        moveViews.add(viewGroup)
                    }
                }
                // Notification show changes feed back into capsule placement via
                // onNotificationShowChanged.
                viewGroup.addNotificationShowChangeListener {
                    onNotificationShowChanged(viewGroup, it)
                }
            } else if (viewGroup.visibility == View.GONE) {
                // A gone notification that is its group's only child also hides the group, so no
                // empty box remains.
                if (viewGroup.parent.toViewGroup().childCount == 1) {
                    viewGroup.parent.toView().visibility = View.GONE
                }
            }
            return
        } else if (viewGroup is AodSceneMusicViewGroup) {
            viewGroup.elevation = 1f
            musicSceneView = viewGroup
            return
        } else if (viewGroup is AodSceneView) {
            viewGroup.elevation = 1f
            viewGroup.tag = "sceneView"
            if (isPortrait) {
                viewGroup.setLayoutGravity(Gravity.CENTER_HORIZONTAL)
            }
            infoSceneView = viewGroup
            return
        }else if(viewGroup is AodSceneMusicDefaultTimeViewGroup) {
            // The default time group starts transparent, lifted by its own height resource, until
            // an animation or layout moves it.
            viewGroup.alpha = 0f
                if (viewGroup.layoutParams is MarginLayoutParams) {
                    var lp = (viewGroup.layoutParams as MarginLayoutParams)
                    lp.topMargin =
                        -context.resources.getDimensionPixelSize(R.dimen.aod_spotify_default_time_height)
                    viewGroup.layoutParams = lp
                }
            musicSceneDefaultTimeGroupLayout = viewGroup
            return
        } else if (viewGroup is PortraitLayout) {
            isPortrait = true
            return
        } else if (viewGroup is CustomViewGroup) {
            val customView = viewGroup.iView
            if(customView != null) {
                // A custom view with more than one child uses the fold margin as the capsule start
                // margin.
                if(customView is ViewGroup && customView.childCount > 1) {
                    AodSceneManager.getInstance(context).setCustomViewMarginStart(
                        context.resources.getDimensionPixelSize(R.dimen.aod_spotify_scene_margin_in_fold).toFloat())
                }
                if(customView is View) {
                    runtimeHideViews.add(customView)
                }
            }
            return
        } else if (viewGroup is TimeTextView) {
            // A TimeTextView's start margin becomes the capsules' custom start margin.
            AodSceneManager.getInstance(context).setCustomViewMarginStart(
                ((viewGroup.layoutParams as? MarginLayoutParams)?.marginStart ?: 0).toFloat())
            runtimeHideViews.add(viewGroup)
            return
        } else if (viewGroup is HandPaintLayout) {
            if (viewGroup.visibility == View.VISIBLE) {
                runtimeHideViews.add(viewGroup)
            }
            return
        } else if (viewGroup is AodMediaView) {
            // The media view gives way to the music capsule whenever the music switch is on.
            if ((viewGroup.visibility) != View.GONE && isMusicSceneSwitchOpen(context)){
                viewGroup.visibility = View.GONE
            }
            return
        } else if (viewGroup is AodCropLayout) {
            if (viewGroup.visibility == View.VISIBLE) {
                runtimeHideViews.add(viewGroup)
            }
            return
        } else if (viewGroup is AodTextView) {
            if (viewGroup.visibility == View.VISIBLE && viewGroup !is AodSceneMusicTextView) {
                // Text widget 1000 marks the AOD text. Once set, isAodText stays true, so later
                // text views replace aodTextView.
                if (viewGroup.getTextWidget() == 1000 || isAodText) {
                    isAodText = true
                    aodTextView = viewGroup
                }
                runtimeHideViews.add(viewGroup)
            }
            return
        } else if (viewGroup is AodGroupLayout) {
            // Groups outside the music capsule that cannot change gravity are set to WRAP_CONTENT,
            // so hidden children free their space.
            if (viewGroup.parent !is AodSceneMusicViewGroup) {
                if (!viewGroup.supportGroupChangeGravity) {
                    viewGroup.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            return
        } else if (viewGroup.visibility == View.VISIBLE) {
            if (runtimeHideViews.indexOf(viewGroup) == -1) {
                runtimeHideViews.add(viewGroup)
            }
            return
        }
    }

    private fun isInMusicDefaultTimeGroup(view: View): Boolean {
        // Walks every ancestor, so nesting at any depth inside the default time group counts.
        var p = view.parent
        while (p != null) {
            if (p is AodSceneMusicDefaultTimeViewGroup) {
                return true
            }
            p = p.parent
        }
        return false
    }

    companion object {
        private const val TAG = "AodSceneManager--BaseSceneManager"
    }

}
