/*
 * Shows one digit of the current time as an image whose name is a prefix followed by that digit.
 * The digit position and the prefix are set through OnImageTimeListener. The image is refreshed
 * before each measure and on manager codes 1000 and 1003.
 */
package com.oplus.egview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.oplus.egview.listener.OnImageTimeListener;

import java.util.Calendar;

public class TimeImageView extends AodImageView implements OnImageTimeListener {
    private static final String DIGITS_HOUR_ONE = "hourOnes";
    private static final String DIGITS_HOUR_TEN = "hourTens";
    private static final String DIGITS_MIN_ONE = "minuteOnes";
    private static final String DIGITS_MIN_TEN = "minuteTens";

    private static final int CONSTANT_10 = 10;
    private static final int CONSTANT_12 = 12;

    private String mDigits;
    private String mPrefixName;
    private boolean mIs24HourFormat;

    public TimeImageView(Context context) {
        this(context, null);
    }

    public TimeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @SuppressLint("NewApi")
    public TimeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
    }

    private void fixImagePath() {
        // Read again on every refresh, before getNumber, which depends on it.
        mIs24HourFormat = DateFormat.is24HourFormat(mContext);

        final int number = getNumber();
        if (number == -1) {
            return;
        }

        // In 12-hour mode a zero tens-of-hour digit hides the view, so 9:05 shows as 9:05 rather
        // than 09:05.
        if (!mIs24HourFormat && number == 0 && mDigits.equals(DIGITS_HOUR_TEN)) {
            setVisibility(GONE);
        } else {
            // Without a prefix, the view's visibility and image stay as they are.
            if (TextUtils.isEmpty(mPrefixName)) {
                return;
            }
            setVisibility(VISIBLE);
            // For example, prefix "d" and digit 7 give the image name "d7".
            setImageName(mPrefixName + number);
        }
    }

    private int getNumber() {
        if (TextUtils.isEmpty(mDigits)) {
            return -1;
        }
        int hour = 0;
        int min;
        if (mIs24HourFormat) {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        } else {
            // HOUR runs from 0 to 11, so 0 becomes 12 for display; at 21:47 in 12-hour mode this
            // gives hour 9, tens 0, ones 9, minute tens 4 and minute ones 7.
            hour = Calendar.getInstance().get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            }
        }
        int hh_t = hour / CONSTANT_10;
        int hh_o = hour % CONSTANT_10;

        min = Calendar.getInstance().get(Calendar.MINUTE);
        int mm_t = min / CONSTANT_10;
        int mm_o = min % CONSTANT_10;

        // An unknown digit name returns -1, which fixImagePath treats as nothing to show.
        switch (mDigits) {
            case DIGITS_HOUR_ONE:
                return hh_o;
            case DIGITS_HOUR_TEN:
                return hh_t;
            case DIGITS_MIN_ONE:
                return mm_o;
            case DIGITS_MIN_TEN:
                return mm_t;
        }
        return -1;
    }

    @Override
    public void handleMessageFromAODManager(int message, Bundle bundle) {
        switch (message) {
            case 1000:
            case 1003:
                fixImagePath();
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshing first lets the measure reflect the current image and visibility.
        fixImagePath();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setNumberDigits(String digits) {
        mDigits = digits;
    }

    @Override
    public void setNumberImagePrefix(String prefix) {
        mPrefixName = prefix;
    }
}
