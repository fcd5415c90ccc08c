package com.oplus.engine.lk_calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The six feast strings of a date that the lock-screen clock shows: lunar, solar and other feasts,
 * solar term, lunar day and lunar month.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarHelperTest {

    private String[] feasts(int year, int month, int day) {
        Context context = RuntimeEnvironment.getApplication();
        return LunarHelper.getInstance(context).getFeastStrings(year, month, day);
    }

    @Test
    public void springFestivalIsTheFirstDayOfTheFirstMonth() {
        String[] strings = feasts(2024, 2, 10);
        assertEquals("春节", strings[LunarHelper.LUNAR_FEAST_POSITION]);
        assertEquals("初一", strings[LunarHelper.LUNAR_DAY_POSITION]);
        assertEquals("正月", strings[LunarHelper.LUNAR_MONTH_POSITION]);
    }

    @Test
    public void lastDayOfTheYearIsNewYearsEve() {
        // 2024-02-09 is the 30th of the twelfth month of a year with a leap second month.
        assertEquals("除夕", feasts(2024, 2, 9)[LunarHelper.LUNAR_FEAST_POSITION]);
    }

    @Test
    public void solarFeastTermAndMovableFeasts() {
        assertEquals("国庆节", feasts(2024, 10, 1)[LunarHelper.SOLAR_FEAST_POSITION]);
        assertEquals("清明", feasts(2024, 4, 4)[LunarHelper.SOLAR_TERM_POSITION]);
        assertEquals("", feasts(2024, 4, 5)[LunarHelper.SOLAR_TERM_POSITION]);
        // Mother's day is the second Sunday of May.
        assertEquals("母亲节", feasts(2024, 5, 12)[LunarHelper.OTHER_FEAST_POSITION]);
    }

    @Test
    public void aLeapMonthIsNamedAfterTheMonthItRepeats() {
        // 2023-03-22 is the first day of the leap second month.
        String[] strings = feasts(2023, 3, 22);
        assertEquals("闰二月", strings[LunarHelper.LUNAR_MONTH_POSITION]);
        assertEquals("", strings[LunarHelper.LUNAR_FEAST_POSITION]);
    }
}
