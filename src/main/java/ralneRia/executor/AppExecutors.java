package ralneRia.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The health SDK's background executor: one worker thread shared by its read tasks.
 */
public final class AppExecutors {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "health-sdk");
        thread.setDaemon(true);
        return thread;
    });

    private AppExecutors() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
