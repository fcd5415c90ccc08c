package ralneRia.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread checks and posting.
 */
public final class ThreadUtils {
    private static volatile Handler sMainHandler;

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs r now on the main thread, or posts it there from any other thread. */
    public static void runOnMainThread(Runnable r) {
        if (isMainThread()) {
            r.run();
            return;
        }
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(r);
    }
}
