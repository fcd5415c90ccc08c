/*
 * When its animation ends or is cancelled, trims the owning ThemeCardService's root FrameLayout
 * down to its last child, the one drawn on top, so views left from earlier transitions are
 * dropped.
 */
package ralneRia.lockscreen;

import android.animation.Animator;
import android.widget.FrameLayout;

class ChildCleanupListener implements Animator.AnimatorListener {
    final ThemeCardService owner;

    ChildCleanupListener(ThemeCardService service) {
        this.owner = service;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Example: four children at indices 0..3; the loop removes 2, then 1, then 0 and leaves
        // the former index 3. Walking downward keeps the remaining indices valid while views are
        // removed.
        FrameLayout frameLayout = this.owner.rootLayout;
        if (frameLayout != null && frameLayout.getChildCount() > 1) {
            int childCount = owner.rootLayout.getChildCount() - 2;
            while (true) {
                if (childCount < 0) {
                    break;
                }
                owner.rootLayout.removeViewAt(childCount);
                childCount--;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancellation cleans up the same way, so an interrupted transition does not leave stacked
        // children behind.
        FrameLayout frameLayout = this.owner.rootLayout;
        if (frameLayout != null && frameLayout.getChildCount() > 1) {
            int childCount = owner.rootLayout.getChildCount() - 2;
            while (true) {
                if (childCount < 0) {
                    break;
                }
                owner.rootLayout.removeViewAt(childCount);
                childCount--;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
