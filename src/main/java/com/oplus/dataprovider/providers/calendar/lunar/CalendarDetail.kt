/*
 * Holds one date's lunar year, month and day with their names and animal name, the matching solar
 * date, the ganzhi names for year, month and day, and flags for a leap month and a solar term.
 * termName defaults to null.
 */
package com.oplus.dataprovider.providers.calendar.lunar

data class CalendarDetail (
    // 农历年
    val lunarYear: Int,
    // 农历月
    val lunarMonth: Int,

    val lunarDay: Int,

    val lunarYearAnimal: String,

    val lunarMonthName: String,

    val lunarDayName: String,

    // 公历年
    val solarYear: Int,
    // 公历月
    val solarMonth: Int,
    // 公历日
    val solarDay: Int,
    // 干支年
    val gzYearName: String,
    // 干支月
    val gzMonthName: String,
    // 干支日
    val gzDayName: String,
    // 是否闰月
    val isLeapMonth: Boolean,
    // 是否是24节气之一
    val isTerm: Boolean,
    // 节气名
    val termName: String? = null
)
