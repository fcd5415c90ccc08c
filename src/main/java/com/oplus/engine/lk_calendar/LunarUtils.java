package com.oplus.engine.lk_calendar;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Locale;

/**
 * Date keys and lunar month lengths for the festival and solar-term tables of LunarCalendar.
 */
public final class LunarUtils {

    /** ChineseCalendar counts years from 2637 BC: its year 4661 begins in 2024. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private static final int MONTHS_ONE_YEAR = 12;

    private LunarUtils() {
    }

    /**
     * The month-day key of a table entry: month 5, day 1 gives "0501".
     */
    public static String getMDString(int month, int day) {
        return String.format(Locale.ROOT, "%02d%02d", month, day);
    }

    /**
     * The year-month-day key of a table entry: 2024, 4, 4 gives "20240404".
     */
    public static String dateToYMDString(int year, int month, int day) {
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }

    /**
     * The number of days (29 or 30) of a lunar month. The month is 1-12, or 12 + n for the leap
     * month that repeats month n.
     */
    public static int daysInLunarMonth(int lunarYear, int month) {
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
        lunar.clear();
        lunar.set(Calendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        boolean leap = month > MONTHS_ONE_YEAR;
        lunar.set(Calendar.MONTH, (leap ? month - MONTHS_ONE_YEAR : month) - 1);
        lunar.set(Calendar.IS_LEAP_MONTH, leap ? 1 : 0);
        lunar.set(Calendar.DAY_OF_MONTH, 1);
        return lunar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
