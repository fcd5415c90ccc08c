/*
 * Builds a clock in code: a vertical container holds a white time line above a smaller date line,
 * and the container is centred horizontally in this layout. onTimeChanged refills both lines from
 * the current time, using the 12- or 24-hour pattern that the system setting selects and a date
 * pattern suited to the locale. It runs once in the constructor and must be called again for the
 * text to change. alignforBurnIn moves the container and its lines to the left, right, start, end
 * or centre, and parsonsClockVisible shows or hides the container.
 */
package com.oplus.egview.widget.insight;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.egview.R;
import com.oplus.egview.parse.ViewChildBean;
import com.oplus.egview.widget.ICustomView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The insight ("Parsons") clock of a CustomViewGroup (layout="op_aod_parsons_clock"): the time over
 * the date in one container, which the insight burn-in protection and the insight music scene
 * align left, centre or right and show or hide.
 */
public class OpParsonsClock extends RelativeLayout implements ICustomView {

    private static final float TIME_TEXT_SIZE_SP = 56f;

    private static final float DATE_TEXT_SIZE_SP = 16f;

    private final Context mContext;

    private final LinearLayout mDateTimeContainer;

    private final TextView mTimeView;

    private final TextView mDateView;

    private ViewChildBean mViewChildBean;

    public OpParsonsClock(Context context) {
        this(context, null);
    }

    public OpParsonsClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpParsonsClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The children are created here in code, so the clock needs no layout resource of its own.
        mDateTimeContainer = new LinearLayout(context);
        mDateTimeContainer.setOrientation(LinearLayout.VERTICAL);
        mTimeView = newTextView(context, TIME_TEXT_SIZE_SP);
        mDateView = newTextView(context, DATE_TEXT_SIZE_SP);
        mDateTimeContainer.addView(mTimeView);
        mDateTimeContainer.addView(mDateView);
        // Wrap-content sizing with CENTER_HORIZONTAL is the starting placement, and alignforBurnIn
        // later replaces this rule.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(mDateTimeContainer, lp);
        // Fills the text once so the clock is not blank before the first time update.
        onTimeChanged();
    }

    private static TextView newTextView(Context context, float sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // Sizes are in scaled pixels, so they follow the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return textView;
    }

    /**
     * Aligns the time and date inside the container, and the container inside this view, to one
     * gravity (Gravity.LEFT, RIGHT, START, END or a centre value).
     */
    public void alignforBurnIn(int gravity, boolean isRtl) {
        // The container's gravity aligns the two lines within it, and the rules below place the
        // container within this view.
        mDateTimeContainer.setGravity(gravity);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDateTimeContainer.getLayoutParams();
        // All five horizontal rules are cleared first because RelativeLayout keeps every rule
        // added, and an old rule such as CENTER_HORIZONTAL left beside ALIGN_PARENT_START would
        // mix two placements.
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        // The mask keeps the relative-direction bit, so START and END stay distinct from LEFT and
        // RIGHT. For example, Gravity.START | Gravity.TOP masks to Gravity.START, while
        // CENTER_HORIZONTAL or no horizontal gravity at all falls through to the centre rule.
        int horizontal = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.START) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else if (horizontal == Gravity.END) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        } else if (horizontal == Gravity.LEFT) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if (horizontal == Gravity.RIGHT) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        // Setting the params again makes the changed rules take effect in the next layout pass.
        mDateTimeContainer.setLayoutParams(lp);
    }

    /**
     * Shows or hides the time and date; hidden, the clock takes no room.
     */
    public void parsonsClockVisible(boolean visible) {
        mDateTimeContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onTimeChanged() {
        // The setting is read on each call, so switching between 12- and 24-hour time shows at the
        // next update.
        boolean is24Hour = DateFormat.is24HourFormat(mContext);
        String timePattern = mContext.getResources().getString(
                is24Hour ? R.string.abbrev_current_24time : R.string.abbrev_current_12time);
        // The formatters are built on each call with the current default locale, so a change of
        // language also shows at the next update.
        Locale locale = Locale.getDefault();
        Date now = new Date();
        mTimeView.setText(new SimpleDateFormat(timePattern, locale).format(now));
        // getBestDateTimePattern arranges the weekday, abbreviated month and day in the locale's
        // own order and punctuation.
        mDateView.setText(new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "EEE MMM d"), locale)
                .format(now));
    }

    @Override
    public void setChildBean(ViewChildBean bean) {
        mViewChildBean = bean;
    }
}
