/*
 * Answers daily-forecast queries with one row per forecast day, optionally limited to a time
 * window. The window comes from a date or weather_index argument read by SelectionArgsParser, or
 * from start and end times parsed out of the selection text. A numeric date is taken as a day
 * offset and widened to a 24-hour span. The deep-thinker service is queried under a timeout and
 * its days are filtered inside the transformer. A failed service result, or a device without that
 * support, falls back to the weather_service provider, where the window becomes a SQL selection.
 */
package com.oplus.dataprovider.providers.weather

import android.content.Context
import android.database.MatrixCursor
import com.oplus.dataprovider.DataProviderManager
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SelectionArgsParser
import com.oplus.dataprovider.utils.TimeUtils
import com.oplus.dataprovider.utils.WeatherServiceUtils
import com.oplus.dataprovider.utils.mapColumns
import com.oplus.weatherservicesdk.model.DeepThinkerWeatherData
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking

class DailyForecastDataProvider(
    context: Context,
    private val timeoutDuration: Long = 5000L,
) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "DailyForecastDataProvider"

        private val COLUMN_MAP by lazy {
            buildMap {
                put("date", "date")
                put("temp_min", "night_temp")
                put("temp_max", "day_temp")
                put("day_code", "day_weather_id")
                put("night_code", "night_weather_id")
                put("description", "current_weather")
            }
        }

        val COLUMNS = arrayOf(
            "date",
            "temp_min",
            "temp_max",
            "day_code",
            "night_code",
            "description",
        )
    }

    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result = if (!DataProviderUtils.checkWeatherServicePermission(context)) {
        Logger.w(TAG, "daily_forecast_query weather service is disabled!")
        Result.noPermission("com.oplus.dataprovider.permission.WEATHER_SERVICE")
    } else {
        // A bound below 1 means no window, so 0 leaves every day in the result.
        var startTime = 0L
        var endTime = 0L
        val parser = SelectionArgsParser(selection, selectionArgs)
        val date =
            parser.getArgValue("date") ?: parser.getArgValue("weather_index")
        // The selection text is parsed for a range only when no date or weather_index argument was
        // given.
        if (date == null && selection != null) {
            val minMaxDate = TimeUtils.parseStartEndDate(selection)
            Logger.d(TAG, "daily_forecast_query minMaxDate=$minMaxDate")
            if (minMaxDate != null) {
                startTime = minMaxDate.first
                endTime = minMaxDate.second
            }
        }
        // The day offset applies only when no range was parsed. For example, date "2" gives
        // startTime = getDayBaseTime() + 172,800,000 and endTime one day (86,400,000) later. A
        // non-numeric date leaves both at 0, so no filter is applied.
        if (startTime < 1 || endTime < 1) {
            // A day index relative to today selects one whole day
            date?.toIntOrNull()?.let {
                startTime = TimeUtils.getDayBaseTime() + it * 86400000L
                endTime = startTime + 86400000L
            }
        }
        Logger.e(
            TAG,
            "daily_forecast_query startTime=$startTime endTime=$endTime date=$date selection=$selection args=${selectionArgs.contentToString()}"
        )

        if (WeatherServiceUtils.isSupportDeepthinker(context)) {
            runBlocking {
                try {
                    var result = WeatherServiceManager.get(context)
                        .queryWeatherDataAndCache(
                            timeoutDuration,
                            object : WeatherDataTransformer {
                                override fun transform(data: DeepThinkerWeatherData?): Result {
                                    val dataList = data?.daliyForecastDataList
                                    if (dataList.isNullOrEmpty()) {
                                        return Result.empty("data is empty!")
                                    }
                                    Logger.d(TAG, "daily_forecast_query success data=$data")
                                    // The capacity of 1 is only an initial size; the cursor grows
                                    // to hold every day that passes the filter.
                                    val cursor = MatrixCursor(COLUMNS, 1)
                                    dataList.forEach {
                                        // The window is half-open. With start 1000 and end 2000,
                                        // date 1000 is kept and date 2000 is dropped. If either
                                        // bound is below 1, every day is kept.
                                        if (startTime < 1 || endTime < 1 || (startTime <= it.date && it.date < endTime)) {
                                            cursor.addRow(
                                                arrayOf(
                                                    it.date, it.tempMin, it.tempMax,
                                                    it.dayWeatherId, it.nightWeatherId, it.currentWeather
                                                )
                                            )
                                        }
                                    }
                                    // A window that matches no day still yields a cursor result
                                    // with zero rows. This path ignores projection and sortOrder.
                                    return Result.withCursor(cursor)
                                }
                            }
                        )
                    Logger.d(TAG, "daily_forecast_query weather service result is $result")
                    if (!result.isSuccess) {
                        // The fallback receives the same window and sortOrder, so both paths
                        // select the same days.
                        result = queryByProvider(projection, startTime, endTime, sortOrder)
                        Logger.d(TAG, "daily_forecast_query provider result is $result")
                    }
                    result
                } catch (e: TimeoutCancellationException) {
                    Logger.e(TAG, "daily_forecast_query wait for timeout, then return null!")
                    Result.timeout("daily_forecast")
                }
            }
        } else {
            Logger.w(TAG, "daily_forecast_query weather service not support deepthinker!")
            queryByProvider(projection, startTime, endTime, sortOrder)
        }
    }

    private fun queryByProvider(
        projection: Array<out String>?, startTime: Long, endTime: Long, sortOrder: String?
    ): Result {
        // A selection is built only when 1 ≤ startTime < endTime. For example, start 0 or start ≥
        // end sends null, and the provider returns all rows.
        val newSelection = if (startTime in 1..<endTime) {
            "date >= $startTime and date < $endTime"
        } else null
        val result = DataProviderManager.get(context).query(
            "content://data_provider/weather_service",
            null,
            newSelection,
            null,
            sortOrder
        )
        // Only renames columns through COLUMN_MAP and narrows them to projection. Unlike the
        // current-weather provider, no value is substituted.
        val mappedCursor = result.cursor.mapColumns(COLUMN_MAP, projection)
        return Result.withCursor(mappedCursor)
    }

}
