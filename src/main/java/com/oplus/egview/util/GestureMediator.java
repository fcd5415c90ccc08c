package com.oplus.egview.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Feeds the touch events of one view to a tap/scroll detector and a pinch detector, and reports
 * them to one GestureListener, together with the up, cancel and pointer-up events that the
 * detectors do not report.
 */
public class GestureMediator implements View.OnTouchListener {

    private final GestureListener mListener;

    private final GestureDetector mGestureDetector;

    private final ScaleGestureDetector mScaleGestureDetector;

    public GestureMediator(Context context, GestureListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, listener);
        mScaleGestureDetector = new ScaleGestureDetector(context, listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attachToView(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = mScaleGestureDetector.onTouchEvent(event);
        handled = mGestureDetector.onTouchEvent(event) || handled;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mListener.onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mListener.onActionCancel(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mListener.onPointerUp(event);
                break;
            default:
                break;
        }
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * Every callback of both detectors with an empty default, plus the events they leave out.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        public void onUp(MotionEvent event) {
        }

        public void onActionCancel(MotionEvent event) {
        }

        public void onPointerUp(MotionEvent event) {
        }
    }
}
