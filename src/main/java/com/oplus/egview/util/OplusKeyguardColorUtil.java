/*
 * Decides whether a bitmap is dark. It samples every third pixel along both axes and averages
 * HSV-style saturation and brightness, then returns true when the average brightness, as a 0-100
 * value, is at most 20. Saturation is only logged and does not affect the result.
 */
package com.oplus.egview.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import ralneRia.text.ConcatBuilder;

public class OplusKeyguardColorUtil {

    private static final float MAX_ORIGIN_COLOR = 255.0f;

    private static final int SAMPLE_STEP = 3;
    private static final int ALPHA = 100;
    private static final int THRESHOLD = 20;
    private static final String TAG = "OplusKeyguardColorUtil";

    public static boolean calculateScreenShotSaturationAndBrightness(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(TAG, "calculateScreenShotSaturationAndBrightness: abnormal input parameters");
            return false;
        }

        int num = 0;
        float saturationTotalValue = 0.0f;
        float brightnessTotalValue = 0.0f;
        // Copies all pixels at once, so the array holds width times height ints even though only a
        // ninth of them are sampled.
        int[] pixels = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < bitmap.getHeight(); i += 3) {
            for (int j = 0; j < bitmap.getWidth(); j += 3) {
                // Stops with false if the bitmap is recycled partway through sampling.
                if (bitmap.isRecycled()) {
                    return false;
                }
                int index = (bitmap.getWidth() * i) + j;
                int red = Color.red(pixels[index]);
                int green = Color.green(pixels[index]);
                int blue = Color.blue(pixels[index]);
                int max = Math.max(red, Math.max(green, blue));
                int min = Math.min(red, Math.min(green, blue));
                float saturationValue = 0.0f;
                if (max != 0) {
                    // Saturation is the max-min spread over max; a pure black pixel has max 0 and
                    // counts as 0, which avoids dividing by zero.
                    saturationValue = ((float) (max - min)) / ((float) max);
                }
                saturationTotalValue += saturationValue;
                brightnessTotalValue += ((float) max) / MAX_ORIGIN_COLOR;
                num++;
            }
        }
        if (num == 0) {
            return false;
        }
        // Averages are scaled to percent and truncated: samples all at (40,40,40) give brightness
        // 0.157, so 15 and a true result; pure red gives 100 and false.
        int avgSaturationValue = (int) ((saturationTotalValue / ((float) num)) * 100.0f);
        int avgBrightnessValue = (int) ((brightnessTotalValue / ((float) num)) * 100.0f);
        LogUtil.normal("Engine", TAG,
                ConcatBuilder.concat("saturationTotalValue s: ", avgSaturationValue, ",b:", avgBrightnessValue));
        if (avgBrightnessValue <= 20) {
            return true;
        }
        return false;
    }
}
