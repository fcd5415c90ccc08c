/*
 * Moves the group along a straight line for each snap-animation frame: the start point plus the
 * offset scaled by the animated fraction.
 */
package com.belnevio.engine.lk_view.floating;

import android.animation.ValueAnimator;

class PositionUpdater implements ValueAnimator.AnimatorUpdateListener {
    final FloatGroup owner;
    final float startX;
    final float deltaX;
    final float startY;
    final float deltaY;

    PositionUpdater(FloatGroup owner, float startX, float deltaX, float startY, float deltaY) {
        this.owner = owner;
        this.startX = startX;
        this.deltaX = deltaX;
        this.startY = startY;
        this.deltaY = deltaY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value comes from ofFloat(0, 1) after easing, so start 100, delta 50 at 0.5 places x
        // at 125.
        float fraction = (Float) animation.getAnimatedValue();
        owner.setPosition(startX + deltaX * fraction, startY + deltaY * fraction);
    }
}
