/*
 * Sends double taps from the platform GestureDetector to ScaleDetector, storing the tap point as
 * the scaling anchor and setting mode 1.
 */
package com.belnevio.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final ScaleDetector detector;

    DoubleTapListener(ScaleDetector scaleDetector) {
        this.detector = scaleDetector;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        detector.doubleTapX = event.getX();
        detector.doubleTapY = event.getY();
        detector.mode = 1;
        return true;
    }
}
