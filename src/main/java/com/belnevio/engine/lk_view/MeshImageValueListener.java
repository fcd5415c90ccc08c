/*
 * Passes each animated value, parsed as a float from its string form, to
 * MeshImageView.applyRotation for the view.
 */
package com.belnevio.engine.lk_view;

import android.animation.ValueAnimator;

class MeshImageValueListener implements ValueAnimator.AnimatorUpdateListener {
    final MeshImageView meshImageView;

    MeshImageValueListener(MeshImageView meshImageView) {
        this.meshImageView = meshImageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        MeshImageView.applyRotation(this.meshImageView, Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
    }
}
