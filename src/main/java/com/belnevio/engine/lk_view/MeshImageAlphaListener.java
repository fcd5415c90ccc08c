/*
 * Reads each animated value as a float fraction through its string form and sets it as the mesh
 * image paint's alpha on a 0–255 scale, then redraws; for example, 0.5 gives 127.
 */
package com.belnevio.engine.lk_view;

import android.animation.ValueAnimator;

class MeshImageAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final MeshImageView meshImageView;

    MeshImageAlphaListener(MeshImageView meshImageView) {
        this.meshImageView = meshImageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.meshImageView.paint.setAlpha((int) (Float.parseFloat(valueAnimator.getAnimatedValue().toString()) * 255.0f));
        this.meshImageView.invalidate();
    }
}
