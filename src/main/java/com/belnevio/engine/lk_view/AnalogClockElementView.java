/*
 * Shows an AnalogClock whose dial and three hands come from image paths given as XML attributes.
 * While parsing, the code builds one string expression for each attribute and binds it to a binder
 * object. Whenever an expression yields a path, the shared IconListener loads the bitmap through
 * the engine and wraps it in an Icon. It then passes the Icon to that binder's setter on the
 * clock.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.view.View;
import android.widget.AnalogClock;

import androidx.annotation.NonNull;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.StringExpression;

public class AnalogClockElementView extends ContainerElementView {
    public AnalogClockElementView(ThemeEngine engineUtil) {
        super(engineUtil);
    }

    @Override
    protected View createContentView(Context context) {
        return new AnalogClock(context);
    }

    @Override
    protected boolean parseContent(XmlPullParser xml, String endTag) throws Throwable {
        // The expressions are not stored in fields here. Each one reaches the view only through
        // the binder it is given.
        new StringExpression(mEngineUtil, xml.getAttributeValue(null, "dial"), new DialBinder(this));
        new StringExpression(mEngineUtil, xml.getAttributeValue(null, "hand_hour"), new HourHandBinder(this));
        new StringExpression(mEngineUtil, xml.getAttributeValue(null, "hand_minute"), new MinuteHandBinder(this));
        new StringExpression(mEngineUtil, xml.getAttributeValue(null, "hand_second"), new SecondHandBinder(this));
        return true;
    }
    
    
    /**
     * This is an inner class, so each subclass needs an enclosing AnalogClockElementView instance.
     * The binders supply it through owner.super().
     */
    abstract class IconListener implements StringExpression.Listener {
    
        protected void applyBitmap(@NonNull Bitmap bitmap) {
            // Density 0 is Bitmap.DENSITY_NONE, so the image is not rescaled for screen density
            // when it is drawn.
            bitmap.setDensity(0);
            applyIcon(Icon.createWithBitmap(bitmap));
        }
        
        protected abstract void applyIcon(Icon icon);
        
        @Override
        public void onStringExpressionChange(String path) {
            // A null or empty path is ignored, and the clock keeps its current image.
            if (TextUtils.isEmpty(path))
                 return;
            
            // If loading fails, the code only logs a warning, and the clock keeps whatever image
            // it had before.
            WidgetBitmap bitmapEngine = mEngineUtil.loadWidgetBitmap(path, AnalogClockElementView.this, getForceLoad());

            if (bitmapEngine == null) {
                mEngineUtil.logWarn("AnalogClock", "IconChangeListener engine bitmap is null! path=" + path);
                return;
            }

            Bitmap bitmap = bitmapEngine.getBitmap();
            if (bitmap != null) {
                applyBitmap(bitmap);
            } else {
                mEngineUtil.logWarn("AnalogClock", "IconChangeListener bitmap is null! path=" + path);
            }
        }
    }

}
