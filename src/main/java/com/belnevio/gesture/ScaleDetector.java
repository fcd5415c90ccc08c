/*
 * Works out a scale factor from how far pointers spread around their focal point, plus two
 * one-pointer modes. After a double tap, a vertical drag scales around the tap point; while the
 * stylus primary button is held, movement scales around where it was pressed. onTouchEvent updates
 * focus and span on each event and calls the ScaleListener's begin, scale and end. getScaleFactor
 * compares the current span with the previous one. Mode, spans and the progress flag carry over
 * between events.
 */
package com.belnevio.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 基于ScaleGestureDetector的改进ScaleDetector，支持双击后拖动缩放以及手写笔按键缩放
 */
public class ScaleDetector {

    private final Context context;
    /**
     * Anchor point for modes 1 and 2, taken from the event that entered the mode.
     */
    float doubleTapX;
    float doubleTapY;
    /**
     * Created only when quick scale is enabled; otherwise it stays null and is never called.
     */
    private GestureDetector gestureDetector;
    private float focusX;
    private float focusY;
    private float currentSpan;
    /**
     * Span at the last move the listener accepted, so a rejected move lets the change keep
     * building.
     */
    private float previousSpan;
    /**
     * Span when the current pointer setup began; scaling starts only after the span moves more
     * than touchSlop from it.
     */
    private float initialSpan;
    private boolean inProgress;

    private int minSpan;
    private boolean quickScaleEnabled;
    private boolean stylusScaleEnabled;
    /**
     * In anchored modes, true when the first pointer is above the anchor.
     */
    private boolean scaleUp;
    // 0: normal, 1: double tap, 2: stylus button
    int mode = 0;
    /**
     * Twice the system slop. It is both the threshold for starting and the minimum span in
     * anchored modes.
     */
    private int touchSlop;
    private final ScaleListener listener;

    public ScaleDetector(Context context, ScaleListener listener) {
        this.context = context;
        this.listener = listener;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = 2 * viewConfiguration.getScaledTouchSlop();
        minSpan = viewConfiguration.getScaledMinimumScalingSpan();
        // Quick scale needs a target above 18, and stylus scaling a target above 22.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion > 18) {
            quickScaleEnabled = true;
        }
        if (targetSdkVersion > 22) {
            stylusScaleEnabled = true;
        }
        if (quickScaleEnabled && gestureDetector == null) {
            DoubleTapListener doubleTapListener = new DoubleTapListener(this);
            this.gestureDetector = new GestureDetector(context, doubleTapListener, null);
        }
    }

    private boolean isDoubleTapMode() {
        return mode != 0;
    }

    public float getFocusX() {
        return this.focusX;
    }

    public float getFocusY() {
        return this.focusY;
    }

    public float getScaleFactor() {
        if (this.isDoubleTapMode()) {
            // Moving the pointer downward zooms in on both sides of the anchor. Above it the span
            // shrinks, and below it the span grows.
            boolean scaleUpping = this.scaleUp ? this.currentSpan < this.previousSpan : this.currentSpan > this.previousSpan;
            // Example: previous 200 and current 240 give 0.1; moving down below the anchor returns
            // 1.1, and moving up returns 0.9.
            float spanDiff = Math.abs(1.0F - this.currentSpan / this.previousSpan) * 0.5F;
            // This also covers a previous span of 0, where spanDiff would be infinite or NaN.
            if (this.previousSpan <= (float) this.touchSlop) {
                return 1.0F;
            } else {
                return scaleUpping ? 1.0F + spanDiff : 1.0F - spanDiff;
            }
        } else {
            // Example: spans 250 then 300 give 1.2.
            return this.previousSpan > 0.0F ? this.currentSpan / this.previousSpan : 1.0F;
        }
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {
        long eventTime = event.getEventTime();
        final int action = event.getActionMasked();

        // Runs first, so a double tap reported on this down event already puts the detector in
        // mode 1 before the focus is worked out.
        if (quickScaleEnabled) {
            gestureDetector.onTouchEvent(event);
        }

        final int count = event.getPointerCount();
        final boolean isStylusButtonDown =
                (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;

        final boolean anchoredScaleCancelled =
                mode == 2 && !isStylusButtonDown;
        final boolean streamComplete = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL || anchoredScaleCancelled;

        // A down keeps mode 1 when nothing is in progress, which is what follows right after
        // onDoubleTap.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
                initialSpan = 0;
                mode = 0;
            } else if (isDoubleTapMode() && streamComplete) {
                inProgress = false;
                initialSpan = 0;
                mode = 0;
            }
            if (streamComplete) {
                return true;
            }
        }

        if (!inProgress && stylusScaleEnabled && !isDoubleTapMode()
                && !streamComplete && isStylusButtonDown) {
            // Stylus button pressed while using span gesture mode.
            doubleTapX = event.getX();
            doubleTapY = event.getY();
            mode = 2;
            initialSpan = 0;
        }

        final boolean configChange = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN
                || anchoredScaleCancelled;

        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // On POINTER_UP the lifting pointer is still in the event, so it is skipped. Since that
        // needs two or more pointers, div is never 0.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int div = pointerUp ? count - 1 : count;
        final float focusX;
        final float focusY;
        if (isDoubleTapMode()) {
            focusX = doubleTapX;
            focusY = doubleTapY;
            // Uses the first pointer's y; a smaller y means above the anchor.
            if (event.getY() < focusY) {
                scaleUp = true;
            } else {
                scaleUp = false;
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) continue;
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            // Example: pointers at (100,100) and (300,200) give focus (200,150).
            focusX = sumX / div;
            focusY = sumY / div;
        }

        // Determine average deviation from focal point
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;

            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;

        // Continuing the example: deviations 100 and 50 give spans 200 and 100, so the span is
        // about 223.6.
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float span;
        if (isDoubleTapMode()) {
            // In anchored modes the span is twice the vertical distance from the anchor.
            span = spanY;
        } else {
            span = (float) Math.hypot(spanX, spanY);
        }

        // Update the state.
        {
            final boolean wasInProgress = inProgress;
            this.focusX = focusX;
            this.focusY = focusY;

            // Only accept the new values if we are not in a mode change.
            // The mode change results in a large move of focal point(s)
            // because the pointer(s) that went down or up are either included
            // (for the previous or new state, respectively) or excluded but
            // in any case the remaining pointers have not moved.
            if (!isDoubleTapMode() && inProgress && (span < minSpan || configChange)) {
                // Anchored modes are exempt here; they end only through the stream-completion
                // branch.
                listener.onScaleEnd(this);
                inProgress = false;
                initialSpan = span;
            }

            // Resetting all spans makes the next factor measure from the new pointer setup.
            if (configChange) {
                currentSpan = span;
                previousSpan = span;
                initialSpan = span;
            }

            final float minSpan = isDoubleTapMode() ? touchSlop : this.minSpan;
            // Example in double-tap mode with touchSlop 32: a pointer 20px from the anchor gives
            // span 40, which passes both tests and begins scaling.
            if (!inProgress && span >= minSpan &&
                    (wasInProgress || Math.abs(span - initialSpan) > this.touchSlop)) {
                currentSpan = span;
                previousSpan = span;
                inProgress = listener.onScaleBegin(this);
            }

            if (action == MotionEvent.ACTION_MOVE) {
                currentSpan = span;

                boolean updatePrev = true;

                if (inProgress) {
                    // If the listener returns false, previousSpan stays put, so later moves
                    // measure from the last accepted span.
                    updatePrev = listener.onScale(this);
                }

                if (updatePrev) {
                    previousSpan = span;
                }
            }
        }
        return true;
    }

    public void setMinSpan(int minSpan) {
        // Clamped to at least 1.
        this.minSpan = Math.max(minSpan, 1);
    }

    /**
     * 缩放事件监听器
     *
     */
    public interface ScaleListener {

        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        /**
         * A no-op by default, so listeners may skip it.
         */
        default void onScaleEnd(ScaleDetector detector) {
        }
    }
}
