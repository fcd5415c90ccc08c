/*
 * Runs the AreaChecker objects registered for one element view, folding repeated requests into a
 * single task posted on the engine's handler. The constructor builds a log tag from the view's
 * name, or from its hashCode when the name is empty, and registers the manager as an engine
 * lifecycle listener. scheduleCheck posts the pending runnable, which calls checkArea. onDestroy
 * removes that runnable, stops the checkers and empties the list.
 */
package ralneRia.widget;

import android.text.TextUtils;
import android.view.View;

import com.belnevio.engine.lk_view.AreaChecker;
import com.belnevio.engine.lk_view.ElementView;

import java.util.ArrayList;
import java.util.List;

import ralneRia.clock.ThemeEngine;
import ralneRia.element.Animatable;
import ralneRia.text.ConcatBuilder;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class AreaCheckerManager implements Animatable {
    private final List<AreaChecker> checkers = new ArrayList<>();
    private final ThemeEngine engine;
    private final String tag;
    private final View view;
    /**
     * Non-null from the moment a check is posted until it runs or onDestroy clears it;
     * scheduleCheck uses it to fold requests together.
     */
    private Runnable pendingCheck = null;

    public AreaCheckerManager(ThemeEngine engine, ElementView view) {
        this.engine = engine;
        this.view = view;
        if (TextUtils.isEmpty(view.getName())) {
            tag = TextBuilder.of("AreaCheckerManager.").append(view.hashCode()).toString();
        } else {
            tag = TextBuilder.of("AreaCheckerManager.").append(view.getName()).toString();
        }
        engine.addLifecycleListener(this);
    }

    public void addChecker(AreaChecker checker) {
        checkers.add(checker);
    }

    /**
     * Five calls before the handler gets to the task still post only one runnable, because every
     * call after the first finds pendingCheck set.
     */
    public void scheduleCheck() {
        if (engine.destroyed) {
            return;
        }

        if (checkers.isEmpty()) {
            return;
        }
        if (pendingCheck != null) {
            return;
        }
        engine.log(tag, "onDraw");
        if (pendingCheck == null) {
            pendingCheck = new Runnable() {
                @Override
                public void run() {
                    if (pendingCheck == null) {
                        return;
                    }
                    if (engine.destroyed) {
                        pendingCheck = null;
                        return;
                    }

                    checkArea(AreaCheckerManager.this);
                    pendingCheck = null;
                }
            };
            engine.handler.post(pendingCheck);
        }
    }

    static void checkArea(AreaCheckerManager checker) {
        final int w = checker.view.getMeasuredWidth();
        final int h = checker.view.getMeasuredHeight();
        checker.engine.log(checker.tag, ConcatBuilder.concat("checkArea w=", w, " h=", h));
        // A view that has not been measured yet reports 0, so with w=0 or h=0 no checker starts;
        // run() still clears pendingCheck, so a later scheduleCheck can try again.
        if (w < 1 || h < 1) {
            return;
        }
        // An Exception from one checker ends the loop, so the checkers after it do not start in
        // that pass.
        try {
            long start = System.currentTimeMillis();
            for (final AreaChecker c : checker.checkers) {
                c.start();
            }
            long end = System.currentTimeMillis();
            checker.engine.log(checker.tag, "checkArea cost=" + (end - start));
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.of("checkArea check failed! "), "Engine", checker.tag);
        }
    }

    @Override
    public void onDestroy() {
        engine.log(tag, "onDestroy");
        if (pendingCheck != null) {
            engine.handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
        // Checkers are stopped and dropped, so later scheduleCheck calls return early on the
        // empty list.
        for (final AreaChecker c : checkers) {
            c.stop();
        }
        checkers.clear();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
