/*
 * Forwards each ValueAnimator frame to one of two static update methods of NormalInfoSceneManager,
 * passing along the stored manager and the animator. The mode given at construction picks the
 * method, so one listener class can drive two different animations.
 */
package ralneRia.animation5;

import android.animation.ValueAnimator;

import com.oplus.aodimpl.scene.manager.info.NormalInfoSceneManager;

public final class SceneAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final NormalInfoSceneManager manager;

    public SceneAnimatorListener(NormalInfoSceneManager whichInstance, int i) {
        this.mode = i;
        this.manager = whichInstance;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Mode 0 selects the interactive update; every other mode value falls through to the alpha
        // update.
        switch (this.mode) {
            case 0:
                NormalInfoSceneManager.onSceneInteractiveUpdate(this.manager, valueAnimator);
                return;
            default:
                NormalInfoSceneManager.onSceneAlphaUpdate(this.manager, valueAnimator);
                return;
        }
    }
}
