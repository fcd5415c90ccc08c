/*
 * Hosts a themed lockscreen inside a host keyguard object reached by reflection, and keeps its
 * animation playing only while the lockscreen is visible. onInitLayout compares the theme package
 * MD5 with the one stored for the screenMode. It then starts an unzip thread, loads an unpacked
 * directory, or writes a built-in default manifest and loads that. loadLockView attaches the
 * engine view to rootLayout, sets up the pet overlay and pushes the wallpaper to the host. The
 * synchronized show, hide and screen callbacks drive pauseService and resumeService through the
 * shared showing, isPlaying and viewLoaded flags, while displayType bits select legacy mode and
 * memory tracking.
 */
package ralneRia.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oplus.apm.memory.MemoryTracker;
import com.oplus.uiengine.ctrl.KeyguardContants;
import com.oplus.uiengine.res.ResPackage;
import com.renrenix.engine.enginemanager.EngineManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

import ralneRia.cache.BitmapManager;
import ralneRia.cache.ThemeBitmapManager;
import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.FileUtil;
import ralneRia.compat.LockUtil;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.ThemePaths;
import ralneRia.compat.Tracker;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.element.Tag;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class LockscreenService extends BaseLockscreenService implements Tag {
    /**
     * Bytes of the prefix for the private directory name that onInitLayout passes to getDir; they
     * are decoded with the platform default charset and screenMode is appended.
     */
    private static final byte[] prefixBytes = {122, 107, 108, 111, 99, 107};
    /**
     * Set only in onInitLayout when displayType bit 32 is on; while it is null, loadLockView
     * schedules no TrackEndTask.
     */
    MemoryTracker memoryTracker;
    /**
     * Created in loadLockView only when ThemePaths.hasNoHighFlags(displayType) holds, paused and
     * resumed along with the service, and destroyed and cleared in onDestroy.
     */
    LockPetManager lockPet;
    /**
     * Becomes true once loadLockView has attached a view and is never reset here; onScreenTurnedOn
     * and onScreenTurnedOff do nothing until it is set.
     */
    private boolean viewLoaded = false;
    private final boolean legacyMode;

    public LockscreenService(Context context, Object host, Tracker tracker) {
        super(context, host, tracker);
        // Bit 16 of displayType selects legacy mode, where playback follows the showing flag
        // instead of live screen-on and keyguard checks. Example: displayType 0x30 sets legacy
        // mode and also bit 32, which onInitLayout uses for memory tracking.
        this.legacyMode = (this.displayType & 16) != 0;
        startThemeMemoryTrack();
        // Publishes the applied engine version name and code to secure settings; writing secure
        // settings can throw, for example SecurityException without the permission, so a failure
        // is only logged.
        try {
            Settings.Secure.putString(context.getContentResolver(), KeyguardContants.KEY_UIENGINE_APPLIED_VERSION_NAME, "13.5.17");
            Settings.Secure.putString(context.getContentResolver(), KeyguardContants.KEY_UIENGINE_APPLIED_VERSION_CODE, "13517");
        } catch (Throwable e) {
            this.tracker.logWarn("LockscreenServiceImpl", TextBuilder.start("LockscreenServiceImpl , e =").append(e.getMessage()).toString());
        }
        boolean isThemeStorePreview;
        // Reads a boolean meta-data flag from another installed package. A missing package makes
        // getApplicationInfo throw NameNotFoundException, and a package without meta-data makes
        // getBoolean run on null; both end in the catch and count as false.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.heytap.themestore", PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                Logger2.getInstance().error("Utils", "isThemeStorePreview, applicationInfo is null!");
                isThemeStorePreview = false;
            } else {
                isThemeStorePreview = applicationInfo.metaData.getBoolean("themestore_review_support");
            }
        } catch (Exception e) {
            Logger2 logger2 = Logger2.getInstance();
            logger2.error("Utils", "isThemeStorePreview, get settings or applicationInfo failed, e: " + e);
            isThemeStorePreview = false;
        }
        // When the flag is set a tracker session is opened; onDestroy ends it.
        if (isThemeStorePreview) {
            this.tracker.startSession();
        }
    }

    /**
     * str is the unpacked theme directory and iArr a one-element holder whose slot 0 is set to 1
     * when a wallpaper bitmap was applied. z is logged as isReboot and decides how the wallpaper
     * reaches the host.
     */
    private void loadLockView(String str, int[] iArr, boolean z) {
        // Without a root layout or an engine there is nothing to attach to, so only a render error
        // is reported; the timing block at the end still runs.
        if (this.rootLayout == null || this.engine == null) {
            RenderErrorReporter.getInstance(this.context).notifyRenderError("lockScreen");
        } else {
            long jElapsedRealtime = SystemClock.elapsedRealtime();
            View viewLoadView = this.engine.loadView(str);
            if (viewLoadView == null) {
                this.tracker.logWarn("LockscreenServiceImpl", "loadLockView view is null!");
                // A null view means the directory held no loadable theme. A default manifest is
                // written into str, which therefore needs a trailing separator, and loading is
                // retried once; a second failure reports an error and returns without sending the
                // timing event.
                writeManifest(str);
                RenderErrorReporter.getInstance(this.context).notifyRenderError("lockScreen");
                viewLoadView = this.engine.loadView(str);
                if (viewLoadView == null) {
                    RenderErrorReporter.getInstance(this.context).notifyRenderError("lockScreen");
                    return;
                }
            }
            if (this.legacyMode) {
                this.tracker.logDebug("LockscreenServiceImpl", "loadLockView before add view.getParent(): " + viewLoadView.getParent() + " mRoot: " + this.rootLayout + " childCount: " + this.rootLayout.getChildCount() + " this: " + this);
            }
            // A View can have only one parent and addView throws IllegalStateException otherwise,
            // so the view is first detached from any earlier container.
            if (viewLoadView.getParent() != null) {
                ((ViewGroup) viewLoadView.getParent()).removeView(viewLoadView);
            }
            // -1 and -1 are MATCH_PARENT for width and height, so the theme fills the root.
            this.rootLayout.addView(viewLoadView, -1, -1);
            if (viewLoadView instanceof ViewGroup && this.legacyMode) {
                this.tracker.logDebug("LockscreenServiceImpl", "loadLockView after add engineView: " + viewLoadView + " childCount: " + ((ViewGroup) viewLoadView).getChildCount() + " mRoot: " + this.rootLayout + " childCount: " + this.rootLayout.getChildCount() + " this: " + this);
            }
            ThemeEngine engine = this.engine.getEngine();
            // Entrance animations and the pet overlay are set up only when
            // hasNoHighFlags(displayType) holds; otherwise the entrance manager is destroyed. A
            // pet failure is logged and reported but does not stop the load.
            if (ThemePaths.hasNoHighFlags(this.displayType)) {
                engine.entranceManager.init(this.rootLayout);
                try {
                    this.lockPet = new LockPetManager(this, new PetViewCallback(this));
                    this.lockPet.reloadPet();
                } catch (Exception e) {
                    Tracker tracker = this.tracker;
                    StringBuilder sbA = TextBuilder.start("loadLockPet failed! ");
                    ErrorLog.logError(e, sbA, "Engine", "LockscreenServiceImpl");
                    StatisticsUtils.sendJavaExceptionEvent(this.tracker, "loadLockPet failed!", e, null);
                }
            } else {
                engine.entranceManager.destroy();
            }
            // viewLoaded must be true before resumeService so that later screen callbacks can act;
            // resumeService still refuses unless the screen and keyguard state allow playback.
            this.viewLoaded = true;
            resumeService();
            try {
                Bitmap wallpaperBitmap = this.engine.getWallpaperBitmap();
                Tracker tracker2 = this.tracker;
                StringBuilder sbA2 = TextBuilder.start("loadLockView isReboot =");
                sbA2.append(z);
                sbA2.append(" wallpaper =");
                sbA2.append(wallpaperBitmap);
                tracker2.logDebug("LockscreenServiceImpl", sbA2.toString());
                // A reboot load (z true) sets the background directly on the host object;
                // otherwise it goes through the keyguard watcher. The status setting records 1 or
                // 0 for whether a bitmap existed, and any failure here is printed and skipped so
                // the load still completes.
                if (wallpaperBitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(this.context.getResources(), wallpaperBitmap);
                    if (z) {
                        ReflectUtil.invokeInstanceMethod(this.hostObject, "setBackground", bitmapDrawable);
                    } else {
                        setWatcherBackground(bitmapDrawable);
                    }
                    iArr[0] = 1;
                    Settings.Secure.putString(this.context.getContentResolver(), "variengine_lockscreen_status", "1");
                } else {
                    Settings.Secure.putString(this.context.getContentResolver(), "variengine_lockscreen_status", "0");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // Tells the host the load is done and starts the trial-expiry manager; the load cost
            // in milliseconds is logged and sent with z and iArr[0].
            ReflectUtil.invokeInstanceMethod(this.hostObject, "onLockstyleLoadComplete");
            TrialExpireManager.getInstance(this.context).start();
            long jElapsedRealtime2 = SystemClock.elapsedRealtime() - jElapsedRealtime;
            this.tracker.logWarn("LockscreenServiceImpl", "loadLockView cost " + jElapsedRealtime2);
            StatisticsUtils.sendLockLoadedEvent(this.tracker, jElapsedRealtime2, z, iArr[0]);
            // With memory tracking on, TrackEndTask runs 500 ms later to end the track.
            if (this.memoryTracker != null) {
                MultipleExecutor.postToMainDelayedOrRun(new TrackEndTask(), 500L);
            }
        }
        // createTimeMs is used up once: the wall-clock time since creation is sent, then reset to
        // 0 so later loads skip this event. Example: created at 1000 ms and reaching here at 1850
        // ms sends 850.
        if (this.createTimeMs > 0) {
            StatisticsUtils.sendConsumeTimeEvent(this.tracker, "theme_load_view_sync", System.currentTimeMillis() - this.createTimeMs);
            this.createTimeMs = 0L;
        }
    }


    /**
     * Wraps loadLockView so that any Exception is logged, reported as a render error and sent as a
     * statistics event instead of reaching the lifecycle caller; Errors still propagate.
     */
    final void loadLockViewSafely(String dir, int[] codeHolder, boolean reboot) {
        try {
            loadLockView(dir, codeHolder, reboot);
        } catch (Exception e) {
            StringBuilder sb = TextBuilder.start("loadLockViewSafely failed!");
            ErrorLog.logError(e, sb, "Engine", "LockscreenServiceImpl");
            RenderErrorReporter.getInstance(this.context).notifyRenderError("lockScreen");
            StatisticsUtils.sendJavaExceptionEvent(this.tracker, "loadLockViewSafely failed!", e, null);
        }
    }




    /**
     * Writes a minimal default manifest into dir, which must end with a separator because file
     * names are appended directly. It then saves the system wallpaper as
     * default_lock_wallpaper.jpg unless that file exists. Every failure is swallowed.
     */
    final void writeManifest(String dir) {
        // Declared outside the try because the wallpaper step after it needs the target file.
        File file;
        FileOutputStream fileOutputStream = null;
        try {
            // The mkdirs result is ignored; if the directory cannot be created, opening the stream
            // throws and the catch closes it and returns.
            new File(dir).mkdirs();
            File manifestFile = new File(dir + "manifest.xml");
            manifestFile.createNewFile();
            // fileOutputStream is kept in its own variable so the catch can close it if writing
            // fails; on success, closing the writer closes it too.
            fileOutputStream = new FileOutputStream(manifestFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            // UTF-8 byte order mark
            fileOutputStream.write(new byte[]{-17, -69, -65});
            outputStreamWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            // The manifest is laid out for a 720-unit-wide screen, with time, date and an unlock
            // hint centered; each y adds unlocker.move_y so the texts follow the unlocker's drag.
            outputStreamWriter.write("<Lockscreen screenWidth=\"720\">");
            outputStreamWriter.write("<Wallpaper />");
            outputStreamWriter.write("<DateTime x=\"#screen_width/2\" y=\"180+#unlocker.move_y\" size=\"100\" format=\"kk:mm\" color=\"#FFFFFFFF\" align=\"center\"/>");
            outputStreamWriter.write("<DateTime x=\"#screen_width/2\" y=\"300+#unlocker.move_y\" size=\"36\" format=\"yyyy.MM.dd EEEE\" color=\"#FFFFFFFF\" align=\"center\"/>");
            outputStreamWriter.write("<Text x=\"#screen_width/2\" y=\"1140+#unlocker.move_y\" size=\"36\" textExp=\"Slide up to unlock\" color=\"#FFFFFFFF\" align=\"center\"/>");
            // The Unlocker covers the whole screen, and its end point sits screen height plus 240
            // above the top with a path running straight up, so sliding up unlocks.
            outputStreamWriter.write("<Unlocker name=\"unlocker\" bounceInitSpeed=\"1500\" bounceAcceleration=\"3000\">");
            outputStreamWriter.write("<StartPoint x=\"0\" y=\"0\" w=\"#screen_width\" h=\"#screen_height\"/>");
            outputStreamWriter.write("<EndPoint x=\"0\" y=\"-240-#screen_height\" w=\"#screen_width\" h=\"#screen_height\">");
            outputStreamWriter.write("<Path x=\"0\" y=\"0\">");
            outputStreamWriter.write("<Position x=\"0\" y=\"0\"/>");
            outputStreamWriter.write("<Position x=\"0\" y=\"-#screen_height\"/>");
            outputStreamWriter.write("</Path>");
            outputStreamWriter.write("</EndPoint>");
            outputStreamWriter.write("</Unlocker> ");
            outputStreamWriter.write("</Lockscreen>");
            outputStreamWriter.flush();
            outputStreamWriter.close();
            // An existing wallpaper file is kept, which ends the method early.
            file = new File(dir + "default_lock_wallpaper.jpg");
            if (file.exists()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        try {
            // Only a BitmapDrawable wallpaper works; any other drawable type, or null, throws in
            // the cast or in getBitmap and is silently ignored, so no wallpaper file is written.
            Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(this.context).getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                int bitmapWidth;
                int bitmapHeight;
                // The crop size comes from the engine's screen size, or from the device screen
                // when no engine exists yet. createBitmap takes the top-left region and throws if
                // the wallpaper is smaller: a 1080x1920 bitmap cropped to 1080x2400 fails and no
                // file is written.
                if (this.engine == null) {
                    int[] screenSize = LockUtil.getScreenSize(this.context);
                    bitmapWidth = screenSize[0];
                    bitmapHeight = screenSize[1];
                } else {
                    bitmapWidth = this.engine.getEngine().screenWidth;
                    bitmapHeight = this.engine.getEngine().screenHeight;
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight);
                file.createNewFile();
                FileOutputStream wallpaperStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality.
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, wallpaperStream);
                wallpaperStream.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The watcher class is loaded through the host object's class loader because it belongs to the
     * host's code. Its static getInstance is called reflectively and the drawable is passed to
     * dispatchSetBackground; any failure, including a missing class, is printed and ignored.
     */
    private void setWatcherBackground(final BitmapDrawable bitmapDrawable) {
        try {
            Method declaredMethod = this.hostObject.getClass().getClassLoader().loadClass("com.oplusos.systemui.keyguard.watcher.OplusKeyguardWatcher").getDeclaredMethod("getInstance", new Class[0]);
            declaredMethod.setAccessible(true);
            Object watcher = declaredMethod.invoke(null, new Object[0]);
            if (watcher != null) {
                ReflectUtil.invokeInstanceMethod(watcher, "dispatchSetBackground", bitmapDrawable);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The MD5 of the last unpacked theme lives in a separate preferences file per screenMode;
     * clearing it makes onInitLayout treat the next theme as changed. apply writes asynchronously.
     */
    public void clearMd5() {
        try {
            context.getSharedPreferences("lock_md5_file_" + this.screenMode, Context.MODE_PRIVATE).edit().clear().apply();
        } catch (Exception e) {
            tracker.logDebug("LockscreenServiceImpl", TextBuilder.start("clear MD5 failed e: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Returns the stored MD5, or an empty string when none is stored or reading fails;
     * onInitLayout compares this with the resource MD5.
     */
    public String readMd5() {
        String string = "";
        try {
            string = context.getSharedPreferences("lock_md5_file_" + this.screenMode, Context.MODE_PRIVATE).getString("lock_md5", string);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return string;
    }

    /**
     * Asks the host to dismiss the keyguard, then sets up the trial-expiry alarm again.
     */
    public void unlockKeyguard() {
        this.tracker.logVerbose("LockscreenServiceImpl", "call oplus unlock");
        ReflectUtil.invokeInstanceMethod(this.hostObject, "keyguardDone", KeyguardContants.APP_TYPE_DEFAULT);
        TrialExpireManager.getInstance(this.context).repeatAlarm();
    }

    @Override
    public synchronized void onScreenTurnedOn() {
        if (!this.isPlaying && this.viewLoaded) {
            if (this.legacyMode || (LockUtil.isScreenOn2(this.context) && LockUtil.isKeyguardLocked(this.context))) {
                this.tracker.logDebug("LockscreenServiceImpl", "onScreenTurnedOn");
                resumeService();
            } else {
                this.tracker.logDebug("LockscreenServiceImpl", "onScreenTurnedOn isScreenOn" + LockUtil.isScreenOn2(this.context));
            }
        } else {
            this.tracker.logDebug("LockscreenServiceImpl", "onScreenTurnedOn mOnPlay" + this.isPlaying);
        }
    }

    @Override
    public void onFinishInflate() {
        this.tracker.logDebug("LockscreenServiceImpl", "onFinishInflate");
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout != null) {
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                this.rootLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public synchronized void onHide() {
        // showing is set true by onShow and false below, so here it means the lockscreen is
        // showing. onHide acts only while showing.
        if (!this.showing) {
            this.tracker.logDebug("LockscreenServiceImpl", "onHide，!mOnShow, return");
            return;
        } else if (this.legacyMode || !LockUtil.isKeyguardLocked(this.context) || !LockUtil.isScreenOn2(this.context)) {
            if (this.rootLayout != null) {
                this.tracker.logDebug("LockscreenServiceImpl", "onHide, mRoot: " + this.rootLayout + " childCount: " + this.rootLayout.getChildCount());
                if (this.legacyMode) {
                    View childAt = this.rootLayout.getChildAt(0);
                    if (childAt instanceof ViewGroup) {
                        this.tracker.logDebug("LockscreenServiceImpl", "onHide, engineView: " + childAt + " childCount: " + ((ViewGroup) childAt).getChildCount() + " this: " + this);
                    }
                }
            }
            this.showing = false;
            pauseService();
        } else {
            pauseService();
            this.tracker.logDebug("LockscreenServiceImpl", "onHide，isScreenLocked and isScreenOn, return");
        }
    }

    @Override
    public synchronized void onShow() {
        // Already showing means an earlier onHide only paused, so resuming is enough.
        if (this.showing) {
            resumeService();
            this.tracker.logDebug("LockscreenServiceImpl", "onShow，mOnShow, return");
            return;
        } else if (this.legacyMode || (LockUtil.isScreenOn2(this.context) && LockUtil.isKeyguardLocked(this.context))) {
            // The show is wrapped in a keyguard memory track. showing is set true before
            // resumeService because in legacy mode resumeService returns early while showing is
            // false.
            startKeyguardMemoryTrack();
            if (this.rootLayout != null) {
                this.tracker.logDebug("LockscreenServiceImpl", "onShow, mRoot: " + this.rootLayout + " childCount: " + this.rootLayout.getChildCount());
                if (this.legacyMode) {
                    View childAt = this.rootLayout.getChildAt(0);
                    if (childAt instanceof ViewGroup) {
                        this.tracker.logDebug("LockscreenServiceImpl", "onShow, engineView: " + childAt + " childCount: " + ((ViewGroup) childAt).getChildCount() + " this: " + this);
                    }
                }
            }
            this.showing = true;
            resumeService();
            endKeyguardMemoryTrack();
        } else {
            this.tracker.logDebug("LockscreenServiceImpl", "onShow，not ScreenLocked or not ScreenOn, return");
        }
    }

    @Override
    public synchronized void onScreenTurnedOff() {

        boolean notInitialized;
        // Legacy mode checks the secondary screen and other modes check the main screen. While
        // that screen is still on, or before any view is loaded, nothing is paused; otherwise
        // playback pauses only if it is running.
        if (this.legacyMode) {
            notInitialized = LockUtil.isSecondaryScreenOn(this.context) || !this.viewLoaded;
        } else {
            notInitialized = LockUtil.isScreenOn2(this.context) || !this.viewLoaded;
        }
        if (notInitialized) {
            this.tracker.logDebug("LockscreenServiceImpl", "onScreenTurnedOff,isScreenOn return");
            return;
        } else if (this.isPlaying) {
            this.tracker.logDebug("LockscreenServiceImpl", "onScreenTurnedOff");
            pauseService();
            return;
        } else {
            this.tracker.logDebug("LockscreenServiceImpl", "onScreenTurnedOff,!mOnPlay, return");
            return;
        }
    }


    @Override
    public void onDestroy(boolean userLeave) {
        super.onDestroy(userLeave);
        TrialExpireManager.getInstance(this.context).release();
        if (this.lockPet != null) {
            this.lockPet.destroy();
            this.lockPet = null;
        }
        this.tracker.endSession();
    }

    @Override
    public void onScreenStateChanged(int state) {
        // Acts only while the keyguard is locked and the screen is on. State 0 maps to onShow and
        // any other value to onHide; for example, state 1 outside legacy mode pauses playback but
        // keeps showing true, since the keyguard is still locked.
        if (LockUtil.isKeyguardLocked(context) && LockUtil.isScreenOn2(context)) {
            if (state == 0)
                onShow();
            else
                onHide();
        }
    }


    @Override
    protected EngineManager createEngine() {
        ViewArgs args = new ViewArgs(0, 0, null, null, this.displayType);
        EngineManager pictorialEngineManager = new PictorialEngineManager(this.engineManager, new DefaultComponentFactory(this.tracker, args));
        pictorialEngineManager.setEngineBitmapManager(new ThemeBitmapManager(pictorialEngineManager.getEngine()));
        pictorialEngineManager.setIUnlockInterface(this);
        pictorialEngineManager.init();
        ((BitmapManager) pictorialEngineManager.getEngineBitmapManager()).setScrolling(true);
        return pictorialEngineManager;
    }

    @Override
    protected void onInitLayout(Context context, ResPackage resource, boolean forceReload) {
        // displayType bit 32 turns on memory tracking with both memory limits set to 0;
        // differences are reported through MemoryReportCallback, and TrackEndTask ends the track
        // after loadLockView.
        if ((this.displayType & 32) != 0) {
            this.memoryTracker = new MemoryTracker();
            MemoryTracker.Config config = new MemoryTracker.Config();
            config.setMaxAllocMemory(0);
            config.setMaxIncreaseMemory(0);
            config.setEnable(true);
            this.memoryTracker.setConfig(config);
            this.tracker.logDebug("LockscreenServiceImpl", TextBuilder.start("serviceOnCreate pictorial memory track enable=").append(this.memoryTracker.enableTrack()).toString());
            this.memoryTracker.setMemDiffCallback(new MemoryReportCallback(this));
            this.memoryTracker.startTrack("memory_tracker_for_pictorial");
        }
        try {
            // Two locations per screenMode: dir is a private directory from getDir, which the
            // platform creates if absent, and file is the olock directory under the files
            // directory, used by the default-manifest path.
            String dirName = new String(prefixBytes) + this.screenMode;
            File dir = this.context.getDir(dirName, Context.MODE_PRIVATE);
            File file = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "olock" + this.screenMode);
            String md5 = resource.getMd5();
            this.tracker.logDebug("LockscreenServiceImpl", "current lockstyle path: " + resource + " current lockstyle MD5: " + md5 + " last lockstyle MD5: " + readMd5());
            // A null MD5, or one that differs from the stored value, means the theme changed. If
            // the resource file exists it is unpacked on a ThemeUnzipThread and this method
            // returns at once.
            if (md5 == null || !md5.equals(readMd5())) {
                if (resource.exists()) {
                    new ThemeUnzipThread(this, "unzip_resfile", resource).start();
                    return;
                }
                // With no resource file, the stored MD5 and the olock directory are wiped, the
                // directory is recreated and the default manifest is loaded. The trailing
                // separator is added because writeManifest appends file names directly; a render
                // error and an unzip_no_file event are still sent.
                clearMd5();
                this.tracker.logDebug("LockscreenServiceImpl", "clear lockFile md5");
                if (file.exists()) {
                    FileUtil.deleteRecursively(file);
                }
                file.mkdirs();
                String advanceDir = BaseLockscreenService.resolveAdvanceDir(file);
                if (!advanceDir.endsWith(File.separator)) {
                    advanceDir = advanceDir + File.separator;
                }
                this.tracker.logVerbose("LockscreenServiceImpl", "no lockstyle file");
                writeManifest(advanceDir);
                loadLockViewSafely(advanceDir, this.resultHolder, false);
                RenderErrorReporter.getInstance(this.context).notifyRenderError("lockScreen");
                StatisticsUtils.sendUnzipEvent(this.tracker, "unzip_no_file", "no lockstyle file found");
                return;
            }
            // With the same MD5, a non-empty getDir directory is deleted and the theme is unpacked
            // again; otherwise the resolved olock directory is loaded as a reboot load.
            if (dir.exists() && dir.isDirectory() && dir.list() != null && dir.list().length > 0) {
                FileUtil.deleteRecursively(dir);
                new ThemeUnzipThread(this, "unzip_resfile", resource).start();
            } else {
                loadLockViewSafely(BaseLockscreenService.resolveAdvanceDir(file), this.resultHolder, true);
            }
        } catch (Exception e) {
            // Any Exception in the setup is logged and reported as a render error and a
            // parse-failed event.
            StringBuilder sb = TextBuilder.start("serviceOnCreate, e =");
            ErrorLog.logError(e, sb, "Engine", "LockscreenServiceImpl");
            RenderErrorReporter.getInstance(this.context).notifyRenderError("lockScreen");
            StatisticsUtils.sendParseFailedEvent(this.tracker, "serviceOnCreate theme", e);
        }
    }

    @Override
    protected void pauseService() {
        // The base pause runs first, then the pet is paused, so both stop together.
        super.pauseService();
        LockPetManager lockPetManager = this.lockPet;
        if (lockPetManager != null) {
            lockPetManager.pause();
        }
    }

    @Override
    protected void resumeService() {
        // Returns at once when already playing, so a second call never restarts playback. Legacy
        // mode then needs showing; other modes need the screen on and the keyguard locked. Only
        // after these checks do the base service and the pet resume.
        if (this.isPlaying) {
            this.tracker.logDebug("LockscreenServiceImpl", "play ,mOnPlay, return");
            return;
        }
        if (this.legacyMode) {
            if (!this.showing) {
                this.tracker.logDebug("LockscreenServiceImpl", "play ,!mOnShow, return");
                return;
            }
        } else if (!LockUtil.isScreenOn2(this.context) || !LockUtil.isKeyguardLocked(this.context)) {
            this.tracker.logDebug("LockscreenServiceImpl", "play ,not screenon or not lock, return");
            return;
        }
        super.resumeService();
        LockPetManager lockPetManager = this.lockPet;
        if (lockPetManager != null) {
            lockPetManager.resume();
        }
    }

    /** Ends the pictorial memory track on the executor, 500 ms after a load. */
    final class TrackEndTask implements Runnable {
        /**
         * Holds the enclosing service for code that receives this task, such as the
         * ThemeTaskRunnable built in run.
         */
        final LockscreenService outer = LockscreenService.this;

        @Override
        public void run() {
            // Hands the actual work to MultipleExecutor instead of running it on the thread that
            // fires the 500 ms delay.
            MultipleExecutor.execute(new ThemeTaskRunnable(this));
        }
    }
}
