package com.oplus.wallpaper.sdk;

import android.content.Context;
import android.os.OplusBaseEnvironment;
import android.util.Log;

import com.oplus.os.OplusBuild;
import com.oplus.wrapper.os.SystemProperties;
import com.oplus.wrapper.os.UserHandle;

import java.io.File;

/**
 * The wallpaper SDK's system helpers: OS version checks, system properties, the current user and
 * the OEM partitions that hold built-in wallpapers.
 */
final class Utils {
    private static final String TAG = "WallpaperSetter.Utils";

    /**
     * OS version codes as OplusBuild.getOplusOSVERSION() reports them (11.3, 12.1, 13). The
     * values are inferred from the version checks in this tree, where 27 marks the 13.x line.
     */
    private static final int OS_11_3 = 22;
    private static final int OS_12_1 = 24;
    private static final int OS_13 = 27;

    private static final String MY_PRODUCT_ROOT = "/my_product";
    private static final String MY_OPERATOR_ROOT = "/my_carrier";
    private static final String MY_BIGBALL_ROOT = "/my_bigball";
    private static final String MY_REGION_ROOT = "/my_region";
    private static final String MY_COUNTRY_ROOT = "/my_country";
    private static final String OPLUS_CUSTOM_ROOT = "/oplus_custom";

    private Utils() {
    }

    static boolean isAboveOS113() {
        return OplusBuild.getOplusOSVERSION() >= OS_11_3;
    }

    static boolean isAboveOS121() {
        return OplusBuild.getOplusOSVERSION() >= OS_12_1;
    }

    static boolean isAboveOS13() {
        return OplusBuild.getOplusOSVERSION() >= OS_13;
    }

    /** Debug logging of the SDK, on when the "WallpaperSetter" tag is loggable at DEBUG. */
    static boolean getSystemDebugEnable() {
        try {
            return Log.isLoggable("WallpaperSetter", Log.DEBUG);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The property's value, "" when unset or unreadable. */
    static String getSystemPropties(String key) {
        try {
            return SystemProperties.get(key, "");
        } catch (Throwable e) {
            Log.e(TAG, "getSystemPropties " + key + " failed: " + e);
            return "";
        }
    }

    static long getSystemProptiesLong(String key, long def) {
        try {
            return SystemProperties.getLong(key, def);
        } catch (Throwable e) {
            Log.e(TAG, "getSystemProptiesLong " + key + " failed: " + e);
            return def;
        }
    }

    /** The user the context runs as; the calling process's user when the context is null. */
    static int getUserId(Context context) {
        if (context == null) {
            return UserHandle.myUserId();
        }
        return context.getUserId();
    }

    /** A user other than the system user has a system space of its own. */
    static boolean isMultiSystem(Context context) {
        return getUserId(context) != UserHandle.USER_SYSTEM;
    }

    static File getMyCompanyDirectory() {
        return OplusBaseEnvironment.getMyCompanyDirectory();
    }

    static File getMyProductDirectory() {
        return new File(MY_PRODUCT_ROOT);
    }

    static File getMyOperatorDirectory() {
        return new File(MY_OPERATOR_ROOT);
    }

    static String getMyOperatorDirectoryPath() {
        return getMyOperatorDirectory().getAbsolutePath();
    }

    static File getBigBallDirectory() {
        return new File(MY_BIGBALL_ROOT);
    }

    static String getBigBallDirectoryPath() {
        return getBigBallDirectory().getAbsolutePath();
    }

    static File getRegionDirectory() {
        return new File(MY_REGION_ROOT);
    }

    static String getRegionDirectoryPath() {
        return getRegionDirectory().getAbsolutePath();
    }

    static File getMyCountryDirectory() {
        return new File(MY_COUNTRY_ROOT);
    }

    static File getOplusCustomDirectory() {
        return new File(OPLUS_CUSTOM_ROOT);
    }

    /**
     * The SDK keeps some names encoded. This build decodes none of them: the text is handed on as
     * it is written (see README, "Encoded strings").
     */
    static String decodeBase64(String encoded) {
        return encoded;
    }
}
