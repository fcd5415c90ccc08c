/*
 * Keeps a per-user lock-screen pet view in step with the md5 string in the secure setting
 * themestore_lockpet_md5. The constructor registers md5Observer on that setting. A change clears
 * everything when the value is empty, ignores a value starting with LOAD_FAILED: and otherwise
 * calls loadPet when the value differs from lastMd5. loadPet checks the packed resource on a
 * worker handler, reuses or re-unpacks it into petDir and records its md5 in per-user preferences,
 * then posts PetViewLoader to the main thread to build the engine and view. Any failure goes
 * through onLoadFailed to PetLoadFailedTask, and destroy unregisters the observer and releases the
 * view and engine.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.oplus.uiengine.res.FileResPackage;
import com.oplus.uiengine.res.ResPackage;
import com.renrenix.engine.enginemanager.EngineManager;

import java.io.File;

import ralneRia.cache.BitmapManager;
import ralneRia.cache.ThemeBitmapManager;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.text.ConcatBuilder;
import ralneRia.logging.ErrorLog;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.util2.ColorParser;
import ralneRia.theme.UnzipErrors;
import ralneRia.compat.FileUtil;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.ThemePaths;
import ralneRia.compat.Tracker;
import ralneRia.zipextra.UnzipCallback;

public class LockPetManager {
    private final Context context;
    /**
     * Unpacked copy of the pet resources at files/pet<userId>; it is deleted before each re-unpack
     * and by clearMd5Cache.
     */
    final File petDir;
    /**
     * Set by PetViewLoader on the main thread and cleared by releaseView, together with engine.
     */
    View petView;
    private final File resDir;
    private final LockscreenService unlockHost;
    private final int userId;
    EngineManager engine = null;
    /**
     * md5 of the last load request, compared with the setting in md5Observer to skip reloading the
     * same value; it is reset to null on failure, on an empty setting and on destroy, so the next
     * change loads again.
     */
    String lastMd5 = null;
    private final Tracker logger = new Tracker(128);
    /**
     * Runs on the main looper and reads the setting itself rather than using the uri.
     */
    private final ContentObserver md5Observer = new ContentObserver(new Handler(Looper.getMainLooper())) { 
        @Override 
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            String md5 = LockPetManager.this.getStoredMd5();
            LockPetManager lockPetManager = LockPetManager.this;
            lockPetManager.logger.logDebug("LockPetManager", TextBuilder.start("onChange md5=", md5, " lastMd5=").append(lockPetManager.lastMd5).append(" selfChange=").append(selfChange).toString());
            if (TextUtils.isEmpty(md5)) {
                LockPetManager.this.lastMd5 = null;
                LockPetManager.this.clearMd5Cache();
                LockPetManager.this.releaseView();
                return;
            }
            // A failure marker only resets lastMd5, so the marker written back by
            // PetLoadFailedTask does not start another load, while a later real md5 always
            // reloads.
            if (md5.startsWith("LOAD_FAILED: ")) {
                LockPetManager.this.lastMd5 = null;
                return;
            }
            if (!TextUtils.equals(LockPetManager.this.lastMd5, md5)) {
                LockPetManager.this.loadPet(md5);
            }
        }
    };

    public interface PetLoadCallback {
    }

    /**
     * Reads pet_md5 from preferences pet_md5_file_<userId>, the md5 of the package last unpacked
     * into petDir; returns an empty string when nothing is stored or reading throws.
     */
    public String getResMd5() {
        try {
            String prefsName = "pet_md5_file_" + this.userId;
            return this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("pet_md5", "");
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.build("getResFileMD5 error! "), "Engine", "LockPetManager");
            return "";
        }
    }

    final PetLoadCallback callback;

    /**
     * Paths are fixed once per user: user 0 or below reads THEME_DIR/lockpet/lockstyle, other
     * users a base of THEME_DIR with the id appended. A failed observer registration is only
     * logged, leaving loads to reloadPet or direct loadPet calls.
     */
    public LockPetManager(LockscreenService unlockHost, PetLoadCallback callback) {
        this.context = unlockHost.context;
        this.unlockHost = unlockHost;
        this.callback = callback;
        int userId = ColorParser.getUserIdSafe();
        this.userId = userId;
        if (userId <= 0) {
            this.resDir = new File(PathHelper.join(new StringBuilder(), ThemePaths.THEME_DIR, "lockpet/lockstyle"));
        } else {
            this.resDir = new File(PathHelper.join(new StringBuilder().append(ThemePaths.THEME_DIR).append(userId), File.separator, "lockpet/lockstyle"));
        }
        // Example: user 10 unpacks into <filesDir>/pet10.
        this.petDir = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "pet" + userId);
        try {
            this.context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("themestore_lockpet_md5"), false, this.md5Observer);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.build("registerContentObserver failed! e="), "Engine", "LockPetManager");
        }
    }

    private String getStoredMd5() {
        return readSetting("themestore_lockpet_md5");
    }

    private String readSetting(String settingName) {
        try {
            return Settings.Secure.getString(this.context.getContentResolver(), settingName);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("getSettingsData failed! key=", settingName, " e="), "Engine", "LockPetManager");
            return null;
        }
    }

    /**
     * Static so PetLoadFailedTask can write the setting; failures are logged and swallowed.
     */
    static void writeSetting(LockPetManager petManager, String settingName, String value) {
        try {
            Settings.Secure.putString(petManager.context.getContentResolver(), settingName, value);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("putSettingsData failed! key=", settingName, " value=", value, " e="), "Engine", "LockPetManager");
        }
    }

    /**
     * Detaches the view from its parent ViewGroup before dropping it, then destroys the engine;
     * once both are null a repeat call does nothing. Called before every new view and on every
     * failure.
     */
    final void releaseView() {
        View view = this.petView;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.petView.getParent()).removeView(this.petView);
            }
            this.petView = null;
        }
        EngineManager engineManager = this.engine;
        if (engineManager != null) {
            engineManager.onDestroy();
            this.engine = null;
        }
    }

    /**
     * Builds a PictorialEngineManager over the service's engine context, gives it a bitmap manager
     * over its own engine and the service as unlock interface, runs init after those setters, and
     * only then turns on scrolling in the bitmap manager.
     */
    protected EngineManager createEngine() {
        EngineManager engine = new PictorialEngineManager(this.unlockHost.engineManager, new DefaultComponentFactory(this.logger));
        ThemeBitmapManager bitmapManager = new ThemeBitmapManager(engine.getEngine());
        engine.setEngineBitmapManager(bitmapManager);
        engine.setIUnlockInterface(this.unlockHost);
        engine.init();
        ((BitmapManager) engine.getEngineBitmapManager()).setScrolling(true);
        return engine;
    }

    /**
     * In this file it is called only after a successful unpack, so a failed unpack never leaves a
     * matching md5 behind.
     */
    public void saveResMd5(String md5) {
        try {
            String prefsName = "pet_md5_file_" + this.userId;
            this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("pet_md5", md5).apply();
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.build("saveResFileMD5 error! "), "Engine", "LockPetManager");
        }
    }

    /**
     * Passes the current setting straight to loadPet without comparing with lastMd5, so an
     * unchanged value is loaded again.
     */
    public void reloadPet() {
        loadPet(readSetting("themestore_lockpet_md5"));
    }

    /**
     * lastMd5 is updated before the empty and failure checks, so even a skipped request is
     * remembered. File work runs on a worker handler, and view creation is posted back to the main
     * thread.
     */
    public void loadPet(String petMd5) {
        this.lastMd5 = petMd5;
        String uid = readSetting("themestore_lockpet_uuid");
        this.logger.setThemeId(uid);
        this.logger.putExtra("pet_md5", petMd5);
        this.logger.logDebug("LockPetManager", ConcatBuilder.concat("loadPet resId=", uid, " petMd5=", petMd5));
        this.logger.logDebug("LockPetManager", "start to load pet!");
        // An empty value or a failure marker loads nothing and leaves any existing view in place.
        if (TextUtils.isEmpty(petMd5) || petMd5.startsWith("LOAD_FAILED: ")) {
            return;
        }
        MultipleExecutor.postOnWorkerHandler(new Runnable() { 
            @Override 
            public void run() {
                ResPackage resPackage = new FileResPackage(LockPetManager.this.resDir.getAbsolutePath());
                if (!resPackage.exists()) {
                    LockPetManager.onLoadFailed(LockPetManager.this, "pet res file is not exists!");
                    return;
                }
                try {
                    // getMd5 or the unpack may throw; the catch below turns any exception into
                    // onLoadFailed with its message.
                    String fileMD5 = resPackage.getMd5();
                    String lastMD5 = LockPetManager.this.getResMd5();
                    LockPetManager.this.logger.logDebug("LockPetManager", "loadPet path: " + resPackage + " fileMD5: " + fileMD5 + " lastMD5: " + lastMD5);
                    // The unpacked copy is still current, so it can be loaded directly
                    if (LockPetManager.this.petDir.exists() && fileMD5 != null && fileMD5.equals(lastMD5)) {
                        LockPetManager lockPetManager = LockPetManager.this;
                        MultipleExecutor.postToMainDelayedOrRun(new PetViewLoader(lockPetManager), 0L);
                        return;
                    }
                    // Old contents are removed first so files from an earlier package cannot
                    // remain next to the new ones.
                    if (LockPetManager.this.petDir.exists()) {
                        FileUtil.deleteRecursively(LockPetManager.this.petDir);
                    }
                    // The callback only logs and reports unzip errors; the boolean result decides
                    // between saving the md5 and the failure path.
                    if (resPackage.unpack(LockPetManager.this.petDir, new UnzipCallback() { 
                        @Override 
                        public void onError(int errorCode, @Nullable String errMsg) {
                            LockPetManager.this.logger.logWarn("LockPetManager", "loadPet unzip failed! errCode=" + errorCode + ", errMsg=" + errMsg);
                            StatisticsUtils.sendUnzipEvent(LockPetManager.this.logger, UnzipErrors.errorKey(errorCode), errMsg);
                        }
                    })) {
                        LockPetManager.this.saveResMd5(fileMD5);
                        MultipleExecutor.postToMainDelayedOrRun(new PetViewLoader(LockPetManager.this), 0L);
                        return;
                    }
                    LockPetManager.onLoadFailed(LockPetManager.this, "unzip failed!");
                } catch (Exception e) {
                    LockPetManager.onLoadFailed(LockPetManager.this, PathHelper.join(TextBuilder.build("load error! "), e.getMessage()));
                }
            }
        });
    }

    /**
     * Unregisters first so later setting changes no longer reach this manager, then clears lastMd5
     * and releases the view and engine.
     */
    public void destroy() {
        try {
            this.context.getContentResolver().unregisterContentObserver(this.md5Observer);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.build("unregisterContentObserver failed! e="), "Engine", "LockPetManager");
        }
        this.lastMd5 = null;
        releaseView();
    }

    /**
     * Clears every key in the per-user preferences, not only pet_md5, then deletes petDir, so the
     * next load has to unpack again.
     */
    private void clearMd5Cache() {
        try {
            String prefsName = "pet_md5_file_" + this.userId;
            SharedPreferences.Editor editor = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.clear().apply();
        } catch (Exception e) {
            this.logger.logDebug("LockPetManager", TextBuilder.build("clear MD5 failed e: ").append(e.getMessage()).toString());
        }
        File file = this.petDir;
        if (file.exists()) {
            FileUtil.deleteRecursively(file);
        }
    }

    /**
     * Forwarded only while an engine exists; before the first load or after a release nothing
     * happens.
     */
    public void pause() {
        EngineManager engineManager = this.engine;
        if (engineManager != null) {
            engineManager.onPause();
        }
    }

    /**
     * Runs on the thread that failed, worker or main: logging and deleting the cache happen there,
     * while the view release and setting write are posted to the main thread through
     * PetLoadFailedTask.
     */
    static void onLoadFailed(LockPetManager petManager, String message) {
        Tracker tracker = petManager.logger;
        StringBuilder sb = new StringBuilder("onLoadFailed message=");
        sb.append(message);
        tracker.logWarn("LockPetManager", sb.toString());
        petManager.clearMd5Cache();
        MultipleExecutor.postToMainDelayedOrRun(new PetLoadFailedTask(petManager, message), 0L);
    }

    /**
     * Forwarded only while an engine exists, like pause.
     */
    public void resume() {
        EngineManager engineManager = this.engine;
        if (engineManager != null) {
            engineManager.onResume();
        }
    }
}
