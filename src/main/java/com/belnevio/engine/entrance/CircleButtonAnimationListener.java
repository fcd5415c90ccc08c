/*
 * Clears the owning circle button's animPlaying flag when an animation it listens to ends;
 * AnimatorListenerAdapter also reaches onAnimationEnd after a cancel, so a cancelled animation
 * clears it too.
 */
package com.belnevio.engine.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CircleButtonAnimationListener extends AnimatorListenerAdapter {
   final CircleEntranceButton button;

   @Override
   public void onAnimationEnd(Animator animator){
      CircleEntranceButton circleEntranceButton = this.button;
      circleEntranceButton.animPlaying = false;
   }

   CircleButtonAnimationListener(CircleEntranceButton circleEntranceButton) {
      this.button = circleEntranceButton;
   }
}
