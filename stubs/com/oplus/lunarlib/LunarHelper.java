/*
 * Stand-in for the vendor lunar library class com.oplus.lunarlib.LunarHelper, which no registry
 * serves; written from its callers (com.oplus.egview.util.EgLunarHelper and
 * com.oplus.engine.lk_calendar.LunarHelper) and backed by android.icu.util.ChineseCalendar.
 */
package com.oplus.lunarlib;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

public final class LunarHelper {

    /** ChineseCalendar counts years from 2637 BC: its year 4661 begins in 2024. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private LunarHelper() {
    }

    /**
     * The lunar date of a Gregorian date (month 1-12): {lunar year, month slot, day}. The year is
     * the Gregorian year in which that lunar year begins; the month slot counts the months of the
     * lunar year from 1, a leap month taking a slot of its own right after the month it repeats
     * (with a leap fourth month: 4 is the fourth month, 5 the leap fourth, 6 the fifth).
     */
    public static int[] sunDateToChineseDate(int year, int month, int day) {
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
        lunar.setTimeInMillis(gregorianMillis(year, month, day));
        int lunarYear = lunar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        int lunarMonth = lunar.get(Calendar.MONTH) + 1;
        boolean isLeap = lunar.get(Calendar.IS_LEAP_MONTH) == 1;
        int leapMonth = getChLeapMonth(lunarYear);
        int slot = lunarMonth;
        if (leapMonth > 0 && (lunarMonth > leapMonth || (lunarMonth == leapMonth && isLeap))) {
            slot++;
        }
        return new int[] {lunarYear, slot, lunar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * The month (1-12) that the lunar year repeats as a leap month, or 0 when it has none.
     */
    public static int getChLeapMonth(int lunarYear) {
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
        lunar.clear();
        lunar.set(Calendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        lunar.set(Calendar.MONTH, 0);
        lunar.set(Calendar.IS_LEAP_MONTH, 0);
        lunar.set(Calendar.DAY_OF_MONTH, 1);
        int extendedYear = lunar.get(Calendar.EXTENDED_YEAR);
        for (int i = 0; i < 13; i++) {
            if (lunar.get(Calendar.EXTENDED_YEAR) != extendedYear) {
                break;
            }
            if (lunar.get(Calendar.IS_LEAP_MONTH) == 1) {
                return lunar.get(Calendar.MONTH) + 1;
            }
            lunar.add(Calendar.MONTH, 1);
        }
        return 0;
    }

    private static long gregorianMillis(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.GMT_ZONE);
        calendar.clear();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }
}
