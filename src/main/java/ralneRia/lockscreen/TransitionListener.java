/*
 * Cleans up after the cross-fade: whether the animation ends or is cancelled, every child of the
 * host's rootLayout except the last is removed.
 */
package ralneRia.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TransitionListener extends AnimatorListenerAdapter {
    final LiveWallpaperImpl host;

    TransitionListener(LiveWallpaperImpl host2) {
        host = host2;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancel is routed to the end handler, so the old view is removed either way.
        onAnimationEnd(animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // keep only the newest child view
        if (host.rootLayout != null && host.rootLayout.getChildCount() > 1) {
            // Counting down keeps the lower indexes valid while removing; with three children it
            // removes index 1, then 0, leaving the former index 2.
            for (int i = host.rootLayout.getChildCount() - 2; i >= 0; i--) {
                host.rootLayout.removeViewAt(i);
            }
        }
    }
}
