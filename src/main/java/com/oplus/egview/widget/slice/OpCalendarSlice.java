/*
 * Shows the next calendar event of today that has not yet ended. updateInfo asks the provider for
 * instances between now and the last millisecond of today, takes the one that starts first, writes
 * its title, start time and location into the slice info and then tells the listener. While
 * listening, a content observer on the calendar reruns the query when the provider changes, and
 * every time update reruns it too. The slice is active only while it is enabled and the query
 * found an event with a non-empty title.
 */
package com.oplus.egview.widget.slice;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.oplus.egview.R;
import com.oplus.egview.util.LogUtil;

import java.util.Calendar;

/**
 * The calendar slice: the next event of today that has not ended (title, start time, location),
 * from the calendar provider. It is active while such an event exists, re-reads the calendar when
 * it changes and on every time update, and shows nothing when the calendar cannot be read.
 */
public class OpCalendarSlice extends OpSlice {

    /**
     * updateInfo reads these columns by index 0 to 3, so their order must stay as it is.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.ALL_DAY
    };

    /**
     * Set by each updateInfo, and isActive combines it with isEnabled.
     */
    private boolean mHasEvent;

    /**
     * Prevents registering the observer twice and unregistering one that was never registered.
     */
    private boolean mListening;

    private final ContentObserver mCalendarObserver;

    public OpCalendarSlice(Context context, OnActiveSliceChangeListener listener) {
        super(context, listener);
        // Changes are delivered through mHandler, so updateInfo runs on that handler's thread.
        mCalendarObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateInfo();
            }
        };
    }

    @Override
    public boolean isActive() {
        return isEnabled() && mHasEvent;
    }

    @Override
    protected void startListening() {
        // A disabled slice does not listen, and a second call while already listening returns
        // without refreshing.
        if (!isEnabled() || mListening) {
            return;
        }
        try {
            mContext.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true,
                    mCalendarObserver);
            // Set only after registration succeeds, so a failed registration is tried again on the
            // next call, and stopListening skips the unregister.
            mListening = true;
        } catch (RuntimeException e) {
            LogUtil.normal("Engine", mTag, "register calendar observer failed: " + e);
        }
        // Refreshes even when registration failed, so the event is read at least once.
        updateInfo();
    }

    @Override
    protected void stopListening() {
        if (mListening) {
            mContext.getContentResolver().unregisterContentObserver(mCalendarObserver);
            mListening = false;
        }
    }

    @Override
    public void updateTime() {
        updateInfo();
    }

    private void updateInfo() {
        long now = System.currentTimeMillis();
        String title = null;
        String time = null;
        String location = null;
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The instances URI takes the start and end of the range as path segments in milliseconds.
        ContentUris.appendId(builder, now);
        ContentUris.appendId(builder, endOfToday(now));
        // The selection keeps only instances that end after now, and ascending BEGIN puts the
        // earliest first, so an event already in progress comes ahead of a later one.
        try (Cursor cursor = mContext.getContentResolver().query(builder.build(), PROJECTION,
                CalendarContract.Instances.END + " > ?", new String[] {String.valueOf(now)},
                CalendarContract.Instances.BEGIN + " ASC")) {
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                long begin = cursor.getLong(1);
                location = cursor.getString(2);
                boolean allDay = cursor.getInt(3) == 1;
                // An all-day event gets no time text; otherwise the start is formatted according
                // to the device's 12- or 24-hour setting.
                time = allDay ? null : DateFormat.getTimeFormat(mContext).format(begin);
            }
        } catch (RuntimeException e) {
            // No calendar provider or no permission to read it: no event is shown.
            LogUtil.normal("Engine", mTag, "query calendar failed: " + e);
        }
        // An event without a title counts as no event, and -1 is passed in place of the icon.
        mHasEvent = !TextUtils.isEmpty(title);
        mSliceInfo.update(mHasEvent ? R.drawable.op_aod_slice_calendar : -1, title, time, location);
        // The listener is told on every refresh, whether or not anything changed.
        if (mListener != null) {
            mListener.onActiveSliceChanged();
        }
    }

    /**
     * Returns local midnight of the next day minus 1 ms, so a call at 15:30 gives 23:59:59.999 of
     * the same day; adding the day through Calendar keeps month ends and daylight-saving changes
     * right.
     */
    private static long endOfToday(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }
}
