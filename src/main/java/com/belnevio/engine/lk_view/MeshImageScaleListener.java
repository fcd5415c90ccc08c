/*
 * Multiplies the view's stored offsetX and offsetY by each animated value into dragDeltaX and
 * dragDeltaY, then calls applyDragOffset. For example, offsets (40, -20) at value 0.5 give deltas
 * (20, -10).
 */
package com.belnevio.engine.lk_view;

import android.animation.ValueAnimator;

class MeshImageScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final MeshImageView meshImageView;

    MeshImageScaleListener(MeshImageView meshImageView) {
        this.meshImageView = meshImageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float parseFloat = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        this.meshImageView.dragDeltaX = this.meshImageView.offsetX * parseFloat;
        this.meshImageView.dragDeltaY = this.meshImageView.offsetY * parseFloat;
        MeshImageView.applyDragOffset(this.meshImageView);
    }
}
