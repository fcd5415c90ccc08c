/*
 * Draws a filled circle, white until setBgColor changes it, centered in its bounds with a radius
 * of half the smaller side. It starts at scale and alpha 0, and CircleEntranceButton grows, fades
 * and shrinks it through setCircleScale, shrinkWithAnim and cancelAnim.
 */
package com.belnevio.engine.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircleView extends View {
    private final Paint paint = new Paint();

    public CircleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        setScaleX(0);
        setScaleY(0);
        setAlpha(0);
    }

    /**
     * The listener is cleared before cancelling, so a cancelled shrink does not run its end
     * callback and zero the alpha.
     */
    public void cancelAnim() {
        animate().setListener(null);
        animate().cancel();
    }

    /**
     * With hideCircle false the alpha holds during the shrink, but the end callback still sets it
     * to 0.
     */
    public void shrinkWithAnim(long duration, boolean hideCircle) {
        animate().scaleX(0).scaleY(0).alpha(hideCircle ? 0 : getAlpha())
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setAlpha(0);
                    }
                }).start();
    }

    public void setCircleScale(float scale, float alpha) {
        setScaleX(scale);
        setScaleY(scale);
        setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY), paint);
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }
}
