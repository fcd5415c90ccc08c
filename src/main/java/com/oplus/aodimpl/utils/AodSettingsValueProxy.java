/*
 * Reads and writes always-on-display preferences kept in the platform's secure and system settings
 * tables. Each method calls SettingsNativeApi with a fixed key, and each int read also passes a
 * default argument chosen for that key. Boolean setters store 1 or 0, while int setters pass the
 * caller's value through unchanged, so readers should compare against 1 rather than treat any
 * non-zero value as on. Several additional-info toggles switch to a separate key when
 * AodExternalScreenUtils reports the external-screen view, so a toggle's getter and setter must
 * run under the same view to see each other's value. The clock layout folder getters check stored
 * paths against the app's files directory, migrate systemui-based values, and write a default back
 * when the value is missing or points nowhere.
 */
package com.oplus.aodimpl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.aodimpl.AodExternalScreenUtils;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.egview.util.LogUtil;

import java.io.File;

import ralneRia.animation.FileChecker;
import ralneRia.compat.SysApiCompat;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;

public class AodSettingsValueProxy {
    /**
     * System property read by isFactoryMode; only its exact, case-sensitive match with
     * FACTORY_STATE counts as factory mode.
     */
    private static final String FACTORY_FEATURE = "ro.oplus.image.my_engineering.type";
    /**
     * Any other returned property value, null included, makes isFactoryMode return false.
     */
    private static final String FACTORY_STATE = "factory";

    /**
     * Secure-table read with 1 passed as the default argument, unlike the lunar and UV toggles,
     * which pass 0.
     */
    public static int getAdditionalBatteryEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalBattery", 1);
    }

    public static int getAdditionalDateEnable(Context context) {
        // The external-screen key is read with default 0 and the main-screen key with default 1,
        // so the two views can disagree when neither key has been written.
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalDate_External", 0);
        }
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalDate", 1);
    }

    public static int getAdditionalLunarEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalLunar", 0);
    }

    public static int getAdditionalNotificationEnable(Context context) {
        // Same split as the date toggle: the external key defaults to 0 and the main key to 1.
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalNotification_External", 0);
        }
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalNotification", 1);
    }

    public static int getAdditionalTimeEnable(Context context) {
        // Both keys default to 1 here, yet they stay separate, so writing the time toggle on one
        // view leaves the other view's value alone.
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalTime_External", 1);
        }
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalTime", 1);
    }

    public static int getAdditionalUVEnable(Context context) {
        // Both keys default to 0; the branch only chooses which key is read.
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalUV_External", 0);
        } else {
            return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalUV", 0);
        }
    }

    public static int getAodAlwaysDisplay(Context context) {
        // The method name and key name differ; setAodAlwaysDisplay writes this same
        // Setting_AodEnableImmediate key.
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodEnableImmediate", 0);
    }

    public static int getAodClockMode(Context context) {
        // The default comes from AodConstants.getDefaultAodFolderId and is evaluated on every
        // call; getAodClockSelectItem and getAodPreviewClockMode use the same default.
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodClockMode", AodConstants.getDefaultAodFolderId(context));
    }

    public static String getAodClockModeFolder(Context context) {
        // Delegates with AodConstants.getDefaultAodFolder(context) as the fallback, so this
        // overload can also write that fallback into settings as a side effect.
        return getAodClockModeFolder(context, AodConstants.getDefaultAodFolder(context));
    }

    /**
     * Returns one of three things: an absolute path under the files directory, a stored string
     * containing ".xml" as is, or defaultValue unchanged. It can rewrite the setting while doing
     * so.
     */
    public static String getAodClockModeFolder(Context context, String defaultValue) {
        String aodClockModeFolder = SettingsNativeApi.Companion.getSecureStringValue(context.getContentResolver(), "Setting_AodClockModeFolder");
        // Logs the raw stored value and the fallback before any validation, so the log shows what
        // was read even when it is then replaced.
        LogUtil.normal("Engine", "AodSettingsValueProxy", ConcatBuilder.concat("AodClockModeFolder=", aodClockModeFolder, ",default:", defaultValue));
        // TextUtils.isEmpty is true for both null and "", so an unset key and an empty string both
        // get defaultValue written back and returned.
        if (TextUtils.isEmpty(aodClockModeFolder)) {
            setAodClockModeFolder(context, defaultValue);
            return defaultValue;
        } else if (!aodClockModeFolder.contains("systemui")) {
            if (!aodClockModeFolder.contains(".xml")) {
                // Joins the files directory, File.separator and the stored value, so a stored
                // relative name such as "aod/0/clock" becomes a full path under the files
                // directory.
                String path = PathHelper.join(new StringBuilder().append(context.getFilesDir().getAbsolutePath()), File.separator, aodClockModeFolder);
                // A missing location resets the setting to defaultValue, so the next call does not
                // probe the same stale path again.
                if (!FileChecker.exists(path)) {
                    setAodClockModeFolder(context, defaultValue);
                    return defaultValue;
                }
                // Only the returned value becomes absolute; the stored setting keeps its relative
                // form.
                aodClockModeFolder = path;
            }
            return aodClockModeFolder;
        } else {
            // Legacy values pointing into systemui are migrated to a path relative to the files dir
            String clockModeFolder = aodClockModeFolder.substring(aodClockModeFolder.indexOf("/aod/0/") + 1);
            String migratedPath = PathHelper.join(new StringBuilder().append(context.getFilesDir().getAbsolutePath()), File.separator, clockModeFolder);
            // The migrated location must exist under this app's files directory; otherwise the old
            // value is discarded in favour of defaultValue.
            if (!FileChecker.exists(migratedPath)) {
                setAodClockModeFolder(context, defaultValue);
                return defaultValue;
            }
            // Writes the relative form back before returning, so the next call skips the systemui
            // branch and takes the relative-path branch. The caller still receives the absolute
            // path.
            setAodClockModeFolder(context, clockModeFolder);
            return migratedPath;
        }
    }

    /**
     * Ramless counterpart of getAodClockModeFolder, using its own key and the fixed fallback
     * "aod/aod_layout_ramless.xml". Every path that does not return early falls through to that
     * fallback at the end.
     */
    public static String getAodClockModeFolderRamless(Context context) {
        String aodClockModeFolder = SettingsNativeApi.Companion.getSecureStringValue(context.getContentResolver(), "Setting_AodClockModeFolderRamless");
        // An empty or null value writes the fallback and then drops to the final return.
        if (TextUtils.isEmpty(aodClockModeFolder)) {
            setAodClockModeFolderRamless(context, "aod/aod_layout_ramless.xml");
        } else if (!aodClockModeFolder.contains("systemui")) {
            // As in the main getter, a value containing ".xml" is returned untouched, with no
            // existence check and no files-directory prefix.
            if (aodClockModeFolder.contains(".xml")) {
                return aodClockModeFolder;
            }
            String path = PathHelper.join(new StringBuilder().append(context.getFilesDir().getAbsolutePath()), File.separator, aodClockModeFolder);
            if (FileChecker.exists(path)) {
                return path;
            }
            // A relative folder that does not exist is replaced by the fallback, which the final
            // return then also hands back.
            setAodClockModeFolderRamless(context, "aod/aod_layout_ramless.xml");
        } else {
            // Legacy values pointing into systemui are migrated to a path relative to the files dir
            String clockModeFolder = aodClockModeFolder.substring(aodClockModeFolder.indexOf("/aod/0/") + 1);
            String migratedPath = PathHelper.join(new StringBuilder().append(context.getFilesDir().getAbsolutePath()), File.separator, clockModeFolder);
            if (FileChecker.exists(migratedPath)) {
                // Stores the relative form, so the next read takes the relative-path branch
                // instead of migrating again.
                setAodClockModeFolderRamless(context, clockModeFolder);
                return migratedPath;
            }
            setAodClockModeFolderRamless(context, "aod/aod_layout_ramless.xml");
        }
        // Reached from the empty case and from both failed existence checks. The fallback is
        // returned as the bare relative string, not joined to the files directory.
        return "aod/aod_layout_ramless.xml";
    }

    public static int getAodClockModeOriginalTypeOneHZ(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodClockModeOriginalType_ONEHZ", 0);
    }

    public static String getAodClockModeOriginalTypeOneHZId(Context context) {
        // Unlike the int getters, string reads pass no default argument, so what an unset key
        // yields depends on SettingsNativeApi.getSecureStringValue alone.
        return SettingsNativeApi.Companion.getSecureStringValue(context.getContentResolver(), "Setting_AodClockModeOriginalType_ONEHZ_Id");
    }

    public static int getAodClockSelectItem(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodClockSelectItem", AodConstants.getDefaultAodFolderId(context));
    }

    public static String getAodCurvedDisplayNotificationColor(Context context) {
        return SettingsNativeApi.Companion.getSecureStringValue(context.getContentResolver(), "oplus_customize_comm_incallui_curved_display_notification_color");
    }

    public static int getAodCustomCacheVersion(Context context) {
        // Passes -1 as the default argument; setAodCustomCacheVersion writes whatever int it is
        // given to this same key.
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Settings_aod_custom_version_cache", -1);
    }

    public static int getAodDateMode(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodEnableDateMode", 1);
    }

    public static String getAodDisplayMessage(Context context) {
        return SettingsNativeApi.Companion.getSecureStringValue(context.getContentResolver(), "aod_display_text");
    }

    public static int getAodEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodEnable", 0);
    }

    public static int getAodEnableBattery(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodEnableBattery", 0);
    }

    public static int getAodEnableClockOnly(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodEnableClockOnly", 0);
    }

    public static int getAodEnableNotification(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodEnableNotification", 0);
    }

    public static int getAodFodShowEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "show_fingerprint_when_screen_off", 1);
    }

    public static int getAodNewNotificationEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "notification_wake_enabled", 1);
    }

    public static int getAodOff(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodOff", 1);
    }

    public static int getAodPickupEnable(Context context) {
        // Reads the system table rather than the secure one, and setAodPickupEnable writes the
        // same table. The pair must stay on one table, or writes would not be seen by reads.
        return SettingsNativeApi.Companion.getSystemIntValue(context.getContentResolver(), "prox_wake_enabled", 1);
    }

    public static int getAodPreviewClockMode(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodPreviewClockMode", AodConstants.getDefaultAodFolderId(context));
    }

    public static int getAodRegionCustomCacheVersion(Context context) {
        // Same -1 default as the non-region cache version, under a separate key.
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Settings_aod_region_custom_version_cache", -1);
    }

    public static int getAodSceneInfoSwitchEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSceneInfoSwitchEnable", 0);
    }

    /**
     * Returns a boolean rather than the raw int. A stored aod_media_support value wins when
     * present; otherwise feature checks decide.
     */
    public static boolean getAodSceneMusicSupport(Context context) {
        boolean isDefault = true;
        // -1 as the default marks the key as unset, and any stored value other than -1 skips the
        // feature checks.
        int enable = SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "aod_media_support", -1);
        if (enable != -1) {
            // Only 1 means supported, so a stored 0 or 2 both yield false.
            return 1 == enable;
        }
        // With no stored value, support defaults to true unless the spotify_aod_disable feature is
        // present or the device supports ramless AOD. The feature lookup runs first, and || skips
        // the AodFeatureOptions call when that lookup is true.
        if (AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(), "com.android.systemui.spotify_aod_disable") || AodFeatureOptions.Companion.getInstance(context).isSupportRamlessAod()) {
            isDefault = false;
        }
        return isDefault;
    }

    public static int getAodSceneMusicSwitchEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSceneMusicSwitchEnable", 0);
    }

    public static int getAodSceneMusicUseAon(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSceneMusicUseAoN", 0);
    }

    public static int getAodSecureEnableForTest(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSecureEnable_For_Test", 0);
    }

    public static int getAodSmartCalendarEnable(Context context) {
        // The three smart display keys all live in the system table with default 1, and their
        // setters write the same table.
        return SettingsNativeApi.Companion.getSystemIntValue(context.getContentResolver(), "aod_smart_display_calendar_enabled", 1);
    }

    public static int getAodSmartDisplayEnable(Context context) {
        return SettingsNativeApi.Companion.getSystemIntValue(context.getContentResolver(), "aod_smart_display_cur_state", 1);
    }

    public static int getAodSmartMusicEnable(Context context) {
        return SettingsNativeApi.Companion.getSystemIntValue(context.getContentResolver(), "aod_smart_display_music_info_enabled", 1);
    }

    public static int getAodSwitchEnable(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSwitchEnable", 0);
    }

    public static int getAodTimingSet(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodUserSetTime", 0);
    }

    public static int getAodUserEnergySavingSet(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodUserEnergySavingSet", 0);
    }

    public static int getBeginHour(Context context) {
        // The default hour depends on isPreventedScreenBurnDevices: 8 when true, 6 otherwise. With
        // getBeginMin defaulting to 0, an unset begin time reads as 8:00 or 6:00.
        int defaultHour = AodFeatureOptions.Companion.getInstance(context).isPreventedScreenBurnDevices() ? 8 : 6;
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeBeginHour", defaultHour);
    }

    public static int getBeginMin(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeBeginMin", 0);
    }

    public static int getBlackScreenGesture(Context context) {
        // The default depends on isFactoryMode: 0 there, 2048 otherwise. 2048 equals 0x800, the
        // single-tap bit used by setAodSingleTapEnable, so no other bit is set in that default.
        return SettingsNativeApi.Companion.getSystemIntValue(context.getContentResolver(), "oem_acc_blackscreen_gestrue_enable", isFactoryMode() ? 0 : 2048);
    }

    public static int getDozeAlwaysOnEnable(Context context) {
        // The key name comes from SysApiCompat.getDozeAlwaysOnKey on each call rather than from a
        // literal.
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), SysApiCompat.getDozeAlwaysOnKey(), 0);
    }

    public static int getEndHour(Context context) {
        // 23 when isPreventedScreenBurnDevices is true, 0 otherwise. With the end minute
        // defaulting to 0, an unset window runs from 8:00 to 23:00 or from 6:00 to 0:00.
        int defaultHour = AodFeatureOptions.Companion.getInstance(context).isPreventedScreenBurnDevices() ? 23 : 0;
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeEndHour", defaultHour);
    }

    public static int getEndMin(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeEndMin", 0);
    }

    public static int getExternalScreenUsingDefaultStyle(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "aod_external_screen_using_default_style", 1);
    }

    public static int getHasUpdateAdditionalValues(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_HasUpdateAdditionalValues", 0);
    }

    public static int getHasUpdateCurrentItem(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_HasUpdateCurrentItem", 0);
    }

    public static int getShowFpContinue(Context context) {
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "continue_using_fp_while_screen_off", 0);
    }

    public static int hasBeenResetOldData(Context context) {
        // Returns the raw int with default 0; setOldDataHasBeenReset writes any int given to this
        // key.
        return SettingsNativeApi.Companion.getSecureIntValue(context.getContentResolver(), "Setting_AodOldDataHasBeenReset", 0);
    }

    public static boolean isFactoryMode() {
        // Reads the property on every call with no caching, so each call sees the current property
        // value.
        String type = SysApiCompat.getStringProperty(FACTORY_FEATURE);
        // Calling equals on the constant keeps a null property result from throwing; null simply
        // gives false.
        return FACTORY_STATE.equals(type);
    }

    public static void setAdditionalBatteryEnable(Context context, boolean enable) {
        // Boolean setters store 1 for true and 0 for false, matching the 1 and 0 defaults their
        // getters pass.
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalBattery", enable ? 1 : 0);
    }

    public static void setAdditionalDateEnable(Context context, boolean enable) {
        // Must run under the same view state as getAdditionalDateEnable, because the view check
        // decides which of the two keys is written.
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalDate_External", enable ? 1 : 0);
        } else {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalDate", enable ? 1 : 0);
        }
    }

    public static void setAdditionalLunarEnable(Context context, boolean enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalLunar", enable ? 1 : 0);
    }

    public static void setAdditionalNotificationEnable(Context context, boolean enable) {
        // Same view-dependent key choice as the date setter; the getter reads back only the key
        // chosen under the same view.
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalNotification_External", enable ? 1 : 0);
        } else {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalNotification", enable ? 1 : 0);
        }
    }

    public static void setAdditionalTimeEnable(Context context, boolean enable) {
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalTime_External", enable ? 1 : 0);
        } else {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalTime", enable ? 1 : 0);
        }
    }

    public static void setAdditionalUVEnable(Context context, boolean enable) {
        if (AodExternalScreenUtils.isExternalScreenAodView()) {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalUV_External", enable ? 1 : 0);
        } else {
            SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodAdditionalUV", enable ? 1 : 0);
        }
    }

    public static void setAodAlwaysDisplay(Context context, int enable) {
        // Int setters store the given int unchanged, with no range check.
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodEnableImmediate", enable);
    }

    public static void setAodClockMode(Context context, int mode) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodClockMode", mode);
    }

    public static void setAodClockModeFolder(Context context, String value) {
        // Stores the value as given. getAodClockModeFolder later accepts a string containing
        // ".xml", a path relative to the files directory, or a systemui-based path it will
        // migrate.
        SettingsNativeApi.Companion.setSecureStringValue(context.getContentResolver(), "Setting_AodClockModeFolder", value);
    }

    public static void setAodClockModeFolderRamless(Context context, String folder) {
        // Read back by getAodClockModeFolderRamless, which applies the same ".xml", relative-path
        // and systemui rules with its own fallback.
        SettingsNativeApi.Companion.setSecureStringValue(context.getContentResolver(), "Setting_AodClockModeFolderRamless", folder);
    }

    public static void setAodClockModeOriginalTypeOneHZ(Context context, int originalType) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodClockModeOriginalType_ONEHZ", originalType);
    }

    public static void setAodClockModeOriginalTypeOneHZId(Context context, String id) {
        SettingsNativeApi.Companion.setSecureStringValue(context.getContentResolver(), "Setting_AodClockModeOriginalType_ONEHZ_Id", id);
    }

    public static void setAodClockSelectItem(Context context, int value) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodClockSelectItem", value);
    }

    public static void setAodCurvedDisplayNotificationColor(Context context, String color) {
        SettingsNativeApi.Companion.setSecureStringValue(context.getContentResolver(), "oplus_customize_comm_incallui_curved_display_notification_color", color);
    }

    public static void setAodCurvedDisplayNotificationSwitch(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "oplus_customize_aod_curved_display_notification_switch", enable);
    }

    public static void setAodCustomCacheVersion(Context context, int value) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Settings_aod_custom_version_cache", value);
    }

    public static void setAodDateMode(Context context, int mode) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodEnableDateMode", mode);
    }

    public static void setAodDisplayMessage(Context context, String message) {
        SettingsNativeApi.Companion.setSecureStringValue(context.getContentResolver(), "aod_display_text", message);
    }

    public static void setAodEnable(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodEnable", enable);
    }

    public static void setAodEnableBattery(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodEnableBattery", enable);
    }

    public static void setAodEnableClockOnly(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodEnableClockOnly", enable);
    }

    public static void setAodEnableNotification(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodEnableNotification", enable);
    }

    public static void setAodFodShowEnable(Context context, boolean enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "show_fingerprint_when_screen_off", enable ? 1 : 0);
    }

    public static void setAodNewNotificationEnable(Context context, boolean enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "notification_wake_enabled", enable ? 1 : 0);
    }

    public static void setAodOff(Context context, int off) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodOff", off);
    }

    public static void setAodPickupEnable(Context context, boolean enable) {
        // Writes the system table, matching the read in getAodPickupEnable.
        SettingsNativeApi.Companion.setSystemIntValue(context.getContentResolver(), "prox_wake_enabled", enable ? 1 : 0);
    }

    public static void setAodPreviewClockMode(Context context, int mode) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodPreviewClockMode", mode);
    }

    public static void setAodRegionCustomCacheVersion(Context context, int value) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Settings_aod_region_custom_version_cache", value);
    }

    public static void setAodSceneInfoSwitchEnable(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSceneInfoSwitchEnable", enable);
    }

    public static void setAodSceneMusicSwitchEnable(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSceneMusicSwitchEnable", enable);
    }

    public static void setAodSceneMusicUseAon(Context context, int value) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSceneMusicUseAoN", value);
    }

    public static void setAodSecureForTestEnable(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSecureEnable_For_Test", enable);
    }

    public static void setAodSetTimeBeginHour(Context context, int hour) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeBeginHour", hour);
    }

    public static void setAodSetTimeBeginMin(Context context, int min) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeBeginMin", min);
    }

    public static void setAodSetTimeEndHour(Context context, int hour) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeEndHour", hour);
    }

    public static void setAodSetTimeEndMin(Context context, int min) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSetTimeEndMin", min);
    }

    public static void setAodSingleTapEnable(Context context, boolean enable) {
        // Reads the current flags first so that bits other than 0x800 survive. If the key is
        // unset, the starting value is getBlackScreenGesture's default: 0 in factory mode, 2048
        // otherwise.
        int value = getBlackScreenGesture(context);
        // Bit 0x800 of the black screen gesture flags controls single tap
        int setValue = enable ? (value | 0x800) : (0xf7ff & value);
        // Enabling with value 0x0003 stores 0x0803, and disabling with value 0x0803 stores 0x0003.
        // The 0xf7ff mask keeps only the low 16 bits, so disabling also clears any flag above bit
        // 15. The read and this write are separate settings calls.
        SettingsNativeApi.Companion.setSystemIntValue(context.getContentResolver(), "oem_acc_blackscreen_gestrue_enable", setValue);
    }

    public static void setAodSmartCalendarEnable(Context context, boolean enable) {
        // System-table write, paired with getAodSmartCalendarEnable.
        SettingsNativeApi.Companion.setSystemIntValue(context.getContentResolver(), "aod_smart_display_calendar_enabled", enable ? 1 : 0);
    }

    public static void setAodSmartDisplayEnable(Context context, boolean enable) {
        SettingsNativeApi.Companion.setSystemIntValue(context.getContentResolver(), "aod_smart_display_cur_state", enable ? 1 : 0);
    }

    public static void setAodSmartMusicEnable(Context context, boolean enable) {
        SettingsNativeApi.Companion.setSystemIntValue(context.getContentResolver(), "aod_smart_display_music_info_enabled", enable ? 1 : 0);
    }

    public static void setAodSwitchEnable(Context context, int enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodSwitchEnable", enable);
    }

    public static void setAodTimingSetTime(Context context, int time) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodUserSetTime", time);
    }

    public static void setAodUserEnergySavingSet(Context context, int mode) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodUserEnergySavingSet", mode);
    }

    public static void setCanvasEnable(Context context, boolean enable) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "canvas_aod_enabled", enable ? 1 : 0);
    }

    public static void setHasMigrateCanvas(Context context, boolean hasOldData) {
        // The parameter's boolean is stored as 1 or 0 under Setting_AodHasMigrateCanvas.
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodHasMigrateCanvas", hasOldData ? 1 : 0);
    }

    public static void setHasUpdateAdditionalValues(Context context, boolean value) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_HasUpdateAdditionalValues", value ? 1 : 0);
    }

    public static void setHasUpdateCurrentItem(Context context, boolean value) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_HasUpdateCurrentItem", value ? 1 : 0);
    }

    public static void setIsGlobalThemeClock(Context context, boolean isGlobal) {
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodIsGlobalThemeClock", isGlobal ? 1 : 0);
    }

    public static void setOldDataHasBeenReset(Context context, int enable) {
        // Stores the int unchanged; hasBeenResetOldData reads it back with default 0.
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "Setting_AodOldDataHasBeenReset", enable);
    }

    public static void setShowFpContinue(Context context, boolean enable) {
        // Secure-table write paired with getShowFpContinue, which reads this key with default 0.
        SettingsNativeApi.Companion.setSecureIntValue(context.getContentResolver(), "continue_using_fp_while_screen_off", enable ? 1 : 0);
    }
}
