/*
 * When a fade animation on a circle view ends, collapses that view to zero scale on both axes and
 * to zero alpha.
 */
package com.belnevio.engine.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CircleViewFadeListener extends AnimatorListenerAdapter {
   final CircleView view;

   @Override
   public void onAnimationEnd(Animator animator){
      super.onAnimationEnd(animator);
      CircleView circleView = this.view;
      // onAnimationEnd also runs after a cancel, so a cancelled fade still leaves the view fully
      // collapsed and transparent.
      circleView.setScaleX(0.0f);
      circleView.setScaleY(0.0f);
      circleView.setAlpha(0.0f);
   }

   CircleViewFadeListener(CircleView circleView) {
      this.view = circleView;
   }
}
