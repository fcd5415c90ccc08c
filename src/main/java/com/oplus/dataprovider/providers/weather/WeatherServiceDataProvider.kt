/*
 * Serves weather rows for one city from the weather service content provider. It first checks the
 * weather service setting. It then takes city_id from the selection arguments, or else looks up
 * the current city. The caller's weather_index, date or date-range selection becomes either a
 * one-day time window or a weather_index filter, which replaces the caller's selection before the
 * query. A null cursor from the resolver gives Result.empty(); otherwise the cursor is wrapped in
 * a Result.
 */
package com.oplus.dataprovider.providers.weather

import android.content.Context
import android.net.Uri

import com.oplus.dataprovider.DataProviderManager
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SelectionArgsParser
import com.oplus.dataprovider.utils.TimeUtils

/**
 * [WeatherServiceDataProvider]
 * Weather service related data.
 */
class WeatherServiceDataProvider(context: Context) : BaseDataProvider(context) {
    companion object {
        private const val TAG = "WeatherServiceDataProvider"

        /**
         * Each authority constant pairs with the path segment of the same suffix;
         * DataProviderUtils.isWeatherServiceProviderUri accepts only those pairs.
         */
        const val AUTHORITY = "com.coloros.weather.service.provider.data"

        const val AUTHORITY_OLD = "com.oppo.weather.provider.data"

        const val AUTHORITY_OS_11_3 = "com.oplusos.weather.service.provider.data"

        const val PATH_SEGMENT = "oppo_weather_info"

        const val PATH_SEGMENT_OLD = "weather_info"

        const val PATH_SEGMENT_OS_11_3 = "oplus_weather_info"

        // 天气指数最大查询值
        private const val MAX_WEATHER_INDEX = 15
    }

    // 查询城市id
    private fun queryCityId(): Int {
        val projection: Array<String>? = null
        val selection = "current=?"
        val selectionArgs = arrayOf("1")
        val sortOrder: String? = null
        // Stays 0 when the cursor is null or empty, or has no _id column, so query then filters on
        // city "0" instead of failing.
        var id: Int = 0

        // Only the first row with current=1 is read, and use closes the cursor even on the early
        // return@use.
        DataProviderManager.get(context).query(
            "content://data_provider/weather_city",
            projection,
            selection,
            selectionArgs,
            sortOrder,
        ).cursor.use {
            if (it == null || !it.moveToFirst()) {
                Logger.e(TAG, "queryCityId failed! cursor is empty!")
                return@use
            }
            val columnIndex = it.getColumnIndex("_id")
            if (columnIndex < 0) {
                Logger.e(TAG, "queryCityId failed! _id column not found!")
            } else {
                id = it.getInt(columnIndex)
            }
        }
        return id
    }

    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        // Checked before any argument parsing, so a caller without the setting never triggers the
        // city lookup or the provider query.
        if (!DataProviderUtils.checkWeatherServicePermission(context)) {
            return Result.noPermission("com.oplus.dataprovider.permission.WEATHER_SERVICE")
        }
        val argsParser = SelectionArgsParser(selection, selectionArgs)

        var _selection: String?
        var _selectionArgs: Array<out String>?
        val cityId: String
        var index: String? = null
        var startTime: String? = null
        var endTime: String? = null
        // 查询参数不为空优先取查询参数
        cityId = argsParser.getArgValue("city_id") ?: queryCityId().toString()

        // 拼接查询参数
        index = argsParser.getArgValue("weather_index")
        // Null both when weather_index is absent and when it is not an integer, such as "abc";
        // either way the date argument is tried next.
        val timeIndex: Int? = index?.toIntOrNull()
        // 查询时间。时间(毫秒值)
        if (timeIndex == null) {
            val t = argsParser.getArgValue("date")?.toLongOrNull()
            Logger.d(TAG, "weather_service_query date=$t")
            if (t != null) {
                // t小于15判定为查询未来n天的数据, n为t的值。如果t大于等于15判为查询当前选择时间对应时间的数据。
                if (t < MAX_WEATHER_INDEX) {
                    // For example, date=3 becomes index "3", and with no time window the query
                    // filters on weather_index=3.
                    index = t.toString()
                } else {
                    // A millisecond timestamp is snapped to its day start, and the window is
                    // [start, start + 86400000), one day of milliseconds.
                    val dayStartTime = TimeUtils.getDayStartTimeMills(t)
                    startTime = dayStartTime.toString()
                    // 一天的毫秒数
                    endTime = (86400000L + dayStartTime).toString()
                }
            } else {
                // Only reached when neither weather_index nor date yields a number; if no range
                // can be parsed, index stays null and day 0 is queried.
                if (selection != null) {
                    val startEndDate = TimeUtils.parseStartEndDate(selection)
                    // 有的查询条件中有时间, 解析出来查询范围后空间.
                    if (startEndDate != null) {
                        startTime = startEndDate.first.toString()
                        endTime = startEndDate.second.toString()
                    }
                }
            }
        } else if (timeIndex != 0) {
            // 非0的天气指数转换为对应日期的起止时间
            val startEndTime = TimeUtils.getDayStartEndTime(timeIndex)
            // For a non-zero index such as 2, the date window from TimeUtils takes over and
            // weather_index is not used in the filter; an index of 0 skips this and is matched
            // directly.
            startTime = startEndTime[0]
            endTime = startEndTime[1]
        }

        Logger.d(TAG, "weather_service_query cityId=$cityId weatherIndex=$index startDate=$startTime endDate=$endTime")
        // Both bounds are needed to use the half-open date range, with the start included and the
        // end excluded.
        if (startTime != null && endTime != null) {
            _selection = "city_id = ? and date >= ? and date < ?"
            _selectionArgs = arrayOf(cityId, startTime, endTime)
        } else {
            // 默认查询第0天的天气数据。
            _selectionArgs = arrayOf(cityId, index ?: "0")
            _selection = "city_id=? and weather_index=?"
        }
        // The guard avoids building the contentToString text when debug logging is off.
        if (Logger.isDebug()) {
            Logger.d(TAG, "weather_service_query cityId=$cityId weatherIndex=$index, _selection=$_selection, _selectionArgs=${_selectionArgs.contentToString()}")
        }

        // The authority and path are fixed to the AUTHORITY_OS_11_3 and PATH_SEGMENT_OS_11_3
        // values. The caller's projection and sortOrder pass through unchanged, but the caller's
        // selection is replaced.
        val cursor = context.contentResolver.query(
            Uri.parse("content://com.oplusos.weather.service.provider.data/oplus_weather_info"),
            projection,
            _selection,
            _selectionArgs,
            sortOrder,
        )
        if (cursor == null) {
            return Result.empty()
        }
        return Result.withCursor(cursor)
    }
}
