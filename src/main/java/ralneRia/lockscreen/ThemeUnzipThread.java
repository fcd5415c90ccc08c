package ralneRia.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.uiengine.res.ResPackage;

import java.io.File;

import ralneRia.util.TextBuilder;
import ralneRia.compat.FileUtil;
import ralneRia.compat.StatisticsUtils;

/**
 * Unpacks the lock theme into files/olock<screenMode> off the main thread, then loads the result on
 * the main looper. If unpacking fails, an empty directory with the default theme is loaded
 * instead.
 */
class ThemeUnzipThread extends Thread {
    final ResPackage resPackage;
    final LockscreenService service;

    ThemeUnzipThread(LockscreenService lockscreenService, String threadName, ResPackage resPackage) {
        super(threadName);
        this.service = lockscreenService;
        this.resPackage = resPackage;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String unzipPath = this.service.context.getFilesDir().getAbsolutePath() + File.separator + "olock" + this.service.screenMode;
        File file = new File(unzipPath);
        // The old unpack is removed first so that no leftover files survive into the new theme.
        if (file.exists()) {
            FileUtil.deleteRecursively(file);
        }
        UnzipErrorCallback errorCallback = new UnzipErrorCallback(this);
        if (this.resPackage.unpack(file, errorCallback)) {
            // The duration is measured from service.createTimeMs, which the service sets before
            // starting this thread.
            StatisticsUtils.sendConsumeTimeEvent(this.service.tracker, "theme_unzip_file", System.currentTimeMillis() - this.service.createTimeMs);
            // The md5 is stored per user only after a successful unpack. A prefs failure is only
            // printed, and the theme still loads.
            String md5 = this.resPackage.getMd5();
            try {
                String prefsName = "lock_md5_file_" + this.service.screenMode;
                this.service.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("lock_md5", md5).apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            String themePath = BaseLockscreenService.resolveAdvanceDir(file);
            this.service.tracker.logDebug("LockscreenServiceImpl", "unzip success path = " + themePath);
            // View loading must happen on the main thread, so it is posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LockscreenService lockscreenService = ThemeUnzipThread.this.service;
                    lockscreenService.loadLockViewSafely(themePath, lockscreenService.resultHolder, false);
                }
            });
        } else {
            // Unzip failed: fall back to an empty theme directory
            try {
                // The lock md5 is cleared so that a half-written directory is never taken as
                // current later.
                this.service.clearMd5();
                this.service.tracker.logDebug("LockscreenServiceImpl", "clear lockFile md5");
                if (file.exists()) {
                    FileUtil.deleteRecursively(file);
                }
                file.mkdirs();
                String themePath = BaseLockscreenService.resolveAdvanceDir(file);
                this.service.tracker.logWarn("LockscreenServiceImpl", "unzip failed path = " + themePath);
                this.service.writeManifest(themePath);
                // The fallback to the default theme is reported as a "lockScreen" render error.
                RenderErrorReporter.getInstance(this.service.context).notifyRenderError("lockScreen");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LockscreenService lockscreenService = ThemeUnzipThread.this.service;
                        lockscreenService.loadLockViewSafely(themePath, lockscreenService.resultHolder, false);
                    }
                });
            } catch (Throwable e) {
                this.service.tracker.logWarn("LockscreenServiceImpl", TextBuilder.build("use default theme error ").append(e.getMessage()).toString());
                // Only this path resets createTimeMs to 0. The failure is still reported as a
                // render error.
                this.service.createTimeMs = 0L;
                RenderErrorReporter.getInstance(this.service.context).notifyRenderError("lockScreen");
            }
        }
    }
}
