/*
 * Shows the current hour or minute as a word taken from string arrays, chosen by a type string of
 * "hour" or "min". It refreshes on attach, on manager codes 1000 and 1003, and whenever the type
 * changes.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.os.Bundle;

import com.oplus.egview.R;

import java.util.Calendar;

public class TimeTextView extends AodTextView {
    private static final String TYPE_HOUR = "hour";
    private static final String TYPE_MIN = "min";
    private String[] mHours;
    private String[] mMinutes;
    private String mTimeType = TYPE_HOUR;

    public TimeTextView(Context context) {
        super(context);
        // The hours array needs at least 12 entries and the minutes array at least 60, since the
        // indexes reach 11 and 59.
        mHours = context.getResources().getStringArray(R.array.type_clock_hours);
        mMinutes = context.getResources().getStringArray(R.array.type_clock_minutes);
    }

    private void setTime() {
        Calendar calendar = Calendar.getInstance();
        if (TYPE_HOUR.equals(mTimeType)) {
            // HOUR is already 0 to 11, so both noon and midnight use entry 0.
            int hourIndex = calendar.get(Calendar.HOUR) % 12;
            setText(mHours[hourIndex]);
        } else if (TYPE_MIN.equals(mTimeType)) {
            int minuteIndex = calendar.get(Calendar.MINUTE) % 60;
            setText(mMinutes[minuteIndex]);
        }
    }

    @Override
    public void handleMessageFromAODManager(int message, Bundle bundle) {
        switch (message) {
            case 1000:
            case 1003:
                setTime();
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTime();
    }

    public void setTimeType(String type) {
        mTimeType = type;
        setTime();
    }
}
