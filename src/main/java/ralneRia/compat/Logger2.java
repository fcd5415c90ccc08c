/*
 * Logger that writes every message under the Android tag "zklog", prefixed with the caller's tag.
 * The static initializer runs init on class load, setting debugEnabled from three system boolean
 * properties. debug, info, verbose and warn log only when that flag is true. error and
 * errorWithCause always log.
 */
package ralneRia.compat;

import android.util.Log;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class Logger2 {
    /**
     * Set by init; if reading the properties throws, it keeps its previous value, false on first
     * load.
     */
    public static boolean debugEnabled;
    private static Logger2 instance;

    static {
        init();
    }

    private Logger2() {
    }

    /**
     * The instance holds no state, so every method depends only on the static debugEnabled flag.
     */
    public static Logger2 getInstance() {
        if (instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    public static void init() {
        Log.i("zklog", "LogEx init");
        try {
            boolean qeOn = SysApiCompat.getBooleanProperty("persist.sys.assert.panic");
            boolean qeOnMtk = SysApiCompat.getBooleanProperty("persist.sys.assert.enable");
            boolean alwaysOn = SysApiCompat.getBooleanProperty("persist.sys.alwayson.enable");
            // Any one of the three properties being true turns debug output on.
            debugEnabled = qeOn || qeOnMtk || alwaysOn;
            Log.i("zklog", "LogEx init qeOn=" + qeOn + " qeOnMtk=" + qeOnMtk + " alwaysOn=" + alwaysOn + " debug=" + debugEnabled);
        } catch (Exception e) {
            Log.e("zklog", TextBuilder.newBuilder("LogEx init error! ").append(e.getMessage()).toString());
        }
    }

    /**
     * A null tag gives the message without a prefix. For example, ("FileUtil", "x") gives
     * "FileUtil:/x".
     */
    private static String formatMessage(String tag, String message) {
        StringBuilder stringBuilder = new StringBuilder();
        Object prefix = tag != null ? ConcatBuilder.concat(tag, ":/") : "";
        stringBuilder.append(prefix);
        stringBuilder.append(message);
        return stringBuilder.toString();
    }

    public void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d("zklog", formatMessage(tag, message));
        }
    }

    public void error(String tag, String message) {
        Log.e("zklog", formatMessage(tag, message));
    }

    public void errorWithCause(String tag, String message, Throwable cause) {
        Log.e("zklog", formatMessage(tag, message), cause);
    }

    public void info(String tag, String message) {
        if (debugEnabled) {
            Log.i("zklog", formatMessage(tag, message));
        }
    }

    public void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v("zklog", formatMessage(tag, message));
        }
    }

    public void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w("zklog", formatMessage(tag, message));
        }
    }
}
