/*
 * Static helpers for the current local time and date, dp and sp to pixel conversion from the
 * display metrics, and a check of the configured locale against three Chinese variants. Each time
 * helper reads a fresh Calendar in the default time zone.
 */
package com.oplus.aodimpl.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.Date;

/**
 * @desc 日历的工具方法
 */
public class CalendarUtils {
    private static final String TAG = "CalendarUtils";

    /**
     * @desc 获取当前时间换成分钟
     */
    public static int getNowTimeInMinute() {
        int hour = 0;
        int minute = 0;
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        // Minutes since local midnight, from 0 to 1439; for example, 14:35 gives 14 * 60 + 35 =
        // 875.
        return hour * 60 + minute;
    }

    /**
     * @desc dp转换成px
     */
    public static int getPxSize(Context ctx, int dpi) {
        final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // The cast truncates toward zero, so 10 dp at density 2.75 gives 27 px, not 27.5.
        return (int) (dpi * metrics.density);
    }

    /**
     * @desc sp转换成px
     */
    public static int getTextSize1(Context ctx, int dpi) {
        final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so the result follows that setting; it
        // truncates the same way as getPxSize.
        return (int) (dpi * metrics.scaledDensity);
    }

    /**
     * @desc 获取当前时间 格式:YY年MM月DD日HH时mm分ss秒
     */
    public static String getTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to give January as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return year + "年" + month + "月" + day + "日"
                + hour + "时" + minute + "分" + second + "秒";
    }

    /**
     * 设置用户设置设置API的展示值
     */
    public static String getUserSetTime(int begHour, int begMinute, int endHour, int endMinute) {
        // Fields are not zero-padded: arguments 7, 5, 22, 0 yield "7:5 --> 22:0".
        String begTime = begHour + ":" + begMinute;
        String endTime = endHour + ":" + endMinute;
        return begTime + " --> " + endTime;
    }

    /**
     * @desc 是否是中文字符
     */
    public static boolean isChinese(Context ctx) {
        String lang = ctx.getResources().getConfiguration().locale.toString();
        if (lang != null) {
            // Locale.toString gives forms such as zh_CN, and lowercasing makes the match
            // case-insensitive; a script-tagged form such as zh_CN_#Hans still matches because
            // contains is used.
            return (lang.toLowerCase().contains("zh_cn") ||
                    lang.toLowerCase().contains("zh_tw") ||
                    lang.toLowerCase().contains("zh_hk"));
        }
        return false;
    }

    /**
     * @desc 判断传入时间是否为当前时间
     */
    public static boolean isSameDay(int year, int month, int date) {
        boolean isSameDay = false;
        int yearNow;
        int monthNow;
        int dayNow;
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        // 获得年月日
        calendar.setTime(now);
        yearNow = calendar.get(Calendar.YEAR);
        monthNow = calendar.get(Calendar.MONTH);
        dayNow = calendar.get(Calendar.DAY_OF_MONTH);
        // month is expected one-based (January = 1), as in getTime, while the Calendar value is
        // zero-based.
        if (yearNow == year && monthNow + 1 == month && dayNow == date) {
            isSameDay = true;
        }
        return isSameDay;
    }
}
