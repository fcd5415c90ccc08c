/*
 * Reads the past hour of heart-rate statistics through the ralneRia health SDK and returns them as
 * a one-row cursor wrapped in a Result. query hands off to queryHeartRateSdk, which blocks the
 * calling thread in runBlocking on a suspend function. That function turns the SDK's asynchronous
 * Callback into a coroutine result with suspendCancellableCoroutine, under a TIMEOUT_MILLS
 * withTimeout. Each callback first checks that the timeout scope is still active, and only then
 * resumes with unknownError, empty or a cursor. An expired timeout becomes
 * Result.timeout("heart_rate").
 */
package com.oplus.dataprovider.providers.health

import android.content.Context
import android.database.MatrixCursor
import com.heytap.databaseengine.apiv3.DataReadRequest
import com.heytap.databaseengine.apiv3.data.DataSet
import com.heytap.databaseengine.apiv3.data.DataType
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.resumeSafely
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import ralneRia.api.HealthApi
import ralneRia.core.AppContext
import ralneRia.core.Callback

class HeartRateDataProvider(context: Context) : BaseDataProvider(context) {

    companion object {
        const val TAG = "HeartRateDataProvider"
        /**
         * 1 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour. It is subtracted from the current
         * time to give the start of the read window.
         */
        private const val TIME_RANGE_START = 1 * 60 * 60 * 1000L
        /**
         * If the SDK has not answered within 5000 ms, withTimeout throws
         * TimeoutCancellationException, and queryHeartRateSdk catches it.
         */
        const val TIMEOUT_MILLS = 5000L
    }

    @Throws(InterruptedException::class)
    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        // The projection, selection, selection args and sort order are ignored, so every query
        // performs the same heart-rate read.
        return queryHeartRateSdk()
    }

    @Throws(InterruptedException::class)
    private fun queryHeartRateSdk(): Result {
        // The calling thread stays blocked until a callback resumes the continuation or the
        // timeout fires, which takes at most about five seconds.
        return runBlocking {
            try {
                return@runBlocking queryHeartRateSdkSuspend()
            } catch (exception: TimeoutCancellationException) {
                Logger.d(TAG, "queryHearRateByHealthSdk wait for timeout, then return null!")
                return@runBlocking Result.timeout("heart_rate")
            }
        }
    }

    private suspend fun queryHeartRateSdkSuspend(): Result {
        return withTimeout(TIMEOUT_MILLS) {
            suspendCancellableCoroutine { continuation ->
                val tmpContext = context.applicationContext
                // The application context is set only when AppContext is not yet initialized, so a
                // context set earlier is kept.
                if (!AppContext.isInitialized()) {
                    AppContext.setContext(tmpContext)
                }
                // The current time is read once so that both ends of the window use the same
                // instant; for example, now minus 3,600,000 up to now.
                val current = System.currentTimeMillis()
                val builder = DataReadRequest.b()
                builder.d(DataType.TYPE_HEART_RATE_COUNT)
                builder.e(current - TIME_RANGE_START, current)
                val request = DataReadRequest(builder)
                (HealthApi.getInstance() as HealthApi).getDataClient().readData(request, object : Callback<List<DataSet>> {
                    override fun onFailure(errorCode: Int) {
                        // After a timeout the withTimeout scope is no longer active and the caller
                        // has already received Result.timeout, so the late callback only logs and
                        // does not resume.
                        if (!this@withTimeout.isActive) {
                            Logger.e(
                                TAG,
                                "queryHeartRateByHealthSdk onFailure and timeout, errorCode=$errorCode"
                            )
                            return
                        }
                        Logger.e(
                            TAG,
                            "queryHeartRateByHealthSdk onFailure, errorCode=$errorCode"
                        )
                        continuation.resumeSafely(
                            Result.unknownError(
                                "queryHeartRateByHealthSdk errorCode=$errorCode"
                            )
                        )
                    }

                    override fun onSuccess(dataSets: List<DataSet>?) {
                        if (!this@withTimeout.isActive) {
                            Logger.w(
                                TAG,
                                "queryHeartRateByHealthSdk is onSuccess, but isActive is false!"
                            )
                            return
                        }
                        // A null list and an empty list both produce Result.empty().
                        if (dataSets.isNullOrEmpty()) {
                            Logger.w(
                                TAG,
                                "queryHeartRateByHealthSdk data is empty! dataSets=$dataSets"
                            )
                            continuation.resumeSafely(Result.empty())
                            return
                        }
                        // Only the first data set and its first data point are read; any further
                        // ones are ignored.
                        val dataSet = dataSets[0]
                        val dataPoints = dataSet.dataPoints
                        if (dataPoints.isNullOrEmpty()) {
                            Logger.w(
                                TAG,
                                "queryHeartRateByHealthSdk data is empty! dataPoints=$dataPoints"
                            )
                            continuation.resumeSafely(Result.empty())
                            return
                        }
                        val elements = dataPoints[0].dataType.elements
                        val values = dataPoints[0].values
                        // Values are found by element name, not by position, and indexOfFirst
                        // returns -1 when a name is absent.
                        var avgIndex = elements.indexOfFirst { element ->
                            element.name == "average"
                        }
                        var hrMax = elements.indexOfFirst { element ->
                            element.name == "max"
                        }
                        val hrMin = elements.indexOfFirst { element ->
                            element.name == "min"
                        }
                        // A missing element falls back to 0f; for example, if only "max" exists,
                        // the row becomes (0f, max, 0f).
                        var avg: Float = if (avgIndex != -1) {
                            values[avgIndex].asFloat()
                        } else {
                            0f
                        }
                        val max: Float = if (hrMax != -1) {
                            values[hrMax].asFloat()
                        } else {
                            0f
                        }
                        val min: Float = if (hrMin != -1) {
                            values[hrMin].asFloat()
                        } else {
                            0f
                        }
                        // The row is ordered min, max, then the average, which is stored under
                        // heart_rate_current. The initial capacity of 1 matches the single row
                        // that is added.
                        val cursor = MatrixCursor(
                            arrayOf(
                                "heart_rate_min",
                                "heart_rate_max",
                                "heart_rate_current",
                            ),
                            1
                        )
                        cursor.addRow(arrayOf(min, max, avg))
                        continuation.resumeSafely(Result.withCursor(cursor))
                    }
                })


            }
        }
    }

}
