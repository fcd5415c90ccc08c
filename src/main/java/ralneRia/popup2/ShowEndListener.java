/*
 * When a fade-in runs to its end, runs the popup's triggers matching "show"; visibility was
 * already set to 1 before that fade started.
 */
package ralneRia.popup2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener when alpha update to 255
 */
class ShowEndListener extends AnimatorListenerAdapter {

    final PopupGroup popup;

    ShowEndListener(PopupGroup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // dispatch show action
        PopupGroup.dispatchAction(this.popup, "show");
    }
}
