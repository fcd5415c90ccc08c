/*
 * Forwards every frame of a ValueAnimator to one of two static update methods on
 * PathMovementBurnProtectionDelegate, passing the stored delegate and the animator. The integer
 * type fixed at construction picks the target: 0 selects the move update and any other value the
 * move-back update.
 */
package ralneRia.animation3;

import android.animation.ValueAnimator;

import com.oplus.egview.widget.view.PathMovementBurnProtectionDelegate;

public final class BurnProtectionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PathMovementBurnProtectionDelegate delegate;

    // Selects which delegate update the listener forwards to
    public final int type;

    public BurnProtectionUpdateListener(PathMovementBurnProtectionDelegate delegate, int type) {
        this.type = type;
        this.delegate = delegate;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                PathMovementBurnProtectionDelegate.onMoveAnimationUpdate(this.delegate, valueAnimator);
                return;
            // Every type other than 0 lands here, so 1, 2 or -1 all select the move-back update.
            default:
                PathMovementBurnProtectionDelegate.onMoveBackAnimationUpdate(this.delegate, valueAnimator);
                return;
        }
    }
}
