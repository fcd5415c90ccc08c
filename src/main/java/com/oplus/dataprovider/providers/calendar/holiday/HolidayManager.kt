/*
 * Answers holiday, rest-day and work-day questions for a date by looking up yyyyMMdd integer keys
 * in two sets that HolidayParser builds. Both sets are loaded together, under a class lock, the
 * first time a lookup finds its set null. While a set stays null, every lookup tries the load
 * again. isRestDay combines a weekend check with the working-weekend set and the holiday set, and
 * isWorkDay is its negation. Months are 0-11 throughout, as in java.util.Calendar.
 */
package com.oplus.dataprovider.providers.calendar.holiday

import android.content.Context
import androidx.annotation.Keep
import java.util.Calendar

@Keep
object HolidayManager {
    @Volatile
    private var holidaySet: Set<Int>? = null
    /**
     * Dates that are working days even though they may fall on a weekend; it is filled in the same
     * load as holidaySet.
     */
    private var workWeekendSet: Set<Int>? = null

    private fun receiveHolidayLegal(context: Context) {
        // The null test is repeated inside the lock so that callers racing on first use run the
        // parser once. If either set is null, both sets are reloaded.
        synchronized(HolidayManager::class.java) {
            if (holidaySet == null || workWeekendSet == null) {
                holidaySet = HolidayParser.getHolidayNumber(context)
                workWeekendSet = HolidayParser.getWorkWeekendNumber(context)
            }
        }
    }

    /**
     * Pads to two digits so keys line up with yyyyMMdd, for example 9 gives "09" and 12 gives
     * "12".
     */
    private fun toConfigFormat(i: Int): String {
        return if (i < 10) {
            "0$i"
        } else {
            i.toString()
        }
    }

    /**
     * Returns the raw JSON string that the parser picks: the newer provider copy or the stored
     * copy.
     */
    fun getHolidayData(context: Context): String? {
        return HolidayParser.getHolidayData(context)
    }

    /**
     *@param context
     * 判断是否为法定节假日。
     * year为年份
     * month为月份值为0-11
     * day为天
     * */
    fun isHoliday(context: Context, year: Int, month: Int, day: Int): Boolean {
        if (holidaySet == null) {
            receiveHolidayLegal(context)
        }
        // Key is yyyyMMdd as an Int, matching the parser's sets. month is 0-11, hence +1. For
        // example 2024, 9, 1 gives "20241001", which becomes 20241001.
        val date = year.toString() + toConfigFormat(month + 1) + toConfigFormat(day)
        val dateKey = Integer.parseInt(date)
        return holidaySet?.contains(dateKey) ?: false
    }

    /**
     * Checks the weekend first, then the listed exceptions.
     */
    fun isRestDay(context: Context, year: Int, month: Int, day: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day);
        // && binds tighter than ||, so this is (Saturday or Sunday and not a working weekend) or a
        // holiday. For example, a Saturday in workWeekendSet that is not a holiday gives false.
        return (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            && !isWorkWeekend(context, year, month, day) || isHoliday(context, year, month, day)
    }
    /**
     *@param context
     * 判断是否为工作日。
     * year为年份
     * month为月份值为0-11
     * day为天
     * */
    fun isWorkDay(context: Context, year: Int, month: Int, day: Int): Boolean {
        return !isRestDay(context, year, month, day)
    }

    /**
     *@param context
     * 判断是否为调休后的工作日。
     * year为年份
     * month为月份值为0-11
     * day为天
     * */
    fun isWorkWeekend(context: Context, year: Int, month: Int, day: Int): Boolean {
        // Loads both sets even when only this set is missing.
        if (workWeekendSet == null) {
            receiveHolidayLegal(context)
        }
        val date = year.toString() + toConfigFormat(month + 1) + toConfigFormat(day)
        val dateKey = Integer.parseInt(date)
        return workWeekendSet?.contains(dateKey) ?: false
    }
}
