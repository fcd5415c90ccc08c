/*
 * Java front end to a native image library, which is loaded once when the class initialises.
 * Brightness queries and bitmap saving are exposed directly. calculateTextColor first validates
 * the bitmap and rect, then asks native code for an RGB triple indexed by POSITION_R/G/B.
 * checkWhite then picks WHITE text for dark regions and BLACK text for light ones.
 */
package com.oplus.wallpaper.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public final class ImageProcess {
    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "WS.ImageProcess";

    public static final int POSITION_R = 0;
    public static final int POSITION_G = 1;
    public static final int POSITION_B = 2;
    public static final int WHITE = 0xffffffff;
    /**Color value: -13619152*/
    public static final int BLACK = 0xFF303030;

    private static final int VALIDITY_R = 180;
    private static final int VALIDITY_G = 180;
    private static final int VALIDITY_B = 180;
    public static final int BRIGHT_WALLPAPER_BRIGHTNESS = 600;

    static {
        // Every native method below needs this library. If loading fails, class initialisation
        // throws UnsatisfiedLinkError.
        System.loadLibrary("oplus_image_process");
    }

    public static native int getBitmapBrightnessValue(int[] pixels, int w, int h, int x, int y, int right, int bottom);

    public static native int getBitmapBrightnessValue(Bitmap bitmap, int x, int y, int right, int bottom);

    public static native int getBitmapBrightnessValue(Bitmap bitmap);

    protected static native boolean saveBitmap(Bitmap bitmap, String savePath);

    private static native int[] calculateTextColorNative(Bitmap bmp, int left,
                                                         int top, int right, int bottom, int gridCount);

    /**
     * Passes only when the bitmap is non-null and not recycled, and the rect is non-null and lies
     * wholly inside the bitmap bounds. A rect equal to the full bitmap passes.
     */
    private static boolean checkArguments(Bitmap bmp, Rect rect) {
        boolean isAllRight = false;
        if (bmp == null || bmp.isRecycled() || rect == null) {
            if (DEBUG) {
                Log.w(TAG, "Arguments illegal, bitmap or rect useless.");
            }
        } else {
            if (new Rect(0, 0, bmp.getWidth(), bmp.getHeight()).contains(rect)) {
                isAllRight = true;
            } else {
                if (DEBUG) {
                    Log.w(TAG, "Arguments illegal, rect isn't in bitmap's region.");
                }
            }
        }
        if (!isAllRight && DEBUG) {
            Log.w(TAG,
                    "Arguments illegal, do nothing about calculate, we will return Default Color.");
        }
        return isAllRight;
    }

    /**
     * True means the background is dark and white text is used. That holds when R and G are both
     * under 180, or when R+G+B is under 600. For example, (200,200,190) sums to 590 and gives
     * true, while (200,210,220) sums to 630 with R at 180 or above and gives false, so BLACK is
     * used.
     */
    private static boolean checkWhite(int[] rgb) {
        return (rgb[POSITION_R] < VALIDITY_R && rgb[POSITION_G] < VALIDITY_G)
                || rgb[POSITION_R] + rgb[POSITION_G] + rgb[POSITION_B] < BRIGHT_WALLPAPER_BRIGHTNESS;
    }

    /**
     * 【获取经过校正的背景亮度】
     *
     * @param bmp      原始壁纸Bitmap
     * @param rect     指定区域
     * @param divideNm 划分份数
     * @return 背景亮度, 背景为浅色返回 {@link #BLACK}, 背景为深色返回 {@link #WHITE}
     */
    public static int calculateTextColor(Bitmap bmp, Rect rect, int divideNm) {
        // Invalid input falls back to WHITE without calling native code.
        if (!checkArguments(bmp, rect)) {
            return WHITE;
        }
        // divideNm is handed to native code unchanged as the grid count.
        int[] rgb = calculateTextColorNative(bmp, rect.left, rect.top, rect.right,
                rect.bottom, divideNm);
        return checkWhite(rgb) ? WHITE : BLACK;
    }
}
