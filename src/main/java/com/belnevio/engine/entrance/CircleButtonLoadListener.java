/*
 * Receives the result of a webp icon load for one circle entrance button. On success it passes the
 * button's own iconPadding back through setIconPadding, so the current padding is applied again
 * once the drawable is ready. On failure it switches the button to its default icon and does not
 * read the exception.
 */
package com.belnevio.engine.entrance;

import androidx.annotation.Nullable;

import ralneRia.util2.WebpManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

class CircleButtonLoadListener implements WebpManager.WebpCallback {
   final CircleEntranceButton button;

   @Override
   public void onSuccess(WebpDrawable drawable){
      CircleEntranceButton circleEntranceButton = this.button;
      circleEntranceButton.setIconPadding(circleEntranceButton.iconPadding);
   }

   @Override
   public void onFailure(@Nullable Exception exc){
      CircleEntranceButton circleEntranceButton = this.button;
      circleEntranceButton.setDefaultIcon();
   }

   CircleButtonLoadListener(CircleEntranceButton circleEntranceButton) {
      this.button = circleEntranceButton;
   }
}
