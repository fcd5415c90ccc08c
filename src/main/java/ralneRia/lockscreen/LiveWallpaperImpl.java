/*
 * Hosts a lock-screen live wallpaper: it prepares a resource directory, loads a view from it
 * through a LiveWallpaperEngineManager, and passes show, hide, size and UI-state events to that
 * engine. onInitLayout either uses a res_path from the launch bundle or unpacks the ResPackage on
 * a shared single-thread executor. It compares the md5 recorded in a res_info file, then posts a
 * LockViewLoadTask that calls loadCardView through MultipleExecutor. A size change that selects a
 * different layout file builds a replacement engine in reloadView and cross-fades from the old
 * child view to the new one. The engine, showing and loadComplete fields link these paths: a show
 * that arrives before loading finishes is replayed once the view is added.
 */
package ralneRia.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.uiengine.livewallpaper.LiveWallpaperEngineManager;
import com.oplus.uiengine.R;
import com.oplus.uiengine.res.ResPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.renrenix.engine.enginemanager.EngineManager;

import ralneRia.util.PathHelper;
import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.engine.ActivityStarter;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.text.StringBuilderUtil;
import ralneRia.input.InputGroup;
import ralneRia.provider.VariableManager;
import ralneRia.theme.ErrorType;
import ralneRia.compat.FileUtil;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;
import ralneRia.util2.FittedResFounder;

public class LiveWallpaperImpl extends BaseLockscreenService implements ActivityStarter {
    public static final int NONE = 0;
    /**
     * Static, so every instance shares one worker thread and unpacking for different instances
     * runs one at a time, never in parallel.
     */
    private static final ExecutorService unzipExecutor = Executors.newSingleThreadExecutor();
    /**
     * Launch bundle; its optional res_path entry makes both onInitLayout and reloadView skip
     * unpacking and use that directory directly.
     */
    private final Bundle launchArgs;
    /**
     * Ids come from the launch bundle; the md5 is overwritten with the package md5 during
     * unpacking and then written to res_info.
     */
    private final CardInfo cardInfo;
    /**
     * Optional theme id from the bundle; when null, refreshThemeResId loads the persisted value
     * instead of setting one.
     */
    private final String themeResId;
    /**
     * Passed to every LiveWallpaperEngineManager this class builds; defaults to UnifiedWallpaper
     * when the bundle has no render_type.
     */
    private final String renderType;
    private final Interpolator alphaInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Set only by loadCardView and reloadView once a view is in rootLayout; until then onShow and
     * onHide only record the showing flag.
     */
    private boolean loadComplete = false;

    public LiveWallpaperImpl(Context context, Object service, Tracker tracker, @NonNull Bundle bundle) {
        super(context, service, tracker);
        this.tracker.logDebug("LiveWallpaperServiceImpl", "bundle=" + bundle);
        this.launchArgs = bundle;
        cardInfo = CardInfo.fromBundle(bundle);
        themeResId = bundle.getString("theme_res_id", null);
        renderType = bundle.getString("render_type", "UnifiedWallpaper");
        this.tracker.putExtra("render_type", renderType);
    }

    /**
     * Makes destDir hold the unpacked contents of resPackage and returns whether usable resources
     * are there. The md5 recorded in destDir/res_info decides what happens. With local md5 a and
     * package md5 a nothing is unpacked and the result stays true. With local a and package b the
     * old contents are cleared and the package is unpacked again. With no package file, the result
     * is whether resources already exist.
     */
    static boolean unzipResPackage(LiveWallpaperImpl instance, ResPackage resPackage, File destDir) {
        instance.tracker.logDebug("LiveWallpaperServiceImpl", "unzipResPackage resDir=" + destDir + " exists=" + destDir.exists() + " zipResPackage=" + resPackage);
        File cardInfoFile = new File(destDir, "res_info");
        CardInfo localCardInfo = CardInfo.readFromFile(cardInfoFile);
        instance.tracker.logDebug("LiveWallpaperServiceImpl", "unzipResPackage localInfo=" + localCardInfo);
        boolean unpackSuccess = true;
        // Resources count as present only when the directory exists and res_info parsed with a
        // non-empty md5; a missing or unreadable res_info forces a fresh unpack.
        boolean resourceExists = destDir.exists() && localCardInfo != null && !TextUtils.isEmpty(localCardInfo.md5);
        instance.tracker.putExtra("resExists", String.valueOf(resourceExists));
        // nothing to do when no package is given and the unpacked resources are already there
        if (resPackage != null || !resourceExists) {
            if (resPackage != null && resPackage.exists()) {
                // The package md5 replaces the bundle value so that it is the one written to
                // res_info after a successful unpack.
                instance.cardInfo.md5 = resPackage.getMd5();
                instance.tracker.logDebug("LiveWallpaperServiceImpl", TextBuilder.start("unzipResPackage currentInfo=").append(instance.cardInfo).toString());
                if (localCardInfo == null || !TextUtils.equals(localCardInfo.md5, instance.cardInfo.md5)) {
                    if (localCardInfo != null) {
                        String advanceDir = BaseLockscreenService.resolveAdvanceDir(destDir);
                        // A file named after the hash code of the resolved directory path is kept
                        // when the master id is unchanged. In that case every other child of that
                        // directory is deleted instead of the whole destDir.
                        File storeFile = new File(advanceDir, String.valueOf(advanceDir.hashCode()));
                        boolean saveStoreFile = storeFile.exists() && instance.cardInfo.masterId.equals(localCardInfo.masterId);
                        instance.tracker.logDebug("LiveWallpaperServiceImpl", "unzipResPackage saveStoreFile=" + saveStoreFile);
                        if (saveStoreFile) {
                            File[] children = new File(advanceDir).listFiles();
                            if (children != null) {
                                for (File child : children) {
                                    if (!storeFile.equals(child)) {
                                        FileUtil.deleteRecursively(child);
                                    }
                                }
                            }
                        } else {
                            // A different master id, or no kept file, clears the whole destDir
                            // before unpacking.
                            FileUtil.deleteRecursively(destDir);
                        }
                    } else if (destDir.exists()) {
                        // A directory without a readable res_info is treated as stale and removed.
                        FileUtil.deleteRecursively(destDir);
                    }
                    // On a false result the method returns false without writing res_info.
                    boolean result = resPackage.unpack(destDir, new UnzipErrorCallback(instance));
                    if (result) {
                        CardInfo cardInfo = instance.cardInfo;
                        // The old record is deleted first and rewritten as JSON with res_id,
                        // master_id and res_md5, the keys readFromFile reads back.
                        if (cardInfoFile.exists()) {
                            cardInfoFile.delete();
                        }
                        boolean saveStoreFile = false;
                        try (FileOutputStream out = new FileOutputStream(cardInfoFile)) {
                            JSONObject json = new JSONObject();
                            json.put("res_id", cardInfo.resId);
                            json.put("master_id", cardInfo.masterId);
                            json.put("res_md5", cardInfo.md5);
                            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                            out.flush();
                            saveStoreFile = true;
                        } catch (Exception e) {
                            Logger2.getInstance().debug("CardInfo", "save info file failed! e=" + e);
                        }
                        // A failed write is only logged and does not change the returned result.
                        if (!saveStoreFile) {
                            instance.tracker.logDebug("LiveWallpaperServiceImpl", "unzipResPackage save card info file failed!");
                        }
                    }
                    unpackSuccess = result;
                }
                instance.tracker.logDebug("LiveWallpaperServiceImpl", "unzipResPackage unzip result is " + unpackSuccess);
            } else {
                instance.tracker.logInfo("LiveWallpaperServiceImpl", "unzipResPackage no resource package file! resDir=" + destDir + ", resExists=" + resourceExists + ", unzipSuccess=" + resourceExists);
                if (!resourceExists) {
                    StatisticsUtils.sendUnzipEvent(instance.tracker, "unzip_no_file", "no lockstyle file found! " + resPackage);
                }
                // With no package file, success depends only on already unpacked resources; the
                // statistics event is sent only when those are missing too.
                unpackSuccess = resourceExists;
            }
        }
        return unpackSuccess;
    }

    /**
     * Cross-fades after reloadView. Child 0, the old view, fades from 1.0 to 0.3 while child 1,
     * the newly added view, fades from 0.3 to 1.0, both together. This relies on rootLayout
     * holding exactly one child before the reload. If either child is missing, no animator set is
     * built, so TransitionListener never runs to remove the old child.
     */
    static void startTransitionAnimation(LiveWallpaperImpl instance) {
        Animator oldAnimator = instance.createAlphaAnimator(instance.rootLayout.getChildAt(0), 1.0f, 0.3f);
        Animator newAnimator = instance.createAlphaAnimator(instance.rootLayout.getChildAt(1), 0.3f, 1.0f);
        if (oldAnimator == null || newAnimator == null) {
            instance.tracker.logVerbose("LiveWallpaperServiceImpl", "transitionAnimationStart, animator null");
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(newAnimator).with(oldAnimator);
        // The listener strips every child but the last once the fade ends or is cancelled.
        animatorSet.addListener(new TransitionListener(instance));
        animatorSet.start();
    }

    /**
     * Returns a 500 ms animator from fromValue to toValue using the shared ease curve; each frame
     * goes to AnimationUpdateListener together with the target view. A null view or any exception
     * while building gives null, which startTransitionAnimation treats as no animation.
     */
    private Animator createAlphaAnimator(View view, float fromValue, float toValue) {
        if (view == null) {
            return null;
        }
        try {
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(fromValue, toValue);
            alphaAnimator.setInterpolator(this.alphaInterpolator);
            alphaAnimator.setDuration(500);
            alphaAnimator.addUpdateListener(new AnimationUpdateListener(this, view));
            return alphaAnimator;
        } catch (Exception e) {
            this.tracker.logWarn("LiveWallpaperServiceImpl", "alphatransitionAnimation e = " + e);
            return null;
        }
    }

    /**
     * Unpack target: the files dir plus "wallpaper" followed by screenMode, then the resource id.
     * For a screenMode appended as 0 and resId abc, this is files/wallpaper0/abc.
     */
    private File getResDir() {
        return new File(this.context.getFilesDir(), TextBuilder.start("wallpaper").append(this.screenMode).append(File.separator).append(this.cardInfo.resId).toString());
    }

    /**
     * Reports a failure code and message to the host's onLoadFailed method by reflection,
     * dispatched through MultipleExecutor with zero delay. The engine is checked when the runnable
     * executes, not when it is posted, so the report is dropped if the engine was cleared in
     * between.
     */
    final void postOnLoadFailed(final int code, final String message) {
        this.tracker.logDebug("LiveWallpaperServiceImpl", "postOnLoadFailed code= " + code + ",msg=" + message);
        MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
            @Override
            public void run() {
                if (LiveWallpaperImpl.this.engine == null) {
                    LiveWallpaperImpl.this.tracker.logWarn("LiveWallpaperServiceImpl", "postOnLoadFailed engine manager is null!");
                    return;
                }
                ReflectUtil.invokeInstanceMethod(LiveWallpaperImpl.this.hostObject, "onLoadFailed", Integer.valueOf(code), message);
            }
        }, (long) NONE);
    }

    /**
     * Points the engine at resDir and reapplies input data for the four listed system keys. Both
     * load paths run this before loading a view, so the view loads from the same directory the
     * engine was given.
     */
    private static void applyResPath(EngineManager manager, String resDir) {
        ThemeEngine engine = manager.getEngine();
        engine.resourceDir = resDir;
        engine.applyInputs(InputGroup.loadInputData(manager.getEngine()), new String[]{"sys_launcher_blur", "sys_img_depth", "sys_launcher_followup", "sys_launcher_blur_image"});
    }

    /**
     * Writes theme_res_id as the master id, then overwrites it with the bundle's theme id when one
     * was given; with no bundle value it calls loadPersisted on the key instead. Does nothing
     * until an engine exists.
     */
    protected void refreshThemeResId() {
        if (this.engine != null) {
            VariableManager variableManager = this.engine.getEngine().variableManager;
            variableManager.setPersistentValue("theme_res_id", this.cardInfo.masterId);
            String themeResId = this.themeResId;
            if (themeResId != null) {
                variableManager.setPersistentValue("theme_res_id", themeResId);
            } else {
                variableManager.loadPersisted("theme_res_id");
            }
        }
    }

    /**
     * Reacts to a display_width/display_height pair. Both must be positive; a missing key reads as
     * 0 and the call ends after logging. For a valid size the current engine is told the new size.
     * A rebuild happens only when FittedResFounder picks a layout file, for the aspect ratio h/w
     * (for example 2400/1080 ≈ 2.22), that differs from the engine's current one.
     */
    public void onSizeChanged(@NonNull Bundle bundle) {
        if (!this.isDestroyed) {
            if (this.rootLayout == null || this.engine == null) {
                this.tracker.logInfo("LiveWallpaperServiceImpl", TextBuilder.start("onSizeChange load view failed! mRoot = ").append(this.rootLayout).append(", mEngineManager = ").append(this.engine).toString());
                return;
            }
            int w = bundle.getInt("display_width", NONE);
            int h = bundle.getInt("display_height", NONE);
            this.tracker.logDebug("LiveWallpaperServiceImpl", TextBuilder.start("onSizeChange w=", w, " h=", h, " mLoadViewComplete=").append(this.loadComplete).toString());
            if (w > 0) {
                if (h > 0) {
                    long t1 = System.currentTimeMillis();
                    ThemeEngine engine = this.engine.getEngine();
                    ViewArgs viewArgs = new ViewArgs(w, h, null, null, this.tracker.getFlag());
                    String newLayoutFile = new FittedResFounder(this.tracker).findSuitableXmlFile(this.context, engine.resourceDir, viewArgs, ((float) h) / ((float) w));
                    long t2 = System.currentTimeMillis();
                    this.tracker.logDebug("LiveWallpaperServiceImpl", TextBuilder.start("onSizeChange newScriptFile=", newLayoutFile, " oldScriptFile=").append(engine.layoutFileName).append(" cost=").append(t2 - t1).toString());
                    this.engine.getEngine().onSizeChanged(w, h);
                    // A null result means no fitting file was found, and the current layout is
                    // kept.
                    if (newLayoutFile == null || newLayoutFile.equals(engine.layoutFileName)) {
                        return;
                    }
                    // The reload is posted and rechecks isDestroyed when it runs. reloadView
                    // builds its own engine for w and h; newLayoutFile only decides whether a
                    // reload is needed.
                    MultipleExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!LiveWallpaperImpl.this.isDestroyed) {
                                long t1 = System.currentTimeMillis();
                                boolean result = LiveWallpaperImpl.reloadView(LiveWallpaperImpl.this, w, h);
                                long t2 = System.currentTimeMillis();
                                LiveWallpaperImpl.this.tracker.logDebug("LiveWallpaperServiceImpl", TextBuilder.start("onSizeChange result=", result, " cost=").append(t2 - t1).toString());
                                if (result) {
                                    LiveWallpaperImpl.startTransitionAnimation(LiveWallpaperImpl.this);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a replacement engine whose component factory carries the new screen size, loads the
     * view from res_path or the resolved unpack directory, and swaps it in only when the load
     * succeeds. On failure the new engine is destroyed, the old engine and view stay untouched,
     * and false is returned. On success the new view is appended after the old one, which stays as
     * child 0 until the transition animation removes it.
     */
    static boolean reloadView(LiveWallpaperImpl instance, int screenWidth, int screenHeight) {
        String resDir = instance.launchArgs.getString("res_path", null);
        if (resDir == null) {
            resDir = BaseLockscreenService.resolveAdvanceDir(instance.getResDir());
        }
        ViewArgs viewArgs = new ViewArgs(screenWidth, screenHeight, null, null, instance.tracker.getFlag());
        LiveWallpaperEngineManager newEngine = new LiveWallpaperEngineManager(instance.engineManager, new DefaultComponentFactory(instance.tracker, viewArgs), instance.renderType);
        newEngine.setActivityLauncher(instance);
        newEngine.init();
        applyResPath(newEngine, resDir);
        View newView = newEngine.loadView(resDir);
        if (newView == null) {
            instance.tracker.logVerbose("LiveWallpaperServiceImpl", "loadNewView, resDir null: " + resDir);
            newEngine.onDestroy();
            return false;
        } else {
            // The old engine is destroyed only after the new view exists, so a failed reload never
            // leaves the wallpaper without an engine.
            if (instance.engine != null) {
                instance.engine.onDestroy();
            }
            instance.engine = newEngine;
            instance.loadComplete = true;
            instance.refreshThemeResId();
            // showing marks the view as shown. onShow is replayed so the new engine resumes;
            // loadComplete is already true here, so onShow takes the resume path.
            if (instance.showing) {
                instance.isPlaying = false;
                instance.onShow();
            }
            // addView rejects a child that already has a parent, so the view is detached first.
            if (newView.getParent() != null) {
                ((ViewGroup) newView.getParent()).removeView(newView);
            }
            // Force dark is disabled on the root so the system does not automatically recolor the
            // wallpaper's views.
            instance.rootLayout.setForceDarkAllowed(false);
            instance.rootLayout.addView(newView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return true;
        }
    }

    public void onUiStateChanged2(int status, int type) {
        // Any non-zero status is passed on as cpd mode: status 2 gives true and 0 gives false.
        // Only a LiveWallpaperEngineManager whose isOneshotRes returns true receives the call;
        // otherwise it is ignored.
        boolean isCpdMode = status != 0;
        if ((this.engine instanceof LiveWallpaperEngineManager) && ((LiveWallpaperEngineManager) this.engine).isOneshotRes()) {
            ((LiveWallpaperEngineManager) this.engine).onUiStateChanged(status, type, isCpdMode);
        }
    }

    /**
     * Forwards the request under the same isOneshotRes condition as onUiStateChanged2; for other
     * engines it is dropped.
     */
    public void onUiDeBurnin(int setInSignal, int countMax, int countMin) {
        if ((this.engine instanceof LiveWallpaperEngineManager) && ((LiveWallpaperEngineManager) this.engine).isOneshotRes()) {
            ((LiveWallpaperEngineManager) this.engine).requestUiDeBurnin(setInSignal, countMax, countMin);
        }
    }

    @Override
    public synchronized void onScreenTurnedOn() {
        this.tracker.logDebug("LiveWallpaperServiceImpl", "onScreenTurnedOn");
    }

    @Override
    public void onFinishInflate() {
        this.tracker.logDebug("LiveWallpaperServiceImpl", "onFinishInflate");
    }

    /**
     * showing holds the shown state. Before loading finishes, only the flag is cleared, so
     * loadCardView will not replay onShow. Hiding a view that is not shown does nothing.
     */
    @Override
    public void onHide() {
        if (!this.loadComplete) {
            this.showing = false;
            this.tracker.logDebug("LiveWallpaperServiceImpl", "onHide but load is not complete!");
        } else if (!this.showing) {
            this.tracker.logDebug("LiveWallpaperServiceImpl", "onHide，!mOnShow, return");
        } else {
            if (this.rootLayout != null) {
                this.tracker.logDebug("LiveWallpaperServiceImpl", TextBuilder.start("onHide, mRoot: ").append(this.rootLayout).append(" childCount: ").append(this.rootLayout.getChildCount()).toString());
            }
            this.showing = false;
            pauseService();
        }
    }

    /**
     * Before loading finishes only the flag is set; loadCardView and reloadView call onShow again
     * once the view exists.
     */
    @Override
    public void onShow() {
        if (!this.loadComplete) {
            this.tracker.logDebug("LiveWallpaperServiceImpl", "onShow but load is not complete!");
            this.showing = true;
        } else if (this.showing) {
            // A repeated show is not ignored: resumeService runs again each time, but the memory
            // tracking below is skipped.
            resumeService();
            this.tracker.logDebug("LiveWallpaperServiceImpl", "onShow，mOnShow, return");
        } else {
            // Memory tracking brackets resumeService only on a hidden-to-shown transition.
            startKeyguardMemoryTrack();
            if (this.rootLayout != null) {
                this.tracker.logDebug("LiveWallpaperServiceImpl", TextBuilder.start("onShow, mRoot: ").append(this.rootLayout).append(" childCount: ").append(this.rootLayout.getChildCount()).toString());
            }
            this.showing = true;
            resumeService();
            endKeyguardMemoryTrack();
        }
    }

    @Override
    public synchronized void onScreenTurnedOff() {
        this.tracker.logDebug("LiveWallpaperServiceImpl", "onScreenTurnedOff");
    }

    @Override
    public void onDestroy(boolean deceleration) {
        super.onDestroy(deceleration);
    }

    /**
     * Initial engine: unlike reloadView, its component factory gets only the tracker and no
     * ViewArgs.
     */
    @Override
    protected EngineManager createEngine() {
        LiveWallpaperEngineManager manager = new LiveWallpaperEngineManager(this.engineManager, new DefaultComponentFactory(this.tracker), this.renderType);
        manager.setActivityLauncher(this);
        manager.init();
        return manager;
    }

    /**
     * Prepares resources and schedules the first view load. With a res_path in the launch bundle,
     * the directory is applied at once and loaded without unpacking. Otherwise unpacking runs on
     * the shared executor, and the captured engine is compared with the current one both before
     * and after unzipping. If it changed or was cleared, the work is dropped, so a stale result
     * never loads into a newer engine.
     */
    @Override
    public void onInitLayout(Context context, @Nullable final ResPackage resPackage, boolean restart) {
        final EngineManager currentEngine = this.engine;
        if (currentEngine == null) {
            this.tracker.logWarn("LiveWallpaperServiceImpl", "loadResPackage engine manager is null!");
            return;
        }
        String resDir = this.launchArgs.getString("res_path", null);
        if (resDir != null) {
            applyResPath(currentEngine, resDir);
            MultipleExecutor.postToMainDelayedOrRun(new LockViewLoadTask(this, resDir), 0);
            return;
        }
        unzipExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (currentEngine != LiveWallpaperImpl.this.engine) {
                    LiveWallpaperImpl.this.tracker.logWarn("LiveWallpaperServiceImpl", "loadResPackage cancel! engine manager is null!");
                    return;
                }
                try {
                    long start = SystemClock.elapsedRealtime();
                    File resDir = LiveWallpaperImpl.this.getResDir();
                    boolean result = LiveWallpaperImpl.unzipResPackage(LiveWallpaperImpl.this, resPackage, resDir);
                    long duration = SystemClock.elapsedRealtime() - start;
                    LiveWallpaperImpl.this.tracker.logDebug("LiveWallpaperServiceImpl", "loadResPackage unzipTime=" + duration + " result=" + result);
                    if (currentEngine != LiveWallpaperImpl.this.engine) {
                        LiveWallpaperImpl.this.tracker.logWarn("LiveWallpaperServiceImpl", "loadResPackage cancel after unzip! engine manager is null!");
                        return;
                    }
                    if (result) {
                        String resPath = BaseLockscreenService.resolveAdvanceDir(resDir);
                        LiveWallpaperImpl.applyResPath(currentEngine, resPath);
                        // Measured from createTimeMs, which loadCardView later uses again for its
                        // own time event.
                        long unzipTime = System.currentTimeMillis() - LiveWallpaperImpl.this.createTimeMs;
                        StatisticsUtils.sendConsumeTimeEvent(LiveWallpaperImpl.this.tracker, "theme_unzip_file", unzipTime);
                        LiveWallpaperImpl.this.tracker.logDebug("LiveWallpaperServiceImpl", "loadResPackage unzip success path = " + resPath);
                        MultipleExecutor.postToMainDelayedOrRun(new LockViewLoadTask(LiveWallpaperImpl.this, resPath), 0);
                    } else {
                        // createTimeMs is zeroed on every failure, which suppresses any later
                        // theme_load_view_sync event, since that event needs it to be positive.
                        LiveWallpaperImpl.this.createTimeMs = 0;
                        LiveWallpaperImpl.this.postOnLoadFailed(ErrorType.UNZIP.getCode(), "loadResPackage failed! unzip failed!");
                    }
                } catch (Exception e) {
                    LiveWallpaperImpl.this.createTimeMs = 0;
                    String message = PathHelper.join(TextBuilder.start("loadResPackage failed! "), e.getMessage());
                    LiveWallpaperImpl.this.tracker.logDebug("LiveWallpaperServiceImpl", message);
                    StatisticsUtils.sendUnzipEvent(LiveWallpaperImpl.this.tracker, "unzip_unknown", message);
                    LiveWallpaperImpl.this.postOnLoadFailed(ErrorType.CRASH_JAVA.getCode(), message);
                }
            }
        });
    }

    /**
     * Passes a copy of the intent, along with rootLayout, to the host's startActivity method by
     * reflection. Any result that is not a Boolean, including null, counts as false.
     */
    @Override
    public boolean startActivity(Intent intent) {
        Object view = ReflectUtil.invokeInstanceMethod(this.hostObject, "startActivity", this.rootLayout, new Intent(intent));
        this.tracker.logDebug("LiveWallpaperServiceImpl", "startActivity intent=" + intent + " result=" + view);
        if (view instanceof Boolean) {
            return ((Boolean) view).booleanValue();
        }
        return false;
    }

    /**
     * Adds the engine's view for path to rootLayout and notifies the host. A missing root or
     * engine reports DEFAULT and a null view reports SCRIPT; both return before loadComplete is
     * set.
     */
    static void loadCardView(LiveWallpaperImpl instance, String path) {
        if (instance.rootLayout == null || instance.engine == null) {
            instance.postOnLoadFailed(ErrorType.DEFAULT.getCode(), "load view failed! root or manager is null!");
            return;
        }
        long start = SystemClock.elapsedRealtime();
        View cardView = instance.engine.loadView(path);
        if (cardView == null) {
            instance.postOnLoadFailed(ErrorType.SCRIPT.getCode(), "load view failed! view is null!");
            return;
        }
        if (cardView.getParent() != null) {
            ((ViewGroup) cardView.getParent()).removeView(cardView);
        }
        instance.rootLayout.setForceDarkAllowed(false);
        instance.rootLayout.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        instance.loadComplete = true;
        instance.refreshThemeResId();
        // While loading, onShow only recorded showing; now that loadComplete is true and showing
        // is already true, onShow takes the resume-only branch.
        if (instance.showing) {
            instance.onShow();
        }
        // Version info is stored on rootLayout under R.id.tag_version_info before the host is
        // notified through onLoadView.
        Bundle info = new Bundle();
        info.putInt("element_version", 1);
        info.putInt("engine_version_code", 13517);
        info.putString("engine_version_name", "13.5.17");
        instance.rootLayout.setTag(R.id.tag_version_info, info);
        ReflectUtil.invokeInstanceMethod(instance.hostObject, "onLoadView", instance.rootLayout);
        long cost = SystemClock.elapsedRealtime() - start;
        instance.tracker.logDebug("LiveWallpaperServiceImpl", "loadLockView loadTime=" + cost);
        StatisticsUtils.sendLockLoadedEvent(instance.tracker, cost, false, instance.resultHolder[0]);
        // A createTimeMs above zero means the creation-to-view time has not been reported yet; it
        // is sent once and reset, so later loads do not send it again.
        if (instance.createTimeMs > 0) {
            StatisticsUtils.sendConsumeTimeEvent(instance.tracker, "theme_load_view_sync", System.currentTimeMillis() - instance.createTimeMs);
            instance.createTimeMs = 0;
        }
    }

    /**
     * Identity of a resource set. The ids come from the launch bundle or from res_info, and md5
     * stays mutable so unzipResPackage can replace it with the package md5.
     */
    private static class CardInfo {
        public final String masterId;
        public final String resId;
        public String md5;

        private CardInfo(String resId, String masterId) {
            this.resId = resId;
            this.masterId = masterId;
        }

        public static CardInfo fromBundle(Bundle bundle) {
            // Keys absent from the bundle leave the matching fields null.
            CardInfo info = new CardInfo(bundle.getString("res_id"), bundle.getString("master_id"));
            info.md5 = bundle.getString("res_md5");
            return info;
        }

        /**
         * Returns null when the file is missing or its contents do not parse as JSON. Missing keys
         * become empty strings, so an empty md5 marks the record as unusable in unzipResPackage.
         */
        public static CardInfo readFromFile(File file) {
            if (!file.exists()) {
                Logger2.getInstance().debug("CardInfo", "info file is not exists!");
                return null;
            }
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                // Lines are joined without separators, which JSON parsing tolerates.
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                JSONObject json = new JSONObject(sb.toString());
                CardInfo info = new CardInfo(json.optString("res_id", ""), json.optString("master_id", ""));
                info.md5 = json.optString("res_md5", "");
                return info;
            } catch (Exception e) {
                Logger2.getInstance().debug("CardInfo", "read info file failed! e=" + e);
                return null;
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = TextBuilder.start("CardInfo{cardId='");
            StringBuilderUtil.appendAll(sb, this.resId, '\'', ", masterId='");
            StringBuilderUtil.appendAll(sb, this.masterId, '\'', ", md5='");
            sb.append(this.md5);
            sb.append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
