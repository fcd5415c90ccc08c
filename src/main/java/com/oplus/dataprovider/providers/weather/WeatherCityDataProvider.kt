/*
 * Returns the attended city for a "current" selection argument, defaulting to "1", from the
 * weather service's content provider, with a parsed copy cached in cachedCityInfo. Queries are
 * serialized on that cache. On a miss, or when the cached entry is for a different current value,
 * it queries the provider and hands that cursor straight back, storing the first row as a CityInfo
 * when it parses. On a hit, it rebuilds a one-row MatrixCursor from the cached fields.
 */
package com.oplus.dataprovider.providers.weather

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.CacheData
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SelectionArgsParser

/**
 * <p>Weather city info provider with a short-lived cache</p>
 */
class WeatherCityDataProvider(context: Context, cacheDuration: Long = 30 * 1000L) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "WeatherCityDataProvider"

        const val PATH_SEGMENT = "attent_city"

        val COLUMNS: Array<String> = arrayOf("_id", "city_name", "city_name_en", "city_name_tw")

        /**
         * Holds one parsed row; cityId stays 0 and the names stay null when the cursor lacks those
         * columns.
         */
        class CityInfo {
            var current: String? = null
            var cityId: Int = 0
            var cityName: String? = null
            var cityNameEn: String? = null
            var cityNameTw: String? = null

            override fun toString(): String {
                return "CityInfo(current=$current, cityId=$cityId, cityName=$cityName, cityNameEn=$cityNameEn, cityNameTw=$cityNameTw)"
            }
        }
    }

    private val cachedCityInfo = CacheData<CityInfo>(cacheDuration)

    /**
     * Only the first row is read, and columns are matched by name, so their order does not matter
     * and unknown ones are skipped.
     */
    private fun toCityInfo(cursor: Cursor?, current: String?): CityInfo? {
        if (cursor == null) {
            Logger.w(TAG, "toCityInfo failed! cursor is null")
            return null
        }
        if (!cursor.moveToFirst()) {
            Logger.w(TAG, "toCityInfo failed! cursor is empty!")
            return null
        }
        val cityInfo = CityInfo()
        cityInfo.current = current
        repeat(cursor.columnCount) { index ->
            when (cursor.getColumnName(index)) {
                "_id" -> cityInfo.cityId = cursor.getInt(index)
                "city_name" -> cityInfo.cityName = cursor.getString(index)
                "city_name_en" -> cityInfo.cityNameEn = cursor.getString(index)
                "city_name_tw" -> cityInfo.cityNameTw = cursor.getString(index)
            }
        }
        return cityInfo
    }

    override fun query(projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Result {
        if (!DataProviderUtils.checkWeatherServicePermission(context)) {
            return Result.noPermission("com.oplus.dataprovider.permission.WEATHER_SERVICE")
        }

        val handler = SelectionArgsParser(selection, selectionArgs)
        val current = handler.getArgValue("current") ?: "1"

        synchronized(cachedCityInfo) {
            val cityInfo = cachedCityInfo.data
            // Switching from current 1 to 0, for example, misses even within the cache duration.
            if (cityInfo == null || cityInfo.current != current) {
                val cursor = context.contentResolver.query(
                    Uri.parse("content://com.oplusos.weather.service.provider.data/attent_city"),
                    COLUMNS, "current=?", arrayOf(current), null
                )
                // When parsing fails the previous cache entry is kept, and the provider cursor,
                // possibly null, is still returned.
                toCityInfo(cursor, current)?.also { cachedCityInfo.data = it }
                return Result.withCursor(cursor)
            } else {
                val cursor = MatrixCursor(COLUMNS, 1)
                // Values follow COLUMNS order.
                cursor.addRow(arrayOf(cityInfo.cityId, cityInfo.cityName, cityInfo.cityNameEn, cityInfo.cityNameTw))
                Logger.d(TAG, "query city info from cache! info=$cityInfo")
                return Result.withCursor(cursor)
            }
        }
    }
}
