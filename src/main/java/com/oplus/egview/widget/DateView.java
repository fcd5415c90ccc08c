/*
 * Shows the current date as text in one of three layouts chosen by mDateType: month and day,
 * weekday alone, or month, day and weekday. getDate picks the layout. Each layout method then
 * picks a pattern by device flavour and by the configuration locale, and falls back to DateUtils
 * for other locales. setDate runs on attach, on messages 1000 and 1004, and after every setter, so
 * a new type, skeleton or locale shows at once. On attach the view may also hide itself when
 * isServiceType and isRamLess both hold.
 */
package com.oplus.egview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;

import com.oplus.egview.R;
import com.oplus.egview.util.ProductFlavorOption;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateView extends AodTextView {
    /**
     * Selects the layout in getDate: 1 gives month and day, 2 gives the weekday, and any other
     * value, including the default 0, gives month, day and weekday.
     */
    private int mDateType = 0;
    /**
     * Skeleton passed to getBestDateTimePattern on the OnePlus export path when the chosen locale
     * is not a zh_ one; null or empty falls back to the built-in skeleton.
     */
    private String mFormatString;
    /**
     * Locale string used only on the OnePlus export path; null or empty means Locale.getDefault().
     */
    private String mLocale;

    public DateView(Context context) {
        super(context);
    }

    private void updateVisibilityForRamless() {
        if (isServiceType() && isRamLess()) {
            // This only hides the view, and nothing in this class makes it visible again; the
            // check repeats on each attach.
            if (isEnableClockOnly() || getDateMode() == 2) {
                setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleMessageFromAODManager(int messageId, Bundle bundle) {
        if (messageId == 1000 || messageId == 1004) {
            setDate();
        }
    }

    @Override
    protected boolean fixAlpha() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setDate();
        updateVisibilityForRamless();
    }

    @SuppressLint({"NewApi"})
    private String getDate(Context context) {
        Date curDate = new Date();
        switch (this.mDateType) {
            case 1:
                return getMonthDay(context, curDate);
            case 2:
                return getWeek(context, curDate);
            default:
                return getMonthDayWeek(context, curDate);
        }
    }

    private String getMonthDay(Context context, Date curDate) {
        // Locales matched by isChinese and isUgChinese use pattern strings from resources,
        // formatted with the default FORMAT locale; all others let DateUtils pick a date-only
        // layout for the context.
        if (isChinese(context)) {
            return new SimpleDateFormat(context.getResources().getString(R.string.aod_abbrev_day_month_day), Locale.getDefault(Locale.Category.FORMAT)).format(curDate);
        }
        if (isUgChinese(context)) {
            return new SimpleDateFormat(context.getResources().getString(R.string.abbrev_chinese_ug_date_month_day), Locale.getDefault(Locale.Category.FORMAT)).format(curDate);
        }
        return DateUtils.formatDateTime(context, curDate.getTime(), DateUtils.FORMAT_SHOW_DATE);
    }

    private String getMonthDayWeek(Context context, Date curDate) {
        String datePattern;
        // The OnePlus export flavour skips the configuration-locale checks and builds its pattern
        // from mLocale and mFormatString instead.
        if (ProductFlavorOption.isOnePlusDeviceExp()) {
            Locale locale = !TextUtils.isEmpty(this.mLocale) ? new Locale(this.mLocale) : Locale.getDefault();
            // Matches any locale string containing zh_, such as zh_CN or zh_TW; these always use
            // the skeleton MMMMd EEE, so mFormatString is ignored for them.
            if (locale.toString().contains("zh_")) {
                datePattern = DateFormat.getBestDateTimePattern(locale, "MMMMd EEE");
            } else if (!TextUtils.isEmpty(this.mFormatString)) {
                datePattern = DateFormat.getBestDateTimePattern(locale, this.mFormatString);
            } else {
                datePattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMM d");
            }
            // The pattern is formatted with the same locale it was built for, so month and weekday
            // names follow mLocale rather than the device format locale.
            return new SimpleDateFormat(datePattern, locale).format(curDate);
        } else if (isChinese(context)) {
            String chineseFormat = ProductFlavorOption.isOnePlusDevice() ? context.getResources().getString(R.string.abbrev_day_month_day_no_year_alarm_oneplus) : context.getResources().getString(R.string.abbrev_day_month_day_no_year_alarm);
            return new SimpleDateFormat(chineseFormat, Locale.getDefault(Locale.Category.FORMAT)).format(curDate);
        } else if (isUgChinese(context)) {
            return new SimpleDateFormat(context.getResources().getString(R.string.chinese_ug_date), Locale.getDefault(Locale.Category.FORMAT)).format(curDate);
        } else {
            // Fallback for every other locale, using a fixed DateUtils flag combination.
            return DateUtils.formatDateTime(context, curDate.getTime(), 98330);
        }
    }

    private String getWeek(Context context, Date curDate) {
        if (isChinese(context)) {
            return new SimpleDateFormat(ProductFlavorOption.isOnePlusDevice() ? context.getResources().getString(R.string.aod_abbrev_day_week_oneplus) : context.getResources().getString(R.string.aod_abbrev_day_week), Locale.getDefault(Locale.Category.FORMAT)).format(curDate);
        }
        if (isUgChinese(context)) {
            return new SimpleDateFormat(context.getResources().getString(R.string.abbrev_chinese_ug_date_week), Locale.getDefault(Locale.Category.FORMAT)).format(curDate);
        }
        return DateUtils.formatDateTime(context, curDate.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    private boolean isChinese(Context context) {
        boolean chinese = false;
        // Compares the whole locale string, ignoring case, so only zh_CN, zh_TW and zh_HK count; a
        // bare zh or a form with a script suffix does not.
        String locale = context.getResources().getConfiguration().locale.toString();
        if (locale != null && (locale.equalsIgnoreCase("zh_CN") || locale.equalsIgnoreCase("zh_TW") || locale.equalsIgnoreCase("zh_HK"))) {
            chinese = true;
        }
        return chinese;
    }

    private boolean isUgChinese(Context context) {
        boolean ugChinese = false;
        String locale = context.getResources().getConfiguration().locale.toString();
        // Same whole-string comparison, against ug_CN alone; every layout method checks it after
        // isChinese.
        if (locale != null && locale.equalsIgnoreCase("ug_CN")) {
            ugChinese = true;
        }
        return ugChinese;
    }

    private void setDate() {
        String text = getDate(this.mContext);
        // An empty result keeps the previous text instead of blanking the view.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
    }

    public void setDateType(int type) {
        this.mDateType = type;
        setDate();
    }

    public void setDateFormat(String dateFormat) {
        this.mFormatString = dateFormat;
        setDate();
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
        setDate();
    }
}
