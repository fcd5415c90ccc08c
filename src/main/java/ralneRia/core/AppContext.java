/*
 * Process-wide static holder for one Android Context; getContext returns null and isInitialized
 * returns false until setContext is first called.
 */
package ralneRia.core;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static boolean initialized;

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setContext(Context ctx) {
        context = ctx;
        initialized = true;
    }
}
