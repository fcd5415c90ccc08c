/*
 * Deferred card-view load that runs only while the service still holds the engine manager captured
 * when the task was built and has not been destroyed. A failure is logged, sent as a Java
 * exception event and passed to postOnError with code 1.
 */
package ralneRia.lockscreen;

import com.renrenix.engine.enginemanager.EngineManager;

import ralneRia.compat.StatisticsUtils;

class ThemeCardLoadTask implements Runnable {

    private final ThemeCardService service;
    private final EngineManager expectedManager;
    private final String cardPath;

    ThemeCardLoadTask(ThemeCardService service, EngineManager expectedManager, String cardPath) {
        this.service = service;
        this.expectedManager = expectedManager;
        this.cardPath = cardPath;
    }

    @Override
    public void run() {
        // Reference comparison: a restart through onServiceCreate replaces engine, so a task built
        // for the old engine is dropped.
        if (expectedManager != service.engine || service.isDestroyed) {
            service.tracker.logInfo("ThemeCardServiceImpl", "postloadCardView manager is not equal or has destroyed! destroyed=" + service.isDestroyed);
            return;
        }
        try {
            ThemeCardService.loadCardView(service, cardPath);
        } catch (Throwable e) {
            service.tracker.logWarn("ThemeCardServiceImpl", "loadCardView failed! e=" + e.getMessage());
            StatisticsUtils.sendJavaExceptionEvent(service.tracker, "load card view failed!", e, null);
            service.postOnError(expectedManager, 1, "postloadCardView failed! " + e.getMessage());
        }
    }
}
