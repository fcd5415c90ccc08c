/*
 * When the animation ends, sets the paint's alpha from the last entry of valueSequence, scaled to
 * 0–255, and redraws, so the final alpha is that entry whatever the last update frame set.
 */
package com.belnevio.engine.lk_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Paint;

class MeshImageEndListener extends AnimatorListenerAdapter {
    final MeshImageView meshImageView;

    MeshImageEndListener(MeshImageView meshImageView) {
        this.meshImageView = meshImageView;
    }

    @Override 
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        Paint paint = this.meshImageView.paint;
        float[] sequence = this.meshImageView.valueSequence;
        // An empty valueSequence throws ArrayIndexOutOfBoundsException here; a last entry of 0.5
        // gives alpha 127.
        paint.setAlpha((int) (sequence[sequence.length - 1] * 255.0f));
        this.meshImageView.invalidate();
    }

    @Override 
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
    }
}
