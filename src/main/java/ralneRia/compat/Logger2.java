package ralneRia.compat;

import android.util.Log;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

/**
 * Logs under the "zklog" tag. debug, info, verbose and warn are dropped unless debugEnabled is
 * set; error and errorWithCause always log.
 */
public class Logger2 {
    public static boolean debugEnabled;
    private static Logger2 instance;

    static {
        init();
    }

    private Logger2() {
    }

    /**
     * Not synchronised. The class has no instance fields, so duplicate instances behave the same.
     */
    public static Logger2 getInstance() {
        if (instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    /**
     * debugEnabled is true if any of the three properties is true. If reading throws, it keeps its
     * previous value, which is false at class load.
     */
    public static void init() {
        Log.i("zklog", "LogEx init");
        try {
            boolean booleanProperty = SysApiCompat.getBooleanProperty("persist.sys.assert.panic");
            boolean booleanProperty2 = SysApiCompat.getBooleanProperty("persist.sys.assert.enable");
            boolean booleanProperty3 = SysApiCompat.getBooleanProperty("persist.sys.alwayson.enable");
            debugEnabled = booleanProperty || booleanProperty2 || booleanProperty3;
            Log.i("zklog", "LogEx init qeOn=" + booleanProperty + " qeOnMtk=" + booleanProperty2 + " alwaysOn=" + booleanProperty3 + " debug=" + debugEnabled);
        } catch (Exception e) {
            Log.e("zklog", TextBuilder.newBuilder("LogEx init error! ").append(e.getMessage()).toString());
        }
    }

    /**
     * A null str gives the message without a prefix. For example, ("FileUtil", "x") gives
     * "FileUtil:/x".
     */
    private static String formatMessage(String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        Object prefix = str != null ? ConcatBuilder.concat(str, ":/") : "";
        stringBuilder.append(prefix);
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }

    public void debug(String str, String str2) {
        if (debugEnabled) {
            Log.d("zklog", formatMessage(str, str2));
        }
    }

    public void error(String str, String str2) {
        Log.e("zklog", formatMessage(str, str2));
    }

    public void errorWithCause(String str, String str2, Throwable th) {
        Log.e("zklog", formatMessage(str, str2), th);
    }

    public void info(String str, String str2) {
        if (debugEnabled) {
            Log.i("zklog", formatMessage(str, str2));
        }
    }

    public void verbose(String str, String str2) {
        if (debugEnabled) {
            Log.v("zklog", formatMessage(str, str2));
        }
    }

    public void warn(String str, String str2) {
        if (debugEnabled) {
            Log.w("zklog", formatMessage(str, str2));
        }
    }
}
