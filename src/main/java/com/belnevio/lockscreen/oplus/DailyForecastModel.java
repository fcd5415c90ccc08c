/*
 * Weather model for the DailyForecastUri source, with a 300000 ms refresh interval and a lazily
 * created shared instance. Before a refresh it applies the same 300000 ms throttle as the
 * actual-weather model. When an engine registers, it rewrites the provider's where clause: the
 * date condition, which holds a day offset, is replaced by a millisecond range covering that whole
 * UTC+8 day, and the other conditions are kept in their original order.
 */
package com.belnevio.lockscreen.oplus;

import android.text.TextUtils;

import com.renrenix.engine.model.ContentProviderInfo;

import ralneRia.datamodel.DailyForecastUri;
import ralneRia.datamodel.ObservableWeatherModel;

public class DailyForecastModel extends ObservableWeatherModel {

    private static volatile DailyForecastModel instance;

    public DailyForecastModel() {
        this(false);
    }

    public DailyForecastModel(boolean deepThinkerModel) {
        this.deepThinkerModel = true;
        this.registered = deepThinkerModel;
        this.refreshIntervalMillis = 5 * 60 * 1000;
    }

    public static DailyForecastModel getInstance() {
        if (instance == null) {
            synchronized (DailyForecastModel.class) {
                if (instance == null) {
                    instance = new DailyForecastModel(true);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getObserverUri() {
        return DailyForecastUri.URI;
    }

    @Override
    protected void onBeforeRefresh() {
        long now = System.currentTimeMillis();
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
    protected void onEngineRegistered(ContentProviderInfo info) {
        // A missing where clause, or one with no "date" in it, is left untouched.
        if (TextUtils.isEmpty(info.where)) return;
        if (!info.where.contains("date")) return;
        // For example, "city=1 and date = 2" splits into "city=1" and "date = 2". All spaces are
        // then stripped, the last condition containing "date" is kept aside, and the remaining
        // conditions are rejoined with " and ", giving "city=1".
        String[] conditions = info.where.split(" and ");
        String date = "";
        boolean firstAdd = true;
        StringBuilder where = new StringBuilder();
        for (String condition : conditions) {
            condition = condition.replaceAll(" ", "");
            if (condition.contains("date")) {
                date = condition;
            } else {
                if (firstAdd) {
                    firstAdd = false;
                } else {
                    where.append(" and ");
                }
                where.append(condition);
            }
        }
        try {
            // Only the text after the last '=' is used as the offset, so "date=2" gives 2. If it
            // is not an integer, the exception is caught and info.where keeps its original value.
            date = date.substring(date.lastIndexOf("=") + 1);
            date = date.replaceAll(" ", "");
            int daysOffset = Integer.parseInt(date);
            long now = System.currentTimeMillis();
            // The constant is minus eight hours, so subtracting it shifts the clock forward into
            // UTC+8 before whole days are counted.
            long TIME_GMT8_MILLIS = -28800000;
            // This is today's midnight in UTC+8, shifted by the
            // offset in days. For example, an offset of 1 gives a window that starts 86400000 ms
            // after today's window starts.
            long nowGmt8 = now - TIME_GMT8_MILLIS;
            // The L suffix makes the multiplication long, so large offsets cannot overflow int.
            // Trace: with now = 100000000, nowGmt8 = 128800000, which rounds down to 86400000.
            // Subtracting the eight hours gives dayStart = 57600000 for offset 0, and dayEnd =
            // 144000000.
            long dayStart = daysOffset * 86400000L + nowGmt8 - nowGmt8 % 86400000L + TIME_GMT8_MILLIS;
            long dayEnd = dayStart + 86400000L;
            // The range is closed at the start and open at the end, so consecutive days never
            // share a timestamp.
            String query = "date>=" + dayStart + " and date<" + dayEnd;
            if (where.length() == 0) where.append(query);
            else where.append(" and ").append(query);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return;
        }
        // Reached only when the offset parsed, so a failed parse never leaves a where clause that
        // has lost its date condition.
        info.where = where.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            synchronized (DailyForecastModel.class) {
                instance = null;
            }
        }
    }
}
