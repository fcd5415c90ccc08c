// Stand-in for the OEM statistics SDK class com.oplus.statistics.OplusTrack, written from its callers.
// Events are written to the log; nothing is uploaded.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import com.oplus.statistics.data.CommonBean;
import com.oplus.statistics.data.PeriodDataBean;

import java.util.Map;

public class OplusTrack {

    private static final String TAG = "OplusTrack";

    public static boolean isSupportStaticData(Context context) {
        return true;
    }

    public static void onCommon(CommonBean bean) {
        Log.i(TAG, "onCommon " + bean);
    }

    public static boolean onCommon(Context context, String appId, String tag, String eventId, Map<String, String> map) {
        Log.i(TAG, "onCommon appId=" + appId + " tag=" + tag + " eventId=" + eventId + " map=" + map);
        return true;
    }

    public static void recordPeriodData(Context context, PeriodDataBean bean) {
        Log.i(TAG, "recordPeriodData " + bean);
    }

    /** Deferred log line of a value that is stored under key. */
    public static Object n(String key, String value, Map map) {
        return "key=" + key + " value=" + value + " map=" + map;
    }
}
