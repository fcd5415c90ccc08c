/*
 * Weather model for the ActualWeatherUri source. Callers can use a lazily created shared instance
 * or build separate objects. Before each refresh it reloads deep-thinker data at most once per
 * 300000 ms and then sets pendingChange. Long-typed date values are formatted for display, and
 * short ones get three zeros appended first. onDestroy clears the shared instance, so the next
 * getInstance call builds a new one.
 */
package com.belnevio.lockscreen.oplus;

import ralneRia.compat.LockUtil;
import ralneRia.datamodel.ActualWeatherUri;
import ralneRia.datamodel.ObservableWeatherModel;

public class ActualWeatherModel extends ObservableWeatherModel {

    private static volatile ActualWeatherModel instance;

    public ActualWeatherModel() {
        this(false);
    }

    public ActualWeatherModel(boolean deepThinkerModel) {
        // deepThinkerModel is always true here; the argument only sets registered, so getInstance
        // yields true and the no-argument constructor false. The interval is 2 * 60 * 1000 =
        // 120000 ms.
        this.deepThinkerModel = true;
        this.registered = deepThinkerModel;
        this.refreshIntervalMillis = 2 * 60 * 1000;
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check stops two threads from each creating one.
     */
    public static ActualWeatherModel getInstance() {
        if (instance == null) {
            synchronized (ActualWeatherModel.class) {
                if (instance == null) {
                    instance = new ActualWeatherModel(true);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getObserverUri() {
        return ActualWeatherUri.URI;
    }

    @Override
    protected void onBeforeRefresh() {
        long now = System.currentTimeMillis();
        // lastRefreshTime is updated before the context check, so a call with no context still
        // starts a new 300000 ms window. pendingChange is set only if the reload does not throw.
        if (now - lastRefreshTime < 300000L) return;
        this.lastRefreshTime = now;
        if (this.context != null) {
            try {
                //刷新数据
                refreshDeepthinkerData();
                //通知状态更新
                pendingChange = true;
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    @Override
    protected String transformValue(String s, String key, String type, String val) {
        if (s != null && s.contains(ActualWeatherUri.URI)) {
            if ("date".equals(key) && "long".equals(type)) {
                // A value of at most 10 characters gets "000" appended, so "1234567890" becomes
                // "1234567890000"; a 13-character value passes unchanged.
                if (val.length() <= 10) val += "000";
                return LockUtil.formatTime(val, context);
            }
        }
        return val;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            synchronized (ActualWeatherModel.class) {
                instance = null;
            }
        }
    }
}
