/*
 * Passes each animated value, parsed as a float from its string form, to MeshImageView.applyScale
 * for the view.
 */
package com.belnevio.engine.lk_view;

import android.animation.ValueAnimator;

class MeshImageAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final MeshImageView meshImageView;

    MeshImageAnimationListener(MeshImageView meshImageView) {
        this.meshImageView = meshImageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        MeshImageView.applyScale(this.meshImageView, Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
    }
}
