/*
 * Collects timestamped trace lines in memory and appends them to a file in the app's private files
 * directory when stopTrace is called. One shared instance is created lazily from a Context and
 * keeps only the application context. logI and logE add lines to a shared StringBuilder. stopTrace
 * calls writeLogsToFile, which rotates the file if it has grown too large, appends the buffer in
 * GBK and then clears it. The log methods and stopTrace synchronize on the instance, so appends
 * and flushes never interleave.
 */
package com.oplus.wallpaper.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public final class TraceUtil {

    public enum TraceLevel {
        INFO,
        ERROR,
    }
    private static final boolean DEBUG_VERBOSE = false;
    /**
     * 2 * 256 * 1024 = 524288 bytes; rotation starts once the live file reaches this size.
     */
    private static final int MAX_TRACE_FILE_BYTE = 2 * 256 * 1024;
    /**
     * Number of rotation slots: slot 0 is the live file and slot 1 is a single numbered backup.
     */
    private static final int MAX_TRACE_FILE_COUNT = 2;
    private static final String TAG = "TraceUtil";
    private static final String TRACE_FILE = "log_trace";
    protected static final String CACHE_DIR = "wallpaper_setter_cache";
    private Context mContext = null;

    private static final String DIVIDE_STRING = "******************************";
    private StringBuilder mStateTrace;
    /**
     * Used only inside the synchronized log methods, which matters because SimpleDateFormat is not
     * thread-safe.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private int mTraceStateCacheCount = 0;
    private static volatile TraceUtil sInstance = null;

    /**
     * Storing the application context keeps the long-lived singleton from holding on to an
     * Activity.
     */
    private TraceUtil(Context context) {
        if (context == null) {
            throw new RuntimeException("TraceUtil, context is null!");
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Returns early unless the live file exists and has reached the size limit.
     */
    private void deleteLogsFileIfNecessary() {
        if (mContext == null) {
            Log.e(TAG, "deleteLogsFileIfNecessary. The mContext is null!");
            return;
        }

        File logsDir = new File(mContext.getFilesDir(), CACHE_DIR);
        if (!logsDir.exists()) {
            return;
        }

        File logsFile = new File(logsDir, TRACE_FILE);
        if (!logsFile.exists()) {
            return;
        }

        if (logsFile.length() < (MAX_TRACE_FILE_BYTE)) {
            return;
        }

        // Walks from the highest slot down so that each slot is emptied before the slot below is
        // renamed into it. With a count of 2, the old backup is deleted and the live file then
        // becomes slot 1, so the next write creates a fresh file.
        for (int i = MAX_TRACE_FILE_COUNT - 1; i >= 0; i--) {
            File file;
            if (i == 0) {
                file = new File(logsDir, TRACE_FILE);
            } else {
                file = new File(logsDir, ConcatBuilder.concat(TRACE_FILE, i));
            }

            if (file.exists()) {
                // The highest slot has no slot to move into, so its file is deleted.
                if (i == (MAX_TRACE_FILE_COUNT - 1)) {
                    if (!file.delete()) {
                        Log.w(TAG, "deleteLogsFileIfNecessary. Delete launcher state trace file " +
                                "fail! The file is " + file);
                    }
                } else {
                    File newFile = new File(logsDir, TextBuilder.of(TRACE_FILE).append(i + 1).toString());
                    if (!file.renameTo(newFile)) {
                        Log.w(TAG, "deleteLogsFileIfNecessary. Rename launcher state trace file " +
                                "fail! The file is " + file);
                    }
                }
            } else {
                Log.d(TAG, "deleteLogsFileIfNecessary. The launcher state trace file is not exist. " +
                        "The file is " + file);
            }
        }
    }

    /**
     * Double-checked locking on the volatile field builds the instance only once; the context is
     * ignored on later calls.
     */
    public static TraceUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TraceUtil.class) {
                if (sInstance == null) {
                    sInstance = new TraceUtil(context);
                }
            }
        }
        return sInstance;
    }

    private String getLabelForTraceLevel(TraceLevel traceLevel) {
        switch (traceLevel) {
            case INFO : return "I";
            case ERROR : return "E";
            default : return "";
        }
    }

    private void writeLogsToFile() {
        if (mStateTrace == null) {
            Log.i(TAG, "writeLogsToFile. The mStateTrace is null!");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "writeLogsToFile. The mContext is null!");
            return;
        }

        OutputStreamWriter fileWriter = null;
        try {
            // Rotates before opening the file, so an oversized file is moved aside before more is
            // appended.
            deleteLogsFileIfNecessary();
            File logsDir = new File(mContext.getFilesDir(), CACHE_DIR);
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
            File logsFile = new File(logsDir, TRACE_FILE);
            if (!logsFile.exists()) {
                logsFile.createNewFile();
            }

            // Opened in append mode, so each flush adds to the earlier traces.
            FileOutputStream fo = new FileOutputStream(logsFile, true);
            fileWriter = new OutputStreamWriter(fo, Charset.forName("gbk"));
            fileWriter.write(mStateTrace.toString());
            fileWriter.flush();
            // The buffer is cleared only after a successful write. If writing throws, the lines
            // stay buffered and the next stopTrace tries again with them included.
            mStateTrace = null;
            mTraceStateCacheCount = 0;
            Log.d(TAG, "writeLogsToFile success.");
        } catch (Exception e) {
            Log.e(TAG, "writeLogsToFile. e is " + e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized void logE(String tag, String info) {
        if (mStateTrace == null) {
            mStateTrace = new StringBuilder();
        }

        // Each line has the form "MM-dd HH:mm:ss.SSS E tag: info" and ends with a newline. It
        // stays in memory until stopTrace is called.
        mStateTrace.append(mSimpleDateFormat.format(new Date())
                      + " " + getLabelForTraceLevel(TraceLevel.ERROR)
                      + " " + tag + ": " + info + "\n");
    }

    public synchronized void logI(String tag, String info) {
        if (mStateTrace == null) {
            mStateTrace = new StringBuilder();
        }

        mStateTrace.append(mSimpleDateFormat.format(new Date()) +
                   " " + getLabelForTraceLevel(TraceLevel.INFO)
                 + " " + tag + ": " + info + "\n");
    }

    /**
     * Holding the instance lock during the write stops the log methods from appending while the
     * buffer is being written and cleared.
     */
    public synchronized void stopTrace() {
        Log.d(TAG, "stopTrace.");
        writeLogsToFile();
    }
}
