// Stand-in for the OEM statistics SDK class com.oplus.statistics.strategy.ChattyEventTracker, written from its callers.
// It queues events (c) and hands them to OplusTrack when flushed.
package com.oplus.statistics.strategy;

import android.content.Context;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class ChattyEventTracker {

    private final List<CommonBean> mPending = new ArrayList<>();

    public static void c(ChattyEventTracker tracker, Context context, CommonBean bean) {
        synchronized (tracker.mPending) {
            tracker.mPending.add(bean);
        }
    }

    public static void flushEvents(ChattyEventTracker tracker, Context context) {
        List<CommonBean> events;
        synchronized (tracker.mPending) {
            events = new ArrayList<>(tracker.mPending);
            tracker.mPending.clear();
        }
        for (CommonBean bean : events) {
            OplusTrack.onCommon(bean);
        }
    }
}
