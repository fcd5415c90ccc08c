/*
 * Wraps android.util.Log and prefixes every tag with "WallpaperSetter.", except in debugW, which
 * uses the tag as given. Debug and verbose output appear only when DEBUG is set, while error and
 * info output always appear.
 */
package com.oplus.wallpaper.sdk;

import android.util.Log;

/**
 * 日志类.<br>
 */
public final class LogUtils {
    private static final String TAG = "WallpaperSetter.";
    /**
     * DEBUG is read once when the class initialises, so later changes to the system flag have no
     * effect until the process restarts.
     */
    protected static final boolean DEBUG = Utils.getSystemDebugEnable();

    protected static void debugD(String tag, String message) {
        if (DEBUG) {
            Log.d(TAG + tag, message);
        }
    }

    protected static void debugD(String tag, String message, Throwable e) {
        if (DEBUG) {
            Log.d(TAG + tag, message, e);
        }
    }

    protected static void debugV(String tag, String message) {
        if (DEBUG) {
            Log.v(TAG + tag, message);
        }
    }

    protected static void debugE(String tag, String message) {
        Log.e(TAG + tag, message);
    }

    protected static void debugI(String tag, String message) {
        Log.i(TAG + tag, message);
    }

    protected static void debugW(String mainTag, String message) {
        Log.w(mainTag, message);
    }
}
