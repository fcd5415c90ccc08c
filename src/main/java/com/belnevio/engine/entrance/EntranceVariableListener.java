package com.belnevio.engine.entrance;

import com.belnevio.gesture.GestureImageElement;

import java.util.Objects;

import ralneRia.provider.VariableChangeListener;

// kind 0 and 1 update a circle entrance button, kind 2 forwards to a gesture image element
public final class EntranceVariableListener implements VariableChangeListener {
   public final int kind;
   public final Object target;

   @Override
   public final void onVariableChange(String name, String value){
      // Values go through Float.parseFloat. Non-numeric text throws NumberFormatException, and
      // null throws NullPointerException.
      switch(this.kind) {
         case 1:
            CircleEntranceButton circleEntranceButton = (CircleEntranceButton)this.target;
            Objects.requireNonNull(circleEntranceButton);
            circleEntranceButton.mContainerHeight = Float.parseFloat(value);
            // Layout runs again so the button follows the new container height.
            circleEntranceButton.layoutCircleY();
            break;
         case 0:
            CircleEntranceButton circleEntranceButton2 = (CircleEntranceButton)this.target;
            Objects.requireNonNull(circleEntranceButton2);
            circleEntranceButton2.mContainerWidth = Float.parseFloat(value);
            // Applies the new translationX value right away.
            circleEntranceButton2.updateTranslationX();
            break;
         default:
            GestureImageElement.onMatrixVariableChange((GestureImageElement)this.target, name, value);
            break;
      }

   }

   /**
    * kind must be 0 or 1. Any other value sends a CircleEntranceButton to the gesture branch, where
    * the cast fails.
    */
   public EntranceVariableListener(CircleEntranceButton circleEntranceButton, int kind){
      this.kind = kind;
      this.target = circleEntranceButton;
   }

   public EntranceVariableListener(GestureImageElement gestureImageElement) {
      this.kind = 2;
      this.target = gestureImageElement;
   }
}
