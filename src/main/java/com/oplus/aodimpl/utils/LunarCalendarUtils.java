package com.oplus.aodimpl.utils;

import android.content.Context;

import com.oplus.aodimpl.view.DateBean;
import com.oplus.egview.R;
import com.oplus.engine.lk_calendar.LunarCalendar;
import com.oplus.lunarlib.LunarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of a month view for DetailDateView, each with its lunar date, holidays and solar term,
 * and the lunar name tables it compares them against.
 */
public class LunarCalendarUtils {

    private static final int DAYS_OF_WEEK = 7;

    private static final int MONTHS_ONE_YEAR = 12;

    private static LunarCalendarUtils sInstance;

    private final String[] mChineseMonthTable;

    private final String[] mChineseDayTable;

    private final String[] mLeapMonth;

    private final String[] mLunarHoliday;

    private LunarCalendarUtils(Context context) {
        LunarCalendar.init(context);
        mChineseMonthTable = context.getResources().getStringArray(R.array.chinese_month_number);
        mChineseDayTable = context.getResources().getStringArray(R.array.chinese_day_number);
        mLeapMonth = context.getResources().getStringArray(R.array.chinese_leap_month);
        List<String> holidays = new ArrayList<>();
        for (String item : context.getResources().getStringArray(R.array.tradition_festival)) {
            // Entries keyed by a lunar date ("0101...") give their name; the keyless first entry
            // (new year's eve) is not a dated holiday.
            if (item.length() > 4 && Character.isDigit(item.charAt(0))) {
                holidays.add(item.substring(4));
            }
        }
        mLunarHoliday = holidays.toArray(new String[0]);
    }

    public static synchronized LunarCalendarUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LunarCalendarUtils(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public String[] getChineseMonthTable() {
        return mChineseMonthTable;
    }

    public String[] getChineseDayTable() {
        return mChineseDayTable;
    }

    public String[] getLunarHoliday() {
        return mLunarHoliday;
    }

    /**
     * The cells of a month (1-12) in whole weeks: the days of the month before that share its first
     * week (type 0), the days of the month (type 1), and the days of the month after up to the end
     * of its last week (type 2). Weeks start on weekStart (Calendar.SUNDAY when null).
     */
    public List<DateBean> getMonthDate(int year, int month, Integer weekStart) {
        int firstDayOfWeek = weekStart != null ? weekStart : Calendar.SUNDAY;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lead = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_OF_WEEK) % DAYS_OF_WEEK;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cells = (int) Math.ceil((lead + daysInMonth) / (double) DAYS_OF_WEEK) * DAYS_OF_WEEK;
        calendar.add(Calendar.DAY_OF_MONTH, -lead);
        List<DateBean> dates = new ArrayList<>(cells);
        for (int i = 0; i < cells; i++) {
            int type = i < lead ? 0 : (i < lead + daysInMonth ? 1 : 2);
            dates.add(createDateBean(type, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    private DateBean createDateBean(int type, int year, int month, int day) {
        int[] lunarDate = LunarHelper.sunDateToChineseDate(year, month, day);
        int leapMonth = LunarHelper.getChLeapMonth(lunarDate[0]);
        int lunarMonth = lunarDate[1];
        boolean isLeap = false;
        // The month slot counts the leap month on its own: slot leapMonth + 1 is the leap month,
        // later slots are one month less.
        if (leapMonth > 0 && lunarMonth > leapMonth) {
            isLeap = lunarMonth == leapMonth + 1;
            lunarMonth -= 1;
        }
        String monthText = (isLeap ? mLeapMonth[0] : "") + mChineseMonthTable[lunarMonth] + mLeapMonth[1];
        String dayText = mChineseDayTable[lunarDate[2] - 1];
        String lunarHoliday = isLeap ? ""
                : LunarCalendar.getTraditionFestival(lunarDate[0], lunarMonth, lunarDate[2]);
        return new DateBean(type, new int[] {year, month, day}, new String[] {monthText, dayText},
                LunarCalendar.getGregorianFestival(month, day), lunarHoliday,
                LunarCalendar.getSolarTerm(year, month, day));
    }
}
