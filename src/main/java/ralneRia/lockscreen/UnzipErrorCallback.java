/*
 * Shares one unzip error handler among three owners, picked by the constructor through kind: 0 for
 * ThemeUnzipThread, 1 for LiveWallpaperImpl, 2 for ThemeCardService. onError casts target back to
 * that owner, logs the code and message under the owner's tag and sends an unzip statistics event
 * keyed by UnzipErrors.errorKey.
 */
package ralneRia.lockscreen;

import ralneRia.theme.UnzipErrors;
import ralneRia.compat.StatisticsUtils;
import ralneRia.zipextra.UnzipCallback;

public final class UnzipErrorCallback implements UnzipCallback {
    public final int kind;
    public final Object target;

    @Override
    public final void onError(int errorCode, String errMsg) {
        switch (this.kind) {
            case 0:
                ThemeUnzipThread unzipThread = (ThemeUnzipThread) this.target;
                unzipThread.service.tracker.logWarn("LockscreenServiceImpl", "loadViewSync unzip failed! errCode=" + errorCode + ", errMsg=" + errMsg);
                StatisticsUtils.sendUnzipEvent(unzipThread.service.tracker, UnzipErrors.errorKey(errorCode), errMsg);
                return;
            case 1:
                LiveWallpaperImpl liveWallpaperImpl = (LiveWallpaperImpl) this.target;
                liveWallpaperImpl.tracker.logWarn("LiveWallpaperServiceImpl", "unzipResPackage unzip failed! errCode=" + errorCode + ", errMsg=" + errMsg);
                StatisticsUtils.sendUnzipEvent(liveWallpaperImpl.tracker, UnzipErrors.errorKey(errorCode), errMsg);
                return;
            // Every kind other than 0 and 1 lands here, and only the ThemeCardService constructor
            // sets 2.
            default:
                ThemeCardService themeCardService = (ThemeCardService) this.target;
                themeCardService.tracker.logWarn("ThemeCardServiceImpl", "unzipResPackage unzip failed! errCode=" + errorCode + ", errMsg=" + errMsg);
                StatisticsUtils.sendUnzipEvent(themeCardService.tracker, UnzipErrors.errorKey(errorCode), errMsg);
                return;
        }
    }

    public UnzipErrorCallback(LiveWallpaperImpl target) {
        this.kind = 1;
        this.target = target;
    }

    public UnzipErrorCallback(ThemeUnzipThread target) {
        this.kind = 0;
        this.target = target;
    }

    public UnzipErrorCallback(ThemeCardService target) {
        this.kind = 2;
        this.target = target;
    }
}
