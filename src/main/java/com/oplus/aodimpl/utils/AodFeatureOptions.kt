/*
 * Reads the always-on display capabilities once from the system feature manager, a feature content
 * provider and app resources, then answers capability questions from those cached values. The
 * first call to getInstance runs the constructor, whose init block writes every lookup result into
 * companion fields. The instance getters then read those shared fields. So the values are fixed
 * for the process after the first getInstance call, and later changes to the sources are not seen.
 * Two checks, isSupportRamlessOrLight and isSupportWCG, also read live settings or configuration
 * on each call.
 */
package com.oplus.aodimpl.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.egview.R
import com.oplus.egview.util.ProductFlavorOption

import ralneRia.compat.SysApiCompat

/**
 * The constructor is private, so instances come only from getInstance. The context is a plain
 * parameter, not a property, so it is used only inside init and is not kept.
 */
class AodFeatureOptions private constructor(context: Context) {
    val supportFeatureAodStyleFlags: Int get() = sSupportFeatureAodStyleFlags

    val isCalendarSliceEnabled: Boolean get() = sIsCalendarSliceEnabled

    val isDisableAodAllDayDisplayMode: Boolean get() = sDisableAodAllDayDisplayMode

    val isIsPreventedScreenBurn: Boolean get() = sIsPreventedScreenBurn

    val isPreventedScreenBurnDevices: Boolean get() = sIsPreventedScreenBurnDevices

    val isSupportAod: Boolean get() = sIsSupportAod

    val isSupportAodConflictWithGestureFeature: Boolean get() = sIsSupportAodConflictWithGestureFeature

    /**
     * Needs AOD support without the ramless variant. For example, aod_support true with ramless
     * true gives false, and aod_support true with ramless false gives true.
     */
    val isSupportCurvedDisplay: Boolean get() = sIsSupportAod && !sIsSupportRamlessAod

    val isSupportEdit: Boolean get() = sIsSupportEdit

    val isSupportExternalScreen: Boolean get() = sIsSupportExternalScreen

    /**
     * Adds a product-flavor check on top of the same AOD-without-ramless condition used for curved
     * display.
     */
    val isSupportFlavorOneEdgeClockAod: Boolean
        get() = ProductFlavorOption.isRealmeDevice() && sIsSupportAod && !sIsSupportRamlessAod

    /**
     * The provider flag disables the feature, so the result is inverted. A missing entry reads as
     * the default false, which means the feature is supported.
     */
    val isSupportInspirationAod: Boolean get() = !sIsSupportInspirationAodDisable

    /**
     * The non-short-circuit or is true when either the light-OS flag or the ramless flag is set.
     */
    val isSupportRamlessAod: Boolean get() = sIsLightOs or sIsSupportRamlessAod

    val isExpRegion: Boolean get() = false

    /**
     * Each lookup runs only here, when the single instance is built. The companion fields keep
     * their declared defaults until then, for example sIsSupportEdit starts as true.
     */
    init {
        sIsPreventedScreenBurn = isOplusFeatureSupport("oplus.software.display.aod_prevent_burn_support")
        sIsSupportAod = isOplusFeatureSupport("oplus.software.display.aod_support")
        sIsPreventedScreenBurnDevices = isSupportFeature(context.contentResolver, "com.android.systemui.prevented_screen_burn")
        sIsSupportRamlessAod = isOplusFeatureSupport("oplus.software.display.aod_ramless_support")
        sSupportFeatureAodStyleFlags = checkSupportFeatureAodStyleFlags(context.contentResolver)
        sIsCalendarSliceEnabled = false
        sIsSupportEdit = context.resources.getBoolean(R.bool.config_support_edit)
        // External-screen support needs both the fold hardware feature and the remap-disabled
        // software feature.
        sIsSupportExternalScreen = isOplusFeatureSupport("oplus.hardware.type.fold") && OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled")
        sDisableAodAllDayDisplayMode = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.disable_aod_all_day_mode")
        sIsSupportInspirationAodDisable = AppFeatureProviderUtils.getBoolean(context.contentResolver, "os.personalization.theme.inspiration_aod.disable", false)
    }

    /**
     * Combines the cached ramless result with a secure-settings read on every call. It is true if
     * either is true; the read passes 0 as the fallback, and only an exact value of 1 counts.
     */
    fun isSupportRamlessOrLight(context: Context): Boolean {
        return isSupportRamlessAod || SettingsNativeApi.getSecureIntValue(context.contentResolver, "Setting_is_aod_light_os", 0) == 1
    }

    /**
     * A null context gives false. Otherwise the package manager must report the wide-color feature
     * and the current configuration must report a wide-color-gamut screen.
     */
    fun isSupportWCG(context: Context?): Boolean {
        return context != null && context.packageManager.hasSystemFeature("oplus.software.display.wcg_2.0_support") && context.resources.configuration.isScreenWideColorGamut
    }

    private fun getBooleanSystemProperty(key: String, defaultValue: Boolean): Boolean {
        return SysApiCompat.getBooleanPropertyOr(key, defaultValue)
    }

    companion object {
        private const val TAG = "AodFeatureOptions"
        private const val AOD_FEATURE = "oplus.software.display.aod_support"
        private const val AOD_PREVENT_SCREEN_BURN = "oplus.software.display.aod_prevent_burn_support"
        private const val AOD_RAMLESS_FEATURE = "oplus.software.display.aod_ramless_support"
        private const val AOD_INSPIRATION_DISABLE_FEATURE = "os.personalization.theme.inspiration_aod.disable"
        private const val OSOFTWARE_DISABLE_AOD_ALL_DAY_MODE = "oplus.software.disable_aod_all_day_mode"
        private val URI = Uri.parse("content://com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider").buildUpon().appendPath("app_feature").build()
        private var sIsSupportAod = false
        private var sSupportFeatureAodStyleFlags = 0
        private var sIsSupportRamlessAod = false
        private var sIsLightOs = false
        private var sIsPreventedScreenBurn = false
        private var sIsPreventedScreenBurnDevices = false
        private var sIsCalendarSliceEnabled = false
        private var sIsSupportEdit = true
        private var sIsSupportExternalScreen = false
        private var sDisableAodAllDayDisplayMode = false
        private var sIsSupportInspirationAodDisable = false
        private var sIsSupportAodConflictWithGestureFeature = false
        private var instance: AodFeatureOptions? = null

        private const val AOD_PREVENTED_SCREEN_BURN_FEATURE = "com.android.systemui.prevented_screen_burn"
        private const val AOD_STYLE_SUPPORT_DAYDREAM = "com.android.systemui.aod_support_daydream"
        private const val AOD_STYLE_SUPPORT_CPF = "com.android.systemui.support_cpf"
        private const val SOFTWARE_CONFIDENTIAL_FEATURE = "ro.version.softwareconfidential"
        private const val FEATURE_WCG = "oplus.software.display.wcg_2.0_support"
        private const val AOD_SCENE_INFO_ENABLE = "com.oplus.aod.scene_info_enable"

        // Bit 1: daydream style supported, bit 2: CPF style supported
        private fun checkSupportFeatureAodStyleFlags(resolver: ContentResolver): Int {
            var i = if (isSupportFeature(resolver, "com.android.systemui.aod_support_daydream")) 1 else 0
            // For example, daydream present and CPF absent gives 1; both present gives 1 or 2 = 3.
            return if (isSupportFeature(resolver, "com.android.systemui.support_cpf")) i or 2 else i
        }

        fun isOplusFeatureSupport(featureName: String): Boolean {
            // The safe call turns a null manager instance into false instead of throwing.
            return OplusFeatureConfigManager.getInstance()?.hasFeature(featureName) ?: false
        }

        // A feature counts as supported when the provider returns at least one row for it
        private fun isSupportFeature(resolver: ContentResolver, featureName: String): Boolean {
            var hasFeature = true
            val cursor = resolver.query(URI, null, "featurename=?", arrayOf(featureName), null)
            // A null cursor is treated as unsupported, like an empty result. The close below runs
            // on both paths, so a returned cursor is always released.
            if (cursor == null || cursor.count <= 0) hasFeature = false
            cursor?.close()
            return hasFeature
        }

        /**
         * The method is synchronized, so concurrent first calls build only one instance. Once an
         * instance exists, the context passed by later calls is ignored.
         */
        @Synchronized
        fun getInstance(context: Context): AodFeatureOptions {
            return instance ?: run {
                AodFeatureOptions(context).also { instance = it }
            }
        }
    }
}
