package com.oplus.dataprovider.providers.deepthinker

import android.content.Context
import android.net.Uri
import com.oplus.dataprovider.DataProviderManager
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.Constants
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger

/**
 * Serves one deepthinker uri, content://deepthinker_data_expositor/<table>?query_func=<func>, by
 * handing the query to the data_provider key that holds that data. Tables and functions with no
 * such key give ERROR_INVALID_URI.
 */
class DeepThinkerDataProvider(context: Context, private val uri: Uri) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "DeepThinkerDataProvider"
    }

    private fun providerKey(table: String?, func: String?): String? = when (table) {
        ExpositorConstants.Calendar.TABLE -> when (func) {
            ExpositorConstants.Calendar.QUERY_SOLAR_TERM -> "solar_term"
            ExpositorConstants.Calendar.QUERY_LUNAR -> "lunar"
            ExpositorConstants.Calendar.QUERY_NEXT_EVENT -> "schedule"
            ExpositorConstants.Calendar.QUERY_OFF_DAY -> "holiday"
            else -> null
        }

        ExpositorConstants.Health.TABLE -> when (func) {
            ExpositorConstants.Health.QUERY_STEP -> "step"
            ExpositorConstants.Health.QUERY_HEART_RATE -> "heart_rate"
            else -> null
        }

        ExpositorConstants.DeviceUsage.TABLE -> when (func) {
            ExpositorConstants.DeviceUsage.QUERY_UNLOCK_TIMES -> "unlock"
            ExpositorConstants.DeviceUsage.QUERY_USE_DURATION -> "usage"
            else -> null
        }

        ExpositorConstants.Location.TABLE -> "location"
        ExpositorConstants.Communication.TABLE -> "communication"
        ExpositorConstants.ActualWeather.TABLE_NAME -> "actual_weather"
        ExpositorConstants.DailyForecast.TABLE_NAME -> "daily_forecast"
        ExpositorConstants.LivingIndex.TABLE_NAME -> "living_index"
        else -> null
    }

    @Throws(InterruptedException::class)
    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        val formattedUri = DataProviderUtils.formatUriQuery(uri)
        val func = formattedUri.getQueryParameter(ExpositorConstants.QUERY_PARAM_FUNC)
        val key = providerKey(formattedUri.lastPathSegment, func)
        Logger.d(TAG, "query uri=$uri func=$func key=$key")
        if (key == null) {
            return Result.invalidUri(uri.toString())
        }
        // The uri's other conditions (a binder's where clauses, moved into it by DualModel) become
        // the selection, "date=20240210 and ...", as the providers read it.
        val conditions = formattedUri.queryParameterNames.filter { it != ExpositorConstants.QUERY_PARAM_FUNC }
            .joinToString(" and ") { "$it=${formattedUri.getQueryParameter(it)}" }
        return DataProviderManager.get(context).query(
            "content://${Constants.AUTHORITY_EXPOSITOR}/$key", projection, selection ?: conditions.ifEmpty { null },
            selectionArgs, sortOrder
        )
    }
}
