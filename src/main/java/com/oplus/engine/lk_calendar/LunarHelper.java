/*
 * Builds a six-slot array of display strings for a Gregorian date: traditional lunar festival,
 * Gregorian festival, special festival, solar term, lunar day name and lunar month name.
 * getInstance keeps one shared instance and rebuilds it when the context's locale differs from the
 * cached one, which also reloads LunarCalendar's static string tables. getFeastStrings converts
 * the date with com.oplus.lunarlib.LunarHelper and renumbers the lunar month so that a leap month
 * counts above 12. It then fills the slots from LunarCalendar and this instance's resource tables.
 */
package com.oplus.engine.lk_calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belnevio.engine.R;

import java.util.Locale;

public class LunarHelper {
    /**
     * position of every string.
     */
    public static final int YEAR_POSITION = 0;

    public static final int MONTH_POSITION = 1;

    public static final int DAY_POSITION = 2;

    public static final int SOLAR_TERM_POSITION = 3;

    public static final int LUNAR_DAY_POSITION = 4;

    public static final int LUNAR_MONTH_POSITION = 5;

    /**
     * The feast slots 0 to 2 reuse the same indices as the year, month and day positions.
     * MONTH_POSITION and DAY_POSITION also index the int lunar date in getFeastStrings.
     */
    public static final int LUNAR_FEAST_POSITION = 0;

    public static final int SOLAR_FEAST_POSITION = 1;

    public static final int OTHER_FEAST_POSITION = 2;

    /**
     * Holds indices 0 through 5, so it is one past LUNAR_MONTH_POSITION.
     */
    public static final int FEAST_LENGTH = 6;

    /**
     * months of one year.
     */
    private static final int MONTHS_ONE_YEAR = 12;

    /**
     * Locale the cached instance was built with; it can be null.
     */
    private static Locale sCurrentLocale;

    private static LunarHelper sLunarHelper;

    private final String[] mChineseDayTable;

    private final String[] mChineseMonthTable;

    private final String[] mLeapMonth;

    private final String[] mSolarTermTable;


    private final String[] mSolarFeastTable;

    private final String[] mLunarFeastTable;

    private final String[] mOtherFeastTable;

    /**
     * LunarCalendar is initialized first so its static tables come from the same resources. If the
     * resources are null, every table stays null and the string getters return null.
     */
    private LunarHelper(Context context, Locale locale) {
        LunarCalendar.init(context);
        Resources resources = context.getResources();
        if (resources != null) {
            mLeapMonth = resources.getStringArray(R.array.chinese_leap_month);
            mChineseMonthTable = resources.getStringArray(R.array.chinese_month_number);
            mChineseDayTable = resources.getStringArray(R.array.chinese_day_number);

            mSolarTermTable = resources.getStringArray(R.array.solar_term);

            mSolarFeastTable = resources.getStringArray(R.array.solar_feast);
            mLunarFeastTable = resources.getStringArray(R.array.lunar_feast);
            mOtherFeastTable = resources.getStringArray(R.array.chinese_other_feast);
        } else {
            mLeapMonth = null;
            mChineseMonthTable = null;
            mChineseDayTable = null;
            mSolarTermTable = null;

            mSolarFeastTable = null;
            mLunarFeastTable = null;
            mOtherFeastTable = null;
        }
    }

    /**
     * Renumbers a lunar month around the year's leap month. With leap month 4, month 5 becomes 16
     * (leap fourth month), 6 becomes 5, and 3 stays 3. A leap value outside 1 to 12 leaves the
     * month unchanged.
     */
    private int adjustLunarMonth(int lunarMonth, int chLeapMonth) {
        int ret = lunarMonth;
        if (chLeapMonth > 0 && chLeapMonth < MONTHS_ONE_YEAR + 1) {
            int chMonth = chLeapMonth + 1;
            if (chMonth == lunarMonth) {
                ret = chLeapMonth + MONTHS_ONE_YEAR;
            } else if (lunarMonth > chMonth) {
                ret = lunarMonth - 1;
            }
        }
        return ret;
    }

    /**
     * Uses a 1-based day as its index, so day 30 reads entry 29. A day outside the table throws,
     * and the catch in getFeastStrings handles it.
     */
    private String getChineseLunarDayString(int temp) {
        if (mChineseDayTable != null) {
            return mChineseDayTable[temp - 1];
        }
        return null;
    }

    /**
     * Unlike the day table, the month table is indexed directly by month number, and mLeapMonth[1]
     * is always appended as a suffix.
     */
    private String getChineseLunarMonthString(int temp) {
        if (mChineseMonthTable != null && mLeapMonth != null) {
            // Leap months (above 12) read the same table entry as their plain month, e.g. 16 reads
            // entry 4, and carry the leap marker in front.
            return (temp > MONTHS_ONE_YEAR ? mLeapMonth[0] : "") + mChineseMonthTable[temp > MONTHS_ONE_YEAR
                    ? temp - MONTHS_ONE_YEAR : temp] + mLeapMonth[1];
        }
        return null;
    }

    /**
     * A null context or locale never forces a rebuild. Only a non-null locale that differs from
     * the cached one replaces the instance.
     */
    public static LunarHelper getInstance(Context context) {
        Resources resources = null;
        Configuration configuration = (context == null || (resources = context.getResources()) == null) ? null
                : resources.getConfiguration();
        Locale locale = configuration != null ? configuration.locale : null;
        if (sLunarHelper == null || (locale != null && !locale.equals(sCurrentLocale))) {
            sLunarHelper = new LunarHelper(context, locale);
            sCurrentLocale = locale;
        }
        return sLunarHelper;
    }

    public String[] getFeastStrings(int year, int month, int day) {
        String[] feastStrings = new String[0];
        // Any failure from here on is printed, and the partly filled array is returned with the
        // unset slots left null.
        try {
            feastStrings = new String[FEAST_LENGTH];
            int[] chineseDate = com.oplus.lunarlib.LunarHelper.sunDateToChineseDate(year, month, day);
            // Leap month of the lunar year in chineseDate[0], used to renumber the lunar month
            // below.
            int chLeapMonth = com.oplus.lunarlib.LunarHelper.getChLeapMonth(chineseDate[0]);
            chineseDate[1] = adjustLunarMonth(chineseDate[1], chLeapMonth);
            // Index 0 is LUNAR_FEAST_POSITION. It needs the renumbered lunar month, so it must run
            // after adjustLunarMonth.
            feastStrings[0] = LunarCalendar.getTraditionFestival(chineseDate[0], chineseDate[1], chineseDate[2]);
            feastStrings[SOLAR_FEAST_POSITION] = LunarCalendar.getGregorianFestival(month, day);
            feastStrings[OTHER_FEAST_POSITION] = LunarCalendar.getSpecialFestival(year, month, day);
            // The solar term uses the Gregorian date, not the lunar one.
            feastStrings[SOLAR_TERM_POSITION] = LunarCalendar.getSolarTerm(year, month, day);
            feastStrings[LUNAR_DAY_POSITION] = getChineseLunarDayString(chineseDate[DAY_POSITION]);
            // Reads the renumbered month, so a leap month above 12 picks up the leap prefix.
            feastStrings[LUNAR_MONTH_POSITION] = getChineseLunarMonthString(chineseDate[MONTH_POSITION]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return feastStrings;
    }
}
