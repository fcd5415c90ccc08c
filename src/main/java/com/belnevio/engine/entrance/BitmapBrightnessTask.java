/*
 * Measures a bitmap's brightness on whatever thread runs this task, then posts the result to the
 * engine handler, which themes the entrance button and shows and enables it. The bitmap is
 * recycled whether or not the measurement succeeds, so the caller must not use it after handing it
 * over.
 */
package com.belnevio.engine.entrance;

import android.graphics.Bitmap;

import ralneRia.imageutil.ImageUtils;

class BitmapBrightnessTask implements Runnable {
    final InternalEntranceButton button;
    final Bitmap bitmap;

    BitmapBrightnessTask(InternalEntranceButton button, Bitmap bitmap) {
        this.button = button;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        boolean isDark = false;
        try {
            long start = System.currentTimeMillis();
            int brightness = ImageUtils.calculateBrightness(bitmap);
            button.logDebug("checkBrightness getBitmapLightness brightness=" + brightness + " cost=" + (System.currentTimeMillis() - start));
            // A brightness of 196 or less counts as dark. For example, 150 gives dark and 200
            // gives light. If calculateBrightness throws, isDark stays false and the light theme
            // is applied.
            isDark = brightness <= 196;
        } catch (Exception e) {
            button.logError("checkBrightness getBitmapLightness failed! e=" + e.getMessage());
        } finally {
            // Recycling happens before the post, so the posted runnable must not touch the bitmap.
            bitmap.recycle();
        }
        // The value is copied into a final local because the anonymous runnable can only capture
        // effectively final variables.
        boolean finalIsDark = isDark;
        button.mEngineUtil.handler.post(new Runnable() {
            @Override
            public void run() {
                button.setTheme(finalIsDark);
                button.showAndEnable();
            }
        });
    }
}
