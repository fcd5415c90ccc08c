/*
 * Turns taps on touch targets into single clicks, double clicks and touch callbacks. onDown
 * hit-tests clickableList, rebuilds activeList and stateMap, and flags a second tap as a double
 * click when it comes within 300 ms and within distance 100 of the previous press in unscaled
 * units. markPressed moves hit targets from state 0 to 1. On release, dispatchClicksExcept fires
 * onClick at once for plain targets. For double-click targets it posts a 300 ms delayed message,
 * whose handler fires any single clicks still pending. shouldBlockTouch can end each dispatch loop
 * early.
 */
package ralneRia.clock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.Iterator;

public class DoubleClickManager extends ClickableManager {
    /**
     * Posts the double-click timeout. clear sets it to null, after which dispatchClicksExcept
     * posts no more timeouts.
     */
    @Nullable private Handler clickHandler;
    /**
     * Point of the last ACTION_UP, reused by dispatchTouchUp, which has no event of its own.
     */
    private float lastX;
    private float lastY;
    /**
     * When true, markPressed ignores the age of the stored state. When false, a state older than
     * 100 ms is reset instead of marked.
     */
    protected boolean strictTiming = true;

    public DoubleClickManager(Context context, ralneRia.compat.Tracker tracker) {
        super(context, tracker);
        clickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Message 0 is the double-click timeout: any active target still in state 1 after
                // 300 ms gets its single click then.
                if (message.what == 0) {
                    for (ralneRia.element.TouchTarget touchTarget : activeList) {
                        TouchState touchState = stateMap.get(touchTarget);
                        if (touchState != null && touchState.state == 1) {
                            touchState.state = 0;
                            touchTarget.onClick();
                        }
                        if (shouldBlockTouch(touchTarget)) {
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * When one of the clickable elements handles a touch event, we need to notify all the remaining elements to cancel their touch event
     *
     * @param clickable The element that intercepted the touch;
     *                          if any remaining elements have been touched position, they will receive finish the click event
     */
    private void dispatchClicksExcept(float x, float y, ralneRia.element.TouchTarget clickable) {
        TouchState touchState;
        boolean needDoubleClick = false;
        // Each active target except the given one gets a final move and an up at the release
        // point, then click handling that depends on its double-click flag.
        for (ralneRia.element.TouchTarget target : activeList) {
            if (target != clickable) {
                target.onTouchMove(x, y);
                target.onTouchUp(x, y);
                if (target.handleDoubleClickEvent()) {
                    touchState = stateMap.get(target);
                    // State 2 means this up ends the second tap of a double click, so the state is
                    // simply reset. In any other state the target may still be waiting for a
                    // second tap, so the timeout is armed.
                    if (touchState != null && touchState.state == 2) {
                        touchState.state = 0;
                    } else {
                        needDoubleClick = true;
                    }
                } else {
                    touchState = stateMap.get(target);
                    // A plain target clicks at once, but only if markPressed set it to 1 during
                    // this gesture.
                    if (touchState != null && touchState.state == 1) {
                        touchState.state = 0;
                        target.onClick();
                    }
                }
                if (shouldBlockTouch(target)) {
                    break;
                }
            }
        }
        if (needDoubleClick && clickHandler != null) {
            // A single timeout message covers all waiting targets; the handler checks each
            // target's state when it runs.
            clickHandler.sendEmptyMessageDelayed(0, 300L);
        }
    }

    @Override
    protected void onCancel(MotionEvent event, float x, float y) {
        // Each active target first gets a move to the cancel point and then onTouchCancel;
        // activeList itself is left as is.
        Iterator<ralneRia.element.TouchTarget> iterator = activeList.iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            ralneRia.element.TouchTarget touchTarget = iterator.next();
            touchTarget.onTouchMove(x, y);
            touchTarget.onTouchCancel(x, y);
            if (shouldBlockTouch(touchTarget)) break;
        }
    }

    @Override
    protected void onMove(MotionEvent event, float x, float y) {
        Iterator<ralneRia.element.TouchTarget> iterator = activeList.iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            ralneRia.element.TouchTarget touchTarget = iterator.next();
            touchTarget.onTouchMove(x, y);
            if (shouldBlockTouch(touchTarget)) break;
        }
    }

    @Override
    protected void onUp(MotionEvent motionEvent, float x, float y) {
        // Saved so that dispatchTouchUp can later release the remaining targets at the same point.
        lastX = x;
        lastY = y;
        dispatchClicksExcept(x, y, null);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent, float ratio) {
        // The method is public, so it checks the action itself rather than relying on
        // handleTouchEvent.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Stored positions are divided by ratio, so the 10000 threshold applies in unscaled units,
        // while hit-testing still uses the raw x and y. For example, ratio 2 and a tap at (300,
        // 400) store (150, 200).
        float originalX = x / ratio;
        float originalY = y / ratio;
        long touchTime = SystemClock.uptimeMillis();

        Iterator<ralneRia.element.TouchTarget> iterator = clickableList.iterator();
        while (true) {
            boolean doubleClick = false;
            if (!iterator.hasNext()) {
                break;
            }
            ralneRia.element.TouchTarget touchTarget = iterator.next();
            // A target missed by this down leaves activeList and loses its state, which also ends
            // any pending click or double click for it.
            if (touchTarget == null || touchTarget.isDisable() || !touchTarget.isTouched(x, y)) {
                activeList.remove(touchTarget);
                stateMap.remove(touchTarget);
            } else {
                TouchState touchState = stateMap.get(touchTarget);
                // A double click needs four things: the previous state is 1, the target is still
                // active from the last down, at most 300 ms have passed, and the squared distance
                // is under 10000. For example, (100,100) then (160,170) gives 3600+4900=8500,
                // which qualifies.
                if (touchState != null && touchTarget.handleDoubleClickEvent() && touchState.state == 1) {
                    long t = touchState.timestamp;
                    float deltaX = touchState.startX - originalX;
                    float deltaY = touchState.startY - originalY;
                    if (activeList.contains(touchTarget) && touchTime - t <= 300L && ((deltaY * deltaY) + (deltaX * deltaX)) < 10000.0F) {
                        doubleClick = true;
                    }
                }
                // The state is always replaced, so it keeps this down's time and point; 2 marks a
                // double click, otherwise it is 0.
                touchState = new TouchState();
                touchState.timestamp = touchTime;
                touchState.startX = originalX;
                touchState.startY = originalY;
                touchState.state = doubleClick ? 2 : 0;
                stateMap.remove(touchTarget);
                stateMap.put(touchTarget, touchState);
                // Removing and then appending each hit target in turn leaves activeList in
                // clickableList order, with no duplicates.
                activeList.remove(touchTarget);
                activeList.add(touchTarget);
            }
        }

        // Down callbacks are sent only after the whole list has been scanned. For a second tap,
        // onDoubleDown follows onTouchDown.
        for (ralneRia.element.TouchTarget target : activeList) {
            target.onTouchDown(x, y);
            TouchState targetState = stateMap.get(target);
            if (targetState != null && targetState.state == 2) {
                target.onDoubleDown();
            }

            if (shouldBlockTouch(target)) {
                break;
            }
        }

        // Always returns false, whatever was hit.
        return false;
    }

    @Override
    public void dispatchTouchUp(ralneRia.element.TouchTarget target) {
        // Releases the other active targets at the last up point and leaves the given target
        // untouched.
        dispatchClicksExcept(lastX, lastY, target);
    }

    @Override
    public void clear() {
        super.clear();
        // Once the handler is null, no new double-click timeouts are posted.
        clickHandler = null;
    }

    @Override
    public void markPressed(MotionEvent motionEvent) {
        TouchState touchState;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        long timestampNow = SystemClock.uptimeMillis();
        // The raw event point is hit-tested against every candidate, not only against activeList.
        for (ralneRia.element.TouchTarget touchTarget : clickableList) {
            if (touchTarget != null && !touchTarget.isDisable() && touchTarget.isTouched(x, y)) {
                touchState = stateMap.get(touchTarget);
                if (touchState == null) {
                    touchState = new TouchState();
                }
                long timestamp = touchState.timestamp;
                // With strictTiming off, a mark that comes more than 100 ms after the stored down
                // resets a pending 1 to 0. For example, a down at 1000 ms and a mark at 1150 ms
                // differ by 150.
                if (!strictTiming && timestampNow - timestamp > 100L) {
                    if (touchState.state == 1) {
                        touchState.state = 0;
                    }
                    continue;
                }
                // Only idle targets are marked; a state of 2 is kept as it is.
                if (touchState.state == 0) {
                    touchState.state = 1;
                }
            }
        }
    }
}
