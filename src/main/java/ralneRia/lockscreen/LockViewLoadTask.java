/*
 * Runs the deferred loadCardView call for one resource path. The load is skipped when the owner's
 * engine is null at run time. Any exception becomes a logged error, a statistics event and a
 * CRASH_JAVA failure report through postOnLoadFailed.
 */
package ralneRia.lockscreen;

import ralneRia.theme.ErrorType;
import ralneRia.compat.StatisticsUtils;
import ralneRia.logging.ErrorLog;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

class LockViewLoadTask implements Runnable {
    final LiveWallpaperImpl owner;
    final String resPath;

    LockViewLoadTask(LiveWallpaperImpl liveWallpaperImpl, String path) {
        owner = liveWallpaperImpl;
        resPath = path;
    }

    @Override
    public void run() {
        // Checked at run time because the task is queued and may execute after the engine was
        // cleared.
        if (owner.engine == null) {
            owner.tracker.logWarn("LiveWallpaperServiceImpl", "postLoadLockView engine manager is null!");
            return;
        }
        try {
            LiveWallpaperImpl.loadCardView(owner, resPath);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("loadLockView failed! e="), "Engine", "LiveWallpaperServiceImpl");
            StatisticsUtils.sendJavaExceptionEvent(owner.tracker, "load card view failed!", e, null);
            owner.postOnLoadFailed(ErrorType.CRASH_JAVA.getCode(), PathHelper.join(TextBuilder.start("postLoadLockView failed! "), e.getMessage()));
        }
    }
}
