/*
 * Wraps android.util.Log so every tag gets the "AodApk--" prefix and every message reads
 * file-->msg. A static debug flag, read from the persist.sys.assert.panic system property, gates
 * the internal, normal, trace and warning levels, while debugD and error always log.
 * registerEngineLog attaches a content observer to the log_switch_type system setting. Each change
 * it reports re-reads the property through updateEgLogStatus, and unRegisterEngineLog detaches the
 * observer so a later register can attach it again.
 */
package com.oplus.egview.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import ralneRia.compat.SysApiCompat;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class LogUtil {

    public static final String TAG_EG = "Engine";
    public static final String TAG_AOD = "Engine";

    private static final String TAG = "AodApk--";
    private static final String sSeparator = "-->";

    /**
     * Read once at class load; later changes are picked up only through updateEgLogStatus.
     */
    private static boolean mDebug = SysApiCompat.getBooleanPropertyOr("persist.sys.assert.panic", false);

    /**
     * Guards registerEngineLog so the single observer is registered at most once, until
     * unRegisterEngineLog clears it.
     */
    private static boolean mRegister = false;

    private static Uri mLogUri;

    static {
        mLogUri = Settings.System.getUriFor("log_switch_type");
    }

    /**
     * Declared after the static block that sets mLogUri; with a null Handler, onChange runs on the
     * thread that delivers the notification rather than being posted to a looper.
     */
    private static LogObserver mLogObserver = new LogObserver(null);

    public static void debugD(String head, String file, String msg) {
        Log.d(ConcatBuilder.concat("AodApk--", head), file + sSeparator + msg);
    }

    public static void error(String head, String file, String msg) {
        Log.e(ConcatBuilder.concat("AodApk--", head), file + sSeparator + msg);
    }

    public static void internal(String head, String file, String msg) {
        if (mDebug) {
            Log.i(ConcatBuilder.concat("AodApk--", head), file + sSeparator + msg);
        }
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void normal(String head, String file, String msg) {
        if (mDebug) {
            Log.d(ConcatBuilder.concat("AodApk--", head), file + sSeparator + msg);
        }
    }

    public static void registerEngineLog(Context context) {
        if (!mRegister) {
            context.getContentResolver().registerContentObserver(mLogUri, false, mLogObserver);
            mRegister = true;
        }
    }

    public static void trace(String head, String file, String msg, Throwable throwable) {
        if (mDebug) {
            Log.e(ConcatBuilder.concat("AodApk--", head), file + sSeparator + msg, throwable);
        }
    }

    public static void unRegisterEngineLog(Context context) {
        context.getContentResolver().unregisterContentObserver(mLogObserver);
        mRegister = false;
    }

    public static void updateEgLogStatus() {
        mDebug = SysApiCompat.getBooleanPropertyOr("persist.sys.assert.panic", false);
        // Logged at info level without the debug gate, under the tag AodApk--Engine, so each
        // refresh shows up.
        Log.i(TAG+"Engine", TextBuilder.create("updateEgLogStatus: ").append(mDebug).toString());
    }

    public static void warning(String head, String file, String msg) {
        if (mDebug) {
            Log.w(ConcatBuilder.concat("AodApk--", head), file + sSeparator + msg);
        }
    }

    private static class LogObserver extends ContentObserver {

        public LogObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            LogUtil.updateEgLogStatus();
        }
    }
}
