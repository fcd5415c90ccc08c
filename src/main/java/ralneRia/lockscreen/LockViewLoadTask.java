package ralneRia.lockscreen;

import ralneRia.theme.ErrorType;
import ralneRia.compat.StatisticsUtils;
import ralneRia.logging.ErrorLogger;
import ralneRia.util.TextBuilder;
import ralneRia.errors.ErrorMessages;

/**
 * Runs on the main thread. It is skipped once the engine is gone, and any exception from loading
 * is reported to the host as a CRASH_JAVA failure instead of propagating.
 */
class LockViewLoadTask implements Runnable {
    final LiveWallpaperImpl owner;
    final String resPath;

    LockViewLoadTask(LiveWallpaperImpl liveWallpaperImpl, String str) {
        owner = liveWallpaperImpl;
        resPath = str;
    }

    @Override
    public void run() {
        if (owner.engine == null) {
            owner.tracker.logWarn("LiveWallpaperServiceImpl", "postLoadLockView engine manager is null!");
            return;
        }
        try {
            LiveWallpaperImpl.loadCardView(owner, resPath);
        } catch (Exception e) {
            ErrorLogger.logException(e, TextBuilder.start("loadLockView failed! e="), owner.tracker, "LiveWallpaperServiceImpl");
            StatisticsUtils.sendJavaExceptionEvent(owner.tracker, "load card view failed!", e, null);
            owner.postOnLoadFailed(ErrorType.CRASH_JAVA.getCode(), ErrorMessages.buildMessage(e, TextBuilder.start("postLoadLockView failed! ")));
        }
    }
}
