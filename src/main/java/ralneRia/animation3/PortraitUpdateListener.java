/*
 * Forwards every frame of a ValueAnimator to a static update on PortraitLayout, passing the stored
 * layout and the animator. Type 0 selects the show update; any other type, fixed at construction,
 * selects the hide update.
 */
package ralneRia.animation3;

import android.animation.ValueAnimator;

import com.oplus.egview.widget.view.PortraitLayout;

public final class PortraitUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PortraitLayout layout;

    // Selects which layout update the listener forwards to
    public final int type;

    public PortraitUpdateListener(PortraitLayout layout, int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                PortraitLayout.onShowAnimationUpdate(this.layout, valueAnimator);
                return;
            default:
                PortraitLayout.onHideAnimationUpdate(this.layout, valueAnimator);
                return;
        }
    }
}
