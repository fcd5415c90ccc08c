/*
 * Static helpers, mostly for reading device feature flags from installed-package metadata and from
 * system or secure settings. Most of these checks log a failure and return false instead of
 * throwing. The rest are small standalone helpers for colors, file names, closing resources and
 * clamping. isColorfulEngineEnabled is the only one that keeps state, in a static cache of one
 * package flag. getUserIdSafe supplies the user id for the per-user lookups in
 * isJumpPictorialEnabled.
 */
package ralneRia.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.content.OplusFeatureConfigManager;

import ralneRia.compat.LockUtil;
import ralneRia.compat.Logger2;
import ralneRia.compat.SysApiCompat;
import ralneRia.util.TextBuilder;

public class ColorParser {

    /**
     * Appends regex and then replaceWord, both as literal text, just before the first dot rather
     * than the last: "a.b.png" with "_" and "x" gives "a_x.b.png". For a name with no dot, indexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String insertBeforeExtension(String filename, String regex, String replaceWord) {
        int indexDot = filename.indexOf('.');
        return new StringBuilder(filename.substring(0, indexDot)).append(regex).append(replaceWord).append(filename.substring(indexDot)).toString();
    }

    /**
     * An empty or null package name counts as satisfied, so "no package configured" is handled the
     * same way as "installed".
     */
    public static boolean isInstalledOrEmpty(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        return LockUtil.isAppInstalled(context, packageName);
    }

    /**
     * Only checked exceptions from close are swallowed; RuntimeExceptions are rethrown so
     * programming errors still surface. A null argument does nothing.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /**
     * If the current-user lookup throws, falls back to the calling process's own user id, so
     * callers get an id rather than an exception.
     */
    public static int getUserIdSafe() {
        try {
            return SysApiCompat.getCurrentUserId();
        } catch (Exception e) {
            Logger2.getInstance().error("Utils", TextBuilder.start("getUserId error! ").append(e.getMessage()).toString());
            return SysApiCompat.getMyUserId();
        }
    }

    /**
     * Tri-state cache: -1 not read yet, 0 flag false, 1 flag true. It is only written after a
     * successful metadata read, so a failed lookup is retried on the next call.
     */
    private static int colorfulEngineFlag = -1;
    public static boolean isColorfulEngineEnabled(Context context) {
        boolean isEnabled = false;
        try {
            if (colorfulEngineFlag == -1) {
                // 128 is PackageManager.GET_META_DATA, without which metaData is not filled in. A
                // missing package throws NameNotFoundException, and a package without metadata
                // makes metaData null and throws NullPointerException below. Both reach the catch
                // and return false, with the cache left at -1.
                ApplicationInfo engineInfo = context.getPackageManager().getApplicationInfo("com.heytap.colorfulengine", 128);
                if (engineInfo != null) {
                    colorfulEngineFlag = engineInfo.metaData.getBoolean("data_provider_permission") ? 1 : 0;
                } else {
                    Logger2.getInstance().error("Utils", "isColorfulEngineEnableDataProvider, applicationInfo is null!");
                }
            }
            if (colorfulEngineFlag == 1) {
                isEnabled = true;
            }
            return isEnabled;
        } catch (Exception e) {
            Logger2.getInstance().error("Utils", "isColorfulEngineEnableDataProvider, get settings or applicationInfo failed, e: " + e);
            return false;
        }
    }

    /**
     * Returns true only when all four hold: the main switch is 1, the left-swipe setting is 1 or
     * absent, the package metadata declares left-swipe support, and the current user id is 0.
     * Example: an absent setting leaves state 0 and exist false, so that clause passes, while a
     * present setting of 0 fails it.
     */
    public static boolean isJumpPictorialEnabled(Context context) {
        boolean swipeLeftSwitchExist;
        boolean inMainUserMode;
        try {
            int mainSwitchState = SysApiCompat.getSystemIntForUser(context.getContentResolver(), "oplus_customize_pictorial_apply", getUserIdSafe());
            int swipeLeftSwitchState = 0;
            // A missing left-swipe setting is caught here and tolerated. A missing main switch
            // instead reaches the outer catch and gives false.
            try {
                swipeLeftSwitchState = SysApiCompat.getSystemIntForUser(context.getContentResolver(), "swipe_left_display_content", getUserIdSafe());
                swipeLeftSwitchExist = true;
            } catch (Settings.SettingNotFoundException e) {
                Logger2.getInstance().error("Utils", "isJumpPictorialEnabled, get swipeLeftSwitchState failed, e: " + e);
                swipeLeftSwitchExist = false;
            }
            ApplicationInfo info = SysApiCompat.getApplicationInfoForUser(context, "com.heytap.pictorial");
            if (info == null) {
                Logger2.getInstance().error("Utils", "isJumpPictorialEnabled, pictorial applicationInfo is null");
                return false;
            }
            // Only SettingNotFoundException and NameNotFoundException are caught below. A package
            // without metadata counts as not declaring left-swipe support.
            boolean swipeLeftMetaData = info.metaData != null && info.metaData.getBoolean("com.oplus.uiengine.support_left_swipe");

            // getUserIdSafe is read again here, and any user id other than 0 rules the feature
            // out.
            if (getUserIdSafe() == 0) {
                inMainUserMode = true;
            } else {
                inMainUserMode = false;
            }
            Logger2.getInstance().debug("Utils", "isJumpPictorialEnabled, mainSwitchState: "  + mainSwitchState
                    + " swipeLeftSwitchState: " + swipeLeftSwitchState
                    + " swipeLeftSwitchExist: " + swipeLeftSwitchExist
                    + " swipeLeftMetaData: " + swipeLeftMetaData
                    + " inMainUserMode: " + inMainUserMode);
            return mainSwitchState == 1 && ((swipeLeftSwitchState == 1 ) || (swipeLeftSwitchState == 0 && !swipeLeftSwitchExist))
                    && swipeLeftMetaData && inMainUserMode;
        } catch (Settings.SettingNotFoundException | PackageManager.NameNotFoundException e) {
            Logger2.getInstance().error("Utils", "isJumpPictorialEnabled, get settings or applicationInfo failed, e: " + e);
        }
        return false;
    }

    /**
     * A missing setting throws SettingNotFoundException, which is caught and gives false.
     */
    public static boolean isJumpThemeStoreEnabled(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), "theme_store_variengine_entrance_swipeleft_enable") == 1;
        } catch (Exception e) {
            Logger2.getInstance().error("Utils", "isJumpThemeStoreEnabled, get settings or applicationInfo failed, e: " + e);
        }
        return false;
    }

    /**
     * Needs both the package metadata flag and the secure setting to be true. A missing package,
     * null metaData or a missing setting all land in the catch and return false.
     */
    public static boolean isJumpThemeStoreSupported(Context context) {
        boolean isJumpThemeEnabled = false;
        try {
            ApplicationInfo themeInfo = context.getPackageManager().getApplicationInfo("com.heytap.themestore", 128);
            boolean swipeLeftMetaData = themeInfo.metaData.getBoolean("support_swipeleft_lock_entrance_switch");
            boolean swipeLeftSwitchState = Settings.Secure.getInt(context.getContentResolver(), "theme_store_variengine_entrance_swipeleft_settings") == 1;
            if (swipeLeftMetaData && swipeLeftSwitchState) {
                isJumpThemeEnabled = true;
            }
            return isJumpThemeEnabled;
        } catch (Exception e) {
            Logger2.getInstance().error("Utils", "isJumpThemeStoreSupport, get settings or applicationInfo failed, e: " + e);
        }
        return false;
    }

    /**
     * hasFeature is queried twice: once for the log line and once for the return value. There is
     * no try here, so an exception from the feature manager reaches the caller.
     */
    public static boolean isUnfoldFeatureSupported(String feature) {
        OplusFeatureConfigManager featureManager = OplusFeatureConfigManager.getInstance();
        boolean hasFeature = featureManager.hasFeature(feature);
        Logger2.getInstance().debug("Utils", TextBuilder.start("isUnfoldState isOplusFeatureSupport hasFeature :").append(hasFeature).toString());
        return featureManager.hasFeature(feature);
    }

    /**
     * A package without metadata throws NullPointerException on metaData, which the catch turns
     * into false.
     */
    public static boolean isThemeCardPermitted(Context context) {
        try {
            ApplicationInfo themeInfo = context.getPackageManager().getApplicationInfo("com.heytap.themestore", 128);
            if (themeInfo != null) {
                return themeInfo.metaData.getBoolean("theme_card_permission");
            }
            Logger2.getInstance().error("Utils", "isThemeStoreEnableDeepthinker, applicationInfo is null!");
        } catch (Exception e) {
            Logger2.getInstance().error("Utils", "isThemeStoreEnableDeepthinker, get settings or applicationInfo failed, e: " + e);
        }
        return false;
    }

    /**
     * -1 is the color int for opaque white (0xFFFFFFFF), so a failed parse looks the same as
     * parsing "#FFFFFFFF". Use parseColorOr when the difference matters.
     */
    public static int parseColor(String colorString) {
        return parseColorOr(colorString, -1);
    }


    /**
     * Adds a leading '#' when it is missing: "ff0000" becomes "#ff0000" and parses to 0xFFFF0000.
     * A null or empty string throws on charAt, and Color.parseColor throws
     * IllegalArgumentException on bad text such as "#zz". Catching Throwable sends every one of
     * these cases to defaultColor.
     */
    public static int parseColorOr(String colorString, int defaultColor) {
        try {
            if (colorString.charAt(0) != '#') {
                colorString = "#" + colorString;
            }
            return Color.parseColor(colorString);
        } catch (Throwable e) {
            return defaultColor;
        }
    }

    /**
     * Bounds are inclusive and min is checked first, so if min > max, any value below min gives
     * min.
     */
    public static float clamp(float value, float min, float max) {
        if (value < min)
            return min;
        if (value > max)
            return max;
        return value;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }
}
