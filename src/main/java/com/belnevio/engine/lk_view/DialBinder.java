/*
 * Sets the clock's dial image and, for a named element, publishes the dial's measured width and
 * height as engine variables before the image is applied.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.widget.AnalogClock;

import androidx.annotation.NonNull;

import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

    class DialBinder extends AnalogClockElementView.IconListener {
        final AnalogClockElementView owner;

        DialBinder(AnalogClockElementView owner) {
            // IconListener is an inner class, so its constructor must be qualified with the owning
            // view instance.
            owner.super();
            this.owner = owner;
        }

        @Override
        protected void applyBitmap(@NonNull Bitmap bitmap) {
            // Size variables are written only for a named element, as "<name>.bmp_width" and
            // "<name>.bmp_height".
            if (!TextUtils.isEmpty(owner.name)) {
                // The target density is set so the measured intrinsic size reflects that scaling.
                // super.applyBitmap then resets the density to 0, so the dial itself is set
                // unscaled.
                bitmap.setDensity(owner.mEngineUtil.getTargetDensity());
                Drawable drawable = Icon.createWithBitmap(bitmap).loadDrawable(owner.mEngineUtil.context);
                int w = 0;
                int h = 0;
                // If no drawable loads, both variables are set to "0".
                if (drawable != null) {
                    w = drawable.getIntrinsicWidth();
                    h = drawable.getIntrinsicHeight();
                }
                owner.mEngineUtil.logInfo("AnalogClock", TextBuilder.start("onBitmapChange bw=").append(bitmap.getWidth()).append(" bh=").append(bitmap.getHeight())
                        .append(" w=").append(w)
                        .append(" h=").append(h).toString());
                owner.mEngineUtil.variableManager.setValue(PathHelper.join(new StringBuilder(), owner.name, ".bmp_width"), String.valueOf(w));
                owner.mEngineUtil.variableManager.setValue(PathHelper.join(new StringBuilder(), owner.name, ".bmp_height"), String.valueOf(h));
            }
            super.applyBitmap(bitmap);
        }

        @Override
        protected void applyIcon(Icon icon) {
            ((AnalogClock) owner.contentView).setDial(icon);
        }
    }
