/*
 * Wraps android.util.Log so every message carries a shared tag prefix. Each method prepends
 * "MusicJar+" to the caller's tag, so the tag "Player" is logged as "MusicJar+Player". Each level
 * has a plain overload and a Throwable overload, and each returns Log's own result, or -1 when the
 * bLog switch is off.
 */
package com.oplus.music.utils;

import android.util.Log;

public final class MyLog {
    private static final boolean LOGD = true;
    private static final boolean LOGE = true;
    private static final boolean LOGI = true;
    private static final boolean LOGV = true;
    private static final boolean LOGW = true;
    private static final String TAG = "MusicJar+";
    /**
     * Master switch checked by every method. It is a compile-time true, so the -1 return paths are
     * reached only if it is changed to false.
     */
    private static final boolean bLog = true;

    public static int d(String tag, String msg) {
        if (bLog) {
            return Log.d(TAG + tag, msg);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        if (bLog) {
            return Log.e(TAG + tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (bLog) {
            return Log.i(TAG + tag, msg);
        }
        return -1;
    }

    public static int v(String tag, String msg) {
        if (bLog) {
            return Log.v(TAG + tag, msg);
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        if (bLog) {
            return Log.w(TAG + tag, msg);
        }
        return -1;
    }

    /**
     * The Throwable overloads pass tr on to Log, which appends its stack trace after msg.
     */
    public static int d(String tag, String msg, Throwable tr) {
        if (bLog) {
            return Log.d(TAG + tag, msg, tr);
        }
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (bLog) {
            return Log.e(TAG + tag, msg, tr);
        }
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (bLog) {
            return Log.i(TAG + tag, msg, tr);
        }
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (bLog) {
            return Log.v(TAG + tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (bLog) {
            return Log.w(TAG + tag, msg, tr);
        }
        return -1;
    }
}
