package ralneRia.clock;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

/**
 * Gregorian to Chinese lunar dates for the time variables, through ICU's ChineseCalendar; the
 * names are the usual Chinese ones (正月 ... 腊月, 初一 ... 三十).
 */
public final class LunarCalendar {
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /** ChineseCalendar's extended year 4661 is the lunar year that begins in 2024. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private LunarCalendar() {
    }

    /** A Gregorian date; month is 1-12. */
    public static class SolarDate {
        public int year;
        public int month;
        public int day;
    }

    /** A lunar date; month is 1-12 and isLeapMonth marks the repeated month. */
    public static class LunarDate {
        public int year;
        public int month;
        public int day;
        public boolean isLeapMonth;
        public String monthName;
        public String dayName;
    }

    public static void solarToLunar(SolarDate solar, LunarDate lunar) {
        GregorianCalendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("Asia/Shanghai"));
        gregorian.clear();
        gregorian.set(solar.year, solar.month - 1, solar.day, 12, 0, 0);
        ChineseCalendar chinese = new ChineseCalendar(TimeZone.getTimeZone("Asia/Shanghai"));
        chinese.setTimeInMillis(gregorian.getTimeInMillis());
        lunar.year = chinese.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        lunar.month = chinese.get(Calendar.MONTH) + 1;
        lunar.day = chinese.get(Calendar.DAY_OF_MONTH);
        lunar.isLeapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        lunar.monthName = (lunar.isLeapMonth ? "闰" : "") + MONTH_NAMES[lunar.month - 1];
        lunar.dayName = dayName(lunar.day);
    }

    private static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }

    /** Gregorian leap year. */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
