package com.belnevio.engine.entrance;

import androidx.annotation.Nullable;

import ralneRia.image.ImageLoader;

class CircleButtonLoadListener implements ImageLoader.LoadCallback {
   final CircleEntranceButton button;

   @Override
   public void onLoadSuccess(ralneRia.v1.k drawable){
      CircleEntranceButton circleEntranceButton = this.button;
      // Reapplies the current iconPadding so the freshly loaded drawable gets it.
      circleEntranceButton.setIconPadding(circleEntranceButton.iconPadding);
   }

   @Override
   public void onLoadFailed(@Nullable Exception exc){
      CircleEntranceButton circleEntranceButton = this.button;
      // The exception may be null. Every failure falls back to the default icon.
      circleEntranceButton.setDefaultIcon();
   }

   CircleButtonLoadListener(CircleEntranceButton circleEntranceButton) {
      this.button = circleEntranceButton;
   }
}
