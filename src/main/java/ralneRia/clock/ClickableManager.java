/*
 * Holds the touch targets and the per-target touch state that concrete managers use to turn raw
 * MotionEvents into down, move, up, cancel and click callbacks. handleTouchEvent records the down
 * point and hands UP, MOVE and CANCEL to the abstract hooks. It then forwards every event to each
 * registered OnTouchListener. onDown is a separate public entry point and is not called from
 * handleTouchEvent. clickableList holds the candidates with the front-most first, activeList holds
 * the targets chosen for the current gesture, and stateMap holds their TouchState; removeClickable
 * and clear update all three together.
 */
package ralneRia.clock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ClickableManager {
    /**
     * Targets selected for the current gesture; subclasses fill it and send move, up and cancel to
     * it.
     */
    protected final ArrayList<ralneRia.element.TouchTarget> activeList = new ArrayList<ralneRia.element.TouchTarget>();
    /**
     * Candidates in priority order: index 0 is tried first, so new targets are inserted at the
     * front.
     */
    public final ArrayList<ralneRia.element.TouchTarget> clickableList = new ArrayList<ralneRia.element.TouchTarget>();
    protected final Context context;
    protected float downX;
    protected float downY;
    protected final ralneRia.compat.Tracker logger;
    /**
     * When true, shouldBlockTouch stops each dispatch loop after the first target it reaches.
     */
    protected boolean singleTouchMode = false;
    protected final HashMap<ralneRia.element.TouchTarget, TouchState> stateMap = new HashMap<ralneRia.element.TouchTarget, TouchState>();
    protected final ArrayList<View.OnTouchListener> touchListeners = new ArrayList<View.OnTouchListener>();

    public static class TouchState {
        /**
         * In DoubleClickManager, 0 is idle, 1 is a pending single click set by markPressed, and 2
         * is a second tap recognised as a double click.
         */
        public int state = 0;
        /**
         * Uptime of the down that created this state; startX and startY are that down's position
         * divided by the scale ratio.
         */
        long timestamp;
        float startX, startY;
    }

    public ClickableManager(Context context, ralneRia.compat.Tracker tracker) {
        this.context = context;
        logger = tracker;
    }

    public void addClickable(ralneRia.element.TouchTarget clickable) {
        // Inserting at index 0 gives the most recently added target the first chance at touches.
        clickableList.add(0, clickable);
    }

    /**
     * Move the clickable element to the front of the touch queue so it can intercept/receive touches before other items.
     */
    public void bringToFront(ralneRia.element.TouchTarget clickable) {
        int index = clickableList.indexOf(clickable);
        // A target that is not registered is added at the front. One already at index 0 is left
        // where it is, so no duplicate entry is created.
        if (index < 0) {
            clickableList.add(0, clickable);
        } else if (index > 0) {
            clickableList.remove(clickable);
            clickableList.add(0, clickable);
        }
    }

    public void addTouchListener(View.OnTouchListener touchListener) {
        touchListeners.add(touchListener);
    }

    public ArrayList<ralneRia.element.TouchTarget> getActiveList() {
        return activeList;
    }

    public boolean isSingleTouchMode() {
        return singleTouchMode;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only these four actions are matched. Pointer actions for extra fingers fall through and
        // reach the listeners only.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN only records the point; hit-testing happens in onDown, which callers
                // must invoke themselves.
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                onUp(event, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancel(event, x, y);
                break;
        }
        for (View.OnTouchListener touchListener : touchListeners) {
            // Listeners get a null view and see every action after the hooks have run; the method
            // always reports the event as consumed.
            touchListener.onTouch(null, event);
        }
        return true;
    }

    /**
     * Dispatch cancel event to active elements.
     */
    protected abstract void onCancel(MotionEvent event, float x, float y);

    /**
     * Dispatch move event to active elements.
     */
    protected abstract void onMove(MotionEvent event, float x, float y);

    /**
     * Dispatch release event to appropriate element(s).
     */
    protected abstract void onUp(MotionEvent event, float x, float y);

    /**
     * 处理ACTION_DOWN事件
     *
     * @param event 事件
     * @param ratio 缩放比例
     */
    public abstract boolean onDown(MotionEvent event, float ratio);

    /**
     * 释放点击事件
     *
     * @param except 需要排除的点击对象，其他对象均释放距离最后一次点击时间坐标的点击事件
     */
    public abstract void dispatchTouchUp(final ralneRia.element.TouchTarget except);

    public boolean removeClickable(ralneRia.element.TouchTarget clickable) {
        // The target is dropped from all three collections so that later dispatch cannot reach it.
        // The returned value reflects clickableList only.
        boolean result = clickableList.remove(clickable);
        activeList.remove(clickable);
        stateMap.remove(clickable);
        return result;
    }

    /**
     * Clear all registered clickables and reset touch state.
     */
    public void clear() {
        clickableList.clear();
        stateMap.clear();
        activeList.clear();
        // Registered listeners are dropped too, so callers must add them again after a clear.
        touchListeners.clear();
        downY = 0;
        downX = 0;
    }

    /**
     * 标记点击
     */
    public abstract void markPressed(MotionEvent event);

    /**
     * Enable or disable single-touch mode. When enabled, only one target can respond.
     */
    public void setSingleTouchMode(boolean enabled) {
        this.singleTouchMode = enabled;
    }

    protected boolean shouldBlockTouch(ralneRia.element.TouchTarget clickable) {
        // Single-touch mode blocks after every target regardless of the target's own flag, so
        // dispatch loops stop after the first target.
        if (singleTouchMode) {
            logger.logDebug("ClickableManager", "shouldBlockTouch single touch! clickAble=" + clickable);
            return true;
        }
        if (clickable.isBlockTouch()) {
            logger.logDebug("ClickableManager", "shouldBlockTouch block touch! clickAble=" + clickable);
            return true;
        }
        return false;
    }
}
