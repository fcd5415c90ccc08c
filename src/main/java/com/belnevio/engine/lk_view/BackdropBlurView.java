/*
 * Draws a translucent dark panel with rounded corners and forwards its touch events to a listener
 * passed in at construction. The outline provider clips the view to a rounded rectangle sized at
 * each outline query. onDraw then fills that area with partly transparent black.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Outline;
import android.graphics.RenderEffect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;

public class BackdropBlurView extends View {
    private final Tracker logger;
    private View.OnTouchListener touchListener;
    /**
     * Defaults to 1.8 until setSaturation stores another value.
     */
    private float saturation = 1.8f;

    public void setBlurRadius(float blurRadius){
    }

    public void setBackgroundRenderEffect(ColorMatrixColorFilter filter) {
    }

    public void setBackgroundRenderEffect(RenderEffect renderEffect) {
    }

    public BackdropBlurView(ThemeEngine engineUtil, View.OnTouchListener onTouchListener) {
        super(engineUtil.context);
        logger = engineUtil.getTracker();
        this.touchListener = onTouchListener;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The corner radius is 16 pixels. The rectangle uses the current width and height,
                // so it tracks the view's size each time the outline is queried.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16);
            }
        });
        setClipToOutline(true);
        // Sets the interpolator for later animate() calls on this view. A factor of 2 makes the
        // slowdown sharper than the default factor of 1.
        animate()
                .setInterpolator(new DecelerateInterpolator(2f));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ARGB 0x63000000 is black at alpha 0x63 (99 of 255), about 39 percent opacity, painted
        // over whatever super drew.
        canvas.drawColor(0x63000000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.logVerbose("BackdropBlurView", TextBuilder.start("onTouchEvent = ").append(event.getAction()).toString());
        // When a listener exists, every event is consumed, whatever the listener returns. Without
        // a listener, the view declines the touch.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
            return true;
        }
        return false;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;

        // The filter is built but not applied to the view
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        new ColorMatrixColorFilter(cm);

    }
}
