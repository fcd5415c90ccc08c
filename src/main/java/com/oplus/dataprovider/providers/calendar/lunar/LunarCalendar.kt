/*
 * Converts a solar date into a CalendarDetail by calling LunarDateUtil.solar2lunar and copying its
 * fields. The date comes from the first selection argument, or else from a "date=yyyyMMdd"
 * selection. queryLunar falls back to today when the date is missing or invalid. solarToLunar
 * takes a 0-11 month and passes a 1-12 month on.
 */
package com.oplus.dataprovider.providers.calendar.lunar

import androidx.annotation.Keep
import com.oplus.dataprovider.utils.Logger
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Keep
object LunarCalendar {
    private const val TAG = "LunarCalendar"
    private const val DATE_STRING_LENGTH = 8

    private fun parseLocalDate(selection: String?, selectionArgs: Array<out String?>?): LocalDate {
        // Selection arguments take precedence over the selection text. For example, selection
        // "date=20240210" with no arguments yields "20240210".
        val dateStr: String? =
            if (selectionArgs.isNullOrEmpty()) selection?.replace("date=", "")?.trim()
            else selectionArgs[0]?.trim()
        // Anything other than exactly eight characters, including null, means today.
        if (dateStr.isNullOrEmpty() || dateStr.length != DATE_STRING_LENGTH) {
            return LocalDate.now()
        }
        try {
            // An eight-character string that does not parse as a real date also falls back to
            // today.
            return LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("yyyyMMdd"))
        } catch (exception: Exception) {
            Logger.e(TAG, "parseLocalDate failed! dateStr=$dateStr")
        }
        return LocalDate.now()
    }

    fun queryLunar(selection: String?, selectionArgs: Array<out String?>?): CalendarDetail? {
        val nowDate = parseLocalDate(selection, selectionArgs)
        // monthValue is 1-12, so subtracting 1 matches solarToLunar's 0-11 month. solarToLunar
        // then adds the 1 back.
        val lunarDayInfo = solarToLunar(nowDate.year, nowDate.monthValue - 1, nowDate.dayOfMonth)
        if (Logger.isDebug()) Logger.d(TAG, "queryLunar lunarDayInfo=$lunarDayInfo" +
                " selection=$selection selectionArgs=$selectionArgs")
        return lunarDayInfo
    }

    fun solarToLunar(nowYear: Int, nowMonth: Int, nowDay: Int) : CalendarDetail? {
        // A null result from solar2lunar is returned as null rather than as a partial
        // CalendarDetail.
        val lunarDay = LunarDateUtil.solar2lunar(nowYear, nowMonth + 1, nowDay) ?: return null
        return CalendarDetail(
            lunarYear = lunarDay.lunarYear,
            lunarMonth = lunarDay.lunarMonth,
            lunarDay = lunarDay.lunarDay,
            lunarYearAnimal = lunarDay.lunarYearAnimal,
            lunarMonthName = lunarDay.lunarMonthName,
            lunarDayName = lunarDay.lunarDayName,
            solarYear = lunarDay.solarYear,
            solarMonth = lunarDay.solarMonth,
            solarDay = lunarDay.solarDay,
            gzYearName = lunarDay.gzYearName,
            gzMonthName = lunarDay.gzMonthName,
            gzDayName = lunarDay.gzDayName,
            isLeapMonth = lunarDay.isLeapMonth,
            isTerm = lunarDay.isTerm,
            termName = lunarDay.termName
        )
    }

}
