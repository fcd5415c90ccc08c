/*
 * Answers any query with a one-row cursor whose single OFF_DAY_TYPE column tells whether today, in
 * the default time zone, is a holiday (2), a weekend (1) or neither (0); the projection, selection
 * and sort are ignored.
 */
package com.oplus.dataprovider.providers.calendar

import android.content.Context
import android.database.MatrixCursor
import android.icu.util.Calendar
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.providers.calendar.holiday.HolidayManager

class HolidayDataProvider(
    context: Context
) : BaseDataProvider(context) {
    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        // Calendar.MONTH is zero-based, so in January HolidayManager.isHoliday receives 0.
        val calendar = Calendar.getInstance()
        val matrixCursor = MatrixCursor(arrayOf(ExpositorConstants.Calendar.OFF_DAY_TYPE), 1)
        // Checked first, so a holiday on a weekend returns OFF_DAY_HOLIDAY.
        if (HolidayManager.isHoliday(
                context,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
            )
        ) {
            matrixCursor.addRow(arrayOf(ExpositorConstants.Calendar.OFF_DAY_HOLIDAY))
            return Result.withCursor(matrixCursor)
        }

        // ICU decides the weekend from the calendar's locale data, so the days counted as weekend
        // depend on the locale.
        if (calendar.isWeekend) {
            matrixCursor.addRow(arrayOf(ExpositorConstants.Calendar.OFF_DAY_WEEKEND))
            return Result.withCursor(matrixCursor)
        }

        matrixCursor.addRow(arrayOf(ExpositorConstants.Calendar.OFF_DAY_NOT))
        return Result.withCursor(matrixCursor)
    }
}
