/*
 * When a fade-out finishes, sets the popup's visibility to zero and then runs its triggers
 * matching "hide"; PopupGroup removes it before cancelling, so a cancelled fade does not reach it.
 */
package ralneRia.popup2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener when alpha update to 0
 */
class HideEndListener extends AnimatorListenerAdapter {

    final PopupGroup popup;

    HideEndListener(PopupGroup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // hide completed!
        this.popup.setVisibility(0.0F);

        // dispatch hide action
        PopupGroup.dispatchAction(this.popup, "hide");
    }
}
