/*
 * Builds the always-on-display view and then routes runtime messages and scene data to it. A host
 * calls getAODView or getAODViewForExternalScreen, which set the external-screen flag and then
 * share one build path. That path merges the plugin APK's resources into the context, picks a
 * layout folder from secure and system settings (confidential, light, inspiration or custom), and
 * renders it into an AodRootLayout that the manager keeps. Later calls such as
 * handleMessageFromAodViewManager, nextBurninStep and updateRamlessArea act on that kept layout
 * and do nothing once destoryRootView has cleared it. Several flags sit in the companion object,
 * so every instance shares them.
 */
package com.oplus.aodimpl

import android.content.Context
import android.content.Intent
import android.content.res.loader.ResourcesLoader
import android.content.res.loader.ResourcesProvider
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.Display
import android.view.View
import android.view.ViewGroup
import com.oplus.aodimpl.scene.AodSceneManager
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.aodimpl.scene.sceneUIData as sharedSceneUIData
import com.oplus.aodimpl.utils.AodConstants
import com.oplus.aodimpl.utils.AodCustomDataManager
import com.oplus.aodimpl.utils.AodFeatureOptions
import com.oplus.aodimpl.utils.AodSettingsValueProxy
import com.oplus.aodimpl.utils.AodUploadStatistic
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.aodimpl.utils.HandPaintSaveUtil
import com.oplus.aodimpl.utils.SettingsNativeApi
import com.oplus.egview.R
import com.oplus.egview.attribute.DispatchBusinessManager
import com.oplus.egview.util.ConfidentialUtils
import com.oplus.egview.util.EgCommonHelper
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.OpFodViewSettings
import com.oplus.egview.widget.AodTextView
import com.oplus.os.OplusBuild
import ralneRia.animation.FileChecker
import ralneRia.text.ConcatBuilder
import ralneRia.util.TextBuilder
import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap

@Suppress("DEPRECATION")
class AodManager(private val context: Context) {

    /**
     * The view rendered by the last build call; it is null before any build, after
     * destoryRootView, or when an external-screen build finds no matching display.
     */
    private var mAodPluginCall: Any? = null
    private var aodRootLayout: AodRootLayout? = null
    /**
     * Set by the two public entry points just before each build, so the shared build path knows
     * which screen it serves.
     */
    private var isExternalScreenCall = false
    /**
     * Computed only on the non-light, non-confidential build path; otherwise it keeps its value
     * from an earlier build.
     */
    private var isInspiration = false
    private var mAodClockLayout: Any? = null
    companion object {
        const val TAG = "AodManager"
        private const val CLOCK_MARGIN_START_IN_AOD = "oplus_keyguardstyle_aod_clock_margin_start"
        private const val KEY_CONFIDENTIAL_RECORDER = "aod_confidential_recorder"
        private const val KEY_CONFIDENTIAL_ORIENTATION = "aod_confidential_orientation"
        private const val KEY_INTENT_ID = "intent_id"
        private const val KEY_CARD_ID = "card_id"
        private const val KEY_POLICY = "policy"
        var mIsOutExternalScreenAodView = false

        // 没添加aod插件中的资源文件的话就添加一下
        var mAddResLoader = false

        // 展开Aod音乐胶囊
        @JvmField
        var mNeedToExpand = false

        /**
         * True when the confidential mode check passes at build time, which makes the build pick
         * the confidential layout and title.
         */
        var mIsAodView = false

        /**
         * 灵感计时器的位置
         *  1: 居左
         *  2: 居右
         */
        var aodClockStyle = 0
        /**
         * Written by setShrinkScene when the music capsule collapses.
         */
        var aodMarginTop = 0
        var aodMusicHeight = 0
        /**
         * Written during the inspiration build from getClockMarginLeft.
         */
        var aodMusicLeftMargin = 0
        const val INSPIRATION_LEFT_TYPE = 1
        const val INSPIRATION_RIGHT_TYPE = 2
    }

    /**
     * Map keys that onReceiveData reads from the incoming data map.
     */
    private val KEY_TITLE: String = "title"
    private val KEY_DES: String = "des"
    private val KEY_ICON: String = "icon"
    private val KEY_SERVICE_ID: String = "service_id"
    private val KEY_TIMESTAMP: String = "timestamp"
    private val KEY_IS_MILESTONE = "is_milestone"
    private val KEY_SHOULD_SHOW = "should_show"
    private val KEY_INTENT_LIST = "intent_list"
    private val KEY_PACKAGE_NAME = "package_name"
    private val KEY_CONFIDENTIAL_TITLE = "aod_confidential_title"

    init {
        // Registers engine logging once per instance, before any view is built.
        LogUtil.registerEngineLog(context)
    }

    /**
     * Loads the plugin package's APK as a ResourcesProvider and attaches it through a new
     * ResourcesLoader, so layouts rendered with this context can resolve the plugin's resources.
     * Any failure is only logged and mAddResLoader stays false, so the merge is tried again on the
     * next build.
     */
    private fun mergeResources(context: Context) {
        if (mAddResLoader) return
        try {
            val pkgContext = context.createPackageContext("com.oplus.aod", 0)
            val file =
                ParcelFileDescriptor.open(
                    File(pkgContext.packageResourcePath),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
            // use closes the descriptor once the provider is loaded; only the provider is kept.
            val provider = file.use { ResourcesProvider.loadFromApk(it) }
            val loader = ResourcesLoader()
            context.resources.addLoaders(loader)
            loader.addProvider(provider)
            mAddResLoader = true
        } catch (e: Exception) {
            LogUtil.warning("Engine", TAG, "mergeResource ex: $e")
        }
    }

    /**
     * Resets the per-view flags, prepares shared helpers, then works out a layout folder. The
     * confidential layout comes first. Otherwise light OS reads the ramless folder setting, and
     * the normal path picks the inspiration, custom or default folder. It renders the folder into
     * aodRootLayout, on the secondary display's context for external-screen calls, and returns a
     * blank View when rendering yields nothing.
     */
    private fun getAODViewInternal(
        viewGroup: ViewGroup,
        context: Context,
        filesDirPath: String?,
        pluginCall: Any
    ): View {
        LogUtil.normal(
            "Engine",
            TAG,
            TextBuilder.build("context.package=")
                .append(context.packageName).append(", filesDirPath=")
                .append(filesDirPath).toString()
        )
        val isLightOs: Boolean
        var aodClockModeFolder: String
        // Cleared on every build so an expanded state from an older view does not stall burn-in
        // steps on the new one.
        mNeedToExpand = false
        mIsAodView = ConfidentialUtils.stealthMode(context)
        AodSceneManager.getInstance(context).setConfidentialSceneView(mIsAodView)
        mergeResources(context)
        OpFodViewSettings.destroyInstance()
        EgCommonHelper.setParentType(1)
        CommonUtils.adapterScreen(context)
        // Devices reporting an OS version below 27 register the flash listener here.
        if (OplusBuild.getOplusOSVERSION() < 27) {
            AodSceneManager.getInstance(context).registerFlashListener()
        }
        // Ramless support forces the light path; otherwise the secure setting must equal 1.
        if (!AodFeatureOptions.getInstance(context).isSupportRamlessAod) {
            isLightOs = SettingsNativeApi.getSecureIntValue(context.contentResolver, "Setting_is_aod_light_os", 0) == 1
        } else {
            isLightOs = true
        }
        val manager = DispatchBusinessManager(context)
        if (mIsAodView) {
            aodClockModeFolder = context.getString(R.string.aod_confidential_screen)
        } else {
            if (isLightOs) {
                aodClockModeFolder = SettingsNativeApi.getSecureStringValue(
                    context.contentResolver,
                    "Setting_AodClockModeFolderRamless"
                )
                // With no files directory there is nowhere to resolve a custom folder, so the
                // bundled ramless layout is used.
                if (filesDirPath.isNullOrEmpty()) {
                    // 若传入的路径为空, 则使用默认的样式
                    LogUtil.normal("Engine", TAG, "filesDirPath isNullOrEmpty, use default style")
                    aodClockModeFolder = "aod/aod_layout_ramless.xml"
                } else if (!aodClockModeFolder.contains(".xml")
                    && !aodClockModeFolder.contains(filesDirPath)) {
                    aodClockModeFolder = "$filesDirPath/$aodClockModeFolder"
                    if (!FileChecker.exists(aodClockModeFolder)) {
                        aodClockModeFolder = "aod/aod_layout_ramless.xml"
                    }
                }
            } else {
                aodClockModeFolder = if (isExternalScreenCall) {
                    SettingsNativeApi.getSecureStringValue(
                        context.contentResolver,
                        "Setting_AodExternalScreenClockModeFolder"
                    )
                } else {
                    SettingsNativeApi.getSecureStringValue(
                        context.contentResolver,
                        "Setting_AodClockModeFolder"
                    )
                }
                // Hand-paint data lives under the files directory, and the helper is told that
                // folder before rendering.
                val handPaintFolder = ConcatBuilder.concat(filesDirPath, "/aod/handpaint")
                LogUtil.normal(
                    "Engine",
                    TAG,
                    ConcatBuilder.concat(
                        "handPaintFolder: ",
                        handPaintFolder,
                        ", aodClockModeFolder: ",
                        aodClockModeFolder
                    )
                )
                HandPaintSaveUtil.setNonAodContextFolder(handPaintFolder)

                // Inspiration mode needs an OS version of at least 34, the feature flag, and the
                // secure AOD state set to 1. The external screen never uses the inspiration
                // layouts.
                isInspiration = OplusBuild.getOplusOSVERSION() >= 34
                            && AodFeatureOptions.getInstance(context).isSupportInspirationAod
                            && SettingsNativeApi.getSecureIntValue(context.contentResolver, "Setting_AodState", 0) == 1
                if (isInspiration && !isExternalScreenCall) {
                    aodClockStyle =
                        SettingsNativeApi.getSystemIntValue(context.contentResolver, "keyguard_style_aod_clock_gravity", 0)
                    aodClockModeFolder = context.getString(R.string.aod_inspiration)
                    // The container is forced to LTR, so the padding side chosen below stays on
                    // the side the code names even on RTL devices.
                    viewGroup.layoutDirection = View.LAYOUT_DIRECTION_LTR
                    val leftMargin: Int = getClockMarginLeft(context)
                    aodMusicLeftMargin = leftMargin
                    LogUtil.debugD("Engine", TAG, TextBuilder.build("aodClockStyle:").append(aodClockStyle).toString())
                    // On RTL devices the sides are mirrored. Style 1 picks the right-hand layout
                    // with right padding, and style 2 picks the left-hand layout with left
                    // padding. Any other style keeps the generic inspiration folder and sets no
                    // padding.
                    when {
                        // RTL 镜像适配
                        CommonUtils.isRtl(context) -> {
                            when (aodClockStyle) {
                                1 -> { // LEFT
                                    aodClockModeFolder = context.getString(R.string.aod_right_inspiration)
                                    setAodClockLayoutMargin(viewGroup, false, leftMargin)
                                }
                                2 -> { // RIGHT
                                    aodClockModeFolder = context.getString(R.string.aod_left_inspiration)
                                    setAodClockLayoutMargin(viewGroup, true, leftMargin)
                                }
                            }
                        }
                        else -> {
                            when (aodClockStyle) {
                                1 -> { // LEFT
                                    aodClockModeFolder = context.getString(R.string.aod_left_inspiration)
                                    setAodClockLayoutMargin(viewGroup, true, leftMargin)
                                }
                                2 -> { // RIGHT
                                    aodClockModeFolder = context.getString(R.string.aod_right_inspiration)
                                    setAodClockLayoutMargin(viewGroup, false, leftMargin)
                                }
                            }
                        }
                    }
                    LogUtil.normal("Engine", TAG, "isInspiration marginLeft:$leftMargin ,aodClockModeFolder：$aodClockModeFolder")
                } else {
                    if (filesDirPath.isNullOrEmpty()) {
                        // 若传入的路径为空, 则使用默认的样式
                        LogUtil.normal("Engine", TAG, "filesDirPath isNullOrEmpty, use default style")
                        aodClockModeFolder = AodConstants.getDefaultAodFolder(context)
                    } else if (!aodClockModeFolder.contains(".xml")
                            && !aodClockModeFolder.contains(filesDirPath)) {
                        val aodStylePath = "$filesDirPath/$aodClockModeFolder"
                        val isSafePath = (FileChecker.exists(aodStylePath) && !TextUtils.isEmpty(aodClockModeFolder))
                        if ((AodFeatureOptions.getInstance(context).isSupportEdit || AodConstants.isOpExpCanvasApplied(context)) && isSafePath) {
                            aodClockModeFolder = aodStylePath
                        } else {
                            aodClockModeFolder = AodConstants.getDefaultAodFolder(context)
                        }
                    }
                    LogUtil.normal("Engine", TAG, "aodClockModeFolder:$aodClockModeFolder")
                }
            }
        }
        // The renderer gets the plugin callback before renderLayout runs; the scene manager gets
        // it after the view exists.
        EGRender.setPluginCallback(pluginCall)
        val customFolder = AodCustomDataManager.getInstance().getCustomFolder(context, filesDirPath)
        LogUtil.debugD("Engine", TAG, ConcatBuilder.concat("aodClockModeFolder:", aodClockModeFolder, "，customFolder:", customFolder))
        // External-screen builds render against a context for the matched secondary display. With
        // no match, aodRootLayout becomes null and a blank View is returned.
        aodRootLayout = if (isExternalScreenCall) {
            val secondaryDisplay = getSecondaryDisplay(context)
            if (secondaryDisplay != null) {
                val displayContext = context.createDisplayContext(secondaryDisplay)
                EGRender.renderLayout(displayContext, aodClockModeFolder, customFolder, false)
            } else {
                null
            }
        } else {
            EGRender.renderLayout(context, aodClockModeFolder, customFolder, false)
        }
        AodSceneManager.getInstance(context).setPluginCallback(pluginCall)
        if (mIsAodView) {
            // In confidential mode the title view, found by its string key, gets the confidential
            // title text only if it is an AodTextView.
            aodRootLayout?.findViewById(KEY_CONFIDENTIAL_TITLE)?.let { title ->
                if (title is AodTextView) {
                    title.text = context.resources.getString(R.string.aod_confidential_screen_title)
                }
            }
        }
        (aodRootLayout)?.mIsExternalScreenCall = isExternalScreenCall
        // Padding set for inspiration styles 1 or 2 is kept; any other style clears leftover
        // padding.
        if (aodClockStyle != 1 && aodClockStyle != 2) {
            viewGroup.setPadding(0, 0, 0, 0)
        }
        aodRootLayout?.mAodClockLayout = viewGroup
        // Burn-in settings are loaded for the folder actually chosen, including any fallback.
        aodRootLayout?.loadBurninSettings(aodClockModeFolder)
        manager.setAutoChangeTextSize(false)
        return aodRootLayout ?: View(context)
    }

    /**
     * Reads the clock start margin from a system float setting and uses the inspiration dimension
     * as its default. The result is truncated toward zero, so a value of 48.7 becomes 48 pixels.
     */
    private fun getClockMarginLeft(context: Context): Int {
        val inspiration = context.resources.getDimensionPixelOffset(R.dimen.aod_inspiration_left)
        val leftMargin = SettingsNativeApi.getSystemFloatValue(
            context.contentResolver,
            CLOCK_MARGIN_START_IN_AOD,
            inspiration.toFloat()
        ).toInt()
        LogUtil.normal("Engine", TAG, TextBuilder.build("leftMargin： ").append(leftMargin).toString())
        return leftMargin
    }

    // 动态获取外置屏幕的Display实例
    private fun getSecondaryDisplay(context: Context): Display? {
        // Includes disabled displays through the category string, then returns the first
        // non-default display whose name equals the default display's name, or null if there is
        // none.
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val primaryDisplay: Display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        val displays: Array<Display> = displayManager.getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED")
        for (display in displays) {
            if (display.displayId != Display.DEFAULT_DISPLAY && display.name == primaryDisplay.name) {
                return display
            }
        }
        return null
    }

    /**
     * Clears the shared flags and the layout parser cache, destroys the root and scene views, and
     * drops the root reference. After this, message handling and burn-in calls do nothing until
     * the next build.
     */
    fun destoryRootView() {
        mIsOutExternalScreenAodView = false
        mIsAodView = false
        mNeedToExpand = false
        LayoutXmlParseImpl.getInstance().clear()
        aodRootLayout?.destroyView()
        AodSceneManager.getInstance(context).destroyView()
        aodRootLayout = null
        aodClockStyle = 0
    }

    /**
     * 获取锁屏AOD View
     *
     * @return View
     */
    fun getAODView(viewGroup: ViewGroup, context: Context, filesDirPath: String?, pluginCall: Any): View {
        isExternalScreenCall = false
        return getAODViewInternal(viewGroup, context, filesDirPath, pluginCall)
    }

    /**
     * 获取外屏AOD View
     *
     * @return View
     */
    fun getAODViewForExternalScreen(viewGroup: ViewGroup, context: Context, filesDirPath: String?, pluginCall: Any): View {
        isExternalScreenCall = true
        mIsOutExternalScreenAodView = true
        return getAODViewInternal(viewGroup, context, filesDirPath, pluginCall)
    }

    fun getSmartspaceContainer(): ViewGroup? {
        return aodRootLayout?.findViewById(R.id.ambient_assistant_container)
    }

    /**
     * Does nothing without a built root. Each handled id has its own check, and every id,
     * including unhandled ones, is then passed to the root layout's child listener. A null bundle
     * reads every boolean as false.
     */
    fun handleMessageFromAodViewManager(id: Int, bundle: Bundle?) {
        LogUtil.normal("Engine", TAG, TextBuilder.start("handleMessageFromAodViewManager id:", id, ",aodRootLayout:").append(aodRootLayout).toString())
        if (aodRootLayout == null) return
        // Starts scene playback for id 1006.
        if (id == 1006) {
            AodSceneManager.getInstance(context).startPlay()
        }
        // 1011: 显示或隐藏音乐胶囊
        if (id == 1011) {
            val status: Boolean = bundle?.getBoolean("key_media_shown", false) ?: false
            LogUtil.debugD("Engine", TAG, "handle Aod show capsule from aod view manager, status is $status")
            // Only acts when the music scene switch reads 1. Hiding the capsule while it is
            // expanded collapses it first and clears mNeedToExpand.
            if (AodSettingsValueProxy.getAodSceneMusicSwitchEnable(context) == 1) {
                if (mNeedToExpand && !status) {
                    setShrinkScene(bundle)
                    mNeedToExpand = false
                }
                AodSceneManager.getInstance(context).showMusicSceneCapsule(status)
            }
        }
        // 1009: 移动音乐胶囊
        if (id == 1009) {
            val key: Boolean = bundle?.getBoolean("key_abort_flask", false) ?: false
            LogUtil.normal("Engine", TAG, TextBuilder.start("handle Aod Translate message from aod view manager, status is ", key, ",isInspiration:").append(isInspiration).toString())
            // The capsule is moved only when an abort is flagged and inspiration mode is off.
            if (key && !isInspiration) {
                AodSceneManager.getInstance(context).moveAodMusicToPosibaleShowArea()
            }
        }
        // 1010: 展开或收起音乐胶囊
        if (id == 1010) {
            val goToExpanded: Boolean = bundle?.getBoolean("key_goto_expanded", false) ?: false
            // Stored before acting, so nextBurninStep stops stepping while the capsule is
            // expanded. In inspiration mode the capsule is moved into the visible area before it
            // expands.
            mNeedToExpand = goToExpanded
            LogUtil.normal("Engine", TAG, TextBuilder.start("handle Aod Expand message from aod view manager, status is  ", goToExpanded, ",isInspiration:").append(isInspiration).toString())
            if (goToExpanded) {
                if (isInspiration) {
                    AodSceneManager.getInstance(context).moveAodMusicToPosibaleShowArea()
                }
                AodSceneManager.getInstance(context).expandMusicSceneCapsule(true)
            } else {
                setShrinkScene(bundle)
            }
        }
        aodRootLayout?.handleChildListener(id, bundle)
    }

    // 计算收起后的上边距并收起音乐胶囊
    private fun setShrinkScene(bundle: Bundle?) {
        // The collapse margin comes from the bundle. A missing value (0), or any value below the
        // clock height, is replaced by the music margin so the capsule does not overlap the clock.
        aodMarginTop = bundle?.getInt("aod_media_collapse_margin_top", 0) ?: 0
        if (aodMarginTop < AodConstants.getClockHeight(context)) {
            aodMarginTop = AodConstants.getMusicMarginTop(context)
        }
        LogUtil.normal("Engine", TAG, TextBuilder.build("handle Aod Expand aodMarginTop:").append(aodMarginTop).toString())
        AodSceneManager.getInstance(context).expandMusicSceneCapsule(false)
    }

    /**
     * Returns Int.MAX_VALUE while the capsule is expanded or when no root exists; otherwise the
     * root layout decides the next burn-in step.
     */
    fun nextBurninStep(restart: Boolean): Int {
        LogUtil.normal("Engine", TAG, TextBuilder.build("nextBurninStep->mNeedToExpand：").append(mNeedToExpand).toString())
        if (mNeedToExpand) return Int.MAX_VALUE
        return aodRootLayout?.nextBurninStep(restart) ?: Int.MAX_VALUE
    }

    /**
     * Only logs the call.
     */
    fun notifyAodSceneViewSeedling() {
        LogUtil.normal("Engine", TAG, "notifyAodSceneViewSeedling")
    }

    /**
     * Service id, timestamp, icon, title and milestone flag are cast directly. A missing or
     * mistyped one throws, so the data is logged and dropped and neither the shared data nor the
     * scene manager is updated.
     */
    fun onReceiveData(seedlingMap: HashMap<String, Any?>) {
        try {
            val serviceId: String = seedlingMap[KEY_SERVICE_ID] as String
            val timeStamp: Long = seedlingMap[KEY_TIMESTAMP] as Long
            val drawable: Bitmap = seedlingMap[KEY_ICON] as Bitmap
            val title: String = seedlingMap[KEY_TITLE] as String
            // The description is optional and becomes an empty string when absent.
            val text: String = if (seedlingMap[KEY_DES] != null) (seedlingMap[KEY_DES] as String) else ""
            val isMilestone: Boolean = seedlingMap[KEY_IS_MILESTONE] as Boolean
            // Stays -1 unless the item is a milestone that carries a show flag, which maps to 1
            // for true or 0 for false.
            var shouldShow: Int = -1
            var mPackageName: String? = null
            if (seedlingMap[KEY_PACKAGE_NAME] != null) {
                mPackageName = seedlingMap[KEY_PACKAGE_NAME] as String
            }
            if (isMilestone && seedlingMap[KEY_SHOULD_SHOW] != null) {
                shouldShow = if (seedlingMap[KEY_SHOULD_SHOW] as Boolean) 1 else 0
            }
            var mIntentList: List<Intent>? = null
            if (seedlingMap[KEY_INTENT_LIST] != null) {
                mIntentList = seedlingMap[KEY_INTENT_LIST] as List<Intent>
            }
            val sceneUIData = SceneUIData(drawable, title, text, serviceId, timeStamp,
                null, mPackageName, mIntentList,
                seedlingMap[KEY_INTENT_ID] as? Long, seedlingMap[KEY_POLICY] as? String,
                seedlingMap[KEY_CARD_ID] as? Int
            )
            // Published to the shared scene data before the scene manager receives it.
            sharedSceneUIData = sceneUIData
            AodSceneManager.getInstance(context).apply {
                onReceiveData(sceneUIData, shouldShow, isMilestone)
            }
        } catch (e: Exception) {
            LogUtil.error("Engine", TAG, "do not show Date Because onReceiveData ex: $e")
            return
        }
    }

    fun onSeedlingSetChanged(seedlingMap: LinkedHashMap<String, Long>) {
        val aodSceneManager: AodSceneManager = AodSceneManager.getInstance(context)
        aodSceneManager.onSeedlingSetChanged(seedlingMap)
    }

    fun setAodClockLayoutHeight(aodMusicHeight: Int) {
        LogUtil.normal("Engine", TAG, "setAodClockLayoutHeight:$aodMusicHeight")
        // The parameter shadows the companion field, so the Companion qualifier is needed to store
        // it.
        Companion.aodMusicHeight = aodMusicHeight
    }

    /**
     * Pads only the chosen side with the margin and zeroes the other three; a null view is
     * ignored.
     */
    private fun setAodClockLayoutMargin(aodClockLayout: View?, isLeft: Boolean, margin: Int) {
        if (isLeft) {
            aodClockLayout?.setPadding(margin, 0, 0, 0)
        } else {
            aodClockLayout?.setPadding(0, 0, margin, 0)
        }
    }

    /**
     * Does nothing when no root layout is built.
     */
    fun updateRamlessArea() {
        aodRootLayout?.updateRamlessArea()
    }

    /**
     * Forwards the click statistic unchanged.
     */
    fun uploadSceneClickEvent(loader: ClassLoader?, context: Context?, packageName: String) {
        AodUploadStatistic.uploadSceneClickEvent(loader, context, packageName)
    }
}
