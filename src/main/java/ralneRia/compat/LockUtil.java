/*
 * Static helpers for lock screen and theme code: unit conversion and time formatting, resolving
 * which package an intent targets, reading the screen size, reading the active theme flags and
 * theme id, and querying device state. Theme data comes from the system configuration, settings
 * and properties. Device state covers charging, keyguard, screen, secondary display and the custom
 * unlock package. The methods are independent of one another, except that getTargetPackage calls
 * isAppInstalled. Many of them catch failures and return a default such as false, 0, null or an
 * empty string, so a caller cannot tell a failed query from a negative answer.
 */
package ralneRia.compat;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oplus.content.res.OplusExtraConfiguration;

import org.json.JSONObject;

import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class LockUtil {
    /**
     * Always 0; Tracker reads it when it is constructed.
     */
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        new Handler(Looper.getMainLooper());
    }

    /**
     * 在第一个点号前插入后缀
     */
    public static String appendSuffixBeforeDot(String name, String suffix) {
        // The name must contain a dot: with none, indexOf gives -1 and substring throws. Example:
        // "clock.xml" with suffix "dark" gives "clock_dark.xml", and "a.b.c" with "x" gives
        // "a_x.b.c", since only the first dot counts.
        int index = name.indexOf('.');
        return (new StringBuilder(name.substring(0, index))).append("_").append(suffix).append(name.substring(index)).toString();
    }

    /**
     * 将dp转化成px
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static String formatTime(String time, Context context) {
        String result = "";

        try {
            // time is a millisecond timestamp as text; a non-numeric value throws here, is caught
            // below, and the method returns the empty string.
            long millis = Long.parseLong(time);
            // Zero or negative timestamps are returned as given, so "0" stays "0".
            if (millis <= 0L)
                return time;
            String timePattern = "HH:mm";
            // KK is the 0-11 hour, paired with the a marker in the date pattern for 12-hour
            // display.
            if (!DateFormat.is24HourFormat(context))
                timePattern = "KK:mm";

            Date date = new Date();
            date.setTime(millis);
            String datePattern = "yyyy-MM-dd a " + timePattern;
            // Any default language code containing "zh" switches to the pattern with year, month
            // and day characters.
            if (Locale.getDefault().getLanguage().contains("zh"))
                datePattern = "yyyy年MM月dd日 a" + timePattern;

            SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.getDefault());
            result = formatter.format(date);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTargetPackage(Context context, Intent intent) {
        // An explicit package on the intent wins without querying the package manager.
        if (!TextUtils.isEmpty(intent.getPackage())) {
            return intent.getPackage();
        }
        String targetPackageName = null;
        // Otherwise the first activity that resolves with MATCH_DEFAULT_ONLY decides; with no
        // match the result stays null.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resolveInfoList.isEmpty()) {
            targetPackageName = resolveInfoList.get(0).activityInfo.packageName;
        }
        // One theme store package name is rewritten to its alternate name when that alternate
        // package is installed.
        if ("com.oplus.themestore".equals(targetPackageName) && isAppInstalled(context, "com.heytap.themestore")) {
            targetPackageName = "com.heytap.themestore";
        }
        Logger2.getInstance().debug("LockUtil", "getPackageName-targetPackageName: " + targetPackageName);
        return targetPackageName;
    }

    /**
     * 屏幕分辨率
     */
    public static int[] getScreenSize(Context context) {
        int[] result = new int[2];
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The reflective getRealSize call below replaces these values with the full display size
        // when it succeeds; on any failure these getMetrics values are kept.
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        try {
            Point point = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception ignored) {
        }

        // The result is ordered short side first regardless of rotation, e.g. 2400x1080 in
        // landscape yields {1080, 2400}.
        if (screenWidth <= screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        result[0] = screenHeight;
        result[1] = screenWidth;
        return result;
    }

    public static long getThemeFlags(int userId) {
        Configuration configuration = null;

        try {
            // A RemoteException leaves configuration null, which goes straight to the property
            // fallback.
            configuration = SysApiCompat.getConfiguration();
        }
        catch (RemoteException ignored) {
        }

        if (configuration != null) {
            Class baseClass = OplusBaseConfiguration.class;
            // A configuration that is not the base subclass is dropped, so the cast below sees
            // null instead of throwing.
            if (!baseClass.isInstance(configuration)) {
                configuration = null;
            }

            OplusBaseConfiguration baseConfiguration = (OplusBaseConfiguration) (Object) configuration;
            OplusExtraConfiguration extraConfiguration = null;
            if (baseConfiguration != null)
                extraConfiguration = baseConfiguration.getOplusExtraConfiguration();

            if (extraConfiguration != null)
                return extraConfiguration.mThemeChangedFlags;
        }
        // Fallback when no extra configuration is available: a system property, per user for
        // userId above 0, e.g. userId 10 reads "persist.sys.themeflag.10"; a missing property
        // gives 0.
        String key = "persist.sys.themeflag";
        if (userId > 0)
            key = "persist.sys.themeflag." + userId;

        return SysApiCompat.getLongProperty(key, 0L);
    }

    public static String getAppliedThemeId(Context context) {
        String info = null;
        String id = null;
        try {
            info = android.provider.Settings.System.getString(context.getContentResolver(),
                    "key_applying_res_theme");

            // When the applying-theme setting is empty, the id comes from a separate setting;
            // otherwise it is the "m" field of the first element of the "ls" array in that JSON.
            if (TextUtils.isEmpty(info)) {
                id = android.provider.Settings.System.getString(context.getContentResolver(),
                        "persist.sys.oppo.theme_uuid");
            } else {
                id = new JSONObject(info).
                        getJSONArray("ls").
                        getJSONObject(0).
                        getString("m");
            }

        }
        catch (Exception e) {
            // Any failure, including malformed JSON, is logged with the raw info text, and the
            // method returns null because id is assigned only after a read succeeds.
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.start("beInflated get themeId failed! themeInfo: ", info, ", error: "), "Engine",
                    "LockUtil");
        }
        return id;
    }

    /**
     * 获取app版本号
     */
    public static int getVersionCode(Context context, String packageName) {
        // A null context, an empty package name or an uninstalled package all give 0.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // fall through
            }
        }
        return 0;
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any exception, not only a missing package, counts as not installed and is logged.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.of("isAppInstall,e = "), "Engine", "LockUtil");
        }
        return false;
    }

    public static boolean isCharging(Context context) {
        try {
            // A null receiver returns the current sticky battery broadcast without registering
            // anything.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), Context.RECEIVER_EXPORTED);
            // Any "plugged" value other than 0 counts as charging, including -1 when the extra is
            // missing; a null intent throws, is caught, and gives false.
            if (batteryStatus.getIntExtra("plugged", -1) != 0) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * 当前是否为桌面进程
     */
    public static boolean isLauncher(Context context) {
        if (context == null) {
            return false;
        }
        // Exact match on the context's package name; a null context gives false.
        return "com.android.launcher".equals(context.getPackageName());
    }

    public static boolean isKeyguardLocked(Context context) {
        try {
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // True while the keyguard restricts input; any failure counts as not locked.
            if (manager.inKeyguardRestrictedInputMode()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isScreenOn2(Context context) {
        try {
            PowerManager managerPower = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Failure to reach the power service counts as screen off.
            return managerPower.isScreenOn();
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isSecondaryScreenOn(Context context) {
        boolean isOn = false;
        try {
            DisplayManager displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            // Display id 1 is queried and a missing display leaves the result false; state 2 is
            // Display.STATE_ON, so dozing and other states count as off.
            Display display = displayManager.getDisplay(1);
            if(display != null) {
                isOn = display.getState() == 2;
            }
        } catch (Exception e) {
            Logger2.getInstance().error("LockUtil", "get isSecondaryScreenOn failed, e: " + e);
        }
        Logger2.getInstance().debug("LockUtil", "isSecondaryScreenOn: " + isOn);
        return isOn;
    }

    public static boolean isCustomUnlockPkg(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the setting for the current user and compares it with one fixed package name; a
        // null context returns false before any read.
        String unlockPkg = SysApiCompat.getSystemStringForUser(context.getContentResolver(), "oplus_customize_unlock_change_pkg", SysApiCompat.getCurrentUserId());
        return "com.oplus.uiengine".equals(unlockPkg);
    }
}
