/*
 * Computes where the under-display fingerprint icon sits and how large it is, in window pixels.
 * init reads a bottom margin and an icon size from vendor system properties, falling back to fixed
 * defaults, and records the window size in portrait terms. It then scales both values down when
 * the stable display is wider than the base display. The getters derive the icon's bottom offset
 * and top y from those fields. One instance is shared through double-checked locking on the class,
 * and destroyInstance drops it so the next getInstance recomputes everything from the context it
 * is given.
 */
package com.oplus.egview.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.WindowManager;

import ralneRia.compat.SysApiCompat;
import ralneRia.util.TextBuilder;

/**
 * 屏下指纹图标的位置与尺寸配置
 */
public class OpFodViewSettings {

    private static final String TAG = "OpFodViewSettings";

    /**
     * Volatile so a thread that sees a non-null instance also sees the fields init set inside the
     * constructor.
     */
    private static volatile OpFodViewSettings sInstance;

    public static final int ON_SCREEN_FINGERPRINT_PRESSED_ICON_SIZE = 196;
    /**
     * Used only as a display-width threshold: widths at or below it are never scaled.
     */
    private static final int ON_SCREEN_FINGERPRINT_ANIM_ICON_SIZE = 1080;
    private static final int ON_SCREEN_FINGERPRINT_ICON_SIZE = 174;
    private static final int ON_SCREEN_FINGERPRINT_ICON_MARGIN_BOTTOM_DEFAULT = 278;

    private int mIconMarginBottom;
    private int mIconMarginBottomProp;
    private int mPressedIconSize;
    private int mPressedIconSizeProp;
    private int mScreenHeight;
    private int mScreenWidth;

    private OpFodViewSettings(Context context) {
        init(context);
    }

    public static void destroyInstance() {
        synchronized (OpFodViewSettings.class) {
            sInstance = null;
        }
    }

    public static OpFodViewSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OpFodViewSettings.class) {
                if (sInstance == null) {
                    sInstance = new OpFodViewSettings(context);
                }
            }
        }
        return sInstance;
    }

    private void loadDefaultProp() {
        try {
            // Any failure, including a missing or non-numeric property, falls back to the default
            // in the catch.
            mIconMarginBottomProp = Integer.parseInt(SysApiCompat.getStringProperty("persist.vendor.fingerprint.optical.iconlocation"));
        } catch (Exception e) {
            mIconMarginBottomProp = ON_SCREEN_FINGERPRINT_ICON_MARGIN_BOTTOM_DEFAULT;
        }
        try {
            mPressedIconSizeProp = Integer.parseInt(SysApiCompat.getStringProperty("persist.vendor.fingerprint.optical.iconsize"));
        } catch (Exception e) {
            mPressedIconSizeProp = ON_SCREEN_FINGERPRINT_PRESSED_ICON_SIZE;
        }
        LogUtil.normal("Engine", TAG, TextBuilder.create("loadDefaultProp: marginBottomProp= ").append(mIconMarginBottomProp).append(", pressedIconSizeProp= ").append(mPressedIconSizeProp).toString());
    }

    private void loadFodSettings(Context context) {
        int displayWidth = SysApiCompat.getStableDisplaySize2((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).x;
        // Starts at (-1, -1) so a failed lookup leaves baseWidth negative and the scaling branch
        // is skipped.
        Point point = new Point(-1, -1);
        try {
            SysApiCompat.getBaseDisplaySize(0, point);
        } catch (Exception e) {
            LogUtil.trace("Engine", TAG, "getBaseDisplaySize error", e);
        }
        int baseWidth = point.x;
        if (displayWidth > ON_SCREEN_FINGERPRINT_ANIM_ICON_SIZE) {
            if (baseWidth > 0 && displayWidth > baseWidth) {
                // Scaling example: displayWidth 1440 and baseWidth 1080 give a rate of 0.75, so
                // the default margin 278 becomes 208 and the size 196 becomes 147 after
                // truncation.
                float zoomScaleRate = (float) baseWidth / (float) displayWidth;
                mIconMarginBottom = (int) (((float) mIconMarginBottomProp) * zoomScaleRate);
                mPressedIconSize = (int) (((float) mPressedIconSizeProp) * zoomScaleRate);
                LogUtil.normal("Engine", TAG, "loadFodSettings: zoomScaleRate= " + zoomScaleRate);
            } else {
                mIconMarginBottom = mIconMarginBottomProp;
                mPressedIconSize = mPressedIconSizeProp;
            }
        } else {
            mIconMarginBottom = mIconMarginBottomProp;
            mPressedIconSize = mPressedIconSizeProp;
        }
        LogUtil.normal("Engine", TAG, TextBuilder.create("loadFodSettings: marginBottom= ").append(mIconMarginBottom).append(", pressedIconSize= ").append(mPressedIconSize).toString());
    }

    public int getFodBottomY() {
        // Half the icon size is taken off the margin with integer division; with the unscaled
        // defaults this is 278 - 98 = 180.
        return mIconMarginBottom - (mPressedIconSize / 2);
    }

    public int getFodIconSize() {
        return mPressedIconSize;
    }

    public int getFodY() {
        // Top y of the icon: for a 2400 pixel tall window and the defaults, 2400 - 180 - 196 =
        // 2024.
        return mScreenHeight - getFodBottomY() - mPressedIconSize;
    }

    public void init(Context context) {
        // Properties load first because loadFodSettings reads the values this step sets.
        loadDefaultProp();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = windowManager.getCurrentWindowMetrics().getBounds().width();
        mScreenHeight = windowManager.getCurrentWindowMetrics().getBounds().height();
        // Swapping makes mScreenHeight the long side, so getFodY stays in portrait terms.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int min = Math.min(mScreenWidth, mScreenHeight);
            mScreenHeight = Math.max(mScreenWidth, mScreenHeight);
            mScreenWidth = min;
        }
        loadFodSettings(context);
    }
}
