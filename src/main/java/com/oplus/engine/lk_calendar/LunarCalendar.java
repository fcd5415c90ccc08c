package com.oplus.engine.lk_calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.belnevio.engine.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * lunar calendar api.
 */
public final class LunarCalendar {
    private static final String TAG = "LunarCalendar";

    /**
     * shared resource static string.
     */
    private static String[] TRADITION_FESTIVAL_STR;

    private static String[] MONTH_STR;

    private static String[] DAY_STR;

    /**
     * Every table below stays null until init() runs, so init must come before any lookup.
     */
    private static Context mContext;

    /**
     * constant of four.
     */
    private static final int NUM_4 = 4;

    /**
     * special festivals: mother's day, father's day, thanksgiving day.
     */
    private static String[] SPECIAL_FESTIVAL_STR;

    /**
     * festivals of solar calendar.
     */
    private static String[] SOLAR_CALENDAR;

    /**
     * map of every year's solar terms.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, String[]> SOLAR_TERMS = new HashMap<Integer, String[]>();

    /**
     * add str to list, if the str is not empty.
     *
     * @param list ArrayList
     * @param festival String
     */
    private static void addFestival(final ArrayList<String> list, final String festival) {
        if (!TextUtils.isEmpty(festival)) {
            list.add(festival);
        }
    }

    /**
     * add item for str array
     *
     * @param array array of string
     * @param position position of array
     * @param item value
     */
    private static void addItem(final String[] array, final int position, final String item) {
        // Out-of-range positions are ignored, and an empty item leaves the existing entry in
        // place.
        if (position >= array.length) {
            return;
        }
        if (!TextUtils.isEmpty(item)) {
            array[position] = item;
        }
    }

    /**
     * get gregorian festival name.
     *
     * @param month gregorian month
     * @param day   gregorian day
     * @return festival
     */
    public static String getGregorianFestival(final int month, final int day) {
        // Entries hold a month-day key plus the festival name; the first entry containing the key
        // wins, and the key is stripped to leave the name. No match returns "".
        String ret = "";
        String dateKey = LunarUtils.getMDString(month, day);
        // find festival item of the date according to festival array.
        for (String item : SOLAR_CALENDAR) {
            if (item.contains(dateKey)) {
                ret = item.replace(dateKey, "");
                break;
            }
        }
        return ret;
    }

    /**
     * get lunar calendar day string.
     *
     * @param day day of chinese month
     * @return string
     */
    public static String getLunarDay(final int day) {
        // day is 1-based, so day 1 reads DAY_STR[0].
        return DAY_STR[day - 1];
    }

    /**
     * get solar term.
     *
     * @param year  solar year
     * @param month solar month.
     * @param day   solar day.
     * @return string if is not solar term date, then return.
     */
    public static String getSolarTerm(final int year, final int month, final int day) {
        // Each year's terms are computed once and then served from the map.
        if (!SOLAR_TERMS.containsKey(year)) {
            SOLAR_TERMS.put(year, SolarTermUtils.getSolarTerms(year));
        }

        String ret = "";
        String[] sTerms = SOLAR_TERMS.get(year);
        String target = LunarUtils.dateToYMDString(year, month, day);
        for (String term : sTerms) {
            if (term.contains(target)) {
                ret = term.replace(target, "");
                break;
            }
        }

        return ret;
    }

    /**
     * get special festival name, like, mother's day /father's day / .
     *
     * @param year  gregorian year
     * @param month gregorian month
     * @param day   gregorian day
     * @return festival name.
     */
    public static String getSpecialFestival(final int year, final int month, final int day) {
        String ret = "";
        String[] festivals = getSpecialFestivals(year);
        // Special festivals carry the year in their key because their dates shift from year to
        // year.
        String target = year + LunarUtils.getMDString(month, day);
        // find festival item of the date according gregorian date.
        for (String festival : festivals) {
            if (festival.contains(target)) {
                ret = festival.replace(target, "");
                break;
            }
        }
        return ret;
    }

    /**
     * get special festivals according to year.
     *
     * @param year year of festivals
     * @return array of fectivals
     */
    private static String[] getSpecialFestivals(final int year) {
        final int NUM_7 = 7;
        /*
         * three special festivals string:
         * 1. mother's day of May month. father's day of June month.
         * 2. thanks giving day, the fourth thursday of November month.
         */
        String[] specialFestivals = new String[NUM_4 - 1];
        Calendar calendar = Calendar.getInstance();

        // get mother's day date calendar according year.
        calendar.set(year, Calendar.MAY, 1);
        // Calendar.DAY_OF_WEEK uses SUNDAY = 1 whatever the locale, so 8 - dayOfWeek is the date
        // of the first Sunday, e.g. May 1 on a Monday gives 6.
        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = NUM_7 - dayOfWeek + 1;
        // Second Sunday of May: May 1 on a Sunday gives 7 + 1 = 8; May 1 on a Monday gives 6 + 7 +
        // 1 = 14.
        if (dayOfMonth == NUM_7) {
            specialFestivals[0] = LunarUtils.dateToYMDString(year, month + 1, dayOfMonth + 1)
                    + SPECIAL_FESTIVAL_STR[0];
        } else {
            specialFestivals[0] = LunarUtils.dateToYMDString(year, month + 1, dayOfMonth + NUM_7 + 1)
                    + SPECIAL_FESTIVAL_STR[0];
        }

        // get father's day date calendar according year.
        calendar.set(year, Calendar.JUNE, 1);
        month = calendar.get(Calendar.MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayOfMonth = NUM_7 - dayOfWeek + 1;
        // Third Sunday of June: June 1 on a Sunday gives 15; otherwise first Sunday + 14 + 1 (the
        // same + 1 offset as May).
        if (dayOfMonth == NUM_7) {
            specialFestivals[1] = LunarUtils.dateToYMDString(year, month + 1, dayOfMonth + NUM_7 + 1)
                    + SPECIAL_FESTIVAL_STR[1];
        } else {
            specialFestivals[1] = LunarUtils.dateToYMDString(year, month + 1, dayOfMonth + NUM_7 + NUM_7 + 1)
                    + SPECIAL_FESTIVAL_STR[1];
        }

        // get thanksgiving day date calendar according year.
        calendar.set(year, Calendar.NOVEMBER, 1);
        month = calendar.get(Calendar.MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 8 - dayOfWeek + 4 is the first Thursday unless November 1 is a Friday or Saturday (value
        // 1 or 2), which needs one more week. Both branches give the fourth Thursday: Nov 1 on a
        // Thursday gives 3 + 14 + 5 = 22; on a Friday gives 2 + 21 + 5 = 28.
        dayOfMonth = NUM_7 - dayOfWeek + 1;
        if (dayOfMonth <= NUM_4 - 2) {
            dayOfMonth = dayOfMonth + NUM_7 * 3;
            specialFestivals[NUM_4 - 2] = LunarUtils.dateToYMDString(year, month + 1, dayOfMonth + NUM_4 + 1)
                    + SPECIAL_FESTIVAL_STR[NUM_4 - 2];
        } else {
            dayOfMonth = dayOfMonth + NUM_7 * 2;
            specialFestivals[NUM_4 - 2] = LunarUtils.dateToYMDString(year, month + 1, dayOfMonth + NUM_4 + 1)
                    + SPECIAL_FESTIVAL_STR[NUM_4 - 2];
        }

        return specialFestivals;
    }

    /**
     * get tradition festival name.
     *
     * @param year  lunar year
     * @param month lunar month
     * @param day   lunar day
     * @return festival name
     */
    public static String getTraditionFestival(final int year, final int month, final int day) {
        // firstly judge whether the date is new year's eve.
        if (month == 12 && day == LunarUtils.daysInLunarMonth(year, month)) {
            return TRADITION_FESTIVAL_STR[0];
        }

        String ret = "";
        String dateKey = LunarUtils.getMDString(month, day);
        // find festival item of the date according festival array.
        for (String item : TRADITION_FESTIVAL_STR) {
            if (item.contains(dateKey)) {
                ret = item.replace(dateKey, "");
                break;
            }
        }
        return ret;
    }

    /**
     * initialization.
     *
     * @param ctx Context
     */
    public static void init(final Context ctx) {
        mContext = ctx;
        Resources resources = ctx.getResources();
        SolarTermUtils.init(ctx);
        MONTH_STR = resources.getStringArray(R.array.lunar_first_of_month);
        TRADITION_FESTIVAL_STR = resources.getStringArray(R.array.tradition_festival);
        DAY_STR = resources.getStringArray(R.array.chinese_day_number);
        SPECIAL_FESTIVAL_STR = resources.getStringArray(R.array.special_festivals);
        SOLAR_CALENDAR = resources.getStringArray(R.array.solar_festival);
    }
}
