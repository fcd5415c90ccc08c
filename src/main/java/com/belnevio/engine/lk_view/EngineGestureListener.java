package com.belnevio.engine.lk_view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Long press and single tap go to the root view: a long press is its long click, a single tap
 * its click (the host's click listener, when clicks are enabled); every other gesture callback
 * has no effect.
 */
class EngineGestureListener implements GestureDetector.OnGestureListener {
    final EngineView engineView;

    EngineGestureListener(EngineView engineView) {
        this.engineView = engineView;
    }

    /**
     * Returning false makes GestureDetector.onTouchEvent report the down event as not consumed.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        this.engineView.performLongClick();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.engineView.engineUtil.clickEnabled && this.engineView.engineUtil.clickListener != null) {
            this.engineView.engineUtil.clickListener.onClick(this.engineView);
        }
        return true;
    }
}
