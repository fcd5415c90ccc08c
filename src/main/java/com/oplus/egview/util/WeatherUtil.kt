/*
 * Collects weather readings to pick one of five background labels, "0" to "4", from where the
 * current temperature sits within today's forecast range; it also fetches a UV index and opens
 * related settings screens. Each temperature entry point clears its own readiness flag, then reads
 * mock values from system settings or starts a background task. Those tasks try the data provider
 * sdk first and query the content provider directly only after both permission checks pass.
 * Results go into shared singleton fields, and handlerTemperatureData computes a label only once
 * both readings are in, so whichever arrives last triggers it. Most failures send label "2" to the
 * temperature listener, and the UV task sends -1.
 */
package com.oplus.egview.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.annotation.WorkerThread
import com.oplus.dataprovider.DataProviderManager
import com.oplus.dataprovider.base.Result
import com.oplus.deepthinker.sdk.app.IOplusDeepThinkerManager
import ralneRia.compat.LockUtil
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * All state lives in this singleton, so every caller shares one temperature listener, one UV
 * listener and one set of readings; setting a listener replaces the previous one.
 */
object WeatherUtil {

    private const val TAG = "WeatherUtil"

    private const val PACKAGE_SETTINGS = "com.android.settings"

    private const val PACKAGE_NAME_DEEPTHINKER = "com.oplus.deepthinker"

    private const val METHOD_WX_DATA_REFRESH = "method_data_refresh"

    private const val AUTHORITY_EXPOSITOR = "deepthinker_data_expositor"

    /**
     * Base URI of the expositor authority; requestRefreshWeatherData calls methods on it, and the
     * table URIs elsewhere add a path segment after the same authority.
     */
    private val URI = Uri.parse("content://$AUTHORITY_EXPOSITOR")

    private const val PACKAGE_SETTINGS_KEY = ":settings:fragment_args_key"

    private const val PACKAGE_SETTINGS_VALUE = "deep_thinker_key"

    private const val DEEPTHINKDER_SERVICE_AUTHORITY =
        "com.oplus.deepthinker.provider.feature"

    private const val TEMPERATURE = "temperature"

    private const val POLAR_BEAR = "polar_bear"

    private const val PENGUIN = "penguin"

    const val FISH = "fish"

    private const val ACTUAL_WEATHER_TABLE_NAME = "actual_weather"

    private const val DAILY_FORECAST_TABLE_NAME = "daily_forecast"

    private const val TEMPERATURE_MAX = "temp_max"

    private const val TEMPERATURE_MIN = "temp_min"

    private const val TEMP = "temp"

    private const val HOURLY_FORECAST_TABLE_NAME = "hourly_forecast"

    private const val HOUR_TH = "hourth"

    /**
     * Position in the pipe-separated mock temperature list; it moves forward on each test-mode
     * call and goes back to 0 once it passes the end.
     */
    private var index = 0

    /**
     * Readiness flag: each query clears its own flag before it starts and sets it only on a
     * successful read, and handlerTemperatureData does nothing until this flag and
     * mIsQueriedWeatherRange are both true.
     */
    private var mIsQueriedCurTem: Boolean = false

    private var mIsQueriedWeatherRange: Boolean = false

    private var mCurrentTemperature: Double = 0.0

    private var mMinTemperature: Double = 0.0

    private var mMaxTemperature: Double = 0.0

    private var mCurrentUVLevel: Int = 0

    private var mOnUVStateListener: OnUVStateListener? = null

    private val ZERO = 0

    private val ONE = 1

    private val TWO = 2

    private val THREE = 3

    private val FOUR = 4

    private var mOnTemperatureStateListener: OnTemperatureStateListener? = null

    private const val DATE = "date"

    private const val UV_INDEX = "uv_index"

    private val the_marge_top_size_of_fifth_bear_polar_bg = 25

    private val the_marge_top_size_of_other_need_to_move_bg = 13

    /**
     * -1 means no state has been recorded. mCurrentTemperatureState is set only on the in-range
     * path of handlerTemperatureData, so an out-of-range or zero-span result leaves the previous
     * index in place.
     */
    private var mLastTemperatureState = -1

    private var mCurrentTemperatureState = -1

    /**
     * Last label sent to the temperature listener; it is null until the first one is sent.
     */
    private var mCurrentBgType: String? = null


    /**
     * Gives the labels for a span of max minus min. Past the zero case, the list has one more
     * entry than the step count from getUnitTemperatureDiffer, so a rounded index from 0 to that
     * count stays in bounds. A span whose integer part is 0 yields only "2";
     * handlerTemperatureData never reaches this method for such a span. A span of 3.0 gives
     * "0","1","3","4".
     */
    private fun getTemperatureStateList(numberSteps: Double): Array<String> {
        val currentTemperatureState: Array<String>
        if (numberSteps.toInt() == ZERO) {
            currentTemperatureState = arrayOf("$TWO")
        } else if (numberSteps < TWO) {
            currentTemperatureState = arrayOf("$ZERO", "$FOUR")
        } else if (numberSteps < THREE) {
            currentTemperatureState = arrayOf("$ZERO", "$TWO", "$FOUR")
        } else if (numberSteps < FOUR) {
            currentTemperatureState = arrayOf("$ZERO", "$ONE", "$THREE", "$FOUR")
        } else {
            currentTemperatureState = arrayOf("$ZERO", "$ONE", "$TWO", "$THREE", "$FOUR")
        }
        return currentTemperatureState
    }


    @JvmStatic
    fun gotoDeepThinkerServiceActivity(activity: Context): Boolean {
        val intent = Intent("oplus.intent.action.settings.STRENGTHEN_SERVICE")
        intent.putExtras(Bundle().also { it.putString(PACKAGE_SETTINGS_KEY, PACKAGE_SETTINGS_VALUE) })
        intent.setPackage(PACKAGE_SETTINGS)
        // Starts true so that a first launch which does not throw returns true without trying the
        // fallback.
        var result = true
        try {
            activity.startActivity(intent)
            LogUtil.normal("Engine", TAG, "gotoDeepThinkerServiceActivity success")
        } catch (e: Exception) {
            LogUtil.error("Engine", TAG, "gotoDeepThinkerServiceActivity :$e")
            result = gotoDeepThinkerServiceActivityU(activity)
        }
        return result
    }

    @JvmStatic
    fun gotoDeepThinkerServiceActivityU(activity: Context): Boolean {
        val intent = Intent("oplus.intent.action.ADDITIONAL_FUNCTION_MAIN_SETTINGS")
        intent.setPackage(PACKAGE_NAME_DEEPTHINKER)
        return try {
            activity.startActivity(intent)
            LogUtil.normal("Engine", TAG, "gotoDeepThinkerServiceActivityU success")
            true
        } catch (e: ActivityNotFoundException) {
            LogUtil.error("Engine", TAG, "catch gotoDeepThinkerServiceActivityU: ActivityNotFoundException")
            false
        }
    }

    @JvmStatic
    fun gotoLocationPermissionActivity(context: Context): Boolean {
        val applicationInfoDeepThinker: ApplicationInfo?
        val intent = Intent()
        val action = "oplus.intent.action.PERMISSION_APP_DETAIL"
        // FLAG_ACTIVITY_NEW_TASK lets the launch start from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setAction(action)
        val bundle = Bundle()
        bundle.putString("packageName", PACKAGE_NAME_DEEPTHINKER)
        try {
            applicationInfoDeepThinker = context.packageManager.getApplicationInfo(PACKAGE_NAME_DEEPTHINKER, 0)
            bundle.putString("packageLabel", applicationInfoDeepThinker?.loadLabel(context.packageManager).toString())
            intent.putExtras(bundle)
            // LockUtil.getTargetPackage receives the intent with its action, category and extras
            // already set, and its answer becomes the explicit target package.
            intent.setPackage(LockUtil.getTargetPackage(context, intent))
            context.startActivity(intent)
            LogUtil.normal("Engine", TAG, "gotoLocationPermissionActivity success")
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.error("Engine", TAG, "gotoLocationPermissionActivity: NameNotFoundException ${e.message}")
        } catch (e: ActivityNotFoundException) {
            LogUtil.error("Engine", TAG, "gotoLocationPermissionActivity: ActivityNotFoundException ${e.message}")
        } catch (e: Exception) {
            LogUtil.error("Engine", TAG, "gotoLocationPermissionActivity: ${e.message}")
        }
        return false
    }

    /** The data provider sdk's cursor when it has a first row; else that cursor is closed and null given. */
    private fun firstRowCursor(result: Result): Cursor? {
        if (result.isSuccess && result.cursor?.moveToFirst() == true) {
            return result.cursor
        }
        result.cursor?.close()
        return null
    }

    @JvmStatic
    fun hasDeepThinkerServicePermission(context: Context): Boolean {
        var state = false
        try {
            val uri = Uri.parse(
                "content://$DEEPTHINKDER_SERVICE_AUTHORITY" +
                        "/privateData/additional_function_control_data_engine"
            )
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                cursor.moveToFirst()
                cursor.getColumnIndex("state").takeIf { it >= 0 }?.let {
                    state = cursor.getString(it) == "true"
                }
                LogUtil.normal("Engine", TAG, "hasDeepThinkerServicePermission: $state")
            }
        } catch (e: CursorIndexOutOfBoundsException) {
            LogUtil.error("Engine", TAG, "hasDeepThinkerServicePermission: CursorIndexOutOfBoundsException ${e.message}")
        } catch (e: Exception) {
            LogUtil.error("Engine", TAG, "hasDeepThinkerServicePermission: Exception ${e.message}")
        }
        return state
    }

    @JvmStatic
    @WorkerThread
    fun hasLocationPermission(context: Context): Boolean {
        if (Looper.getMainLooper()?.thread == Thread.currentThread()) {
            throw RuntimeException("hasLocationPermission must invoke in backgroundThread")
        }
        val pkgMap = IOplusDeepThinkerManager.getInstance(context).checkPermission(602, "aod")
        // every entry must be granted with state 1 or 3; no result at all counts as not granted
        val result = pkgMap?.entries?.all { it.value == 1 || it.value == 3 }
        LogUtil.normal("Engine", TAG, "hasLocationPermission: $result")
        return result ?: false
    }

    @JvmStatic
    fun requestRefreshWeatherData(context: Context) {
        context.contentResolver?.call(
            URI,
            METHOD_WX_DATA_REFRESH,
            null, null
        )
        LogUtil.normal("Engine", TAG, "request weather data!")
    }

    @JvmStatic
    fun setOnUVStateListener(onUVStateListener: OnUVStateListener?) {
        this.mOnUVStateListener = onUVStateListener
    }

    /**
     * Resets the recorded state, so the next isTemperatureChange call reports true whenever a
     * state index has been computed.
     */
    fun cleanLastTemperatureState() {
        mLastTemperatureState = -1
    }

    /**
     * Top margin for an animal drawing, based on the last label. The polar bear gets 25 on label
     * "4" and 13 otherwise. The penguin gets 0 on "0" or "1" and 13 otherwise, including while no
     * label is set. Any other name, such as FISH, gets 0.
     */
    fun getMarginTopSize(animalName: String): Int {
        return when (animalName) {
            POLAR_BEAR -> {
                if ("4" == mCurrentBgType) the_marge_top_size_of_fifth_bear_polar_bg
                else the_marge_top_size_of_other_need_to_move_bg
            }
            PENGUIN -> {
                if (mCurrentBgType == "0" || mCurrentBgType == "1") 0 else the_marge_top_size_of_other_need_to_move_bg
            }
            else -> {
                0
            }
        }
    }

    @Synchronized
    fun handlerTemperatureData() {
        if (mIsQueriedCurTem && mIsQueriedWeatherRange) {
            val count: Double
            count = mMaxTemperature - mMinTemperature
            if (count.toInt() != 0) {
                // A reversed range (max below min) whose span does not truncate to 0 also lands
                // here, because any current value is then below min or above max.
                if(mCurrentTemperature < mMinTemperature || mCurrentTemperature > mMaxTemperature) {
                    mCurrentBgType = "$TWO"
                    mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
                } else {
                    val unitTem = getUnitTemperatureDiffer(count)
                    // The value lies in [min, max], so the quotient runs from 0 to the step count
                    // and the rounded index fits the list from getTemperatureStateList.
                    mCurrentTemperatureState = ((mCurrentTemperature - mMinTemperature) / unitTem).roundToInt()
                    mCurrentBgType = getTemperatureStateList(count)[mCurrentTemperatureState]
                    mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
                }
            } else {
                // 所有温度的地区都是一样的
                mCurrentBgType = "$TWO"
                mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
            }
        }
    }

    /**
     * Step size for a span. A span under 2 is a single step covering the whole span; spans under 3
     * and under 4 are cut into 2 and 3 steps, and anything larger into 4. Example: span 2.5 gives
     * 1.25 per step, and span 10 gives 2.5.
     */
    private fun getUnitTemperatureDiffer(differValue: Double): Double {
        val halfNumberSteps = if (differValue < TWO) 1 else if (differValue < THREE) TWO else if (differValue < FOUR) THREE else FOUR
        return if (differValue < TWO) differValue else differValue / halfNumberSteps
    }

    /**
     * Reports whether the state index differs from the one last reported and records it if so. Two
     * calls with no new computation between them therefore return true, then false.
     */
    fun isTemperatureChange(): Boolean {
        if ((mLastTemperatureState == -1 && mCurrentTemperatureState != -1)
            || mLastTemperatureState != mCurrentTemperatureState) {
            mLastTemperatureState = mCurrentTemperatureState
            return true
        }
        return false
    }

    /**
     * True when no temperature listener is set.
     */
    fun isUnregisterListener(): Boolean {
        return mOnTemperatureStateListener == null
    }

    /**
     * Starts a current-temperature read. When the aod_mock_temperature_test system setting is 1,
     * the first comma field of aod_mock_temperature_value is a pipe-separated list stepped through
     * one value per call; otherwise a background task does the read. Example: "20|25,18,30" yields
     * 20, then 25, then 20 again. In test mode, a value without exactly three comma fields leaves
     * the flag false and sends nothing.
     */
    fun queryCurrentTemperature(context: Context) {
        mIsQueriedCurTem = false
        val isTest = Settings.System.getInt(context.contentResolver, "aod_mock_temperature_test", 0) == 1
        if (isTest) {
            val temp: String? = Settings.System.getString(context.contentResolver, "aod_mock_temperature_value")
            if (temp != null && temp.split(",").size == 3) {
                mIsQueriedCurTem = true
                val local = temp.split(",")[0].split("|")
                // Wraps when the end was reached or the list got shorter, so index is a valid
                // position before the post-increment.
                if (index >= local.size) {
                    index = 0
                }
                mCurrentTemperature = local[index++].toDouble()
                LogUtil.normal("Engine", TAG, "queryCurrentTemperature test: $mCurrentTemperature   $index")
                handlerTemperatureData()
            }
        } else {
            QueryCurrentTemperatureAsyncTask(context).execute()
        }
    }

    /**
     * Starts today's min and max read. In test mode these are the second and third comma fields of
     * the same mock setting, and a malformed value sends label "2" at once.
     */
    fun queryWeatherRangeOfToday(context: Context) {
        mIsQueriedWeatherRange = false
        val isTest = Settings.System.getInt(context.contentResolver, "aod_mock_temperature_test", 0) == 1
        if (isTest) {
            val temp: String? = Settings.System.getString(context.contentResolver, "aod_mock_temperature_value")
            if (temp != null && temp.split(",").size == 3) {
                mIsQueriedWeatherRange = true
                mMinTemperature = temp.split(",")[1].toDouble()
                mMaxTemperature = temp.split(",")[2].toDouble()
                LogUtil.normal("Engine", TAG, "queryWeatherRangeOfToday test: $mMinTemperature   $mMaxTemperature")
                handlerTemperatureData()
            } else {
                mCurrentBgType = "$TWO"
                mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
            }
        } else {
            QueryTodayWeatherRangeAsyncTask(context).execute()
        }
    }

    /**
     * Watches only the exact actual_weather URI, since notifyForDescendants is false; pass the
     * same observer instance to unregisterWeatherDataRefreshObserver.
     */
    fun registerWeatherDataRefreshObserver(context: Context, WeatherDataRefreshObserver: ContentObserver) {
        val uriWx = Uri.parse("content://$AUTHORITY_EXPOSITOR/$ACTUAL_WEATHER_TABLE_NAME")
        context.contentResolver?.registerContentObserver(uriWx, false, WeatherDataRefreshObserver)
    }

    /**
     * Replaces any earlier listener. Passing null stops label delivery and makes
     * isUnregisterListener return true.
     */
    fun setOnTemperatureStateListener(onTemperatureStateListener: OnTemperatureStateListener?) {
        this.mOnTemperatureStateListener = onTemperatureStateListener
    }

    fun unregisterWeatherDataRefreshObserver(context: Context, WeatherDataRefreshObserver: ContentObserver) {
        context.contentResolver?.unregisterContentObserver(WeatherDataRefreshObserver)
    }

    /**
     * Background read of today's forecast min and max, delivered as a two-element list. The
     * Context is held weakly, so the task does not keep it reachable. If it has been collected, an
     * empty list comes back and onPostExecute sends "2".
     */
    class QueryTodayWeatherRangeAsyncTask(context: Context): AsyncTask<Void, Void,
            MutableList<Double>>() {

        private val mReference: WeakReference<Context> = WeakReference(context)

        /**
         * Epoch millis of the local midnight that starts today in the default time zone; the raw
         * offset is only logged. Forecast rows dated at or after this value count as today or
         * later.
         */
        private fun getCurrentDate(): Long {
            val curTimeZone = TimeZone.getDefault()
            val offset = curTimeZone.rawOffset
            val currentDate = Calendar.getInstance(curTimeZone)
            LogUtil.normal("Engine", TAG, "getCurrentDate ${curTimeZone.id} offset = $offset")
            currentDate[Calendar.HOUR_OF_DAY] = 0
            currentDate[Calendar.MINUTE] = 0
            currentDate[Calendar.SECOND] = 0
            currentDate[Calendar.MILLISECOND] = 0
            val currentTime = currentDate.timeInMillis
            LogUtil.normal("Engine", TAG, " getCurrentDate currentTime = $currentTime")
            return currentTime
        }

        override fun doInBackground(vararg params: Void?): MutableList<Double> {
            val temperatures = mutableListOf<Double>()
            val context = mReference.get() ?: return temperatures
            try {
                val uri = Uri.parse("content://$AUTHORITY_EXPOSITOR/$DAILY_FORECAST_TABLE_NAME")
                val result = DataProviderManager.get(context).queryDeepThinkerData(uri)
                LogUtil.normal("Engine", TAG, "QueryTodayWeatherRange by data provider sdk! result = $result")
                // firstRowCursor returns null for a failed or empty sdk result and closes any
                // cursor that came with it.
                var cursor: Cursor? = firstRowCursor(result)
                // fall back to the content provider when the data provider sdk gives no data
                if (cursor == null && hasDeepThinkerServicePermission(context) && hasLocationPermission(context)) {
                    // Reached only when the service permission and then the location permission
                    // pass; because && short-circuits, the blocking location check is skipped when
                    // the service check fails.
                    cursor = context.contentResolver?.acquireContentProviderClient(uri)?.let { provider ->
                        val providerCursor = provider.query(uri, null, null, null, null)
                        provider.release()
                        providerCursor
                    }
                }

                // Rows are scanned in cursor order, and the first one dated today or later
                // supplies the range, min first and then max. If no row qualifies, the list stays
                // empty.
                cursor?.takeIf { it.moveToFirst() }?.also {
                    val currentDate = getCurrentDate()
                    do {
                        // The date column is read as text and parsed to a Long. A non-numeric
                        // value or a missing column throws, is caught below, and the list keeps
                        // whatever was already added.
                        val value = ((it.getString(it.getColumnIndex(DATE))).toLong())
                        LogUtil.normal("Engine", TAG, "value = $value")
                        if (value >= currentDate) {
                            temperatures.add((it.getDouble(it.getColumnIndex(TEMPERATURE_MIN))))
                            temperatures.add((it.getDouble(it.getColumnIndex(TEMPERATURE_MAX))))
                            break
                        }
                    } while (it.moveToNext())
                    it.close()
                }
            } catch (e: Exception) {
                LogUtil.error("Engine", TAG, "QueryTodayWeatherRange error! ${e.message}")
            }
            return temperatures
        }

        override fun onPostExecute(result: MutableList<Double>?) {
            super.onPostExecute(result)
            LogUtil.normal("Engine", TAG, "onPostExecute p0.size = " + result?.size)
            // Exactly two values mean a range was found; anything else, including a partial read,
            // falls back to label "2".
            if (result != null && result.size == TWO) {
                mIsQueriedWeatherRange = true
                mMinTemperature = result[0]
                mMaxTemperature = result[1]
                handlerTemperatureData()
            } else {
                mCurrentBgType = "$TWO"
                mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
            }
        }
    }


    /**
     * Reads the current hour's temperature from the hourly forecast through the content provider,
     * with no sdk path, and only when both permission checks pass. A null result hands off to
     * QueryRealTimeTemperatureAsyncTask.
     */
    class QueryCurrentTemperatureAsyncTask(context: Context): AsyncTask<Void, Void, Int?>() {

        private val mReference: WeakReference<Context> = WeakReference(context)

        override fun doInBackground(vararg params: Void?): Int? {
            var result: Int? = null
            val context = mReference.get() ?: return result
            if (hasDeepThinkerServicePermission(context) && hasLocationPermission(context)) {
                try {
                    val uri = Uri.parse("content://$AUTHORITY_EXPOSITOR/$HOURLY_FORECAST_TABLE_NAME")
                    context.contentResolver?.acquireContentProviderClient(uri)?.let { provider ->
                        val cursor: Cursor? = provider.query(uri, null, null, null, null)
                        provider.release()
                        cursor?.takeIf { it.moveToFirst() }?.also {
                            // Every row is visited, so if several rows match the current hour the
                            // last one wins; the hour is read again for each row.
                            var hourTemperature: Int? = null
                            do {
                                val curHour: Int = Calendar.getInstance(TimeZone.getDefault())[Calendar.HOUR_OF_DAY]
                                val temp = it.getInt(it.getColumnIndex(HOUR_TH))
                                if (temp == curHour) {
                                    hourTemperature = (it.getInt(it.getColumnIndex(TEMP)))
                                }
                            } while (it.moveToNext())
                            it.close()
                            result = hourTemperature
                        }
                    }
                } catch (_: Exception) {
                }
            }
            return result
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            if (result != null) {
                LogUtil.normal("Engine", TAG, "QueryCurrentTemperatureAsyncTask p0 = $result")
                mIsQueriedCurTem = true
                mCurrentTemperature = result.toDouble()
                handlerTemperatureData()
            } else if (mReference.get() != null) {
                LogUtil.normal("Engine", TAG, "QueryCurrentTemperatureAsyncTask 1")
                QueryRealTimeTemperatureAsyncTask(mReference.get()!!).execute()
            } else {
                LogUtil.normal("Engine", TAG, "QueryCurrentTemperatureAsyncTask 2")
                mCurrentBgType = "$TWO"
                mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
            }
        }
    }

    /**
     * Reads the temperature column of the first actual_weather row. It tries the sdk first, then a
     * direct ContentResolver query behind the same permission checks as the other tasks. A null
     * from any step sends label "2".
     */
    class QueryRealTimeTemperatureAsyncTask(context: Context): AsyncTask<Void, Void, Double?>() {

        private val mReference: WeakReference<Context> = WeakReference(context)

        override fun doInBackground(vararg params: Void?): Double? {
            val context = mReference.get() ?: return null
            var cursor: Cursor? = null
            return try {
                val uri = Uri.parse("content://$AUTHORITY_EXPOSITOR/$ACTUAL_WEATHER_TABLE_NAME")
                val result = DataProviderManager.get(context).queryDeepThinkerData(uri)
                LogUtil.normal("Engine", TAG, "queryCurrentTemperature by data provider sdk! result = $result")
                cursor = firstRowCursor(result)
                if (cursor == null && hasDeepThinkerServicePermission(context) && hasLocationPermission(context)) {
                    cursor = context.contentResolver?.query(uri, null, null,
                        null, null)
                }

                var temperature: Double? = null
                cursor?.takeIf { it.moveToFirst() }?.also {
                    temperature = it.getDouble(it.getColumnIndex(TEMPERATURE))
                    LogUtil.normal("Engine", TAG, "queryCurrentTemperature temperature = $temperature")
                    it.close()
                }
                temperature
            } catch (e: Exception) {
                LogUtil.error("Engine", TAG, "queryCurrentTemperature error! ${e.message}")
                // The cursor is closed here too, since the exception can come after the cursor was
                // obtained.
                cursor?.close()
                null
            }
        }

        override fun onPostExecute(result: Double?) {
            super.onPostExecute(result)
            LogUtil.normal("Engine", TAG, "QueryRealTimeTemperatureAsyncTask p0 = $result")
            if (result != null) {
                mIsQueriedCurTem = true
                mCurrentTemperature = result
                handlerTemperatureData()
            } else {
                mCurrentBgType = "$TWO"
                mOnTemperatureStateListener?.onChange(mCurrentBgType!!)
            }
        }
    }

    /**
     * Reads uv_index from the first actual_weather row, trying the sdk and then the provider like
     * the other tasks. The UV listener gets the value, or -1 when nothing was read, and
     * mCurrentUVLevel keeps its old value on failure.
     */
    class QueryCurrentUVLevelAsyncTask(context: Context): AsyncTask<Void, Void, Int?>() {

        private val mReference: WeakReference<Context> = WeakReference(context)

        override fun doInBackground(vararg params: Void?): Int? {
            val context = mReference.get() ?: return null
            return try {
                val uri = Uri.parse("content://$AUTHORITY_EXPOSITOR/$ACTUAL_WEATHER_TABLE_NAME")

                val result = DataProviderManager.get(context).queryDeepThinkerData(uri)
                LogUtil.normal("Engine", TAG, "queryCurrentUVLevel by data provider sdk! result = $result")
                var cursor: Cursor? = firstRowCursor(result)
                if (cursor == null && hasDeepThinkerServicePermission(context) && hasLocationPermission(context)) {
                    cursor = context.contentResolver?.acquireContentProviderClient(uri)?.let { provider ->
                        val providerCursor = provider.query(uri, null, null, null, null)
                        provider.release()
                        providerCursor
                    }
                }

                var uvIndex: Int? = null
                cursor?.takeIf { it.moveToFirst() }?.also {
                    uvIndex = it.getInt(it.getColumnIndex(UV_INDEX))
                    LogUtil.normal("Engine", TAG, "queryCurrentUVLevel uv = $uvIndex")
                    it.close()
                }
                uvIndex
            } catch (e: Exception) {
                LogUtil.error("Engine", TAG, "queryCurrentUVLevel error! ${e.message}")
                null
            }
        }

        override fun onPostExecute(result: Int?) {
            LogUtil.normal("Engine", TAG, "queryCurrentUVLevel onPostExecute p0:" + result)
            super.onPostExecute(result)
            if (result != null) {
                mCurrentUVLevel = result
                mOnUVStateListener?.onChange(mCurrentUVLevel)
            } else {
                mOnUVStateListener?.onChange(-1)
            }
        }
    }
}
