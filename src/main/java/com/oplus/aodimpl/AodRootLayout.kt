/*
 * Builds and hosts an always-on-display view tree from a ViewBean description. reloadBean walks
 * the beans recursively, turns each viewType string into a widget, gives it a sequential integer
 * id and records a string key for it, so findViewById(String) can find it later. Widgets that take
 * manager messages or supply custom animators go into companion-object collections, which
 * handleChildListener and getCustomAnimate then walk. Those collections and the screen width live
 * in the companion, so every instance in the process shares and clears them. Around this the
 * layout reports screen areas of key groups, steps an optional burn-in protection object chosen
 * from a resource mapping, and writes the current beans back out as layout.xml.
 */
package com.oplus.aodimpl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oplus.aodimpl.engine.AodEngineDelegate
import com.oplus.aodimpl.scene.AodSceneManager
import com.oplus.aodimpl.scene.manager.info.NormalInfoSceneManager
import com.oplus.aodimpl.scene.isOnDisplay
import com.oplus.aodimpl.scene.sceneExposureStartTime
import com.oplus.aodimpl.scene.sceneUIData
import com.oplus.aodimpl.scene.showMessageList
import com.oplus.aodimpl.utils.AodData
import com.oplus.aodimpl.utils.AodFeatureOptions
import com.oplus.aodimpl.utils.AodFileUtils
import com.oplus.aodimpl.utils.AodSettingsValueProxy
import com.oplus.aodimpl.utils.AodUploadStatistic
import com.oplus.aodimpl.utils.CalendarUtils
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.aodimpl.utils.SettingsNativeApi
import com.oplus.aodimpl.view.DetailDateView
import com.oplus.aodimpl.view.HandPaintLayout
import com.oplus.egview.R
import com.oplus.egview.burnin.BurninBaseProtection
import com.oplus.egview.layout.AodCropLayout
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.layout.OpShadowGroupLayout
import com.oplus.egview.listener.OnAodManagerBehaviorListener
import com.oplus.egview.parse.ExpressionBean
import com.oplus.egview.parse.MethodBean
import com.oplus.egview.parse.ReflectionImpl
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.parse.ViewChildBean
import com.oplus.egview.util.EgCommonHelper
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ProductFlavorOption
import com.oplus.egview.util.ReflectionUtils
import com.oplus.egview.widget.AnimationView
import com.oplus.egview.widget.AodDisplayTextView
import com.oplus.egview.widget.AodEnvironmentalView
import com.oplus.egview.widget.AodImageView
import com.oplus.egview.widget.AodMediaView
import com.oplus.egview.widget.AodSceneMusicTextView
import com.oplus.egview.widget.AodSceneView
import com.oplus.egview.widget.AodTextView
import com.oplus.egview.widget.AodUvTextView
import com.oplus.egview.widget.BaseView
import com.oplus.egview.widget.BaseViewGroup
import com.oplus.egview.widget.BatteryView
import com.oplus.egview.widget.BmjImageView
import com.oplus.egview.widget.CustomViewGroup
import com.oplus.egview.widget.DateView
import com.oplus.egview.widget.DavView
import com.oplus.egview.widget.GifView
import com.oplus.egview.widget.ICustomAnimate
import com.oplus.egview.widget.ICustomizeView
import com.oplus.egview.widget.ImageClockView
import com.oplus.egview.widget.ImageClockWithDateView
import com.oplus.egview.widget.LunarView
import com.oplus.egview.widget.NotificationView
import com.oplus.egview.widget.NumberClockView
import com.oplus.egview.widget.OpDaydreamClockView
import com.oplus.egview.widget.OpDaydreamWeatherView
import com.oplus.egview.widget.StepsView
import com.oplus.egview.widget.TimeImageView
import com.oplus.egview.widget.TimeTextView
import com.oplus.egview.widget.TimeView
import com.oplus.egview.widget.multimage.AodHomelandImageView
import com.oplus.egview.widget.multimage.MultiImageView
import com.oplus.egview.widget.slice.OpSliceViewGroup
import com.oplus.egview.widget.view.AodSceneMusicDefaultTimeViewGroup
import com.oplus.egview.widget.view.AodSceneMusicViewGroup
import com.oplus.egview.widget.view.LowBrightnessMaskView
import com.oplus.egview.widget.view.PortraitImageView
import com.oplus.egview.widget.view.PortraitLayout
import com.oplus.egview.widget.view.PortraitMaskView
import com.oplus.uxenginelib.IAodView
import com.oplus.uxenginelib.IFingerprintObserver
import com.oplus.wrapper.os.UserHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import android.text.TextUtils
import ralneRia.interpolator.EngineInterpolator
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Implementing PostPointAnimListener lets a HandPaintLayout child send its delayed events back
 * through handleChildListener. IAodView supplies the overridden getCustomAnimate, hasFeature and
 * findViewById(String) entry points.
 */
class AodRootLayout : FrameLayout, HandPaintLayout.PostPointAnimListener, IAodView {
    /**
     * Set by loadBurninSettings. While it is null, nextBurninStep returns Int.MAX_VALUE instead of
     * a step.
     */
    private var mBurninProtection: BurninBaseProtection? = null

    /**
     * Scratch flag for hasCustomizeChange. It is reset to false there, and traverseCustomizeChange
     * can only raise it to true.
     */
    private var mHasCustomizeChange = false
    /**
     * Last id handed out. It is pre-incremented, so the first view of a tree gets id 0, and
     * reloadBean resets it to -1 before each rebuild.
     */
    private var mIdIndex = -1
    /**
     * getCustomAnimate builds its own clock-to-lock-screen transition only while this is true, the
     * animation type is 3 and mAodClockLayout is set.
     */
    var mIsExternalScreenCall = false

    /**
     * Target for the ramless area reports and for the clock movement and background fade in
     * getCustomAnimate. updateClockBackground and updateClockTranslationY dereference it with !!,
     * so it must be set whenever that transition runs.
     */
    var mAodClockLayout: ViewGroup? = null
    val aodEngineDelegate: AodEngineDelegate
    /**
     * Maps a view key to its integer id. The key is the bean id or "parentViewType_viewType". A
     * later view with the same key overwrites the earlier entry, so findViewById(String) finds
     * only the last one added.
     */
    private val mIdMaps = ArrayMap<String, Int>()
    /**
     * Plugin object given to every child through getChildBean. On the OnePlus export flavor it
     * also carries the fingerprint listener that is added and removed by reflection.
     */
    private var mInvokeCallback: Any? = null
    /**
     * Root bean of the tree currently shown. Its styleType drives hasFeature and
     * changeAdditionalVisibility, and saveLayout serializes it.
     */
    private var mRootViewBean: ViewBean? = null
    /**
     * Guards destroyView, because Context.unregisterReceiver throws for a receiver that is not
     * registered.
     */
    private var mHasRegisterTime: Boolean = false
    private var mExternalScreenRootViewBean: ViewBean? = null
    /**
     * Created once in the constructor and handed to every AodMediaView. destroyView sets it to
     * null, so media views built after that get no listener.
     */
    private var mMediaVisibleListener: AodMediaView.MediaVisibleListener? = null
    /**
     * Last playing state reported by a media view. Each LunarView created afterwards is
     * initialised with it through toggleLunarVisible.
     */
    private var mMediaIsPlaying = false

    // 插件上下文的类型
    private val mContextType: Int

    /**
     * Reads the companion-level width, which every AodRootLayout shares.
     */
    val screenWidth: Int
        get() = mWidthScreen

    /**
     * The width is recomputed on each construction until updateWidthScreen(orientation) sets the
     * shared flag. After that, new instances reuse the stored width and do not push a size to
     * their own engine delegate here.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // The delegate is created first because the width branch below calls updateWH on it.
        this.aodEngineDelegate = AodEngineDelegate(this.context, this)
        mMediaVisibleListener = AodMediaView.MediaVisibleListener { isPlaying ->
            notifyMediaVisible(this, isPlaying)
        }
        val dm = resources.displayMetrics
        // Construction restarts the scene exposure clock that handleSceneExposureDurationUpload
        // later measures against.
        sceneExposureStartTime = SystemClock.uptimeMillis()
        if (!mHasUpdateWidthScreen) {
            LogUtil.normal(
                "Engine",
                TAG,
                "Init context type Screen width $mWidthScreen,$this"
            )
            mWidthScreen = dm.widthPixels
            // On a fold display that is not opened, the width becomes the smaller and the height
            // the larger dimension. For example, metrics of 2200 by 1800 give width 1800 and
            // height 2200, whatever the current orientation.
            if (CommonUtils.isFoldDisplay(context) && !CommonUtils.isFoldingModeOpen(context)) {
                val heightPixels = dm.heightPixels
                val widthPixels = dm.widthPixels
                mWidthScreen = if (widthPixels > heightPixels) heightPixels else widthPixels
                aodEngineDelegate.updateWH(
                    mWidthScreen, if (widthPixels < heightPixels) heightPixels else widthPixels
                )
            } else {
                aodEngineDelegate.updateWH(mWidthScreen, dm.heightPixels)
            }
        }
        // Only parent type 1 counts as a non-preview context, as mIsPreviewMode shows.
        mContextType = EgCommonHelper.getParentType(context)
        LogUtil.normal("Engine", TAG, "Init context type $mContextType,Screen width $mWidthScreen")
        // Children are not clipped to this layout's bounds, so content a child draws outside its
        // own box stays visible.
        clipChildren = false
    }

    /**
     * Recursive builder. It creates the widget for viewBean, applies its methods, builds its bean
     * children inside it, then attaches it to parent. Nothing happens when viewBean is null or
     * parent is not a ViewGroup.
     */
    private fun addChildView(
        parent: View, parentViewValue: String?,
        parentViewIndex: Int, viewBean: ViewBean?, isRootTag: Boolean
    ) {
        LogUtil.normal("Engine", TAG, "addChildView$parent.")
        // The id is taken before the support and preview checks, so a bean that is skipped still
        // uses up an index. A parent's id is always lower than its children's: root 0, first child
        // 1, that child's first child 2.
        val thisViewIndex = ++mIdIndex
        var view: View? = null
        if (viewBean != null && parent is ViewGroup) {
            view = getCustomView(viewBean, isRootTag)
            LogUtil.normal("Engine", TAG, "addChildView, view:$view.")
            // An unsupported or flavor-restricted type yields null here, and the bean's whole
            // subtree is dropped with it.
            if (view == null) {
                LogUtil.normal(
                    "Engine",
                    TAG,
                    "don't support this " + viewBean.viewType + " view type"
                )
                return
            }
            // The widget has already been built at this point, but in preview mode it is thrown
            // away before it is registered or attached.
            if (mIsPreviewMode && viewBean.isIgnoreInPreviewMode) {
                LogUtil.normal(
                    "Engine",
                    TAG,
                    "Ignore view " + viewBean.viewType + " in preview mode"
                )
                return
            }
            if (view is OnAodManagerBehaviorListener) {
                // The set lives in the companion object, so listeners from every instance end up
                // in one collection.
                mChildList.add(view)
            }
            // Custom animators are registered only outside preview mode, so a preview layout
            // contributes nothing to getCustomAnimate.
            if (!mIsPreviewMode) {
                if (view is ICustomAnimate) {
                    val i = view as ICustomAnimate
                    for (animationType in i.getSupportAnimateTypes()) {
                        // One list per animation type is created on first use. A view that
                        // supports several types is added to each of those lists.
                        val `object` = mCustomAnimatorViews!!.getOrPut(
                            animationType,
                            ::ArrayList
                        )
                        `object`.add(i)
                    }
                }
            }

            val viewKey: String

            // Without an id the key comes from the parent's viewType. The root is built with an
            // empty parent value, so a root GroupLayout without an id gets the key "_GroupLayout".
            // Same-type siblings without ids share one key.
            if (viewBean.id.isNotEmpty()) {
                viewKey = viewBean.id
            } else {
                viewKey = "$parentViewValue" + "_" + "${viewBean.viewType}"
            }
            // Methods are applied before the children are built and before the view is attached,
            // so they run on a detached view.
            setMethods(view, viewBean.methodBeanList)
            val viewList = viewBean.viewList
            // Bean children are built only when the widget itself is a ViewGroup. Children listed
            // under a plain view are ignored.
            if (viewList != null && viewList.size > 0 && view is ViewGroup) {
                val count = viewList.size
                for (i in 0 until count) {
                    addChildView(
                        view, viewBean.viewType, mIdIndex, viewList[i],
                        false
                    )
                }
            }
            LogUtil.normal(
                "Engine",
                TAG,
                "Ignore view " + viewBean.viewType + ",id:" + thisViewIndex + ", key:" + viewKey
            )
            // The id has to be set before the map entry is used, because findViewById(String)
            // resolves keys through the integer id.
            view.setId(thisViewIndex)
            mIdMaps[viewKey] = thisViewIndex
            // Attaching happens before the visibility check, because changeAdditionalVisibility
            // inspects getParent().
            parent.addView(view)
            // This relies on mRootViewBean already being set, which reloadBean does before it
            // starts the build.
            changeAdditionalVisibility(view)
            AodSceneManager.getInstance(context).initView(view)
        }
    }

    /**
     * Depth-first: a BaseViewGroup's children are cleared before the group itself. Containers that
     * are neither BaseView nor BaseViewGroup are not descended into.
     */
    private fun callChildViewClear(parent: ViewGroup) {
        val count = parent.childCount
        for (i in 0 until count) {
            val childView = parent.getChildAt(i)
            if (childView is BaseView) {
                val baseView = childView
                baseView.clear()
            } else if (childView is BaseViewGroup) {
                callChildViewClear(childView as ViewGroup)
                val baseViewGroup = childView
                baseViewGroup.clear()
            }
        }
    }

    /**
     * Maps the widget class to a tag, and the tag to the matching "additional" setting, which
     * decides VISIBLE or GONE. Views that get no tag keep the visibility they already had.
     */
    private fun changeAdditionalVisibility(view: View) {
        var visibility = view.visibility
        var tag = ""
        val isPortrait = mRootViewBean!!.styleType == 1
        val isBitmoji = mRootViewBean!!.styleType == 3
        LogUtil.normal(
            "Engine",
            TAG,
            "changeAdditionalVisibility, is portrait type or not $isPortrait, is bitmoji type $isBitmoji"
        )
        if (view is TimeView) {
            val isXmlRootTag: Boolean
            val parent = view.getParent()
            isXmlRootTag = (parent != null) &&
                    (parent is AodGroupLayout) && parent.isXmlRootView
            // This reads as styleType 1, or styleType 3, or (not directly under an xml-root
            // AodGroupLayout and supportChangeWithAdditional), because && binds tighter than ||.
            if (isPortrait || !isXmlRootTag && view.supportChangeWithAdditional || isBitmoji) {
                tag = "supportVisiableTime"
            }
        } else if (view is DateView) {
            val isXmlRootTag: Boolean
            val parent = view.getParent()
            isXmlRootTag = (parent != null) &&
                    (parent is AodGroupLayout) && parent.isXmlRootView
            // A DateView under a non-root or missing group layout always follows the setting. A
            // DateView directly under the xml root follows it only for styleType 1 or 3.
            if (isPortrait || !isXmlRootTag || isBitmoji) {
                tag = "supportVisiableDate"
            }
        } else if (view is BatteryView) {
            tag = "supportVisiableBattery"
        } else if (view is LunarView) {
            tag = "supportVisiableLunar"
        } else if (view is NotificationView) {
            tag = "supportVisiableNotification"
        } else if (view is AodUvTextView) {
            tag = "supportVisibleUV"
        }
        if (tag.isNotEmpty()) {
            LogUtil.normal("Engine", TAG,
                "changeAdditionalVisibility, context" + context)
            when (tag) {
                "supportVisiableNotification" -> visibility =
                    if (AodData.isAdditionalNotificationOpen(context)) View.VISIBLE else View.GONE
                "supportVisiableTime" -> visibility =
                    if (AodData.isAdditionalTimeOpen(context)) View.VISIBLE else View.GONE
                "supportVisiableDate" -> visibility =
                    if (AodData.isAdditionalDateOpen(context)) View.VISIBLE else View.GONE
                "supportVisiableLunar" -> visibility =
                    if (AodData.isAdditionalLunarOpen(context) && CalendarUtils.isChinese(context))
                        View.VISIBLE else View.GONE
                "supportVisibleUV" -> visibility =
                    if (AodData.isAdditionalUVOpen(context) && CommonUtils.isDragonflyDevice())
                        View.VISIBLE else View.GONE
                "supportVisiableBattery" -> visibility =
                    if (AodData.isAdditionalBatteryOpen(context)) View.VISIBLE else View.GONE
                else -> visibility = View.GONE
            }
        }
        view.visibility = visibility
    }

    /**
     * Finds the burn-in class for a resource folder and builds it by reflection with (Context,
     * AodRootLayout) arguments. Returns null when no pair matches or every matching class fails to
     * build.
     */
    private fun chooseBurninLogic(folder: String): BurninBaseProtection? {
        // Each flavor has its own mapping array, so the same folder can map to different classes.
        val id = if (ProductFlavorOption.isOnePlusDeviceExp()) R.array.op_aod_burnin_mapping_oneplus_exp else R.array.op_aod_burnin_mapping
        val mapping = context.resources.getStringArray(id)
        if (mapping.isNotEmpty()) {
            // 映射表按 [目录, 类名] 成对排列
            var i = 0
            while (i < mapping.size) {
                val key = mapping[i]
                // With ["a","X","b","Y"] and folder "b", index 0 is skipped and index 2 matches,
                // so Y is built. A match that fails to build is logged, and the scan continues
                // with later pairs.
                if (key != null && key.isNotEmpty() && key == folder) {
                    try {
                        // An odd-length array makes this index run past the end, and the catch
                        // below absorbs that too.
                        val cls = mapping[i + 1]
                        return ReflectionUtils.newInstance(
                            cls, arrayOf<Class<*>>(
                                Context::class.java,
                                AodRootLayout::class.java
                            ), context,
                            this) as BurninBaseProtection
                    } catch (e: Exception) {
                        LogUtil.trace("Engine", TAG, "chooseBurninLogic occur error", e)
                    }
                }
                i += 2
            }
        }
        return null
    }

    /**
     * A fresh bean is built for every widget, reading the settings at that moment. Views created
     * earlier keep the values, invoke callback and preview flag they were given then.
     */
    private fun getChildBean(): ViewChildBean {
        val viewChildBean = ViewChildBean()
        viewChildBean.parentType = EgCommonHelper.getParentType(context)
        viewChildBean.dateMode = AodData.getAodEnableDateMode(context)
        viewChildBean.isRamLess = AodFeatureOptions.getInstance(context).isSupportRamlessAod
        viewChildBean.switchOn = AodData.isAodSwitchEnable(context)
        viewChildBean.enableClockOnly = AodData.getAodEnableClockOnly(context) == 1
        viewChildBean.supportAod = AodFeatureOptions.getInstance(context).isSupportAod
        viewChildBean.notNeedWakeAod = AodData.notNeedWakeAod(context)
        viewChildBean.isExpRegion = AodFeatureOptions.getInstance(context).isExpRegion
        viewChildBean.isEnable = AodData.isAodEnable(context)
        viewChildBean.isEnergySavingOpen = AodData.isEnergySavingOpen(context)
        viewChildBean.isEnableTimeOpen = AodData.isAodEnableTimeOpen(context)
        viewChildBean.invokeCallback = mInvokeCallback
        viewChildBean.isPreviewMode = mIsPreviewMode
        return viewChildBean
    }

    /**
     * Asks each view registered for the type for an animator and drops nulls. The result is an
     * empty list when no view registered for the type.
     */
    private fun getCustomAnimatorList(animationType: Int, params: Bundle?): MutableList<Animator> {
        val animatorList: MutableList<Animator> = ArrayList()
        val `object` = mCustomAnimatorViews!!.get(animationType)
        if (`object` != null) {
            for (animate in `object`) {
                val animator = animate.getAnimator(animationType, params)
                if (animator != null) {
                    animatorList.add(animator)
                }
            }
        }
        return animatorList
    }

    /**
     * Returns null for unknown types, for WeatherView, and for the OnePlus-only types on other
     * flavors. Every view that is a BaseView or BaseViewGroup then receives its bean and a fresh
     * child bean.
     */
    private fun getCustomView(viewBean: ViewBean, isRootTag: Boolean): View? {
        val viewType = viewBean.viewType
        var view: View? = null
        when (viewType) {
            // Both names give an AodGroupLayout. Only the tree root is flagged as the xml root
            // view, which changeAdditionalVisibility checks later.
            VIEW_INSIGHT, VIEW_GROUP_LAYOUT -> {
                view = AodGroupLayout(context)
                (view as AodGroupLayout).setIsXmlRootView(isRootTag)
                (view as AodGroupLayout).setViewBean(viewBean)
            }
            VIEW_IMAGE_CROP_VIEW -> {
                view = AodCropLayout(context)
                (view as AodCropLayout).setGifToastTipRes(
                    CommonUtils.getStringeResourceId(
                        context,
                        "aod_gif_warn_tip"
                    )
                )
            }
            VIEW_SCENE_MUSIC_VIEW_GROUP -> view = AodSceneMusicViewGroup(context)
            VIEW_SCENE_MUSIC_TEXT_VIEW -> view = AodSceneMusicTextView(context)
            VIEW_TIME_VIEW -> view = TimeView(context)
            VIEW_TIME_TEXT_VIEW -> view = TimeTextView(context)
            VIEW_TIME_IMAGE_VIEW -> view = TimeImageView(context)
            VIEW_DATE_VIEW -> view = DateView(context)
            VIEW_TEXT_VIEW -> {
                view = AodTextView(context)
                (view as AodTextView).setTextRes(
                    CommonUtils.getStringeResourceId(
                        context,
                        "aod_text_input"
                    )
                )
            }
            VIEW_LOW_BRIGHTNESS_MASK -> view = LowBrightnessMaskView(context)
            VIEW_PORTRAIT_MASK -> view = PortraitMaskView(context)
            VIEW_IMAGE_CLOCK_WITH_DATE_VIEW -> view = ImageClockWithDateView(context)
            VIEW_DETAIL_DATE_VIEW -> view = DetailDateView(context)
            VIEW_WEATHER_VIEW -> {}
            VIEW_IMAGE_CLOCK_VIEW -> view = ImageClockView(context)
            VIEW_NUMBER_CLOCK -> view = NumberClockView(context)
            VIEW_DISPLAY_TEXT_VIEW -> view = AodDisplayTextView(context)
            VIEW_CUSTOM_VIEW_GROUP_LAYOUT -> view = CustomViewGroup(context)
            VIEW_STEPS_VIEW -> view = StepsView(context)
            VIEW_BATTERY_VIEW -> view = BatteryView(context)
            VIEW_DAV_VIEW -> view = DavView(context)
            VIEW_OP_SHADOW_GROUP_LAYOUT -> {
                if (ProductFlavorOption.isOnePlusDeviceExp()) {
                    view = OpShadowGroupLayout(context)
                }
            }
            VIEW_OP_DAYDREAM_CLOCK_VIEW -> {
                if (ProductFlavorOption.isOnePlusDeviceExp()) {
                    view = OpDaydreamClockView(context)
                }
            }
            VIEW_OP_DAYDREAM_WEATHER_VIEW -> {
                if (ProductFlavorOption.isOnePlusDeviceExp()) {
                    view = OpDaydreamWeatherView(context)
                }
            }
            VIEW_IMAGE_VIEW -> view = AodImageView(context)
            VIEW_MULTI_IMAGE -> view = MultiImageView(context)
            VIEW_GIF_VIEW -> view = GifView(context)
            VIEW_UV_VIEW -> {
                // The UV description is read from the secure setting once, when the view is
                // created.
                view = AodUvTextView(context)
                (view as AodUvTextView).setUVDescription(lastUVDesc)
            }
            VIEW_LUNAR_VIEW -> {
                // A new lunar view starts from the last playing state that a media view reported.
                view = LunarView(context)
                (view as LunarView).toggleLunarVisible(mMediaIsPlaying)
            }
            VIEW_PORTRAIT_IMAGE -> {
                view = PortraitImageView(context)
                view.contentDescription = resources.getString(
                    CommonUtils.getStringeResourceId(
                        context,
                        "aod_portrait"
                    )
                )
            }
            VIEW_HOMELAND_IMAGE_VIEW -> view = AodHomelandImageView(context)
            VIEW_PORTRAIT -> {
                view = PortraitLayout(context)
                (view as PortraitLayout).setIsXmlRootView(isRootTag)
            }
            VIEW_OP_BMJ_VIEW -> view = BmjImageView(context)
            VIEW_NOTIFICATION_VIEW -> {
                view = NotificationView(context)
                (view as NotificationView).setIconRes(R.drawable.aod_clock_ellipsis_icon)
                (view as NotificationView).setUserSystem(UserHandle.USER_SYSTEM)
            }
            VIEW_MEDIA_VIEW -> {
                view = AodMediaView(context)
                (view as AodMediaView).setIconRes(R.drawable.aod_clock_music_icon)
                (view as AodMediaView).setMediaVisibleListener(mMediaVisibleListener)
            }
            VIEW_HAND_PAINT_LAYOUT -> {
                view = HandPaintLayout(context)
                (view as HandPaintLayout).setPostPointAnimListener(this)
                (view as HandPaintLayout).setIsXmlRootView(isRootTag)
                (view as HandPaintLayout).setViewBean(viewBean)
            }
            VIEW_OP_SLICE_VIEW_GROUP_LAYOUT -> view = OpSliceViewGroup(context)
            VIEW_ANIMATION_VIEW -> view = AnimationView(context)
            VIEW_SCENE_VIEW -> view = AodSceneView(context)
            VIEW_ENVIRONMENTAL_VIEW -> view = AodEnvironmentalView(context)
            VIEW_SCENE_MUSIC_DEFAULT_TIME_VIEW_GROUP -> view =
                AodSceneMusicDefaultTimeViewGroup(context)
        }
        if (view is BaseView) {
            (view as BaseView?)!!.setViewBean(viewBean as ViewBean?)
            (view as BaseView?)!!.setChildBean(getChildBean())
        } else if (view is BaseViewGroup) {
            (view as BaseViewGroup?)!!.setViewBean(viewBean as ViewBean?)
            (view as BaseViewGroup?)!!.setChildBean(getChildBean())
        }
        return view
    }

    /**
     * Each access makes a new secure-settings read, with no caching.
     */
    private val lastUVDesc: String?
        get() = SettingsNativeApi.getSecureStringValue(context.contentResolver, "aod_uv_settings")

    private fun getLocationOnScreen(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location
    }

    /**
     * Any context type other than 1 counts as preview. Unlike isEditContext, type 2 is also
     * preview.
     */
    private val mIsPreviewMode: Boolean
        get() = mContextType != 1


    /**
     * Display-type animations start the exposure clock. Every other type ends the exposure: if
     * messages are shown, the elapsed time is uploaded off the main thread, and the display flag
     * is cleared either way.
     */
    private fun handleSceneExposureDurationUpload(animationType: Int) {
        LogUtil.normal(
            "Engine",
            TAG,
            "handleSceneExposureDurationUpload -- getCustomAnimate--type-$animationType"
        )
        if (animationType == ANIMATE_TO_AOD_DISPLAY) {
            sceneExposureStartTime = SystemClock.uptimeMillis()
            isOnDisplay = true
        } else {
            if (showMessageList.size > 0) {
                // The duration is fixed before the coroutine starts, so a delay in running it does
                // not change the value. Started at 10000 ms and left at 13500 ms, it uploads
                // "3500".
                val exposureDuration = SystemClock.uptimeMillis() - sceneExposureStartTime

                GlobalScope.launch(Dispatchers.IO) {
                    // Nothing is uploaded when sceneUIData is null, even though a duration was
                    // computed.
                    sceneUIData?.let {
                        AodUploadStatistic.uploadAodSceneShowEvent(
                            mAodClockLayout?.javaClass?.classLoader,
                            context,
                            it,
                            exposureDuration.toString()

                        )
                    }
                    coroutineContext.cancel()
                }
            }
            isOnDisplay = false
        }
    }

    /**
     * The class is built through its single-Context constructor, and the result is cast to View.
     */
    private fun loadViewByName(className: String): View {
        return ReflectionUtils.newInstance(className,
            arrayOf<Class<*>?>(Context::class.java),
            context) as View
    }

    /**
     * Pushes the new size to the engine. Then, for a layout that is not the external-screen AOD
     * view, it re-attaches this layout to the scene manager when scene info, scene music or the
     * one-edge clock flavor is supported.
     */
    private fun setEngineWH(widthScreen: Int, heightScreen: Int) {
        aodEngineDelegate.updateWH(widthScreen, heightScreen)
        if (!AodExternalScreenUtils.isExternalScreenAodView()) {

            if (AodSceneManager.getInstance(context).getIsSceneInfoSupport()){
                AodSceneManager.getInstance(context).initRootLayout(this@AodRootLayout)
            } else if (AodSceneManager.getInstance(context).getIsSceneMusicSupport()){
                AodSceneManager.getInstance(context).initRootLayout(this@AodRootLayout)
            } else if (AodFeatureOptions.getInstance(context).isSupportFlavorOneEdgeClockAod){
                AodSceneManager.getInstance(context).initRootLayout(this@AodRootLayout)
            }
        }
        invalidate()
    }

    /**
     * In list order, expression beans are first bound to the view and the shared variable manager,
     * then every bean is applied to the view by reflection.
     */
    private fun setMethods(parent: View, methodBeans: List<MethodBean>) {
        for (methodBean in methodBeans) {
            if (methodBean is ExpressionBean) {
                methodBean.init(parent, aodEngineDelegate.variableManager)
            }
            ReflectionImpl.getInstance().setMethod(parent, methodBean)
        }
    }

    /**
     * Depth-first over the whole subtree. A child that is both an ICustomizeView and a ViewGroup
     * is checked and then descended into.
     */
    private fun traverseCustomizeChange(viewGroup: View) {
        val childCount = (viewGroup as ViewGroup).childCount
        for (index in 0 until childCount) {
            val child = viewGroup.getChildAt(index)
            if (child is ICustomizeView) {
                val hasCustomizeChange = (child as ICustomizeView).hasCustomizeChange()
                if (hasCustomizeChange) {
                    mHasCustomizeChange = hasCustomizeChange
                }
            }
            if (child is ViewGroup) {
                traverseCustomizeChange(child)
            }
        }
    }

    /**
     * 更新熄屏显示区域, 电量
     */
    private fun updateBatteryPosition() {
        // Looks up the view whose bean id is "10003". The reported rectangle is [x-20, y,
        // width+140, height]: a view at (100, 300) sized 200 by 50 gives [80, 300, 340, 50], sent
        // as area type 3.
        val batteryView = findViewById(FLAG_BATTERY_GROUP_ID)
        if (batteryView != null) {
            val location = Array(4) { 0 }
            val coordinate = getLocationOnScreen(batteryView)
            location[0] = coordinate[0] - 20
            location[1] = coordinate[1]
            location[2] = batteryView.getWidth() + CONSTANT_140
            location[3] = batteryView.getHeight()
            ReflectionUtils
                .invokeUpdateRamlessArea(mAodClockLayout, 3, location)
            LogUtil.normal(
                "Engine",
                TAG, "updateRamlessArea: batteryView getLocationOnScreen " + Arrays
                    .toString(location)
            )
        }
    }

    /**
     * 更新熄屏显示区域, 时钟
     */
    private fun updateClockPosition() {
        // Looks up the view whose bean id is "10001". A clock at (50, 400) sized 600 by 200
        // reports [50, 400, 700, 200] as area type 1.
        val clockView = findViewById(FLAG_CLOCK_GROUP_ID)
        if (clockView != null) {
            val location = Array(4) { 0 }
            val coordinate = getLocationOnScreen(clockView)
            location[0] = coordinate[0]
            location[1] = coordinate[1]
            location[2] = clockView.getWidth() + CONSTANT_100
            location[3] = clockView.getHeight()
            ReflectionUtils
                .invokeUpdateRamlessArea(mAodClockLayout, 1, location)
            LogUtil.normal(
                "Engine",
                TAG, "updateRamlessArea: clockView getLocationOnScreen " + Arrays
                    .toString(location)
            )
        }
    }

    /**
     * Reports the group whose bean id is "10002" as area type 2. The rectangle is [x, y,
     * width+100, height], the same padding the clock gets. Nothing is sent when no view has that
     * key.
     */
    private fun updateDatePosition() {
        val dateView = findViewById(FLAG_DATE_GROUP_ID)
        if (dateView != null) {
            val location = Array(4) { 0 }
            val coordinate = getLocationOnScreen(dateView)
            location[0] = coordinate[0]
            location[1] = coordinate[1]
            location[2] = dateView.getWidth() + CONSTANT_100
            location[3] = dateView.getHeight()
            ReflectionUtils
                .invokeUpdateRamlessArea(mAodClockLayout, 2, location)
            LogUtil.normal(
                "Engine",
                TAG, "updateRamlessArea: dateView getLocationOnScreen " + Arrays
                    .toString(location)
            )
        }
    }

    /**
     * 更新熄屏显示区域, 通知
     */
    private fun updateNotificationPosition() {
        // Looks up the view whose bean id is "10004" and reports it as area type 4, padded by 100
        // pixels of width like the clock and date.
        val notificationView = findViewById(FLAG_NOTIFICATION_GROUP_ID)
        if (notificationView != null) {
            val location = Array(4) { 0 }
            val coordinate = getLocationOnScreen(notificationView)
            location[0] = coordinate[0]
            location[1] = coordinate[1]
            location[2] = notificationView.getWidth() + CONSTANT_100
            location[3] = notificationView.getHeight()
            ReflectionUtils.invokeUpdateRamlessArea(
                mAodClockLayout, 4,
                location
            )
            LogUtil.normal(
                "Engine",
                TAG, "updateRamlessArea: notificationView getLocationOnScreen " + Arrays.toString(
                    location
                )
            )
        }
    }

    /**
     * The order matters. The receiver and engine stop first, then the widgets clear themselves.
     * The key map is walked while the views are still attached, because findViewById only searches
     * the attached tree. Only after that are the views, the map and the shared collections
     * cleared. The shared collections also belong to any other instance.
     */
    fun destroyView() {
        if (mHasRegisterTime) {
            context.unregisterReceiver(mTimingReceiver)
            mHasRegisterTime = false
        }
        aodEngineDelegate.onDestroy()
        callChildViewClear(this)
        LogUtil.normal("Engine", TAG, "destroyView")
        val iterator = mIdMaps.entries.iterator()
        //noinspection ForLoopReplaceableByForEach
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val view = findViewById(key)
            if (view != null) {
                if (view is BaseView) {
                    view.clearChildBeanInvoke()
                } else if (view is BaseViewGroup) {
                    view.clearChildBeanInvoke()
                }
            }
        }
        removeAllViews()
        mIdMaps.clear()
        mChildList!!.clear()
        mCustomAnimatorViews!!.clear()

        mMediaVisibleListener = null

        mRootViewBean = null
        // The fingerprint listener is removed while the callback reference still exists, because
        // it is set to null right after.
        if (ProductFlavorOption.isOnePlusDeviceExp()) {
            val callback = mInvokeCallback
            if (callback != null) {
                ReflectionUtils.methodInvoke<Any?>(callback, "removeFingerprintListener")
            }
        }
        mInvokeCallback = null
        aodEngineDelegate.variableManager.destroy()
    }

    /**
     * Resolves the key through mIdMaps, then searches this hierarchy by integer id. Returns null
     * for an unknown key or a view that is no longer attached.
     */
    override fun findViewById(key: String): View? {
        if (mIdMaps!!.containsKey(key)) {
            val thisId = mIdMaps[key] as Int
            return findViewById(thisId)
        }
        return null
    }

    /**
     * A null or empty key creates a new folder named by the current time in milliseconds. Any
     * other key is returned unchanged, and no folder is created for it.
     */
    fun getCacheFolder(key: String?): String {
        if (key == null) {
            return AodFileUtils.creatFolder(
                context,
                System.currentTimeMillis().toString()
            )
        }
        return if (TextUtils.isEmpty(key)) {
            AodFileUtils.creatFolder(
                context,
                System.currentTimeMillis().toString()
            )
        } else key
    }

    /**
     * Feature 1001 holds only for styleType 1. In that case the height of the "clock_layout" group
     * is used when it exists; otherwise this layout's own height is.
     */
    fun getClockHeight(): Int {
        if (hasFeature(1001)) {
            val clocklayout = findViewById("clock_layout") as ViewGroup?
            if (clocklayout != null) {
                return clocklayout.height
            }
        }
        return height
    }

    /**
     * Always updates exposure statistics first, then combines every registered animator for the
     * type. The lock-screen branch always returns a set, even when nothing was registered.
     * Otherwise null means no animators.
     */
    public override fun getCustomAnimate(animationType: Int, params: Bundle?): Animator? {
        handleSceneExposureDurationUpload(animationType)
        val playList = getCustomAnimatorList(animationType, params)
        if (mAodClockLayout != null && animationType == 3 && mIsExternalScreenCall) {
            val clockLayout = mAodClockLayout!!
            val clockLayoutTranslationY = clockLayout.translationY
            // The default of -1 applies when the keyguard has not published its clock position.
            val keyguardClockPositionY: Int = SettingsNativeApi
                .getSecureIntValue(context.contentResolver, KEY_LOCK_CLOCK_POSITION_Y, -1)
            val startY: Int
            // Fades the black background behind the clock layout from alpha 255 to 0 over 483 ms.
            val backgroundAlphaAnimator = ValueAnimator()
            backgroundAlphaAnimator.duration = 483L
            backgroundAlphaAnimator.setIntValues(255, 0)
            backgroundAlphaAnimator.interpolator = EngineInterpolator(1)
            backgroundAlphaAnimator.addUpdateListener { animation ->
                updateClockBackground(this, animation)
            }
            playList.add(backgroundAlphaAnimator)
            val moveYAnimator = ValueAnimator()
            moveYAnimator.duration = 483L
            moveYAnimator.interpolator = EngineInterpolator(1)
            moveYAnimator.addUpdateListener { animation ->
                updateClockTranslationY(this, animation)
            }
            // The default-style path is taken when the external screen uses the default style and
            // the keyguard type setting is 1. It assumes that child 0 is an AodGroupLayout whose
            // child 0 is a TimeView and whose child 1 is an AodGroupLayout, so any other tree
            // shape fails the casts.
            if (AodSettingsValueProxy.getExternalScreenUsingDefaultStyle(context) != 0
                && SettingsNativeApi.getSecureIntValue(context.contentResolver,
                    KEY_AOD_TO_KEYGUARD_TYPE, 0) == 1
            ) {
                val rootView = getChildAt(0) as AodGroupLayout
                val timeView = rootView.getChildAt(0) as TimeView
                val timeViewCoordinate = getLocationOnScreen(timeView)
                // The start point is the time view's vertical center on screen. A top of 600 and a
                // height of 200 give startY 700.
                startY = timeViewCoordinate[1] + timeView.height / 2
                val parentView = getChildAt(0) as AodGroupLayout
                val batteryView = parentView.getChildAt(1) as AodGroupLayout

                // The time view grows by the same factor on both axes over the same 483 ms as the
                // movement.
                val timeViewScaleXAnimator =
                    ObjectAnimator.ofFloat(timeView, "scaleX", 1.0f, 1.6393442f)
                timeViewScaleXAnimator.duration = 483L
                timeViewScaleXAnimator.interpolator = EngineInterpolator(1)
                playList.add(timeViewScaleXAnimator)
                val timeViewScaleYAnimator =
                    ObjectAnimator.ofFloat(timeView, "scaleY", 1.0f, 1.6393442f)
                timeViewScaleYAnimator.duration = 483L
                timeViewScaleYAnimator.interpolator = EngineInterpolator(1)
                timeViewScaleYAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        val batteryHeight = batteryView.height
                        // The bottom margin is adjusted only when the battery group is shorter
                        // than 20 dp, and only once the animation starts, when the layout has real
                        // sizes.
                        if (batteryHeight < EgCommonHelper.dpToPixels(context, 20f)) {
                            timeView.setMarginBottom(EgCommonHelper.dpToPixels(context, 24.400002f).toInt())
                            requestLayout()
                        }
                    }
                })
                playList.add(timeViewScaleYAnimator)

                val keyguardClockColor: Int = SettingsNativeApi
                    .getSecureIntValue(context.contentResolver, KEY_KETGUARD_CLOCK_COLOR, -1)
                // Both color animators aim at the keyguard clock color, which is -1 when the
                // setting is absent.
                val colorAnimator1 = timeView.getColorAnimator1(keyguardClockColor)
                playList.add(colorAnimator1)
                val colorAnimator2 = timeView.getColorAnimator2(keyguardClockColor)
                playList.add(colorAnimator2)

                // The battery group fades in 333 ms, so it is gone before the 483 ms scale and
                // move finish.
                val batteryViewAlphaAnimator =
                    ObjectAnimator.ofFloat(batteryView, "alpha", 1.0f, 0.0f)
                batteryViewAlphaAnimator.duration = 333L
                batteryViewAlphaAnimator.interpolator = EngineInterpolator(1)
                playList.add(batteryViewAlphaAnimator)
            } else {

                // Without the default style, the whole root fades out, and the movement is
                // measured from the clock layout's center instead.
                val containerViewAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)
                containerViewAlphaAnimator.duration = 333L
                containerViewAlphaAnimator.interpolator = EngineInterpolator(1)
                playList.add(containerViewAlphaAnimator)
                val coordinate = getLocationOnScreen(clockLayout)
                startY = coordinate[1] + clockLayout.height / 2
            }
            // With the keyguard clock at 900 and startY 700, moveY is 200, and the clock layout
            // moves from its current translation t to t+200. With the -1 default, the target
            // center ends at y = -1.
            val moveY = (keyguardClockPositionY - startY).toFloat()
            LogUtil.normal(
                "Engine",
                TAG,
                "startY=$startY,endY=$keyguardClockPositionY,moveY=$moveY"
            )
            moveYAnimator.setFloatValues(
                clockLayoutTranslationY,
                clockLayoutTranslationY + moveY
            )
            playList.add(moveYAnimator)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(playList)
            return animatorSet
        }
        if (playList.isEmpty()) {
            return null
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(playList)
        return animatorSet
    }

    fun getFirstTop(): Int {
        if (ProductFlavorOption.isOnePlusDeviceExp() && childCount > 0) {
            val clockLayout = findViewById("clock_layout")
            // Uses the "clock_layout" view when it is a ViewGroup. Otherwise it falls back to the
            // first child, which must then be a ViewGroup.
            val groupLayout = if (clockLayout is ViewGroup) clockLayout else getChildAt(0) as ViewGroup
            if (groupLayout.childCount > 0) {
                return groupLayout.getChildAt(0).top
            }
        }
        return 0
    }

    val invokeCallback: Any?
        get() = mInvokeCallback

    /**
     * Reads 0 when no tree has been loaded, and reloadBean with a null bean leaves the previous
     * value in place.
     */
    val mStyleType: Int
        get() = if (mRootViewBean != null) {
            mRootViewBean!!.styleType
        } else 0

    val styleType: Int
        get() = mStyleType

    /**
     * Type 1000 restarts the date-time manager and resumes external commands and providers, while
     * 1003 and 1004 only refresh the time. Every type is then passed to all listeners in the
     * shared set, in HashSet order, followed by the info scene time update.
     */
    fun handleChildListener(type: Int, params: Bundle?) {
        when (type) {
            1000 -> {
                aodEngineDelegate.dateTimeManager.refresh()
                aodEngineDelegate.dateTimeManager.start()
                val externalCommands = aodEngineDelegate.externalCommands
                externalCommands?.onExternalCommand("resume")
                val contentProviderModelManager =
                    aodEngineDelegate.contentProviderModelManager
                contentProviderModelManager?.refresh()
            }
            1003, 1004 -> aodEngineDelegate
                .dateTimeManager.refresh()
            else -> {}
        }

        for (listener in mChildList!!) {
            listener.handleMessageFromAODManager(type, params)
        }

        val infoSceneManager = AodSceneManager.getInstance(context).getInfoSceneManager()

        if (infoSceneManager is NormalInfoSceneManager) {
            infoSceneManager.getHandler()?.handlerTimeUpdate()
        }

    }

    /**
     * 自定义图层的布局有修改，指的图片修改、颜色修改、字体修改等微小改变。
     * @return true 说明有修改，否则说明无修改
     */
    fun hasCustomizeChange(): Boolean {
        // The flag must be reset first, because the traversal can only set it.
        mHasCustomizeChange = false
        traverseCustomizeChange(this)
        return mHasCustomizeChange
    }

    /**
     * Features 1001 to 1003 exist only for styleType 1, and every other type is unsupported.
     */
    override fun hasFeature(type: Int): Boolean {
        return when (type) {
            1001, 1002, 1003 -> 1 == mStyleType
            else -> false
        }
    }

    fun initVariableManager() {
        aodEngineDelegate.variableManager.clearStore()
    }

    /**
     * Parent types 1 and 2 are the non-edit contexts. Every other type is treated as editing.
     */
    val isEditContext: Boolean
        get() {
            val parentType = EgCommonHelper.getParentType(context)
            return parentType != 1 && parentType != 2
        }

    /**
     * The burn-in object is reloaded as a side effect. A null folder returns false and leaves any
     * earlier protection in place.
     */
    fun isForSpecialBurningLogic(folder: String?): Boolean {
        if (folder == null) {
            return false
        }
        loadBurninSettings(folder)
        return mBurninProtection != null
    }

    fun loadBurninSettings(currentFolder: String) {
        mBurninProtection = chooseBurninLogic(currentFolder)
    }

    /**
     * A restart calls reset(), and anything else calls next(). Int.MAX_VALUE means no protection
     * is loaded.
     */
    fun nextBurninStep(restart: Boolean): Int {
        return if (mBurninProtection != null) {
            if (restart) mBurninProtection!!.reset() else mBurninProtection!!.next()
        } else Int.MAX_VALUE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpecLocal = widthMeasureSpec
        // Only an exact width is capped: an exact 1440 with a shared width of 1080 is measured as
        // exact 1080. AT_MOST and UNSPECIFIED specs pass through unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            val size = MeasureSpec.getSize(widthMeasureSpec)
            if (size > mWidthScreen) {
                widthMeasureSpecLocal = MeasureSpec.makeMeasureSpec(mWidthScreen, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpecLocal, heightMeasureSpec)

        // Publishes the measured size in dp as strings, so expression beans bound to the variable
        // manager can use view_width and view_height.
        aodEngineDelegate.variableManager.let {
            it.setValue("view_width", EgCommonHelper.pixelsToDp(context, measuredWidth.toFloat()).toString())
            it.setValue("view_height", EgCommonHelper.pixelsToDp(context, measuredHeight.toFloat()).toString())
        }
    }

    override fun postPointAnimDelay(type: Int, params: Bundle?) {
        handleChildListener(type, params)
    }

    /**
     * Clears the shared listener and animator collections and the id counter. Child views are
     * cleared only for parent type 2, then all views are removed. A null bean leaves the layout
     * empty.
     */
    fun reloadBean(viewBean: ViewBean?) {
        mChildList!!.clear()
        mCustomAnimatorViews!!.clear()
        mIdIndex = -1
        if (2 == EgCommonHelper.getParentType(context)) {
            callChildViewClear(this)
        }
        removeAllViews()
        if (viewBean == null) {
            LogUtil.normal("Engine", TAG, "reloadBean rootBean is null.")
            return
        }
        mRootViewBean = viewBean
        // Only the root call passes true for isRootTag, and every recursive call passes false.
        addChildView(this, "", mIdIndex, viewBean, true)

        // Scene attachment happens after the tree exists, so the scene manager sees the built
        // views.
        if (!AodExternalScreenUtils.isExternalScreenAodView()) {
            if (AodSceneManager.getInstance(context).getIsSceneInfoSupport()){
                AodSceneManager.getInstance(context).initRootLayout(this@AodRootLayout)
            } else if (AodSceneManager.getInstance(context).getIsSceneMusicSupport()){
                AodSceneManager.getInstance(context).initRootLayout(this@AodRootLayout)
            } else if (AodFeatureOptions.getInstance(context).isSupportFlavorOneEdgeClockAod){
                AodSceneManager.getInstance(context).initRootLayout(this@AodRootLayout)
            }
        }


    }

    /**
     * Writes the external-screen bean tree to folder/layout.xml, creating the folder when needed.
     * Returns false for a missing bean, a null folder or a failed mkdirs; otherwise it returns the
     * serializer's result.
     */
    fun saveExternalScreenLayout(folder: String?): Boolean {
        if (mExternalScreenRootViewBean == null) {
            LogUtil.normal("Engine", TAG, "saveLayout() mExternalScreenRootViewBean is null.")
            return false
        }
        if (folder == null) {
            LogUtil.normal("Engine", TAG, "saveLayout() folder is null.")
            return false
        }
        val file = File(folder)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogUtil.normal("Engine", TAG, "folder is create fail.")
                return false
            }
        }
        val path = folder + File.separator + "layout.xml"
        return LayoutXmlParseImpl.getInstance().desParseXml(mExternalScreenRootViewBean, path)
    }

    /**
     * Same steps as the external-screen save, but it writes the tree currently shown.
     */
    fun saveLayout(folder: String?): Boolean {
        if (mRootViewBean == null) {
            LogUtil.normal("Engine", TAG, "saveLayout() mRootViewBean is null.")
            return false
        }
        if (folder == null) {
            LogUtil.normal("Engine", TAG, "saveLayout() folder is null.")
            return false
        }
        val file = File(folder)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogUtil.normal("Engine", TAG, "folder is create fail.")
                return false
            }
        }
        val path = folder + File.separator + "layout.xml"
        return LayoutXmlParseImpl.getInstance().desParseXml(mRootViewBean, path)
    }

    /**
     * The bean is only stored for saveExternalScreenLayout, and nothing in this class renders it.
     */
    fun setExternalScreenLayoutViewBean(externalScreenRootViewBean: ViewBean?) {
        mExternalScreenRootViewBean = externalScreenRootViewBean
    }

    /**
     * Call this before building the tree, because getChildBean copies the callback into each new
     * view's child bean. On the OnePlus export flavor the fingerprint observer is registered
     * through a reflected method with one parameter of type Any.
     */
    fun setPluginCall(pluginCall: Any) {
        mInvokeCallback = pluginCall
        if (ProductFlavorOption.isOnePlusDeviceExp()) {
            val callback = mInvokeCallback
            if (callback != null) {
                ReflectionUtils.methodInvoke<Any?>(
                    callback, "addFingerprintListener",
                    arrayOf<Class<*>>(Any::class.java), mFingerprintObserver
                )
            }
        }
    }

    fun setResourceDir(dir: String) {
        aodEngineDelegate.setResourceDir(dir)
    }

    /**
     * Date changes are always received. With the flag set, ticks and time, timezone and locale
     * changes are received too, and all of them lead to handleChildListener through the receiver.
     */
    fun startAutoTiming(needLocalChangeReceiver: Boolean) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED)
        if (needLocalChangeReceiver) {
            intentFilter.addAction(Intent.ACTION_TIME_TICK)
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED)
        }
        context.registerReceiver(mTimingReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        mHasRegisterTime = true
        aodEngineDelegate.dateTimeManager.refresh()
    }

    /**
     * The four group areas are reported first, then area type 0 with an empty array.
     */
    fun updateRamlessArea() {
        updateClockPosition()
        updateDatePosition()
        updateBatteryPosition()
        updateNotificationPosition()
        ReflectionUtils
            .invokeUpdateRamlessArea(mAodClockLayout, 0, arrayOf<Int>())
    }

    /**
     * Uses raw display metrics with no fold adjustment, and does not set the shared flag that the
     * constructor checks.
     */
    fun updateWidthScreen() {
        val dm = resources.displayMetrics
        mWidthScreen = dm.widthPixels
        LogUtil.normal("Engine", TAG, "updateWidthScreen: " + mWidthScreen)
        setEngineWH(mWidthScreen, dm.heightPixels)
    }

    /**
     * Takes the size from the configuration's dp values. Setting the shared flag stops later
     * constructors from recomputing the width.
     */
    fun updateWidthScreen(orientation: Int) {
        val config = resources.configuration
        mHasUpdateWidthScreen = true
        mWidthScreen = CommonUtils.dpToPixels(context, config.screenWidthDp.toFloat()).toInt()
        val heightScreen = CommonUtils.dpToPixels(context, config.screenHeightDp.toFloat()).toInt()
        LogUtil.normal(
            "Engine",
            TAG,
            "updateWidthScreen configuration: $mWidthScreen,$this"
        )
        setEngineWH(mWidthScreen, heightScreen)
    }

    /**
     * A date change is sent as 1004. Every other registered action, such as a tick or a timezone
     * or locale change, is sent as 1003.
     */
    private val mTimingReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_DATE_CHANGED == intent.action) {
                handleChildListener(1004, null)
            } else {
                handleChildListener(1003, null)
            }
        }
    }
    /**
     * The callback is posted to this view's thread. When the fingerprint starts running, the
     * burn-in sequence restarts and the returned step is discarded. A stop does nothing.
     */
    private val mFingerprintObserver: IFingerprintObserver = object : IFingerprintObserver {
        override fun onRunningStateChanged(isRunning: Boolean) {
            post {
                if (isRunning) {
                    nextBurninStep(true)
                }
            }
        }
    }

    /**
     * The mutable fields here are shared by every AodRootLayout in the process, so one instance's
     * reloadBean or destroyView clears the others' listeners and animators.
     */
    companion object {
        private const val TAG = "AodRootLayout"
        private const val VIEW_TIME_VIEW = "TimeView"
        private const val VIEW_TIME_TEXT_VIEW = "TimeTextView"
        private const val VIEW_TIME_IMAGE_VIEW = "TimeImageView"
        private const val VIEW_DATE_VIEW = "DateView"
        private const val VIEW_DETAIL_DATE_VIEW = "DetailDateView"
        private const val VIEW_WEATHER_VIEW = "WeatherView"
        private const val VIEW_INSIGHT = "InsightLayout"
        private const val VIEW_IMAGE_CLOCK_VIEW = "ImageClockView"
        private const val VIEW_NUMBER_CLOCK = "NumberClockView"
        private const val VIEW_STEPS_VIEW = "StepsView"
        private const val VIEW_BATTERY_VIEW = "BatteryView"
        private const val VIEW_TEXT_VIEW = "AodTextView"
        private const val VIEW_LOW_BRIGHTNESS_MASK = "LowBrightnessMaskView"
        private const val VIEW_PORTRAIT_MASK = "PortraitMaskView"
        private const val VIEW_OP_SHADOW_GROUP_LAYOUT = "OpShadowGroupLayout"
        private const val VIEW_OP_DAYDREAM_CLOCK_VIEW = "OpDaydreamClockView"
        private const val VIEW_OP_DAYDREAM_WEATHER_VIEW = "OpDaydreamWeatherView"
        private const val VIEW_DAV_VIEW = "DavView"
        private const val VIEW_MULTI_IMAGE = "MultiImageView"
        private const val VIEW_GIF_VIEW = "GifView"
        private const val VIEW_UV_VIEW = "AodUvTextView"
        private const val VIEW_HOMELAND_IMAGE_VIEW = "AodHomelandImageView"
        private const val VIEW_PORTRAIT = "PortraitLayout"
        private const val VIEW_PORTRAIT_IMAGE = "PortraitImageView"
        private const val VIEW_OP_SLICE_VIEW_GROUP_LAYOUT = "OpSliceViewGroup"
        private const val VIEW_LUNAR_VIEW = "LunarView"
        private const val VIEW_ENVIRONMENTAL_VIEW = "AodEnvironmentalView"

        private const val VIEW_SCENE_VIEW = "AodSceneView"
        private const val VIEW_ANIMATION_VIEW = "AnimationView"

        private const val VIEW_SCENE_MUSIC_VIEW_GROUP = "AodSceneMusicViewGroup"
        private const val VIEW_SCENE_MUSIC_TEXT_VIEW = "AodSceneMusicTextView"

        private const val VIEW_SCENE_MUSIC_DEFAULT_TIME_VIEW_GROUP =
            "AodSceneMusicDefaultTimeViewGroup"

        private const val VIEW_IMAGE_CLOCK_WITH_DATE_VIEW = "ImageClockWithDateView"
        private const val VIEW_OP_BMJ_VIEW = "BmjImageView"
        private const val VIEW_NOTIFICATION_VIEW = "NotificationView"
        private const val VIEW_MEDIA_VIEW = "AodMediaView"
        private const val VIEW_HAND_PAINT_LAYOUT = "HandPaintLayout"
        private const val VIEW_IMAGE_VIEW = "AodImageView"
        private const val VIEW_DISPLAY_TEXT_VIEW = "AodDisplayTextView"
        private const val VIEW_CUSTOM_VIEW_GROUP_LAYOUT = "CustomViewGroup"
        private const val VIEW_IMAGE_CROP_VIEW = "AodCropLayout"
        private const val VIEW_GROUP_LAYOUT = "GroupLayout"
        /**
         * Bean ids that updateRamlessArea looks up through mIdMaps for the clock, date, battery
         * and notification groups.
         */
        private const val FLAG_CLOCK_GROUP_ID = "10001"
        private const val FLAG_DATE_GROUP_ID = "10002"
        private const val FLAG_BATTERY_GROUP_ID = "10003"
        private const val FLAG_NOTIFICATION_GROUP_ID = "10004"
        /**
         * Extra widths added to the reported areas: 100 for clock, date and notification, and 140
         * for battery.
         */
        private const val CONSTANT_100 = 100
        private const val CONSTANT_140 = 140
        /**
         * Secure-setting keys read by getCustomAnimate for the keyguard clock target, its color
         * and the transition style.
         */
        private const val KEY_LOCK_CLOCK_POSITION_Y = "key_keyguard_clock_position_y"
        private const val KEY_KETGUARD_CLOCK_COLOR = "key_keyguard_clock_color"
        private const val KEY_AOD_TO_KEYGUARD_TYPE = "key_aod_to_keyguard_type"
        /**
         * Set only by updateWidthScreen(orientation). After it is set, the constructor stops
         * recomputing mWidthScreen.
         */
        private var mHasUpdateWidthScreen = false
        /**
         * Listeners collected by addChildView. A set means a view is registered once even if it is
         * added again.
         */
        private val mChildList= HashSet<OnAodManagerBehaviorListener>()
        /**
         * Animation type to providers. LinkedHashMap keeps the types in the order they were first
         * registered.
         */
        private val mCustomAnimatorViews= LinkedHashMap<Int, MutableList<ICustomAnimate>>()

        /**
         * Shared screen width used by onMeasure for capping and exposed through screenWidth.
         */
        private var mWidthScreen = 0

        /**
         * Stores the state for later LunarView creation, then passes it to every child as message
         * 1001 under KEY_INTENT_PLAYING.
         */
        private fun notifyMediaVisible(thiz: AodRootLayout, isPlaying: Boolean) {
            val mediaViewLayout = thiz
            mediaViewLayout.mMediaIsPlaying = isPlaying
            val bundle = Bundle()
            bundle.putBoolean("KEY_INTENT_PLAYING", isPlaying)
            thiz.handleChildListener(1001, bundle)
        }

        /**
         * The animated int, 255 down to 0, is used as the alpha of a black background. It is
         * applied only when the clock layout's parent is a FrameLayout.
         */
        fun updateClockBackground(thiz: AodRootLayout,animation:ValueAnimator){
            val clockLayout = thiz.mAodClockLayout
            val clockLayoutParent = clockLayout!!.parent
            if (clockLayoutParent is FrameLayout) {
                clockLayoutParent.setBackgroundColor(
                    Color.argb(
                        animation.getAnimatedValue() as Int,
                        0,
                        0,
                        0
                    )
                )
            }
        }

        /**
         * Applies the animated float from the movement animator directly as the clock layout's
         * translationY.
         */
        fun updateClockTranslationY(thiz: AodRootLayout,animation: ValueAnimator){
            val clockLayout = thiz.mAodClockLayout
            clockLayout!!.translationY = (animation.animatedValue as Float)
        }



        /**
         * handleSceneExposureDurationUpload compares against type 1. getCustomAnimate checks the
         * literal 3, which equals ANIMATE_TO_LOCK_SCREEN.
         */
        private const val ANIMATE_TO_AOD_DISPLAY = 1
        private const val ANIMATE_TO_AOD_DISAPPEAR = 2
        private const val ANIMATE_TO_LOCK_SCREEN = 3
    }
}
