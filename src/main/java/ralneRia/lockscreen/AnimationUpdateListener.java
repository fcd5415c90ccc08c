/*
 * Forwards each frame of a ValueAnimator to one of two owners, chosen by the constructor used.
 * Kind 0 fades a view over a LiveWallpaperImpl and logs the alpha. Any other kind hands the frame
 * to ThemeCardService.applyChildAlpha.
 */
package ralneRia.lockscreen;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.Objects;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Set to 0 when built for a LiveWallpaperImpl and 1 when built for a ThemeCardService; target
     * is cast according to it.
     */
    public final int kind;
    public final Object target;
    public final View view;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                LiveWallpaperImpl wallpaper = (LiveWallpaperImpl) this.target;
                View view = this.view;
                Objects.requireNonNull(wallpaper);
                // The animator must produce Float values, otherwise this cast throws
                // ClassCastException on the first frame.
                float alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                view.setAlpha(alpha);
                wallpaper.tracker.logVerbose("LiveWallpaperServiceImpl", "alphatransitionAnimation alpha=" + alpha);
                return;
            default:
                ThemeCardService.applyChildAlpha((ThemeCardService) this.target, this.view, valueAnimator);
                return;
        }
    }

    public AnimationUpdateListener(ThemeCardService service, View view) {
        this.kind = 1;
        this.target = service;
        this.view = view;
    }

    public AnimationUpdateListener(LiveWallpaperImpl wallpaper, View view) {
        this.kind = 0;
        this.target = wallpaper;
        this.view = view;
    }
}
