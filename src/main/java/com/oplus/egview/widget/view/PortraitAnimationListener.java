/*
 * Forwards every frame of a ValueAnimator to one of two static update methods on
 * PortraitDrawingDelegate, chosen by the mode fixed at construction: mode 0 updates the contour
 * alpha and any other mode updates the spread alpha. The delegate and the animator are passed on
 * as they are.
 */
package com.oplus.egview.widget.view;

import android.animation.ValueAnimator;

public final class PortraitAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final PortraitImageView.PortraitDrawingDelegate delegate;

    public PortraitAnimationListener(PortraitImageView.PortraitDrawingDelegate portraitDrawingDelegate, int i) {
        this.mode = i;
        this.delegate = portraitDrawingDelegate;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0:
                PortraitImageView.PortraitDrawingDelegate.updateContourAlpha(this.delegate, valueAnimator);
                return;
            default:
                PortraitImageView.PortraitDrawingDelegate.updateSpreadAlpha(this.delegate, valueAnimator);
                return;
        }
    }
}
