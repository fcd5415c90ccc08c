package com.oplus.dataprovider.providers.calendar.lunar

import android.icu.util.Calendar
import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar
import android.icu.util.TimeZone
import com.oplus.dataprovider.utils.Logger
import java.time.LocalDate
import kotlin.math.floor
import kotlin.math.sin

/**
 * Gregorian to Chinese lunar date, with the sexagenary (gan-zhi) names of the year, month and day
 * and the solar term falling on the date. The lunar date comes from ICU's ChineseCalendar; the
 * solar terms from the sun's apparent longitude at China time (UTC+8).
 */
object LunarDateUtil {
    private const val TAG = "LunarDateUtil"

    /** ChineseCalendar counts years from 2637 BC: its extended year 4661 begins in 2024. */
    private const val EXTENDED_YEAR_OFFSET = 2637
    private const val CHINA_OFFSET_MILLIS = 8 * 60 * 60 * 1000L
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    private val GAN = arrayOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
    private val ZHI = arrayOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    private val ANIMALS = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")
    private val MONTH_NAMES = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val DAY_DIGITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /** Term names by the sun's longitude, in steps of 15 degrees from 0 (the spring equinox). */
    private val TERMS = arrayOf(
        "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露",
        "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"
    )

    class LunarDate(
        val lunarYear: Int,
        val lunarMonth: Int,
        val lunarDay: Int,
        val lunarYearAnimal: String,
        val lunarMonthName: String,
        val lunarDayName: String,
        val solarYear: Int,
        val solarMonth: Int,
        val solarDay: Int,
        val gzYearName: String,
        val gzMonthName: String,
        val gzDayName: String,
        val isLeapMonth: Boolean,
        val isTerm: Boolean,
        val termName: String?
    ) {
        override fun toString(): String {
            return "LunarDate($lunarYear-$lunarMonth-$lunarDay leap=$isLeapMonth $gzYearName$lunarYearAnimal " +
                    "$lunarMonthName$lunarDayName $gzMonthName/$gzDayName term=$termName, solar=$solarYear-$solarMonth-$solarDay)"
        }
    }

    /**
     * month is 1-12. Returns null for a date that does not exist.
     */
    @JvmStatic
    fun solar2lunar(year: Int, month: Int, day: Int): LunarDate? {
        val date = try {
            LocalDate.of(year, month, day)
        } catch (e: Exception) {
            Logger.e(TAG, "solar2lunar invalid date $year-$month-$day")
            return null
        }
        val gregorian = GregorianCalendar(TimeZone.GMT_ZONE)
        gregorian.clear()
        gregorian.set(year, month - 1, day, 12, 0, 0)
        val chinese = ChineseCalendar(TimeZone.GMT_ZONE)
        chinese.timeInMillis = gregorian.timeInMillis
        val lunarYear = chinese.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET
        val lunarMonth = chinese.get(Calendar.MONTH) + 1
        val lunarDay = chinese.get(Calendar.DAY_OF_MONTH)
        val isLeap = chinese.get(Calendar.IS_LEAP_MONTH) == 1

        // The day spans [00:00, 24:00) China time; a term whose instant falls in it is the day's.
        val dayStart = date.toEpochDay() * DAY_MILLIS - CHINA_OFFSET_MILLIS
        val startLongitude = sunLongitude(dayStart)
        var endLongitude = sunLongitude(dayStart + DAY_MILLIS)
        if (endLongitude < startLongitude) endLongitude += 360.0
        val termIndex = if (floor(endLongitude / 15) != floor(startLongitude / 15)) {
            floor(endLongitude / 15).toInt() % 24
        } else -1
        val termName = if (termIndex >= 0) TERMS[termIndex] else null

        // Months of the gan-zhi calendar start at the sun's longitude 315 (the yin month) and
        // every 30 degrees after; their year starts with the yin month.
        val monthFromYin = (floor(((endLongitude % 360) - 315 + 360) % 360 / 30)).toInt()
        val monthYear = if (month <= 2 && monthFromYin >= 10) year - 1 else year
        val yinStem = (Math.floorMod(monthYear - 4, 10) % 5) * 2 + 2
        val gzMonthName = GAN[(yinStem + monthFromYin) % 10] + ZHI[(2 + monthFromYin) % 12]

        val dayIndex = Math.floorMod(date.toEpochDay() + 2440588L + 49L, 60L).toInt()
        val gzDayName = GAN[dayIndex % 10] + ZHI[dayIndex % 12]
        val yearIndex = Math.floorMod(lunarYear - 4, 60)
        val gzYearName = GAN[yearIndex % 10] + ZHI[yearIndex % 12]

        return LunarDate(
            lunarYear = lunarYear,
            lunarMonth = lunarMonth,
            lunarDay = lunarDay,
            lunarYearAnimal = ANIMALS[yearIndex % 12],
            lunarMonthName = (if (isLeap) "闰" else "") + MONTH_NAMES[lunarMonth - 1] + "月",
            lunarDayName = dayName(lunarDay),
            solarYear = year,
            solarMonth = month,
            solarDay = day,
            gzYearName = gzYearName,
            gzMonthName = gzMonthName,
            gzDayName = gzDayName,
            isLeapMonth = isLeap,
            isTerm = termName != null,
            termName = termName
        )
    }

    private fun dayName(day: Int): String = when {
        day <= 10 -> "初" + DAY_DIGITS[day - 1]
        day < 20 -> "十" + DAY_DIGITS[day - 11]
        day == 20 -> "二十"
        day < 30 -> "廿" + DAY_DIGITS[day - 21]
        else -> "三十"
    }

    /**
     * The sun's apparent ecliptic longitude in degrees [0, 360) at the given instant, by the
     * low-precision solar formulas (about 0.01 degree).
     */
    private fun sunLongitude(epochMillis: Long): Double {
        val t = (epochMillis / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0
        val l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t
        val m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
        val c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) +
                (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
        val omega = Math.toRadians(125.04 - 1934.136 * t)
        val apparent = l0 + c - 0.00569 - 0.00478 * sin(omega)
        return ((apparent % 360) + 360) % 360
    }
}
