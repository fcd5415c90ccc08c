/*
 * Supplies time constants and helpers for day-based queries. getDayBaseTime keeps local midnight
 * of the current day in a synchronized cache, getDayStartEndTime offsets from it by whole days,
 * and getDayStartTimeMills computes midnight for any instant through an ICU Calendar in the
 * default time zone. parseStartEndDate pulls the lower and upper "date" bounds out of a SQL
 * selection text and normalizes them to an inclusive start and an exclusive end.
 */
package com.oplus.dataprovider.utils

import android.icu.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object TimeUtils {

    private const val TAG = "TimeUtils"

    const val ONE_SECOND_TIME_MILLS = 1000L
    const val ONE_MINUTE_TIME_MILLIS = 60 * ONE_SECOND_TIME_MILLS
    const val ONE_HOUR_TIME_MILLIS = 60 * ONE_MINUTE_TIME_MILLIS
    const val ONE_DAY_TIME_MILLIS = 24 * ONE_HOUR_TIME_MILLIS

    /**
     * 5 seconds, that is 5000 ms.
     */
    const val TIMEOUT_MILLS = 5 * ONE_SECOND_TIME_MILLS

    // 数据库查询时的时间起点（毫秒）
    private var dayBaseTimeMills: Long = 0

    /**
     * Group 1 captures the operator and group 2 the digits; for ">=" the regex backtracks from ">"
     * so the full operator is captured.
     */
    private val REGEX_DATE_MIN: Pattern by lazy {
        Pattern.compile("date\\s*(>|>=)\\s*(\\d+)")
    }

    private val REGEX_DATE_MAX: Pattern by lazy {
        Pattern.compile("date\\s*(<|<=)\\s*(\\d+)")
    }

    /**
     * 获取数据库查询时的时间起点
     */
    @JvmStatic
    @Synchronized
    fun getDayBaseTime(): Long {
        // Synchronized because the cached midnight is shared and rewritten by every caller.
        val currentTime = System.currentTimeMillis()
        // Cached local midnight is recomputed when unset, when the local date has changed, or
        // when the clock is behind it. For example, with base 00:00, at 23:59 it is kept, and at
        // the next local 00:00 it is recomputed.
        if (dayBaseTimeMills == 0L) {
            dayBaseTimeMills = getDayStartTimeMills(currentTime)
        } else {
            val diff = currentTime - dayBaseTimeMills
            if (diff > 0) {
                if (getDayStartTimeMills(currentTime) != dayBaseTimeMills) {
                    dayBaseTimeMills = getDayStartTimeMills(currentTime)
                }
            } else if (diff < 0) {
                dayBaseTimeMills = getDayStartTimeMills(currentTime)
            }
        }
        return dayBaseTimeMills
    }

    @JvmStatic
    fun getDayStartEndTime(forwardDay: Int): Array<String> {
        val dayBaseTime = getDayBaseTime()
        // forwardDay may be negative: with -1 and base B the range is B minus 86400000 up to B.
        val startTime = ONE_DAY_TIME_MILLIS * forwardDay + dayBaseTime
        val endTime = startTime + ONE_DAY_TIME_MILLIS
        return arrayOf(startTime.toString(), endTime.toString())
    }

    @JvmStatic
    fun getDayStartTimeMills(timeMills: Long): Long {
        // clear() resets hour, minute, second and millisecond, so set(year, month, day) lands on
        // 00:00:00.000; an instant at 15:30 on a day maps to that day's 00:00.
        val instance = Calendar.getInstance()
        instance.time = Date(timeMills)
        val year = instance.get(Calendar.YEAR)
        val month = instance.get(Calendar.MONTH)
        val day = instance.get(Calendar.DAY_OF_MONTH)
        instance.clear()
        instance.set(year, month, day)
        return instance.timeInMillis//必须是毫秒
    }

    /**
     * 解析sql语句的时间范围
     * @param selection com.oplus.shield:DEBUG: "(source = ? AND should_show = 1) AND date > 1681977600 AND date < 1682063999"
     * @return Pair<Long, Long>?
     */
    @JvmStatic
    fun parseStartEndDate(selection: String): Pair<Long, Long>? {
        Logger.d(TAG, "parseStartEndDate selection=$selection")
        val minDateMatcher = REGEX_DATE_MIN.matcher(selection)
        if (!minDateMatcher.find()) {
            Logger.d(TAG, "parseStartEndDate min date not found!")
            return null
        }
        // Digits too long for a Long give null from toLongOrNull, become 0 and are rejected by the
        // check below.
        var startTime = minDateMatcher.group(2)?.toLongOrNull() ?: 0L
        // A strict ">" becomes inclusive: "date > 1681977600" yields a start of 1681977601.
        if (startTime > 0 && ">" == minDateMatcher.group(1)) {
            startTime += 1
        }
        if (startTime < 1) {
            Logger.d(TAG, "parseStartEndDate startTime < 1")
            return null
        }

        val maxDateMatcher = REGEX_DATE_MAX.matcher(selection)
        if (!maxDateMatcher.find()) {
            Logger.d(TAG, "parseStartEndDate max date not found!")
            return null
        }
        var endTime = maxDateMatcher.group(2)?.toLongOrNull() ?: 0L
        // "<=" becomes exclusive: "date <= 100" gives 101, while "date < 100" stays 100, so the
        // result is always a half-open range.
        if ("<=" == maxDateMatcher.group(1)) {
            endTime += 1
        }
        // Equal or reversed bounds leave an empty range, so null is returned; only the first match
        // of each pattern is used.
        if (startTime >= endTime) {
            Logger.d(TAG, "parseStartEndDate end time is invalid! start=$startTime end=$endTime")
            return null
        }
        return Pair(startTime, endTime)
    }
}
