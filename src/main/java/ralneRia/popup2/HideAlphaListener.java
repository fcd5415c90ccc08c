/*
 * Copies each animated value of the fade-out animator into the popup's extra alpha, so the group
 * follows the fade frame by frame.
 */
package ralneRia.popup2;

import android.animation.ValueAnimator;

/**
 * Listener for alpha to 0
 */
class HideAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    final PopupGroup popup;

    HideAlphaListener(PopupGroup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        this.popup.setExtraAlpha(value);
    }
}
