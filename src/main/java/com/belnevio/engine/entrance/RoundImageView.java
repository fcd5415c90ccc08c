/*
 * Clips drawing to a rounded rectangle whose corner radius is half the shorter side, giving a
 * circle for a square view and a pill shape otherwise; onMeasure rebuilds the path from each
 * measured size and onDraw applies it only while setClip(true) is in effect.
 */
package com.belnevio.engine.entrance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private boolean clipEnabled = false;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipEnabled) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        clipPath.reset();
        // E.g. 200 by 100 gives radius 50.
        float radius = Math.min(width, height) / 2f;
        clipPath.addRoundRect(0, 0, width, height, radius, radius, Path.Direction.CCW);
    }

    public void setClip(boolean clip) {
        clipEnabled = clip;
    }
}
