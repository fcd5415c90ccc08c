/*
 * Callbacks for pan deltas and for a pinch scale with its focus point and focus movement.
 */
package com.belnevio.gesture;

interface GestureListener {

    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy);
}
