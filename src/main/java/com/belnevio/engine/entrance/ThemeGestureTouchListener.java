/*
 * Touch listener for the theme gesture entrance button that, on ACTION_UP, calls dispatchTouchUp
 * with a null argument on the engine's clickable manager.
 */
package com.belnevio.engine.entrance;

import android.view.MotionEvent;
import android.view.View;

public final class ThemeGestureTouchListener implements View.OnTouchListener {
    public final ThemeGestureEntranceButton button;


    public ThemeGestureTouchListener(ThemeGestureEntranceButton button) {
        this.button = button;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.button.mEngineUtil.clickableManager.dispatchTouchUp(null);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling and click
        // listeners still run.
        return false;
    }
}
