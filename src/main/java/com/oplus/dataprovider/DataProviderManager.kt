/*
 * Routes queries to data providers by exact URI string, using one shared manager instance. The
 * init block fills a hash map that links each fixed URI string to a provider instance. query looks
 * up the Uri's full string; on a miss it falls back to a new DeepThinkerDataProvider when
 * DataProviderUtils.isDeepThinkerUri accepts the Uri, and otherwise returns a provider-not-found
 * Result. Exceptions thrown by a mapped provider become an unknown-error Result. get creates the
 * shared instance lazily, register and unregister edit the same map, and destroy clears the map
 * and drops the instance so the next get builds a new one.
 */
package com.oplus.dataprovider

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.dataprovider.base.IDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.providers.calendar.HolidayDataProvider
import com.oplus.dataprovider.providers.calendar.LunarDataProvider
import com.oplus.dataprovider.providers.calendar.ScheduleDataProvider
import com.oplus.dataprovider.providers.calendar.SolarTermDataProvider
import com.oplus.dataprovider.providers.deepthinker.DeepThinkerDataProvider
import com.oplus.dataprovider.providers.device.CommunicationDataProvider
import com.oplus.dataprovider.providers.device.LocationDataProvider
import com.oplus.dataprovider.providers.device.UnlockDataProvider
import com.oplus.dataprovider.providers.device.UsageDataProvider
import com.oplus.dataprovider.providers.health.HeartRateDataProvider
import com.oplus.dataprovider.providers.health.StepDataProvider
import com.oplus.dataprovider.providers.weather.ActualWeatherDataProvider
import com.oplus.dataprovider.providers.weather.DailyForecastDataProvider
import com.oplus.dataprovider.providers.weather.LivingIndexDataProvider
import com.oplus.dataprovider.providers.weather.WeatherCityDataProvider
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider
import com.oplus.dataprovider.providers.weather.WeatherServiceManager
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.getAppContext

class DataProviderManager private constructor(context: Context) {
    /**
     * Every built-in provider below is built with this derived context, not with the context
     * passed in.
     */
    private val appContext: Context = context.getAppContext()
    private val providerMap = HashMap<String, IDataProvider>()

    /**
     * Runs once per instance and builds every built-in provider eagerly, so creating the manager
     * creates all of them.
     */
    init {
        providerMap["content://data_provider/step"] = StepDataProvider(appContext)
        providerMap["content://data_provider/heart_rate"] = HeartRateDataProvider(appContext)

        providerMap["content://data_provider/lunar"] = LunarDataProvider(appContext)
        providerMap["content://data_provider/solar_term"] = SolarTermDataProvider(appContext)
        providerMap["content://data_provider/holiday"] = HolidayDataProvider(appContext)

        providerMap["content://data_provider/weather_service"] = WeatherServiceDataProvider(appContext)
        providerMap["content://data_provider/weather_city"] = WeatherCityDataProvider(appContext)
        providerMap["content://data_provider/actual_weather"] = ActualWeatherDataProvider(appContext)
        providerMap["content://data_provider/daily_forecast"] = DailyForecastDataProvider(appContext)
        providerMap["content://data_provider/living_index"] = LivingIndexDataProvider(appContext)

        providerMap["content://data_provider/schedule"] = ScheduleDataProvider(appContext)

        providerMap["content://data_provider/location"] = LocationDataProvider(appContext)

        providerMap["content://data_provider/unlock"] = UnlockDataProvider(appContext)
        providerMap["content://data_provider/usage"] = UsageDataProvider(appContext)

        providerMap["content://data_provider/communication"] = CommunicationDataProvider(appContext)
    }

    /**
     * Returns null when no key equals this exact string; query then tries the deep-thinker check
     * before reporting not found.
     */
    fun getProvider(uri: String): IDataProvider? {
        return providerMap[uri]
    }

    fun query(
        uri: Uri,
        projection: Array<out String>? = null,
        selection: String? = null,
        selectionArgs: Array<out String>? = null,
        sortOrder: String? = null
    ): Result {
        val uriString = uri.toString()
        val provider = getProvider(uriString)
        if (provider == null) {
            // This check runs only after the map misses, so an entry registered under the same
            // string takes precedence over the deep-thinker path.
            if (DataProviderUtils.isDeepThinkerUri(uri)) {
                Logger.d(TAG, "query uri=$uriString, matched deepthinker uri")
                return queryDeepThinkerData(uri, projection, selection, selectionArgs, sortOrder)
            } else {
                Logger.e(TAG, "query provider is null! uri=$uriString")
                return Result.providerNotFount(uriString)
            }
        }
        // Any Exception from the provider, including the declared InterruptedException, becomes an
        // ERROR_UNKNOWN Result carrying its message. The deep-thinker branch above returns before
        // this try.
        return try {
            provider.query(projection, selection, selectionArgs, sortOrder)
        } catch (e: Exception) {
            Logger.e(TAG, "query failed! uri=$uri, msg=${e.message}")
            Result.unknownError("query failed! ${e.message}")
        }
    }

    fun query(
        uriStr: String,
        projection: Array<out String>? = null,
        selection: String? = null,
        selectionArgs: Array<out String>? = null,
        sortOrder: String? = null
    ): Result {
        // Convenience overload that parses the string and delegates, so lookup and fallback behave
        // exactly as in the Uri version.
        val uri = Uri.parse(uriStr)
        return query(uri, projection, selection, selectionArgs, sortOrder)
    }

    /**
     * Only query deepthinker uri data.
     */
    fun queryDeepThinkerData(
        uri: Uri,
        projection: Array<out String>? = null,
        selection: String? = null,
        selectionArgs: Array<out String>? = null,
        sortOrder: String? = null
    ): Result {
        // query has already made this check, so this guard only matters when callers invoke the
        // method directly.
        if (!DataProviderUtils.isDeepThinkerUri(uri)) {
            return Result.invalidUri(uri.toString())
        }
        // A new provider is built on every call from the Uri itself and never stored in the map.
        // Exceptions from it are not caught here.
        return DeepThinkerDataProvider(appContext, uri).query(projection, selection, selectionArgs, sortOrder)
    }

    /**
     * Overwrites any existing entry with the same key, built-in ones included, so this can replace
     * a default URI's provider.
     */
    fun registerDataProvider(name: String, provider: IDataProvider) {
        providerMap[name] = provider
    }

    /**
     * Removing a name that is not present has no effect.
     */
    fun unregisterDataProvider(name: String) {
        providerMap.remove(name)
    }

    companion object {
        private const val TAG = "DataProviderManager"

        /**
         * Volatile lets the unlocked first read in get see a fully built instance published by
         * another thread.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: DataProviderManager? = null

        /**
         * Read through isExp and set through setIsExp. destroy does not reset it, and the
         * manager's own query path never reads it.
         */
        private var sIsExp = false

        @JvmStatic
        fun setDebug(isDebug: Boolean) {
            Logger.setDebug(isDebug)
        }

        @JvmStatic
        fun get(context: Context): DataProviderManager {
            // Double-checked locking. The fast path skips the lock once an instance exists, and
            // the second check inside the lock keeps two racing callers from building two
            // instances. The context argument matters only on the call that creates the instance;
            // later calls ignore it.
            return sInstance ?: synchronized(this) {
                sInstance ?: DataProviderManager(context).also { sInstance = it }
            }
        }

        @JvmStatic
        fun destroy() {
            // The map is cleared before the reference is dropped, so code still holding the old
            // instance gets not-found Results for mapped URIs. WeatherServiceManager is reset
            // whether or not an instance existed.
            if (sInstance != null) {
                synchronized(this) {
                    sInstance?.providerMap?.clear()
                    sInstance = null
                }
            }
            // Reset others
            WeatherServiceManager.reset()
        }

        @JvmStatic
        fun isExp(): Boolean {
            return sIsExp
        }

        @JvmStatic
        fun setIsExp(isExp: Boolean) {
            sIsExp = isExp
        }
    }
}
