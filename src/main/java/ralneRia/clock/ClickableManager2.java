/*
 * Turns raw touch events into per-target down, move, up and cancel callbacks, plus delayed single
 * clicks and immediate double-downs. onDown hit-tests every clickable target, keeps the hit ones
 * in activeList, and stores each one's time and scaled position in stateMap. A second down on a
 * still-active target counts as a double-down and is moved into doubleClickTargets. markPressed
 * picks the fresh taps into clickTargets, and onUp posts message 0, which clicks them 300 ms later
 * unless a new down has claimed them. In every dispatch loop, a target for which shouldBlockTouch
 * is true stops delivery to the targets after it.
 */
package ralneRia.clock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import ralneRia.element.TouchTarget;
import ralneRia.logging.ErrorLog;
import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;

public class ClickableManager2 extends ClickableManager {
    /**
     * Rebuilt on each onDown. It holds the targets whose current down was a second down;
     * markPressed skips them, and their presence mutes move callbacks.
     */
    private final ArrayList<TouchTarget> doubleClickTargets = new ArrayList();
    /**
     * Filled by markPressed. It is delivered by message 0 after the 300 ms delay, or at once by
     * dispatchTouchUp.
     */
    private final ArrayList<TouchTarget> clickTargets = new ArrayList();
    @Nullable
    private Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 0) {
                if (ClickableManager2.this.clickTargets.isEmpty()) {
                    return;
                }
                Iterator it = ClickableManager2.this.clickTargets.iterator();
                while (it.hasNext()) {
                    TouchTarget target = (TouchTarget) it.next();
                    target.onClick();
                    // A blocking target ends delivery, so the targets after it in clickTargets get
                    // no click from this message.
                    if (ClickableManager2.this.shouldBlockTouch(target)) {
                        return;
                    }
                }
                return;
            }
            if (what == 1) {
                ClickableManager2.this.doubleClickTargets.clear();
                ClickableManager2.this.clickTargets.clear();
            }
        }
    };

    public ClickableManager2(Context context, Tracker logger) {
        super(context, logger);
    }

    @Override // ralneRia.clock.ClickableManager
    public void clear() {
        super.clear();
        if (this.clickHandler != null) {
            // Drops any pending delayed click or clear message, so nothing fires after the manager
            // is cleared.
            this.clickHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override // ralneRia.clock.ClickableManager
    public void dispatchTouchUp(TouchTarget ignoreTarget) {
        if (this.clickTargets.isEmpty()) {
            return;
        }
        Iterator<TouchTarget> it = this.clickTargets.iterator();
        while (it.hasNext()) {
            TouchTarget target = it.next();
            if (!target.equals(ignoreTarget)) {
                target.onClick();
                if (shouldBlockTouch(target)) {
                    return;
                }
            } else {
                continue;
            }
        }
    }

    @Override // ralneRia.clock.ClickableManager
    protected void onCancel(MotionEvent event, float x, float y) {
        // Callbacks are skipped only when a double-down and a pending click both exist. Otherwise
        // each active target gets a last move to the cancel point, then onTouchCancel.
        if (!this.doubleClickTargets.isEmpty() && !this.clickTargets.isEmpty()) {
            return;
        }
        Iterator<TouchTarget> it = this.activeList.iterator();
        while (it.hasNext()) {
            TouchTarget target = it.next();
            target.onTouchMove(x, y);
            target.onTouchCancel(x, y);
            if (shouldBlockTouch(target)) {
                return;
            }
        }
    }

    @Override // ralneRia.clock.ClickableManager
    public boolean onDown(MotionEvent event, float scale) {
        int action = event.getAction();
        // Any other action returns false before any state is touched.
        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // The scaled coordinates are used only for the stored positions and the distance test. Hit
        // testing and the touch callbacks use the raw x and y.
        float sx = x / scale;
        float sy = y / scale;
        // Only the double list is reset here. A click still pending from the previous tap stays in
        // clickTargets unless this down turns it into a double.
        this.doubleClickTargets.clear();
        long cur = SystemClock.uptimeMillis();
        Iterator<TouchTarget> it = this.clickableList.iterator();
        while (it.hasNext()) {
            TouchTarget target = it.next();
            if (target != null) {
                if (!target.isDisable()) {
                    if (target.isTouched(x, y)) {
                        // With no stored state, down is 0, so cur - down equals the whole uptime,
                        // which is far beyond 300 ms, and no double is detected.
                        long down = 0;
                        float dist = 0.0f;
                        TouchState state = this.stateMap.get(target);
                        if (state != null) {
                            down = state.timestamp;
                            float dx = state.startX - sx;
                            float dy = state.startY - sy;
                            dist = (dx * dx) + (dy * dy);
                        }
                        if (this.activeList.contains(target)) {
                            // For example, a first down at 1000 ms at (50,50) and a second at 1250
                            // ms at (110,129) give 250 ms and a distance of 3600+6241=9841 <
                            // 10000, so it is a double. At (110,130) the distance is exactly 10000
                            // and it is not.
                            boolean inTime = cur - down <= 300;
                            boolean inDist = dist < 10000.0f;
                            if (inTime && inDist) {
                                this.doubleClickTargets.add(target);
                                // Removing the target here keeps the delayed message 0 from also
                                // clicking a target that just became a double.
                                this.clickTargets.remove(target);
                            }
                        }
                        TouchState newState = new TouchState();
                        newState.timestamp = cur;
                        newState.startX = sx;
                        newState.startY = sy;
                        this.stateMap.remove(target);
                        this.stateMap.put(target, newState);
                        // Remove then add keeps one entry per target and moves it to the end, so
                        // activeList follows the order of the most recent downs.
                        this.activeList.remove(target);
                        this.activeList.add(target);
                        continue;
                    }
                }
            }
            // Reached for null, disabled or missed targets. Dropping their state means a later
            // down on them starts fresh and cannot count as a double.
            this.activeList.remove(target);
            this.stateMap.remove(target);
        }
        // When any double exists, only onDoubleDown is delivered, and no active target gets
        // onTouchDown for this down.
        if (!this.doubleClickTargets.isEmpty()) {
            Iterator<TouchTarget> doubleClickIterator = this.doubleClickTargets.iterator();
            while (doubleClickIterator.hasNext()) {
                TouchTarget doubleClickTarget = doubleClickIterator.next();
                this.clickTargets.remove(doubleClickTarget);
                doubleClickTarget.onDoubleDown();
                if (shouldBlockTouch(doubleClickTarget)) {
                    return false;
                }
            }
            return false;
        }
        Iterator<TouchTarget> activeIterator = this.activeList.iterator();
        while (activeIterator.hasNext()) {
            TouchTarget activeTarget = activeIterator.next();
            activeTarget.onTouchDown(x, y);
            if (shouldBlockTouch(activeTarget)) {
                return false;
            }
        }
        // Every path returns false.
        return false;
    }

    @Override // ralneRia.clock.ClickableManager
    protected void onMove(MotionEvent event, float x, float y) {
        // Move callbacks are suppressed while a double-down is in progress.
        if (this.doubleClickTargets.isEmpty()) {
            Iterator<TouchTarget> it = this.activeList.iterator();
            while (it.hasNext()) {
                TouchTarget target = it.next();
                target.onTouchMove(x, y);
                if (shouldBlockTouch(target)) {
                    break;
                }
            }
        }
        try {
            // The distance from the superclass's down point is compared with 10 dp. At density 3.0
            // the limit is 30 px: a move of (18,24) is exactly 30 and leaves message 1 pending,
            // while (18,25) is about 30.8 and removes it.
            float deltaX = x - this.downX;
            float deltaY = y - this.downY;
            double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
            float threshold = this.context.getResources().getDisplayMetrics().density * 10.0f;
            boolean exceedThreshold = distance > threshold;
            if (!exceedThreshold) {
                return;
            }
            if (this.clickHandler != null) {
                this.clickHandler.removeMessages(1);
            }
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.create("handleOnTouchMove error! "), "Engine", "DefaultClickableManager");
        }
    }

    @Override // ralneRia.clock.ClickableManager
    protected void onUp(MotionEvent event, float x, float y) {
        // Any pending clear message is cancelled at up, before the up callbacks run.
        if (this.clickHandler != null) {
            this.clickHandler.removeMessages(1);
        }
        // Up callbacks go to the active targets unless a double and a pending click both exist.
        // Each target first gets a move to the up point.
        if (this.doubleClickTargets.isEmpty() || this.clickTargets.isEmpty()) {
            Iterator<TouchTarget> it = this.activeList.iterator();
            while (it.hasNext()) {
                TouchTarget target = it.next();
                target.onTouchMove(x, y);
                target.onTouchUp(x, y);
                if (shouldBlockTouch(target)) {
                    break;
                }
            }
        }
        if (this.clickHandler != null) {
            if (!this.clickTargets.isEmpty()) {
                // The 300 ms wait matches onDown's double window, so a second down in that time
                // can remove the target before its click fires.
                this.clickHandler.sendEmptyMessageDelayed(0, 300L);
            }
        }
    }

    @Override // ralneRia.clock.ClickableManager
    public void markPressed(MotionEvent event) {
        // Starting empty drops any previous set, including one still waiting for message 0.
        this.clickTargets.clear();
        float x = event.getX();
        float y = event.getY();
        long cur = SystemClock.uptimeMillis();
        Iterator<TouchTarget> it = this.clickableList.iterator();
        while (it.hasNext()) {
            TouchTarget target = it.next();
            if (target != null) {
                if (!target.isDisable()) {
                    if (target.isTouched(x, y)) {
                        long down = 0;
                        TouchState state = this.stateMap.get(target);
                        if (state != null) {
                            down = state.timestamp;
                        }
                        boolean isClick = false;
                        if (!this.doubleClickTargets.contains(target)) {
                            if (this.activeList.contains(target)) {
                                if (cur - down <= 100) {
                                    isClick = true;
                                }
                            }
                        }
                        if (isClick) {
                            this.clickTargets.add(target);
                        }
                    }
                }
            }
        }
    }
}
