/*
 * Base for lockscreen services that host an EngineManager in a FrameLayout set as the host
 * object's content view. onServiceCreate builds the layout, replaces the engine through the
 * abstract createEngine and then calls onInitLayout. resumeService and pauseService bracket play
 * intervals and add them to accumulatedPlayMs, which reportOnDisplay sends when
 * TrackingSet.isStale accepts the report id. Two MemoryTrackers, one for theme change and one for
 * keyguard show, send memory exception events through their callbacks. Keyguard tracks are limited
 * to three per date and charging state. onDestroy sends a last report, resets all counters and
 * releases the engine.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.oplus.apm.memory.IMemDiffCallback;
import com.oplus.apm.memory.MemoryData;
import com.oplus.apm.memory.MemoryTracker;
import com.oplus.uiengine.res.ResPackage;
import com.renrenix.engine.enginemanager.EngineContext;
import com.renrenix.engine.enginemanager.EngineManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ralneRia.cache.BitmapManager;
import ralneRia.datamodel.CalendarFeastModel;
import ralneRia.util2.ColorParser;
import ralneRia.service.LockscreenInterface;
import ralneRia.compat.LockUtil;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.compat.TrackingSet;

public abstract class BaseLockscreenService implements LockscreenInterface {
    /**
     * Volatile because other threads read it; ThemeCardLoadTask compares it with the manager it
     * captured to detect a replaced or released engine.
     */
    protected volatile EngineManager engine;
    protected FrameLayout rootLayout;
    protected final Context context;
    protected final EngineContext engineManager;
    protected final Object hostObject;
    protected final Tracker tracker;
    protected final int displayType;
    protected final int screenMode;
    /**
     * onServiceCreate returns element 0; this class only reads it, and it starts at 0.
     */
    protected final int[] resultHolder = new int[1];
    protected boolean isPlaying = false;
    protected boolean isDestroyed = false;
    protected boolean showing = false;
    /**
     * elapsedRealtime of the last display report, or of creation; pauseService reports again once
     * 12 hours have passed since then.
     */
    protected long lastReportTimeMs = 0;
    /**
     * elapsedRealtime when the current play interval began.
     */
    protected long resumeTimeMs;
    /**
     * Wall-clock time from currentTimeMillis, unlike the other timestamps, which use
     * elapsedRealtime.
     */
    protected long createTimeMs = 0;

    /**
     * Sum of all closed play intervals; it is cleared only in onDestroy, so each report carries
     * the total since creation.
     */
    private long accumulatedPlayMs = 0;
    private MemoryTracker keyguardMemTracker;
    /**
     * True from a keyguard track start until endKeyguardMemoryTrack schedules its end, so each
     * start is ended at most once.
     */
    private boolean keyguardTrackStarted = false;
    private MemoryTracker themeMemTracker;
    /**
     * Number of keyguard tracks started per key from buildTrackKey.
     */
    private final Map<String, Integer> trackCounts = new HashMap<>();

    public BaseLockscreenService(Context context, Object hostView, Tracker tracker) {
        this.context = context;
        this.engineManager = new EngineContext(context, tracker);
        this.hostObject = hostView;
        this.tracker = tracker;
        this.displayType = tracker.getFlag();
        // screenMode takes the value from ColorParser.getUserIdSafe.
        this.screenMode = ColorParser.getUserIdSafe();
    }

    @Override
    public void onDestroy(boolean userLeave) {
        this.isDestroyed = true;
        // Closes an open interval first, so the final report includes time played up to
        // destruction.
        if (this.isPlaying) {
            this.accumulatedPlayMs += SystemClock.elapsedRealtime() - this.resumeTimeMs;
        }
        // Reports before the counters are zeroed; zeroing first would send 0 played time.
        reportOnDisplay();
        this.lastReportTimeMs = 0;
        this.accumulatedPlayMs = 0;
        this.resumeTimeMs = 0;
        this.createTimeMs = 0;
        this.showing = false;
        this.isPlaying = false;
        // The engine is nulled after onDestroy, so later dispatch, pause and resume calls skip it.
        if (this.engine != null) {
            this.engine.onDestroy();
            this.engine = null;
        }
        this.rootLayout = null;
        this.trackCounts.clear();
        this.themeMemTracker = null;
        this.keyguardMemTracker = null;
        StatisticsUtils.sendDestroyEvent(this.tracker);
        this.tracker.logDebug("BaseLockscreenService", "serviceOnDestroy, release all resource");
    }

    @Override
    public void onScreenStateChanged(int state) {
        if (state == 0) {
            onShow();
        } else {
            onHide();
        }
    }

    /**
     * Builds string values: bmpSize is 0 when there is no engine or bitmap manager, and videoSize
     * is always "0". The tracker's data is merged last, so its keys override same-named entries.
     */
    public Map<String, String> buildMemoryReport(MemoryData start, MemoryData end, String scene) {
        Map<String, String> map = new HashMap<>();
        long bmpSize = 0;
        if (this.engine != null && this.engine.getEngineBitmapManager() != null) {
            bmpSize = ((BitmapManager) this.engine.getEngineBitmapManager()).getAllocatedBytes();
        }
        map.put("bmpSize", bmpSize + "");
        map.put("videoSize", "0");
        map.put("isCharging", LockUtil.isCharging(this.context) ? "1" : "0");
        map.put("scene", scene);
        Map<String, String> memMap = MemoryTracker.getReportData(this.context, start, end);
        if (memMap != null) {
            map.putAll(memMap);
        }
        return map;
    }

    public void dispatchKeyguardEvent(int event) {
        if (this.engine != null) {
            this.engine.onKeyguardEvent(event);
        }
    }

    public void dispatchPowerDisplayEvent(int event) {
        if (this.engine != null) {
            this.engine.onPowerDisplayEvent(event);
        }
    }

    /**
     * Repeated pauses are no-ops because isPlaying is cleared here and checked first.
     */
    protected void pauseService() {
        if (!isPlaying) {
            this.tracker.logDebug("BaseLockscreenService", "pause ,!mOnPlay, return");
            return;
        }
        this.tracker.logDebug("BaseLockscreenService", "pause");
        isPlaying = false;
        if (this.engine != null) {
            this.engine.onPause();
        }

        long curTime = SystemClock.elapsedRealtime();
        long interval = curTime - this.resumeTimeMs;
        this.accumulatedPlayMs += interval;
        // 43200000 ms is 12 hours, measured from the last report that was actually sent.
        if (curTime - this.lastReportTimeMs >= 43200000) {
            reportOnDisplay();
        }
    }

    protected void resumeService() {
        if (isPlaying) {
            this.tracker.logDebug("BaseLockscreenService", "play ,mOnPlay, return");
            return;
        }
        this.tracker.logDebug("BaseLockscreenService", "play");
        isPlaying = true;
        // Starts the interval that pauseService or onDestroy later adds to accumulatedPlayMs.
        this.resumeTimeMs = SystemClock.elapsedRealtime();
        if (this.engine != null) {
            this.engine.onResume();
            CalendarFeastModel.getInstance().refreshForEngine(this.engine.getEngine());
        }
    }

    protected void reportOnDisplay() {
        if (this.tracker == null) {
            return;
        }
        // The id hashes a string built from the tracker type, so each type has its own id in
        // TrackingSet.
        int reportId = ("on_display, enterId=" + this.tracker.getType()).hashCode();
        // lastReportTimeMs is updated only when a report is sent, so a refused report leaves the
        // 12-hour check in pauseService due on the next pause.
        if (TrackingSet.isStale(reportId)) {
            this.lastReportTimeMs = SystemClock.elapsedRealtime();
            StatisticsUtils.sendDisplayEvent(this.tracker, this.accumulatedPlayMs);
            TrackingSet.track(reportId);
        }
    }

    public int onServiceCreate(Context hostContext, ResPackage oldResPackage, boolean restart) {
        this.tracker.logDebug("BaseLockscreenService", "serviceOnCreate tracker=" + this.tracker + " resPackage=" + oldResPackage + " context=" + this.context + " hostContext=" + hostContext);
        // Starts the 12-hour report window at creation.
        this.lastReportTimeMs = SystemClock.elapsedRealtime();
        // The create event is sent on the worker handler so creation does not wait for it.
        MultipleExecutor.postOnWorkerHandler(new Runnable() {
            @Override
            public void run() {
                StatisticsUtils.sendCreateEvent(BaseLockscreenService.this.tracker);
            }
        });
        this.rootLayout = new FrameLayout(this.context);
        // On a restart the old engine is destroyed before createEngine replaces it, so two engines
        // are never held at once.
        if (this.engine != null) {
            this.engine.onDestroy();
            this.engine = null;
        }
        this.engine = createEngine();
        // setContentView is called reflectively on the host object with the new root layout.
        ReflectUtil.invokeInstanceMethod(this.hostObject, "setContentView", this.rootLayout);

        this.createTimeMs = System.currentTimeMillis();
        onInitLayout(hostContext, oldResPackage, restart);
        // themeMemTracker is non-null only if startThemeMemoryTrack ran, for example from
        // onInitLayout.
        if (this.themeMemTracker != null && this.themeMemTracker.enableTrack()) {
            // After 800 ms, LockscreenRunnable kind 1 reposts itself as kind 2 on the fixed pool,
            // which ends the theme track there.
            MultipleExecutor.postToMainDelayedOrRun(new LockscreenRunnable(this, 1), 800);
        }
        reportOnDisplay();
        return this.resultHolder[0];
    }

    /**
     * Each call replaces any earlier theme tracker; its callback reports with the scene
     * onThemeChange.
     */
    protected void startThemeMemoryTrack() {
        this.themeMemTracker = new MemoryTracker();
        this.themeMemTracker.setMemDiffCallback(new IMemDiffCallback() {
            @Override
            public void onResult(@NonNull MemoryData start, @NonNull MemoryData end) {
                Map<String, String> reportMap = buildMemoryReport(start, end, "onThemeChange");
                tracker.logVerbose("BaseLockscreenService", "report memory exception tag=onThemeChange, map=" + reportMap);
                StatisticsUtils.sendMemoryExceptionEvent(tracker, reportMap);
            }
        });
        this.themeMemTracker.startTrack("onThemeChange");
    }

    protected abstract void onInitLayout(Context hostContext, ResPackage resPackage, boolean restart);

    protected void endKeyguardMemoryTrack() {
        // Ends the track only when a started track has not been ended yet.
        if (this.keyguardMemTracker != null && this.keyguardTrackStarted && this.context != null) {
            // Cleared before posting, so a second call before the pool runs does not schedule
            // another end.
            this.keyguardTrackStarted = false;
            // endTrack runs on the fixed pool through LockscreenRunnable kind 0.
            MultipleExecutor.executeOnFixedPool(new LockscreenRunnable(this, 0));
        } else {
            this.tracker.logVerbose("BaseLockscreenService", "endMemoryTrack unable track");
        }
    }

    protected void startKeyguardMemoryTrack() {
        if (!canStartMemoryTrack()) {
            this.tracker.logVerbose("BaseLockscreenService", "startMemoryTrack unable track");
            return;
        }

        String key = buildTrackKey();
        Integer times = this.trackCounts.get(key);
        // First start for this key: when more than 20 keys are held, the map is cleared, which
        // bounds its size but drops the counts for other keys.
        if (times == null) {
            times = 0;
            if (this.trackCounts.size() > 20) {
                this.trackCounts.clear();
            }
        }
        // Example: a key at 2 becomes 3, after which canStartMemoryTrack refuses it until the key
        // changes.
        times++;
        this.trackCounts.put(key, times);
        // The tracker and its callback are created once and reused for every later start.
        if (this.keyguardMemTracker == null) {
            this.keyguardMemTracker = new MemoryTracker();
            this.keyguardMemTracker.setMemDiffCallback(new IMemDiffCallback() {
                @Override
                public void onResult(@NonNull MemoryData start, @NonNull MemoryData end) {
                    Map<String, String> reportMap = buildMemoryReport(start, end, "onKeyguardShow");
                    tracker.logVerbose("BaseLockscreenService", "report memory exception tag=onKeyguardShow, map=" + reportMap);
                    StatisticsUtils.sendMemoryExceptionEvent(tracker, reportMap);
                }
            });
        }
        this.keyguardMemTracker.startTrack("onKeyguardShow");
        this.keyguardTrackStarted = true;
    }

    private boolean canStartMemoryTrack() {
        String key = buildTrackKey();
        Integer times = this.trackCounts.get(key);
        this.tracker.logVerbose("BaseLockscreenService", "memTrack " + key + ", times " + times);
        // Allows a start while fewer than 3 have been recorded for the current key.
        return times == null || times < 3;
    }

    private String buildTrackKey() {
        boolean isCharging = LockUtil.isCharging(this.context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The key is the local date as yyyy-MM-dd, then '_', then true or false for charging, so
        // the limit resets each day and counts each charging state separately.
        return sdf.format(new Date()) + '_' + isCharging;
    }

    protected abstract EngineManager createEngine();

    /**
     * If dir holds exactly one entry and it is a directory, that path is used; otherwise
     * dir/advance. The result always ends with a separator. When listing fails, for example
     * listFiles returns null, the exception is logged and null is returned.
     */
    public static String resolveAdvanceDir(File dir) {
        String realPath = null;
        try {
            File[] files = dir.listFiles();
            if (files.length == 1 && files[0].isDirectory()) {
                realPath = files[0].getAbsolutePath();
            } else {
                realPath = dir.getAbsolutePath() + File.separator + "advance";
            }
            if (!realPath.endsWith(File.separator)) {
                realPath = realPath + File.separator;
            }
        } catch (Exception e) {
            Logger2.getInstance().warn("LockscreenService", "getRealPath failed! e=" + e.getMessage());
        }
        return realPath;
    }

    /**
     * Runs on the fixed pool through LockscreenRunnable; does nothing when no theme tracker
     * exists.
     */
    public static void endThemeTrack(BaseLockscreenService service) {
        if (service.themeMemTracker != null) {
            service.themeMemTracker.endTrack();
        }
    }

    /**
     * Runs on the fixed pool through LockscreenRunnable kind 0; does nothing when no keyguard
     * tracker exists.
     */
    public static void endKeyguardTrack(BaseLockscreenService service) {
        if (service.keyguardMemTracker != null) {
            service.keyguardMemTracker.endTrack();
        }
    }
}
