/*
 * Reports where on a view a click happened. A touch listener records the view-local coordinates of
 * the latest ACTION_DOWN. The click listener passes those coordinates to the callback, or the
 * view's centre when touch exploration is on or no touch has been recorded. attach installs both
 * listeners on the view, replacing whatever it had, and detach sets both to null.
 */
package ralneRia.popup;

import android.view.MotionEvent;
import android.view.View;

import ralneRia.accessibility.AccessibilityUtils;

/**
 * The view click event.
 */
public class ViewClickTracker {

    private View anchorView;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    private OnClickPositionListener callback;
    /**
     * Boxed values, so that null means no touch-down has been seen yet.
     */
    private Float[] touchPoint;

    public ViewClickTracker(View anchorView, OnClickPositionListener callback) {
        touchPoint = new Float[2];
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                }
                // Returning false leaves the event unconsumed, so the view still goes on to
                // deliver the click.
                return false;
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int x, y;
                if (AccessibilityUtils.isTouchExplorationEnabled(v.getContext())
                        || touchPoint[0] == null || touchPoint[1] == null) {
                    //the x y are the center of the view
                    x = v.getWidth() / 2;
                    y = v.getHeight() / 2;

                    callback.onClickPosition(v, x, y);
                } else {
                    //the x y are the last touch-down position
                    x = touchPoint[0].intValue();
                    // intValue truncates toward zero, so a touch at 45.8 is reported as 45.
                    y = touchPoint[1].intValue();

                    callback.onClickPosition(v, x, y);
                }
            }
        };

        this.anchorView = anchorView;
        this.callback = callback;
    }

    public void attach() {
        anchorView.setOnTouchListener(touchListener);
        anchorView.setOnClickListener(clickListener);
    }

    public void detach() {
        anchorView.setOnClickListener(null);
        anchorView.setOnTouchListener(null);
    }


    /**
     * Receives the clicked view and a position in that view's own coordinates.
     */
    public interface OnClickPositionListener {
        void onClickPosition(View view, int x, int y);
    }
}
