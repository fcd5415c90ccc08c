package ralneRia.popup2;

import android.animation.ValueAnimator;

/**
 * Applies the animated alpha while the popup fades in.
 */
class ShowAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    final PopupGroup popup;

    ShowAlphaListener(PopupGroup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Runs from the current extra alpha up to 255 and is applied on every frame.
        float value = (Float) animation.getAnimatedValue();
        this.popup.setExtraAlpha(value);
    }
}
