package com.oplus.egview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawable helpers for the AOD widgets.
 */
public class OpImageUtils {

    private OpImageUtils() {
    }

    /**
     * Draws any drawable (a vector icon, an adaptive icon, ...) into a bitmap of its own size, so it
     * can be handled as pixels; a BitmapDrawable is returned as it is and null stays null.
     */
    public static Drawable convertToBitmapDrawable(Context context, Drawable drawable) {
        if (drawable == null || drawable instanceof BitmapDrawable) {
            return drawable;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
