/*
 * Forwards each ValueAnimator frame to one of two static alpha-update methods on a
 * BaseMusicSceneManager, passing along the manager and the animator. The type code fixed at
 * construction picks which method runs.
 */
package ralneRia.musicanim;

import android.animation.ValueAnimator;

import com.oplus.aodimpl.scene.manager.music.BaseMusicSceneManager;

public final class BaseMusicSceneUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * 0 selects onSceneMoveAlphaUpdate, and every other value, negatives included, selects
     * onSceneViewAlphaUpdate.
     */
    public final int type;

    public final BaseMusicSceneManager manager;

    public BaseMusicSceneUpdateListener(BaseMusicSceneManager baseMusicSceneManager, int type) {
        this.type = type;
        this.manager = baseMusicSceneManager;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                BaseMusicSceneManager.onSceneMoveAlphaUpdate(this.manager, valueAnimator);
                return;
            default:
                BaseMusicSceneManager.onSceneViewAlphaUpdate(this.manager, valueAnimator);
                return;
        }
    }
}
