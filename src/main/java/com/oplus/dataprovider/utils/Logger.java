/*
 * Static logging helper that sends every message to the Android log under the single tag
 * "data_sdk". The caller's optional tag goes in front of the text. All output is dropped while the
 * shared debug flag is false, and l also splits messages longer than 4000 characters into
 * consecutive pieces.
 */
package com.oplus.dataprovider.utils;

import android.util.Log;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;

public class Logger {
    private static final String TAG = "data_sdk";
    /**
     * Process-wide switch that every logging method reads. It starts false, so nothing is written
     * until setDebug(true) is called or the field is set directly.
     */
    public static boolean debug;

    private Logger() {
    }

    public static void d(String msg) {
        // The one-argument forms pass a null tag, which buildMessage turns into an empty prefix.
        d(null, msg);
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Logs at info level, splitting messages longer than 4000 characters into chunks.
     */
    public static void l(String tag, String msg) {
        if (!debug) {
            return;
        }
        int length = msg.length();
        if (length > 4000) {
            for (int i = 0; i < length; i += 4000) {
                // Example: a 9000-character message is logged as [0,4000), then [4000,8000), then
                // the tail from 8000, because end 12000 passes the length. A message of exactly
                // 4000 characters is not split.
                int end = i + 4000;
                if (end < msg.length()) {
                    Log.i("data_sdk", buildMessage(tag, msg.substring(i, end)));
                } else {
                    Log.i("data_sdk", buildMessage(tag, msg.substring(i)));
                }
            }
            return;
        }
        Log.i("data_sdk", buildMessage(tag, msg));
    }

    private static String buildMessage(String tag, String msg) {
        // A non-null tag is joined with ":/" by ConcatBuilder.join. That prefix, or an empty one,
        // is then passed with msg and a fresh StringBuilder to PathHelper.join to form the logged
        // text.
        return PathHelper.join(new StringBuilder(), tag != null ? ConcatBuilder.join(tag, ":/") : "", msg);
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void w(String msg) {
        w(null, msg);
    }

    public static void d(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.d("data_sdk", buildMessage(tag, msg));
    }

    public static void e(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.e("data_sdk", buildMessage(tag, msg));
    }

    public static void i(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.i("data_sdk", buildMessage(tag, msg));
    }

    public static void v(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.v("data_sdk", buildMessage(tag, msg));
    }

    public static void w(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.w("data_sdk", buildMessage(tag, msg));
    }
}
