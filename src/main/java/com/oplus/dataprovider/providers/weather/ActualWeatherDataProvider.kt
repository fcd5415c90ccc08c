/*
 * Answers current-weather queries with a single-row cursor whose columns are fixed by COLUMNS. A
 * failed weather-service permission check yields a no-permission result. On devices that support
 * the deep-thinker service, the call blocks on WeatherServiceManager with a timeout and turns the
 * returned data into a row. If that result is not a success, it falls back to the weather_service
 * content provider, and devices without that support go to the provider directly. On both paths
 * the air-quality column prefers the provider's average AQI and uses pm10 when that is null or
 * empty.
 */
package com.oplus.dataprovider.providers.weather

import android.content.Context
import android.database.MatrixCursor
import com.oplus.dataprovider.DataProviderManager
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.WeatherServiceUtils
import com.oplus.dataprovider.utils.getString
import com.oplus.dataprovider.utils.mapColumns
import com.oplus.weatherservicesdk.model.DeepThinkerWeatherData
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking

/**
 * timeoutDuration is passed unchanged to queryWeatherDataAndCache and defaults to 5000.
 */
class ActualWeatherDataProvider(
    context: Context,
    private val timeoutDuration: Long = 5000L
) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "ActualWeatherDataProvider"
        private const val KEY_AVG_AQI = "avg_aqi"

        /**
         * Keys are the column names this provider exposes; values are the weather_service
         * provider's column names. queryByProvider uses the map to rename columns, and the map is
         * built on first access.
         */
        private val COLUMN_MAP by lazy {
            buildMap {
                put("date", "date")
                put("code", "weather_id")
                put("description", "current_weather")
                put("humidity", "current_humidity")
                put("temperature", "current_temp")
                put("body_temp", "real_feel_temp")
                put("visibility", "visibility")
                put("air_pressure", "pressure")
                put("uv_index", "current_uv_index")
                put("wind_power", "current_wind_power")
                put("wind_degree", "current_wind_degrees")
                put("wind_speed", "current_wind_speed")
                put("aq_index", KEY_AVG_AQI)
            }
        }

        /**
         * The order here must match the value order of the row built in transform, because
         * MatrixCursor.addRow pairs values with columns by position.
         */
        val COLUMNS = arrayOf(
            "date",
            "code",
            "description",
            "humidity",
            "temperature",
            "body_temp",
            "visibility",
            "air_pressure",
            "uv_index",
            "wind_power",
            "wind_degree",
            "wind_speed",
            "aq_index",
        )
    }

    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result = if (!DataProviderUtils.checkWeatherServicePermission(context)) {
        Logger.w(TAG, "actual_weather_query weather service is disabled!")
        Result.noPermission("com.oplus.dataprovider.permission.WEATHER_SERVICE")
    } else if (WeatherServiceUtils.isSupportDeepthinker(context)) {
        // runBlocking holds the calling thread until the service call returns or throws, so query
        // stays synchronous for its caller.
        runBlocking {
            try {
                var result = WeatherServiceManager.get(context)
                    .queryWeatherDataAndCache(
                        timeoutDuration,
                        object : WeatherDataTransformer {
                            override fun transform(data: DeepThinkerWeatherData?): Result {
                                // A null payload or a missing actualWeatherData becomes an empty
                                // result, and the isSuccess check after the call decides whether
                                // the provider fallback runs.
                                val weatherData = data?.actualWeatherData ?: return Result.empty("data is empty!")
                                Logger.d(TAG, "actual_weather_query onSuccess weatherData=$weatherData")
                                var aqi: String? = null

                                // Reading the average AQI costs a second provider query, so it
                                // runs only when every column is wanted (null or empty projection)
                                // or aq_index is requested.
                                if (projection.isNullOrEmpty() || projection.contains("aq_index")) {
                                    aqi = queryAvgAqi()
                                }

                                Logger.d(TAG, "actual_weather_query onSuccess aqi=$aqi, pm10=${weatherData.pm10}")
                                // For example, aqi "42" is used as is, while aqi null or "" makes
                                // the column take weatherData.pm10.
                                val aqiOrPm10 = if (aqi.isNullOrEmpty()) weatherData.pm10 else aqi
                                val cursor = MatrixCursor(COLUMNS, 1)
                                // This path fills every column regardless of projection. Only the
                                // provider path narrows the output to the requested columns.
                                cursor.addRow(
                                    arrayOf(
                                        weatherData.date,
                                        weatherData.weatherId,
                                        weatherData.currentWeather,
                                        weatherData.currentHumidity,
                                        weatherData.currentTemp,
                                        weatherData.realFeelTemp,
                                        weatherData.visibility,
                                        weatherData.pressure,
                                        weatherData.currentUvIndex,
                                        weatherData.currentWindPower,
                                        weatherData.currentWindDegrees,
                                        weatherData.currentWindSpeed,
                                        aqiOrPm10,
                                    )
                                )
                                return Result.withCursor(cursor)
                            }
                        }
                    )
                Logger.d(TAG, "actual_weather_query weather service result is $result")
                // Any non-success from the service, not only an empty one, replaces the result
                // with the provider's answer for the same projection.
                if (!result.isSuccess) {
                    result = queryByProvider(projection)
                    Logger.d(TAG, "actual_weather_query provider result is $result")
                }
                result
            } catch (e: TimeoutCancellationException) {
                Logger.e(TAG, "actual_weather_query wait for timeout, then return null!")
                Result.timeout("actual_weather")
            }
        }
    } else {
        Logger.w(TAG, "actual_weather_query weather service not support deepthinker!")
        queryByProvider(projection)
    }

    /**
     * Reads the weather_service provider with no selection and renames its columns through
     * COLUMN_MAP, limited to projection. The lambda can substitute each value as it is copied.
     */
    private fun queryByProvider(projection: Array<out String>?): Result {
        val result = DataProviderManager.get(context).query("content://data_provider/weather_service")
        val mappedCursor = result.cursor.mapColumns(COLUMN_MAP, projection) { cursor, column, value ->
            when (column) {
                // Falls back to pm10 when the provider has no average AQI
                KEY_AVG_AQI -> if (value?.toString().isNullOrEmpty()) {
                    Logger.d(TAG, "queryByProvider transform pm10 to $KEY_AVG_AQI")
                    // Reads pm10 from the same source row, passing the empty or null AQI value as
                    // the second argument to getString.
                    cursor.getString("pm10", value?.toString())
                } else value

                else -> value
            }
        }
        return Result.withCursor(mappedCursor)
    }

    /**
     * Reads avg_aqi from the first row of the weather_service provider and closes the cursor
     * through use. Returns null when there is no cursor or no row.
     */
    private fun queryAvgAqi(): String? {
        val result = DataProviderManager.get(context).query("content://data_provider/weather_service")
        return result.cursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(KEY_AVG_AQI)
            } else null
        }
    }
}
