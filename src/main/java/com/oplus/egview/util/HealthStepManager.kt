/*
 * Reads today's step count and a daily step goal from content providers, with fallbacks when they
 * are unavailable. Both getStepData and getStepGoalData first check the Settings.System flag
 * AOD_MOCK_STEP_TEST. When it equals 1, they parse AOD_MOCK_STEP_VALUE as "steps,goal" and use
 * those values. Otherwise getStepData sends a Gson-encoded CallParams bundle to one provider and
 * decodes a JSON array into DayStepData, while getStepGoalData reads the first row of a cursor
 * from another provider. Failures are logged and become 0 steps, -1 steps or the STEP_STANDARD
 * goal; the class keeps no mutable state.
 */
package com.oplus.egview.util

import android.Manifest
import android.content.ContentProviderClient
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HealthStepManager {
    companion object {
        private const val TAG = "HealthStepManager"
        private const val AOD_MOCK_STEP_TEST = "aod_mock_step_test"
        private const val AOD_MOCK_STEP_VALUE = "aod_mock_step_value"
        private const val COLUMN_STEP = "step"
        private const val COLUMN_STEP_GOAL = "stepGoal"
        private const val DATE_KEY = "day_date"
        private const val FLAVORONE_LINK_AUTHORITY = "content://com.realme.linkcn.GoalProvider"
        private const val FLAVORONE_LINK_KEY_STEP_GOAL = "KEY_STEP_GOAL"
        private const val FLAVORONE_LINK_QUERY_METHOD = "METHOD_QUERY_STEP_GOAL"
        private const val HEALTH_SERVICE_AUTHORITY = "content://com.oplus.healthservice.stepprovider/day_statistic"
        private const val METHOD_STEP_DATA = "method_call_by_assistantscreen_and_health_from_table_day_step_data"
        private const val PACKAGE_HEALTH = "com.heytap.health"
        private const val QUERY_DATA = "query_data"
        private const val STEP_DATA_KEY = "query_result_from_table_day_step_data"
        /**
         * Goal used whenever no positive goal is obtained from mock data or a provider.
         */
        private const val STEP_STANDARD = 8000

        private const val HEALTH_SPORT_URI = "content://com.heytap.health.sporthealthprovider/open/sportData"
        /**
         * Created on first access; Kotlin's lazy is synchronized by default, so concurrent first
         * calls get the same object.
         */
        val instance by lazy {
            HealthStepManager()
        }
    }

    /**
     * Checks this app's own ACTIVITY_RECOGNITION grant, unlike getStepGoalData, which checks the
     * grant of the package in PACKAGE_HEALTH.
     */
    private fun checkPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns today's step count, taken from the offset field of the first record the provider
     * returns; 0 means no data, no permission or an error.
     */
    fun getStepData(context: Context): Int {
        var step = 0
        // With the flag at 1 and AOD_MOCK_STEP_VALUE "1234,9000", this returns 1234 without
        // querying; an empty or non-numeric first part falls through to the real query.
        if (Settings.System.getInt(context.contentResolver, AOD_MOCK_STEP_TEST, -1) == 1) {
            val mockSteps = Settings.System.getString(context.contentResolver, AOD_MOCK_STEP_VALUE)
            if (mockSteps != null) {
                val mockData = mockSteps.split(",")
                if (mockData.isNotEmpty() &&
                    mockData[0].isNotEmpty() && TextUtils.isDigitsOnly(mockData[0])
                ) {
                    val mockCurrentStep = mockData[0].toInt()
                    LogUtil.normal("Engine", TAG, "getStepData mock:$mockCurrentStep")
                    return mockCurrentStep
                }
            }
        }
        // The mock path runs before this check, so mocked values are returned even without the
        // permission.
        if (!checkPermission(context)) {
            LogUtil.normal("Engine", TAG, "no granted permission,so return default value")
            return step
        }
        val uri = Uri.parse(HEALTH_SERVICE_AUTHORITY)
        val curDate: String = getCurrentDate()
        // Selects the row whose DATE_KEY equals today's local date in yyyy-MM-dd form.
        val params = CallParams(uri.toString(), selection = "$DATE_KEY=?", selectionArgs = arrayOf(curDate))
        try {
            // An unstable client means the provider process dying does not take this process down;
            // failures surface as exceptions caught below.
            val client: ContentProviderClient? = context.contentResolver?.acquireUnstableContentProviderClient(uri)
            if (client == null) {
                LogUtil.error("Engine", TAG, "getStepGoalData error providerClient is null")
                return step
            }
            // use closes the client on every exit, including the early returns inside the block.
            client.use {
                val extras = getCallExtras(QUERY_DATA, params)
                // A null bundle or a missing STEP_DATA_KEY string both lead to returning 0.
                val resultJson = client.call(METHOD_STEP_DATA, "", extras)?.getString(STEP_DATA_KEY)
                    ?: run {
                        LogUtil.error("Engine", TAG, "getStepGoalData error providerClient is null")
                        return step
                    }
                // The offset field is returned, not step; a null parse result from bad JSON or an
                // empty array returns 0.
                step = parseJson2StepRecord(resultJson)?.let {
                    it.offset
                } ?: run {
                    LogUtil.error("Engine", TAG, "getStepData: offset is null")
                    return step
                }
                LogUtil.normal("Engine", TAG, "getStepData: $step")
                return step
            }
        } catch (e: Exception) {
            LogUtil.normal("Engine", TAG, "getStepData error = ${e.message}")
        }
        return step
    }

    /**
     * Formats the current time in the default time zone and locale, so the day boundary follows
     * the device's local clock.
     */
    private fun getCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Wraps params as one JSON string under key, such as
     * {"uri":...,"selection":"day_date=?","selectionArgs":[...]}; Gson omits null fields by
     * default.
     */
    private fun getCallExtras(key: String, params: CallParams) =
        Bundle().apply {
            putString(key, Gson().toJson(params))
        }

    /**
     * Expects a JSON array and takes its first element; an empty array makes first() throw, which
     * runCatching turns into null.
     */
    private fun parseJson2StepRecord(json: String): DayStepData? {
        return runCatching {
            Gson().fromJson(json, Array<DayStepData>::class.java).first()
        }
            .onFailure {
                LogUtil.normal("Engine", TAG, "parseJson2StepRecord error: ${it.message}")
            }
            .getOrNull()
    }

    /**
     * Serialized into the call extras; each SerializedName gives the JSON key for its field.
     */
    data class CallParams(
        @SerializedName("uri")
        val uri: String? = null,
        @SerializedName("projection")
        val projection: Array<String>? = null,
        @SerializedName("selection")
        val selection: String? = null,
        @SerializedName("selectionArgs")
        val selectionArgs: Array<String>? = null,
        @SerializedName("sortOrder")
        val sortOrder: String? = null,
        @SerializedName("startPos")
        val startPos: Int? = null
    )

    /**
     * Record shape decoded from the provider's JSON; only offset is read by this class.
     */
    data class DayStepData(
        @SerializedName("data")
        val data: String,
        @SerializedName("offset")
        val offset: Int,
        @SerializedName("offsetRun")
        val offsetRun: Int,
        @SerializedName("offsetWalk")
        val offsetWalk: Int,
        @SerializedName("step")
        val step: Int,
        @SerializedName("stepRun")
        val stepRun: Int,
        @SerializedName("stepWalk")
        val stepWalk: Int,
        @SerializedName("timestamp")
        val timeStamp: Long
    )

    /**
     * Returns (goal, steps): the goal is never below 1 because it falls back to STEP_STANDARD,
     * while steps stays -1 when no value can be read.
     */
    fun getStepGoalData(context: Context): Pair<Int, Int> {
        var goalStep = -1
        var step = -1
        /**
         * Mock values take priority, because the cursor only fills a field that is still -1;
         * "5000,10000" yields (10000, 5000) whether or not the provider answers.
         */
        if (Settings.System.getInt(context.contentResolver, AOD_MOCK_STEP_TEST, -1) == 1) {
            val mockSteps = Settings.System.getString(context.contentResolver, AOD_MOCK_STEP_VALUE)
            if (mockSteps != null) {
                val mockData = mockSteps.split(",")
                if (mockData.isNotEmpty() &&
                    mockData[0].isNotEmpty() && TextUtils.isDigitsOnly(mockData[0])
                ) {
                    step = mockData[0].toInt()
                    LogUtil.normal("Engine", TAG, "getStepData mock:$step")
                }
                // The goal is the optional second part; "5000" alone leaves the goal at -1, so it
                // can still come from the provider.
                if (mockData.size >= 2 &&
                    mockData[1].isNotEmpty() && TextUtils.isDigitsOnly(mockData[1])
                ) {
                    goalStep = mockData[1].toInt()
                    LogUtil.normal("Engine", TAG, "getStepGoalData mock:$goalStep")
                }
            }
        }

        val providerUri = Uri.parse(HEALTH_SPORT_URI)
        try {
            val providerClient: ContentProviderClient? = context.contentResolver?.acquireUnstableContentProviderClient(
                providerUri
            )
            if (providerClient == null) {
                LogUtil.error("Engine", TAG, "getStepGoalData error providerClient is null")
            } else {
                val stepAndGoal = providerClient.use {
                    // A null projection requests all columns; only the first row is read.
                    val cursor: Cursor? = it.query(providerUri, null, null, null, null)
                    if (cursor == null) {
                        LogUtil.error("Engine", TAG, "getStepGoalData error cursor is null")
                        return@use null
                    } else {
                        cursor.use { cursor ->
                            cursor.moveToFirst()
                            val stepGoalFieldIndex = cursor.getColumnIndex(COLUMN_STEP_GOAL)
                            val stepFieldIndex = cursor.getColumnIndex(COLUMN_STEP)
                            // A missing column gives index -1, which leaves the value unchanged.
                            if (stepGoalFieldIndex >= 0 && goalStep == -1) {
                                goalStep = cursor.getInt(stepGoalFieldIndex)
                            }
                            // 健康应用获得活动识别权限时才读取步数
                            if (stepFieldIndex >= 0 && step == -1) {
                                // Checks the other package's grant, not this app's; if it is
                                // denied, step stays -1.
                                val permission = context.packageManager.checkPermission(
                                    Manifest.permission.ACTIVITY_RECOGNITION,
                                    PACKAGE_HEALTH
                                )
                                LogUtil.normal("Engine", TAG, "getStepGoalData permission:$permission")
                                if (permission == PackageManager.PERMISSION_GRANTED) {
                                    step = cursor.getInt(stepFieldIndex)
                                }
                            }
                            // Returns early only with a positive goal; otherwise null leads to the
                            // fallback below, keeping any step already read, so goal 0 and step
                            // 3000 give (8000, 3000).
                            if (goalStep > 0) {
                                Pair(goalStep, step)
                            } else {
                                null
                            }
                        }
                    }
                }
                if (stepAndGoal != null) {
                    LogUtil.normal("Engine", TAG, "getStepGoalData:goalStep:$goalStep" + "     step:$step")
                    return stepAndGoal
                }
            }
        } catch (e: Exception) {
            LogUtil.error("Engine", TAG, "getStepGoalData exception: ${e.message}")
        }
        /**
         * Covers a missing provider, a null cursor, an exception, or a goal that is zero, negative
         * or unset.
         */
        if (goalStep <= 0) {
            goalStep = STEP_STANDARD
        }
        return Pair(goalStep, step)
    }

    /**
     * Returns the positive value stored under FLAVORONE_LINK_KEY_STEP_GOAL from a provider call,
     * otherwise STEP_STANDARD; a null bundle, an absent key (where getInt gives 0) or any
     * exception all yield 8000.
     */
    fun getFlavorOneLinkStepData(context: Context): Int {
        return try {
            val uri = Uri.parse(FLAVORONE_LINK_AUTHORITY)
            val bundle = context.contentResolver.call(uri, FLAVORONE_LINK_QUERY_METHOD, null, null)
            val stepGoal = bundle?.getInt(FLAVORONE_LINK_KEY_STEP_GOAL)
            if (stepGoal != null && stepGoal > 0) stepGoal else STEP_STANDARD
        } catch (e: java.lang.Exception) {
            LogUtil.error("Engine", TAG, "getFlavorOneLinkStepData exception: ${e.message}")
            STEP_STANDARD
        }
    }
}
