/*
 * Relays the end of a snap animation to the float area it targets. A cancelled animation fires
 * "cancel" and then "end", because Android calls onAnimationEnd after onAnimationCancel; with no
 * area, nothing is fired.
 */
package com.belnevio.engine.lk_view.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AreaAnimEndListener extends AnimatorListenerAdapter {
    final FloatArea area;

    AreaAnimEndListener(FloatGroup owner, FloatArea area) {
        this.area = area;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (area != null) {
            area.trigger("cancel");
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (area != null) {
            area.trigger("end");
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }
}
