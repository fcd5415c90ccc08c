/*
 * Answers with a one-row cursor holding only the solar term name from LunarCalendar.queryLunar for
 * the caller's selection. It returns an empty Result when no detail is found or the day has no
 * term name.
 */
package com.oplus.dataprovider.providers.calendar

import android.content.Context
import android.database.MatrixCursor
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.providers.calendar.lunar.LunarCalendar

class SolarTermDataProvider(
    context: Context
) : BaseDataProvider(context) {
    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        val calendarDetail = LunarCalendar.queryLunar(selection, selectionArgs)
        if (calendarDetail != null) {
            val termName = calendarDetail.termName
            // A null term name gives an empty Result rather than a row holding null, unlike
            // LunarDataProvider.
            if (termName != null) {
                val matrixCursor = MatrixCursor(arrayOf(ExpositorConstants.Calendar.SOLAR_TERM_STRING), 1)
                matrixCursor.addRow(arrayOf(termName))
                return Result.withCursor(matrixCursor)
            }
        }
        return Result.empty()
    }
}
