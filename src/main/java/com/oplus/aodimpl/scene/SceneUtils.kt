package com.oplus.aodimpl.scene

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.annotation.DimenRes
import com.oplus.aodimpl.AodManager
import com.oplus.aodimpl.AodRootLayout
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.aodimpl.utils.AodData
import com.oplus.aodimpl.utils.AodFeatureOptions
import com.oplus.aodimpl.utils.AodSettingsValueProxy
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.egview.R
import com.oplus.egview.parse.MethodBean
import com.oplus.egview.parse.ReflectionImpl
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils
import com.oplus.egview.widget.AodUvTextView
import com.oplus.egview.widget.BatteryView
import com.oplus.egview.widget.LunarView
import java.util.Locale

var hasServiceInfo = false

var hasServiceMusic = false

var isOnDisplay = false

var sceneExposureStartTime = 0L

var sceneUIData: SceneUIData? = null
/**
 * Show message list, whose value is info of app shows.
 */
var showMessageList = linkedMapOf<String, SceneUIData>()

/**
 *  a special function:
 *  in most special functions, it focus is how to use it, not how it works.
 *  this scope function function can help keeping your calling chain:
 *  you only need to give what you needed, it will handle the orgin value x and resolve it.
 *  this is a simple function ,you can expand it's scope to other types, like String?,Long? or other types.
 **/
fun <T> T?.isNotNullThen(function: () -> Unit): Boolean{
    // Returns whether function ran, so the caller can branch on nullness and keep the chain.
    if (this != null) {
        function()
        return true
    }
    return false
}

/**
 *  isNullThen is same to [isNotNullThen], it just handle a scene that you need to deal while value is null.
 **/
fun <T> T?.isNullThen(function: () -> Unit): Boolean{
    if (this == null) {
        function()
        return true
    }
    return false
}

/**
 * This variable marks the layout name,
 *  */
var edgeIndex = "aod_clock_vertical_one_time_nine"

/**
 *  use this function to get EdgeIndex in current scene.
 *  the folder is dir, which layout file in.
 *
 * */
fun getEdgeIndex(folder:String) {
    when {
        // The first matching folder wins. A folder matching none leaves edgeIndex at its previous
        // value.
        folder.contains("edgeclocklayout_0090005") -> edgeIndex = "aod_clock_vertical_one_time_nine"
        folder.contains("edgeclocklayout_0090006") -> edgeIndex = "aod_clock_vertical_one_time_ten"
        folder.contains("edgeclocklayout_0090007") -> edgeIndex = "aod_clock_vertical_one_time_eleven"
    }
}

/**
 *  use this function to get dimen from resource file .
 *  [dimenId] is resource value which is find in values/dimen.xml file.
 *
 *  the return value will ignore decimal, as Int type.
 *  you can use it directly.
 *
 *  note: it will not be nullable, if you can make sure the resource exists.
 * */
fun Context.findDimenResource(@DimenRes dimenId: Int):Int = resources.getDimension(dimenId).toInt()

/**
 *  according to current [context] to find visibility of text view, which default is a visible one.
 *
 *  @return true to visible, false to invisible.
 *
 * */
fun getAdditionalVisibleSetting(view:View, context: Context): Boolean{
    // Lunar, battery and UV views follow their additional-info setting rather than their current
    // visibility.
    return when(view){
        is LunarView -> AodData.isAdditionalLunarOpen(context)
        is BatteryView -> AodData.isAdditionalBatteryOpen(context)
        is AodUvTextView -> AodData.isAdditionalUVOpen(context)
        else ->  view.visibility == View.VISIBLE
    }
}

/**
 * Get the setter method name of an attribute.
 */
fun getMethodName(attributeName: String): String? {
    if (TextUtils.isEmpty(attributeName)) {
        return null
    }

    // The empty check above keeps substring from throwing. For example, "cardLargeState" becomes
    // "setCardLargeState". Locale.ENGLISH keeps the case mapping independent of the device locale.
    val firstLetter = attributeName.substring(0, 1)
    val restLetters = attributeName.substring(1)
    return StringBuilder("set").append(firstLetter.uppercase(Locale.ENGLISH)).append(restLetters).toString()
}

/**
 * Guard flags for the lazily cached support checks below. Each sHasGet flag turns true after its
 * first read.
 */
var sHasGetSceneSupport = false
var sSceneSupport = false
var sHasGetMusicSupport = false
var sMusicSupport = false


/**
 * Calculate the width and height of a view through measurement.
 *
 * @param view the view to measure size.
 * @return The width and height of the view.
 */
fun getSceneSize(view: View?, context: Context, orientation: Int): Point {
    // A null view measures as 0 by 0 without reading resources.
    if (view == null) return Point(0, 0)

    val height = context.findDimenResource(R.dimen.aod_clock_dp_62)

    // Int.MAX_VALUE shr 1 is 1073741823 (2^30 - 1). That is the largest size that fits below the
    // two mode bits of a MeasureSpec, so AT_MOST leaves the width effectively unbounded.
    val widthSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 1, View.MeasureSpec.AT_MOST)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    if (Configuration.ORIENTATION_PORTRAIT == orientation) {
        view.measure(widthSpec, heightSpec)
    } else {
        // In landscape the specs swap, so the fixed dimen bounds the width exactly and the height
        // is left open. The returned Point is in measured axes, not portrait ones.
        view.measure(heightSpec, widthSpec)
    }
    return Point(view.measuredWidth, view.measuredHeight)
}

/**
 * Get string by resId and Locale.
 */
fun getTemplateString(context: Context, resId: Int, locale: Locale?): String {
    // Copied so that setting the locale leaves the passed context's configuration unchanged.
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    val newContext = context.createConfigurationContext(configuration)
    return newContext.resources.getString(resId) ?: ""
}

/**
 * whether is scene switch visible.
 */
fun hasSceneSwitchVisible(context: Context) = isInfoSceneSwitchOpen(context) || isMusicSceneSwitchOpen(
    context
)
/**
 * Is info scene switch open.
 */
fun isInfoSceneSwitchOpen(context: Context) =
    AodSettingsValueProxy.getAodSceneInfoSwitchEnable(context) == 1 && !AodManager.mIsAodView
/**
 * Is music scene support.
 */
fun isMusicSceneSupport(context: Context): Boolean {
    // Read only on the first call. Later calls return the cached value even if the setting
    // changes, until sHasGetMusicSupport is reset.
    if (!sHasGetMusicSupport) {
        sMusicSupport = AodSettingsValueProxy.getAodSceneMusicSupport(context)
        sHasGetMusicSupport = true
    }
    return sMusicSupport
}
/**
 * Is info scene support.
 */
fun isInfoSceneSupport(context: Context): Boolean {
    if (!sHasGetSceneSupport) {
        // Scene info is reported unsupported whenever ramless AOD is supported, whatever the
        // feature flag says. The flag itself reads as false when absent.
        sSceneSupport = AppFeatureProviderUtils
            .getBoolean(context.contentResolver, "com.oplus.aod.scene_info_enable", false) &&
                (!AodFeatureOptions.getInstance(context).isSupportRamlessAod)
        sHasGetSceneSupport = true
    }
    return sSceneSupport
}
/**
 * Is music scene switch open.
 */
fun isMusicSceneSwitchOpen(context: Context) =
    AodSettingsValueProxy.getAodSceneMusicSwitchEnable(context) == 1 && !AodManager.mIsAodView

/**
 * is scene view status
 */
fun setSceneViewStatus(state: Boolean, mView: View?) {
    val bean = MethodBean("cardLargeState", state, getMethodName("cardLargeState"), state)
    ReflectionImpl.getInstance().setMethod(mView, bean)
}

var isInfoRealShown = false

fun togetherAnimationWithSystemUI(showScene: Boolean, rootLayout: AodRootLayout?) {
    if (showScene) {
        LogUtil.normal("Engine", "TAG", "call back for type is 5 and value is 2")
        // Both branches pass type 5 and differ only in value: 2 when the scene shows, 3 when it
        // hides. A null rootLayout passes a null target.
        ReflectionUtils.invokeUpdateRamlessArea(
            rootLayout?.mAodClockLayout,
            5,
            arrayOf(2)
        )
    } else {
        LogUtil.normal("Engine", "TAG", "call back for type is 5 and value is 3")
        ReflectionUtils.invokeUpdateRamlessArea(
            rootLayout?.mAodClockLayout,
            5,
            arrayOf(3)
        )
    }
}

fun setViewTranslationY(view: View?, translateY: Float, folderShellDisplayMode:Int) {
    // Mode 2 moves the view along X by the negated offset instead of along Y. Other modes use Y
    // unchanged.
    if (2 == folderShellDisplayMode) {
        view?.translationX = -translateY
    } else {
        view?.translationY = translateY
    }
}

fun setViewsTranslationY(views: List<View>, translateY: Float, folderShellDisplayMode:Int) {
    views.forEach { view ->
        if (2 == folderShellDisplayMode) {
            view.translationX = -translateY
        } else {
            view.translationY = translateY
        }
    }
}

fun ViewParent.toViewGroup(): ViewGroup{

    // Unchecked cast, so a parent that is not a ViewGroup throws ClassCastException.
    return this as ViewGroup
}
fun ViewParent.toView(): View{

    return this as View
}
 fun isServiceType(rootLayout: AodRootLayout?): Boolean {
    val invokeCallback = rootLayout?.invokeCallback
    // Any non-null invokeCallback counts as service type, and a null rootLayout gives false.
    return invokeCallback != null
}
