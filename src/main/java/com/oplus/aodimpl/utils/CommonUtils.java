/*
 * Static helpers for display metrics, resource-id lookup, fonts, locale and device checks, soft
 * keyboard state and a salted package-name hash. Each resource-id lookup tries the com.oplus.aod
 * package first, then the caller's own package, and returns 0 when neither resolves or the lookup
 * throws. The fold check feeds adapterScreen, and getRealScreenSize feeds calculateSpanWidth.
 */
package com.oplus.aodimpl.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.egview.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import ralneRia.util.TextBuilder;
import ralneRia.compat.SysApiCompat;

/**
 * @desc 公共的工具方法
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    public static final int PRODUCT_CUSTOM = 0;
    public static final int REGION_CUSTOM = 1;
    public static final int FOLD_SWITCH_CONFIGURATION_INTERVAL = 300;
    /**
     * Feature name that isDragonflyDevice checks through OplusFeatureConfigManager.
     */
    private static final String FEATURE_DRAGONFLY = "oplus.software.fold_remap_display_disabled";

    /**
     * @desc 设置手机屏幕的宽度，支持横竖屏切换
     */
    public static DisplayMetrics adapterScreen(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // The shorter side is used, so the result is the same in portrait and landscape.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (isFoldDisplay(ctx)) {
            // On fold devices the device's stable density is used; 160 dpi is density 1.0, so 480
            // dpi gives density 3.0.
            final int densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            metrics.densityDpi = densityDpi;
            metrics.density = densityDpi / 160.0F;
        } else {
            // Otherwise density is scaled so that the short side spans exactly 360 dp: a 1080 px
            // short side gives density 3.0 and densityDpi 480.
            float density = (float) (width) / 360f;
            metrics.density = density;
            metrics.densityDpi = (int) (density * 160);
        }
        return metrics;
    }

    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * @desc 字节转16进制
     */
    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex characters, high nibble first, so 0x3A becomes "3a";
        // the & 0xFF mask turns a negative byte into 0..255 so both indexes stay within the
        // 16-entry table.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * @desc 计算宽度
     */
    public static int calculateSpanWidth(Context ctx, int itemSpanSize, int offsetPx, int rightPadding) {
        // Divides the window width among itemSpanSize columns after removing itemSpanSize - 1 gaps
        // and padding on both sides: width 1080, 3 items, a 24 px gap and 36 px padding give (1080
        // - 48 - 72) / 3 = 320. itemSpanSize must not be 0.
        return (getRealScreenSize(ctx)[0] - (itemSpanSize - 1) * offsetPx - rightPadding * 2) / itemSpanSize;
    }

    /**
     * @desc dip转换成px
     */
    public static float dpToPixels(Context ctx, float dp) {
        Resources r = ctx.getResources();
        // densityDpi / 160 is the density factor; 10 dp at 440 dpi gives 27.5 px, kept as a float.
        return dp * (r.getDisplayMetrics().densityDpi / 160f);
    }

    public static Typeface getClockNumFont(Context context) {
        Typeface oplusSansTypeface;
        try {
            // Loaded from the app's assets; if the asset cannot be read, the default typeface is
            // used instead.
            oplusSansTypeface = Typeface.createFromAsset(context.getAssets(), "OPPOSANS_Number_Regular.ttf");
        } catch (Exception e) {
            oplusSansTypeface = Typeface.DEFAULT;
        }
        return oplusSansTypeface;
    }

    /**
     * @desc 获取通用的字体
     */
    public static Typeface getCommonColorFont(Context context) {

        Typeface mSansNumDepartureFont;
        try {
            mSansNumDepartureFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        } catch (Exception e) {
            mSansNumDepartureFont = Typeface.DEFAULT;
        }

        return mSansNumDepartureFont;
    }

    /**
     * @desc 获取dimen的资源Id
     */
    public static int getDimenResourceId(Context context, String resourceName) {
        int resId = 0;
        try {
            // getIdentifier returns 0 when the name is not found, and that triggers the retry in
            // the caller's own package.
            resId = context.getResources().getIdentifier(resourceName, "dimen", "com.oplus.aod");
            if (resId <= 0) {
                resId = context.getResources().getIdentifier(resourceName, "dimen", context.getPackageName());
            }
        } catch (Exception ex) {
            LogUtil.warning("Engine", "CommonUtils", ("getStringeResourceId()-->Exception:" + ex));
        }
        return resId;
    }

    /**
     * @desc 校验视图
     */
    public static int[] getDisplayViewSize(View view) {

        // UNSPECIFIED specs let the view report its preferred size with no parent limit, so it can
        // be measured before it is laid out.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    public static int[] getDisplayViewSizeTimePicker(View view) {
        // Width is given as EXACTLY 0 while height stays unconstrained, so the measured height is
        // the one the view needs at that width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * @desc 获取图片资源
     */
    public static int getImageResourceId(Context context, String resourceName) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(resourceName, "drawable", "com.oplus.aod");
            if (resId <= 0) {
                resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            }
        } catch (Exception ex) {
            LogUtil.warning("Engine", "CommonUtils", ("getImageResourceId()-->Exception:" + ex));
        }
        return resId;
    }

    /**
     * @desc 获取布局资源
     */
    public static int getLayoutResourceId(Context context, String resourceName) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(resourceName, "layout", "com.oplus.aod");
            if (resId <= 0) {
                resId = context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
            }
        } catch (Exception ex) {
            LogUtil.warning("Engine", "CommonUtils", ("getLayoutResourceId()-->Exception:" + ex));
        }
        return resId;
    }

    /**
     * @desc hash值
     */
    public static String getPackageNameHash(String pkgName) {
        // Null and empty names are returned unchanged rather than hashed.
        if (pkgName == null || "".equals(pkgName)) {
            return pkgName;
        }

        // The salt is the SHA-256 of the Android release string, or of the literal "null" if the
        // property is absent, so the same package hashes differently on different OS releases.
        String androidVersion = SysApiCompat.getStringPropertyOr("ro.build.version.release", "null");
        String hashPackageName = "";
        try {
            MessageDigest messageDigester = MessageDigest.getInstance("SHA-256");
            if (messageDigester != null) {
                // 字符串加盐
                byte[] salt = messageDigester.digest(androidVersion.getBytes(StandardCharsets.UTF_8));
                if (salt != null && salt.length > 0) {
                    // The result is the SHA-256 of the package name followed by the 64-character
                    // hex salt, returned as 64 lowercase hex characters; on any exception the
                    // empty string is returned.
                    byte[] bytes = messageDigester.digest((pkgName + bytesToHex(salt)).getBytes(StandardCharsets.UTF_8));
                    if (bytes != null && bytes.length > 0) {
                        hashPackageName = bytesToHex(bytes);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, TextBuilder.newBuilder("CatchException getHashPackageName():").append(e.toString()).toString());
        }
        return hashPackageName;
    }

    /**
     * @desc 获取真实的大小
     */
    public static int[] getRealScreenSize(Context ctx) {
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // These are the bounds of the whole current window, including the areas behind system
        // bars, not just the usable region.
        final WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
        return new int[]{windowMetrics.getBounds().width(), windowMetrics.getBounds().height()};
    }

    /**
     * @desc 获取StatBattery的数字
     */
    public static Typeface getStatBatteryNumFont(Context context) {
        Typeface oplusSansTypeface;
        try {
            oplusSansTypeface = Typeface.createFromAsset(context.getAssets(), "OplusSans2.01_No.ttf");
        } catch (Exception e) {
            oplusSansTypeface = Typeface.DEFAULT;
        }
        return oplusSansTypeface;
    }

    /**
     * @desc 获取String的资源Id
     */
    public static int getStringeResourceId(Context context, String resourceName) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(resourceName, "string", "com.oplus.aod");
            if (resId <= 0) {
                resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            }
        } catch (Exception ex) {
            LogUtil.warning("Engine", "CommonUtils", ("getStringeResourceId()-->Exception:" + ex));
        }
        return resId;
    }

    /**
     * @desc 获取开机后经过的时间 单位 秒
     */
    public static long getSystemClockTimeInMinute() {
        // Whole seconds since boot, including time spent in deep sleep; the division truncates.
        return SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * @desc 隐藏键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown implicitly or explicitly.
        inputMethodMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 是否是Dragonfly设备
     */
    public static boolean isDragonflyDevice() {
        OplusFeatureConfigManager afm = OplusFeatureConfigManager.getInstance();
        return afm.hasFeature(FEATURE_DRAGONFLY);
    }

    /**
     * @desc 是否是折叠的设备
     */
    public static boolean isFoldDisplay(Context ctx) {
        final Resources res = ctx.getResources();
        // The framework boolean is resolved by name from the android package; id 0 means the
        // device does not define it.
        final int id = res.getIdentifier("config_lidControlsDisplayFold", "bool", "android");
        if (id > 0) {
            if (res.getBoolean(id)) {
                return true;
            }
        }

        // When that config is absent or false, the Oplus fold hardware feature decides instead.
        return AodFeatureOptions.Companion.isOplusFeatureSupport("oplus.hardware.type.fold");
    }

    /**
     * @desc 是否是折叠模式
     */
    public static boolean isFoldingModeOpen(Context ctx) {
        // This global setting defaults to 0 when it is unset; only the value 1 counts as open.
        final int isFoldStatus = SettingsNativeApi.Companion.getGlobalIntValue(ctx.getContentResolver(), "oplus_system_folding_mode", 0);
        return (isFoldStatus == 1);
    }

    /**
     * @desc 手势是否打开
     */
    @SuppressLint("Range")
    public static boolean isGestureOpen(ContentResolver resolver) {
        Uri uri = Uri.parse("content://com.oplus.gestureguide/black/setting");
        Cursor cursor = null;
        int state = 0;
        try {
            // Reads open_type from the row with id 1; a missing provider, an empty result or a
            // query error all leave state at 0, so the method returns false.
            cursor = resolver.query(uri, null, "id = 1", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                state = cursor.getInt(cursor.getColumnIndex("open_type"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occur, e = " + e.toString());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return (state == 1) ? true : false;
    }

    /**
     * @desc 是否是my-MM的语言
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isMyMMLanguage() {
        String myTibLangaugeTag = "my-MM";
        String mmITLangaugeTag = "my-ZG";
        // Compares the default locale's language tag exactly, so my-MM and my-ZG match but plain
        // my does not.
        return TextUtils.equals(Locale.getDefault().toLanguageTag(), myTibLangaugeTag) ||
                TextUtils.equals(Locale.getDefault().toLanguageTag(), mmITLangaugeTag);
    }

    /**
     * @desc 是RTL
     */
    public static boolean isRtl(Context ctx) {
        // Direction comes from the default locale; ctx is not consulted.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @desc 屏幕是否亮屏
     */
    public static boolean isScreenOn(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        // If no PowerManager is available, the screen is reported as off.
        if (pm != null) {
            isScreenOn = pm.isInteractive();
        }
        LogUtil.normal("Engine", "CommonUtils", " screen on: " + isScreenOn);
        return isScreenOn;
    }

    /**
     * @desc 键盘是否展示
     */
    public static boolean isShowKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) tells whether this view is the input method's current target, which is
        // not the same as the keyboard being visible.
        return imm.isActive(view);
    }

    /**
     * @desc 将px转换为dip或dp
     */
    public static float pixelsToDp(Context ctx, float px) {
        Resources r = ctx.getResources();
        // Inverse of dpToPixels: 27.5 px at 440 dpi gives 10 dp.
        return px / (r.getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * @desc 是否展示键盘
     */
    public static boolean isShowKeyboard(Activity ctx) {
        final View root = ctx.getWindow().getDecorView();
        int decorViewHeight = root.getHeight();
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        int usefulHeight = rect.bottom;
        // The keyboard counts as shown when the visible frame's bottom lies above two thirds of
        // the decor height; a decor height of 2400 with a bottom of 1500 (below 1600) returns
        // true.
        return decorViewHeight * 2.0F / 3.0F > usefulHeight;
    }
}
