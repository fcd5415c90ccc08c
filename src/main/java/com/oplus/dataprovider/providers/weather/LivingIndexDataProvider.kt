/*
 * Answers living-index queries with one cursor row per matching index entry. After the
 * weather-service permission and DeepThinker support checks, it reads pos from the selection,
 * defaulting to "1". It then blocks in runBlocking on
 * WeatherServiceManager.queryWeatherDataAndCache, passing timeoutDuration and a transformer. The
 * transformer keeps only entries whose name is one of the names mapped to pos and writes them in
 * COLUMNS order; a timeout becomes Result.timeout.
 */
package com.oplus.dataprovider.providers.weather

import android.content.Context
import android.database.MatrixCursor
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SelectionArgsParser
import com.oplus.dataprovider.utils.WeatherServiceUtils
import com.oplus.weatherservicesdk.model.DeepThinkerWeatherData
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking

/**
 * <p>Living Index DataSource, used to query the living index </p>
 */
class LivingIndexDataProvider(
    context: Context,
    private val timeoutDuration: Long = 5000
) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "LivingIndexDataProvider"

        /**
         * The date column carries the time of the query, not a time taken from the weather data.
         */
        val COLUMNS = arrayOf("date", "name", "description", "level", "pos")
        /**
         * Maps each pos to the entry names it accepts; an entry matches on an exact name, so pos
         * "4" takes either "防晒指数" or "UV Index".
         */
        val LIVING_INDEX_POS_NAME_MAP = mapOf(
            "1" to arrayOf("运动指数", "Running Weather Index"),
            "2" to arrayOf("洗车指数", "Car Wash Index"),
            "3" to arrayOf("化妆指数", "Dry Skin Index"),
            "4" to arrayOf("防晒指数", "UV Index"),
            "5" to arrayOf("旅游指数", "Leisure Travel Index"),
            "6" to arrayOf("穿衣指数"),
            "7" to arrayOf("交通指数", "Driving Difficulty Index"),
            "8" to arrayOf("感冒指数"),
            "9" to arrayOf("钓鱼指数"),
            "10" to arrayOf("晨练指数"),
            "11" to arrayOf("Pollen Index"),
            "12" to arrayOf("Mosquito Activity Index")
        )
    }

    override fun query(projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Result {
        if (!DataProviderUtils.checkWeatherServicePermission(context)) {
            Logger.w(TAG, "living_index_query weather service is disabled!")
            return Result.noPermission("com.oplus.dataprovider.permission.WEATHER_SERVICE")
        }

        if (!WeatherServiceUtils.isSupportDeepthinker(context)) {
            Logger.w(TAG, "living_index_query weather service not support deepthinker!")
            return Result.unknownError("not support living index data!")
        }

        val selectionHandler = SelectionArgsParser(selection, selectionArgs)

        // pos 默认为 1
        val pos = selectionHandler.getArgValue("pos") ?: "1"

        // Blocks the calling thread until the transformer's Result comes back or the wait times
        // out.
        return runBlocking {
            // 优先从缓存中获取
            try {
                WeatherServiceManager.get(context).queryWeatherDataAndCache(timeoutDuration, object : WeatherDataTransformer {
                    override fun transform(data: DeepThinkerWeatherData?): Result {
                        val livingIndexList = data?.lifeIndexDataList
                        // Null data, a null list and an empty list all give Result.empty, before
                        // pos is checked.
                        if (livingIndexList.isNullOrEmpty()) {
                            return Result.empty("data is empty!")
                        }
                        val livingIndexPosNames = LIVING_INDEX_POS_NAME_MAP[pos]
                        Logger.d(TAG, "living_index_query pos=$pos names=$livingIndexPosNames data=$data")
                        // A known pos with no matching names still returns a cursor, just with no
                        // rows; an unknown pos such as "13" gives an invalid-selection result.
                        if (livingIndexPosNames != null) {
                            val matrixCursor = MatrixCursor(COLUMNS, 1)
                            val currentTime = System.currentTimeMillis()
                            // The lambda parameter shadows the outer data, so the fields read here
                            // belong to each index entry.
                            livingIndexList.forEach { data ->
                                if (livingIndexPosNames.contains(data.name)) {
                                    matrixCursor.addRow(arrayOf(currentTime, data.name, data.desc, data.level, pos))
                                }
                            }
                            return Result.withCursor(matrixCursor)
                        }
                        return Result.invalidSelection(selection, selectionArgs)
                    }
                })
            } catch (e: TimeoutCancellationException) {
                Logger.e(TAG, "living_index_query wait for timeout, then return null!")
                Result.timeout("living_index")
            }
        }
    }
}
