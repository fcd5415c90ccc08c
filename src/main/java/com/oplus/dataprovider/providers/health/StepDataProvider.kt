/*
 * Supplies today's step count as a one-column "step" cursor wrapped in a Result. query first asks
 * the health service content provider through ContentResolver.call and turns each returned JSON
 * object's "offset" field into a row. If that yields nothing or throws, query blocks on a
 * coroutine that reads daily activity data from the health SDK. That SDK read turns a callback
 * into a suspend call that is limited to timeoutDuration, and a timeout becomes
 * Result.timeout("step").
 */
package com.oplus.dataprovider.providers.health

import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.heytap.databaseengine.apiv3.DataReadRequest
import com.heytap.databaseengine.apiv3.data.DataSet
import com.heytap.databaseengine.apiv3.data.DataType
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.TimeUtils
import com.oplus.dataprovider.utils.resumeSafely
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ralneRia.api.HealthApi
import ralneRia.core.AppContext
import ralneRia.core.Callback

/**
 * timeoutDuration is in milliseconds and goes straight to withTimeout, so the default 5000 lets
 * the SDK fallback wait at most five seconds.
 */
class StepDataProvider(
    context: Context,
    private val timeoutDuration: Long = 5000L
) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "StepDataProvider"
        /**
         * The same string serves as the "uri" entry inside the JSON query parameters and as the
         * Uri passed to ContentResolver.call.
         */
        private const val HEALTH_SERVICE_AUTHORITY =
            "content://com.oplus.healthservice.stepprovider/day_statistic"
        private const val METHOD_STEP_DATA = "method_call_by_assistantscreen_and_health_from_table_day_step_data"
        private const val STEP_DATA_KEY = "query_result_from_table_day_step_data"
    }

    /**
     * SimpleDateFormat uses the device's default time zone, so the string is the local calendar
     * day, in the same pattern as the day_date selection argument.
     */
    private fun getCurrentDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }

    /**
     * withTimeout cancels the suspended read after timeoutDuration and throws
     * TimeoutCancellationException, which query catches inside runBlocking.
     */
    private suspend fun queryStepByHealthSdkSuspend(): Result =
        withTimeout(timeoutDuration) {
            suspendCancellableCoroutine<Result> { continuation ->
                if (!AppContext.isInitialized()) {
                    AppContext.setContext(context)
                }

                val readRequest = DataReadRequest(
                    DataReadRequest.b().apply {
                        d(DataType.TYPE_DAILY_ACTIVITY_COUNT)
                        e(TimeUtils.getDayBaseTime(), System.currentTimeMillis())
                    }
                )

                (HealthApi.getInstance() as HealthApi).getDataClient().readData(
                    readRequest,
                    object : Callback<List<DataSet>> {
                        override fun onFailure(errorCode: Int) {
                            // After a timeout the coroutine is already cancelled, so a late
                            // callback only logs and returns without resuming.
                            if (!continuation.context.isActive) {
                                Logger.i(TAG, "queryStepByHealthSdkSuspend onFailure: $errorCode and coroutine not active")
                                return
                            }
                            Logger.e(TAG, "queryStepByHealthSdkSuspend onFailure: $errorCode")
                            continuation.resumeSafely(Result.unknownError("health sdk errorCode=$errorCode"))
                        }

                        override fun onSuccess(dataSets: List<DataSet>?) {
                            if (!continuation.context.isActive) {
                                Logger.i(TAG, "queryStepByHealthSdkSuspend onSuccess but coroutine not active")
                                return
                            }
                            if (Logger.isDebug()) {
                                Logger.d(TAG, "queryStepByHealthSdkSuspend dataSets=$dataSets")
                            }

                            // Only the first DataSet is read; each point gives the value at the
                            // index of its element named "step", and null values are dropped by
                            // mapNotNull.
                            val values = dataSets?.firstOrNull()?.dataPoints?.let { dataPoints ->
                                dataPoints.mapNotNull { point ->
                                    val fieldIndex = point.dataType.elements.indexOfFirst { it.name == "step" }
                                    point.values[fieldIndex]
                                }
                            }

                            if (Logger.isDebug()) {
                                Logger.d(TAG, "queryStepByHealthSdkSuspend values=$values")
                            }

                            MatrixCursor(
                                arrayOf("step"), 1
                            ).apply {
                                // Missing or empty data still produces one row holding 0, so this
                                // path never returns an empty cursor.
                                if (values.isNullOrEmpty()) {
                                    Logger.w(TAG, "queryStepByHealthSdkSuspend data is empty!")
                                    addRow(arrayOf(0))
                                    continuation.resumeSafely(
                                        Result.withCursor(this)
                                    )
                                } else {
                                    // Each remaining value becomes its own row, converted with
                                    // asInt.
                                    values.forEach { value ->
                                        addRow(arrayOf(value.asInt()))
                                    }
                                    continuation.resumeSafely(
                                        Result.withCursor(this)
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }

    /**
     * Returns the parsed array only when it has entries; a null bundle or an empty array gives
     * null, which sends query to the SDK fallback.
     */
    private fun queryStepByProvider(): JSONArray? {
        val queryParams = JSONObject()
            .put("uri", HEALTH_SERVICE_AUTHORITY)
            .put("selection", "day_date=?")
            .put("selectionArgs", JSONArray().put(getCurrentDate()))
        val queryBundle = Bundle().apply {
            putString("query_data", queryParams.toString())
        }
        // The arg parameter is an empty string; the actual query travels as a JSON string under
        // the "query_data" extra.
        val bundle = context.contentResolver.call(
            Uri.parse(HEALTH_SERVICE_AUTHORITY), METHOD_STEP_DATA, "", queryBundle
        )
        return if (bundle != null) {
            val stepData = bundle.getString(STEP_DATA_KEY)
            if (Logger.isDebug()) {
                Logger.d(TAG, "queryStepByProvider stepData=$stepData")
            }

            // Malformed JSON throws here, and query's catch turns that into the same SDK fallback
            // as a null result.
            JSONArray(stepData).let {
                if (it.length() > 0) {
                    it
                } else {
                    Logger.d(TAG, "getStepData results is empty!")
                    null
                }
            }
        } else {
            Logger.e(TAG, "getStepData results is null!")
            null
        }
    }

    /**
     * 注意，该方法会阻塞调用线程，不要在主线程中调用
     */
    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        try {
            // A null result skips this block, so control falls through to the SDK query below.
            queryStepByProvider()?.let { stepData ->
                MatrixCursor(
                    arrayOf("step"), 1
                ).apply {
                    for (i in 0 until stepData.length()) {
                        // Entries that are not objects are skipped, and a missing "offset" gives 0
                        // through optInt; for example [{"offset":1200},{}] yields rows 1200 and 0.
                        val itemObj = stepData.optJSONObject(i) ?: continue
                        val step = itemObj.optInt("offset")
                        addRow(arrayOf(step))
                    }
                    // This returns from query itself, not just from the apply lambda, so the SDK
                    // path is not reached once provider data exists.
                    return Result.withCursor(this)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "query step by provider failed! ${e.message}")
        }
        // 内容提供者无数据时回退到健康 SDK 查询
        return runBlocking {
            try {
                queryStepByHealthSdkSuspend()
            } catch (e: TimeoutCancellationException) {
                Logger.e(TAG, "query step wait for timeout, then return null!")
                Result.timeout("step")
            }
        }
    }
}
