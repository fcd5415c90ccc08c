/*
 * Forwards each ValueAnimator frame to one of seven static NormalMusicSceneManager methods,
 * passing along the manager and the animator. The type code fixed at construction picks the
 * target, so one class can drive the open, expand and shrink animations named in the switch.
 */
package ralneRia.musicanim;

import android.animation.ValueAnimator;

import com.oplus.aodimpl.scene.manager.music.NormalMusicSceneManager;

public final class NormalMusicSceneUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Codes 0 to 5 map in order to initPanelOpenMoveViews, the three expand methods and the first
     * two shrink methods; any other value reaches shrinkSceneMoveViews.
     */
    public final int type;
    public final NormalMusicSceneManager manager;

    public NormalMusicSceneUpdateListener(NormalMusicSceneManager normalMusicSceneManager, int type) {
        this.type = type;
        switch (this.type) {
        }
        this.manager = normalMusicSceneManager;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                NormalMusicSceneManager.initPanelOpenMoveViews(this.manager, valueAnimator);
                return;
            case 1:
                NormalMusicSceneManager.expandSceneHideViewsAlpha(this.manager, valueAnimator);
                return;
            case 2:
                NormalMusicSceneManager.expandSceneDefaultTimeAlpha(this.manager, valueAnimator);
                return;
            case 3:
                NormalMusicSceneManager.expandSceneMoveViews(this.manager, valueAnimator);
                return;
            case 4:
                NormalMusicSceneManager.shrinkSceneHideViewsAlpha(this.manager, valueAnimator);
                return;
            case 5:
                NormalMusicSceneManager.shrinkSceneDefaultTimeAlpha(this.manager, valueAnimator);
                return;
            // Out-of-range codes, including negatives, end up here instead of being rejected.
            default:
                NormalMusicSceneManager.shrinkSceneMoveViews(this.manager, valueAnimator);
                return;
        }
    }
}
