/*
 * Turns the detail that LunarCalendar.queryLunar returns for the caller's selection into a
 * single-row cursor of 18 columns. When queryLunar returns null, the query returns an empty Result
 * instead. Projection and sortOrder are ignored.
 */
package com.oplus.dataprovider.providers.calendar

import android.content.Context
import android.database.MatrixCursor
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.providers.calendar.lunar.LunarCalendar

class LunarDataProvider(context: Context) : BaseDataProvider(context) {
    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        val calendarDetail = LunarCalendar.queryLunar(selection, selectionArgs)
        // run makes the detail the receiver, so its fields read unqualified below; the return
        // inside exits query itself.
        calendarDetail?.run {
            val matrixCursor = MatrixCursor(
                arrayOf(
                    ExpositorConstants.Calendar.LUNAR_YEAR_CHINESE_ERA,
                    ExpositorConstants.Calendar.LUNAR_YEAR_ANIMAL,
                    ExpositorConstants.Calendar.LUNAR_YEAR_NUMBER,
                    ExpositorConstants.Calendar.LUNAR_MD_CHINESE_ERA,
                    ExpositorConstants.Calendar.LUNAR_MD,
                    ExpositorConstants.Calendar.LUNAR_YEAR_ANIMAL_NAME,
                    ExpositorConstants.Calendar.LUNAR_MONTH_NAME,
                    ExpositorConstants.Calendar.LUNAR_DAY_NAME,
                    ExpositorConstants.Calendar.LUNAR_DAY_NUMBER,
                    ExpositorConstants.Calendar.LUNAR_MONTH_NUMBER,
                    ExpositorConstants.Calendar.LUNAR_MONTH_CHINESE_ERA,
                    ExpositorConstants.Calendar.LUNAR_DAY_CHINESE_ERA,
                    ExpositorConstants.Calendar.LUNAR_IS_LEAP_MONTH,
                    ExpositorConstants.Calendar.LUNAR_HAS_SOLAR_TERM,
                    ExpositorConstants.Calendar.SOLAR_TERM_STRING,
                    ExpositorConstants.Calendar.LUNAR_SOLAR_YEAR,
                    ExpositorConstants.Calendar.LUNAR_SOLAR_MONTH,
                    ExpositorConstants.Calendar.LUNAR_SOLAR_DAY
                ), 1
            )
            // Values are positional and must match the column array one to one. LUNAR_YEAR_ANIMAL
            // gets the animal with 年 appended, while LUNAR_YEAR_ANIMAL_NAME gets it bare.
            // LUNAR_MD_CHINESE_ERA joins month and day as X月Y日. The booleans become 1 or 0.
            // termName can be null, which SolarTermDataProvider checks for, and is stored as is.
            val row = arrayOf<Any?>(
                gzYearName,
                "${lunarYearAnimal}年",
                lunarYear,
                "${gzMonthName}月${gzDayName}日",
                "$lunarMonthName$lunarDayName",
                lunarYearAnimal,
                lunarMonthName,
                lunarDayName,
                lunarDay,
                lunarMonth,
                gzMonthName,
                gzDayName,
                if (isLeapMonth) 1 else 0,
                if (isTerm) 1 else 0,
                termName,
                solarYear,
                solarMonth,
                solarDay
            )
            // MatrixCursor.addRow throws IllegalArgumentException if the row length differs from
            // the 18 columns.
            matrixCursor.addRow(row)
            return Result.withCursor(matrixCursor)
        }
        return Result.empty()
    }

}
