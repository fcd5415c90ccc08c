/*
 * Turns raw MotionEvents into drag and pinch callbacks on a GestureListener. onTouchEvent gives
 * each event first to a ScaleDetector, whose inner ScaleListener forwards usable scale factors
 * with the focus point and how far it moved. It then gives the event to handleTouch, which follows
 * one or two pointers and reports their movement as a drag once it passes the touch slop. The last
 * positions, pointer indices and dragging flag carry over between calls, so events must arrive in
 * stream order, starting with a down event.
 */
package com.belnevio.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

class CustomGestureDetector {

    /**
     * Last position of the primary pointer. Set on down and pointer-up events, but on moves only
     * once dragging, so before that the distance builds up from the down point.
     */
    private float lastX, lastY;
    /**
     * Last position of the second pointer, used only while exactly two pointers are down.
     */
    private float lastX2, lastY2;

    /**
     * System touch slop in pixels; the halved movement must reach it before onDrag fires.
     */
    private final float touchSlop;
    /**
     * A pointer index within the event, not a pointer id; it is found again on DOWN, POINTER_DOWN
     * and POINTER_UP.
     */
    private int primaryPointerIndex = 0;

    private int secondaryPointerIndex = 0;

    private GestureListener listener;
    /**
     * Stays true from the move that passes the slop until the next DOWN or POINTER_DOWN; a pointer
     * lifting does not clear it.
     */
    private boolean isDragging;
    private final ScaleDetector scaleDetector;

    CustomGestureDetector(Context context, GestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        ScaleDetector.ScaleListener scaleListener = new ScaleDetector.ScaleListener() {
            // Focus at the previous forwarded scale or at scale begin, so each onScale reports
            // focus movement since the last callback.
            private float prevFocusX = 0;
            private float prevFocusY = 0;

            @Override
            public boolean onScale(ScaleDetector detector) {
                // A NaN or infinite factor returns false, which makes ScaleDetector keep its
                // previous span. A negative factor is not forwarded but still returns true.
                float scaleFactor = detector.getScaleFactor();
                if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                    if (scaleFactor >= 0f) {
                        // Focus movement example: previous focus (100,200) and current (110,195)
                        // give dx 10 and dy -5.
                        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY(), detector.getFocusX() - prevFocusX, detector.getFocusY() - prevFocusY);
                        prevFocusX = detector.getFocusX();
                        prevFocusY = detector.getFocusY();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onScaleBegin(ScaleDetector detector) {
                // Seeding from the begin focus measures the first onScale's movement from where
                // this scale started, not from where an earlier gesture ended.
                this.prevFocusX = detector.getFocusX();
                this.prevFocusY = detector.getFocusY();
                return true;
            }
        };
        scaleDetector = new ScaleDetector(context, scaleListener);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float oneMm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics);
        // at least 12px or 1mm
        int minSpan = (int) Math.max(12.0F, oneMm);
        // For example, 1mm of 6.3px gives 12, and 1mm of 17.5px truncates to 17. This replaces
        // ScaleDetector's default minimum span, which came from ViewConfiguration.
        scaleDetector.setMinSpan(minSpan);
        Logger2.getInstance().debug("CustomGestureDetector", TextBuilder.start("CustomGestureDetector init minSpan：", minSpan, ", configuration.scaledMinimumScalingSpan=").append(configuration.getScaledMinimumScalingSpan()).append(" 1mm=").append(oneMm).toString());
    }

    /**
     * If reading the indexed pointer throws, this falls back to the coordinate of the first
     * pointer.
     */
    private float getXSafe(MotionEvent event, int index) {
        try {
            return event.getX(index);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getYSafe(MotionEvent event, int index) {
        try {
            return event.getY(index);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();
        final int pointerCount = event.getPointerCount();
        float x, y;
        // Only events with exactly one or two pointers are handled; three or more pointers are
        // ignored.
        if (1 == pointerCount) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int pointerId = event.getPointerId(0);
                    primaryPointerIndex = event.findPointerIndex(pointerId);
                    x = getXSafe(event, primaryPointerIndex);
                    y = getYSafe(event, primaryPointerIndex);
                    lastX = x;
                    lastY = y;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = getXSafe(event, primaryPointerIndex);
                    y = getYSafe(event, primaryPointerIndex);
                    // Movement is halved, so a finger moving from x 100 to 140 reports dx 20, and
                    // the raw travel must be twice the slop.
                    float dx = (x - lastX) / 2, dy = (y - lastY) / 2;
                    // Example with slop 16: a halved move of (10,12) gives about 15.6 and is not a
                    // drag; a later (12,12) gives about 17 and fires onDrag(12,12).
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (isDragging) {
                        listener.onDrag(dx, dy);
                        // Cache touch event
                        lastX = x;
                        lastY = y;
                    }
                    break;
                // Cancel, outside and up leave state untouched until the next DOWN resets it.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                default:
                    break;
            }
        } else if (2 == pointerCount) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    int pointerId = event.getPointerId(0);
                    primaryPointerIndex = event.findPointerIndex(pointerId);
                    x = getXSafe(event, primaryPointerIndex);
                    y = getYSafe(event, primaryPointerIndex);
                    lastX = x;
                    lastY = y;

                    pointerId = event.getPointerId(1);
                    secondaryPointerIndex = event.findPointerIndex(pointerId);
                    x = getXSafe(event, secondaryPointerIndex);
                    y = getYSafe(event, secondaryPointerIndex);
                    lastX2 = x;
                    lastY2 = y;
                    // A new two-finger pan must pass the slop again before onDrag fires.
                    isDragging = false;//开始记录点击数据
                    Logger2.getInstance().debug("CustomGestureDetector", TextBuilder.of("point down x1=").append(lastX).append(" y1=").append(lastY).append(" x2=").append(lastX2).append(" y2=").append(lastY2).toString());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // the pointer that stays down becomes the primary one
                    int remainingIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0 ? 1 : 0;
                    primaryPointerIndex = event.findPointerIndex(event.getPointerId(remainingIndex));
                    x = getXSafe(event, remainingIndex);
                    y = getYSafe(event, remainingIndex);
                    // Starting from the remaining finger stops the next move from measuring
                    // against where the other finger was.
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = getXSafe(event, primaryPointerIndex);
                    y = getYSafe(event, primaryPointerIndex);
                    float secondX = getXSafe(event, secondaryPointerIndex);
                    float secondY = getYSafe(event, secondaryPointerIndex);
                    // Half the change in the summed positions, which is the midpoint's movement.
                    // Both fingers moving right 10 give dx 10; a symmetric pinch of +10 and -10
                    // gives 0.
                    float dx = ((x + secondX - lastX - lastX2) / 2), dy = ((y + secondY - lastY - lastY2) / 2);
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (isDragging) {
                        listener.onDrag(dx, dy);
                        // Cache touch event
                        lastX = x;
                        lastY = y;
                        lastX2 = secondX;
                        lastY2 = secondY;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                default:
                    break;
            }
        }


        // Always true; onTouchEvent ignores this result anyway.
        return true;
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * Both detectors see every event, so a two-finger gesture can report onScale and onDrag
     * together. An IllegalArgumentException, as from a bad pointer index, ends handling of that
     * event quietly.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            scaleDetector.onTouchEvent(event);
            handleTouch(event);
        } catch (IllegalArgumentException error) {
            // 兼容防止PointerIndexOutOfRangeException
        }
        return true;
    }

}
