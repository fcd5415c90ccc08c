/*
 * Keeps one process-wide manager that fetches weather data from the weather service through a
 * WeatherBaseDataTask, turns its callback into a coroutine result under a timeout and blocks the
 * caller with runBlocking until it arrives. queryWeatherDataAndCache answers from the cached
 * DeepThinkerWeatherData when it holds one and otherwise queries and stores the result, while
 * queryWeatherData skips the cache and queries the service directly. Before each request,
 * checkNeedUpdate asks the static interceptor, or the one-hour expiry check, whether the service
 * should refresh, and a refresh registers a ContentObserver once. When that observer fires it
 * clears the cache and notifies the registered WeatherDataObservers, or it destroys the singleton
 * if none are registered and the last update is stale.
 */
package com.oplus.dataprovider.providers.weather

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import com.oplus.dataprovider.utils.CacheData
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.WeatherServiceUtils
import com.oplus.dataprovider.utils.getAppContext
import com.oplus.dataprovider.utils.resumeSafely
import com.oplus.servicesdk.WeatherRequest
import com.oplus.weatherservicesdk.BaseCallBack
import com.oplus.weatherservicesdk.model.DeepThinkerWeatherData
import com.oplus.weatherservicesdk.service.WeatherBaseDataTask
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.math.abs

/**
 * 天气管理类（支持缓存管理）
 */
class WeatherServiceManager private constructor(context: Context) {

    private val appContext = context.getAppContext()

    /**
     * Change listeners are guarded by locking this list rather than the manager, so notifying them
     * does not take the manager's monitor.
     */
    private val observers = mutableListOf<WeatherDataObserver>()

    /**
     * Filled only by queryWeatherDataAndCache and cleared on every content change and on destroy.
     */
    private val cachedWeatherData = CacheData<DeepThinkerWeatherData>()

    /**
     * Time in ms of the last requested refresh, where 0 means never and counts as expired; it is
     * written from main-looper callbacks and from querying threads.
     */
    @Volatile
    private var lastUpdateTime = 0L

    /**
     * Only onDestroy sets this, and it is never cleared, because destroy also drops the singleton
     * so get() builds a fresh instance.
     */
    private var destroyed: Boolean = false

    private var contentObserver: ContentObserver? = null

    val isDestroyed: Boolean
        get() = destroyed

    /**
     * A non-null interceptor's answer is used as is, and only a null interceptor falls back to
     * isLastTimeExpired. A true result stamps the current time, so with the default check a second
     * query within the hour returns false. Being synchronized, only one of two concurrent queries
     * can claim the refresh.
     */
    @Synchronized
    private fun checkNeedUpdate(): Boolean {
        if (destroyed) {
            Logger.w(TAG, "checkNeedUpdate manager is destroyed!")
            return false
        }
        val needUpdate = sWeatherUpdateInterceptor?.intercept(this, lastUpdateTime)
                ?: isLastTimeExpired()
        if (needUpdate) {
            lastUpdateTime = System.currentTimeMillis()
            initWeatherServiceObserver()
        }
        return needUpdate
    }

    /**
     * Clearing the field after unregistering lets a later initWeatherServiceObserver register
     * again.
     */
    @Synchronized
    private fun destroyWeatherServiceObserver() {
        contentObserver?.let {
            Logger.d(TAG, "destroyContentObserver unregisterWeatherObserver!")
            WeatherServiceUtils.unregisterWeatherObserver(appContext, it)
        }
        contentObserver = null
    }

    /**
     * At most one observer is registered per manager, and none after destroy.
     */
    @Synchronized
    private fun initWeatherServiceObserver() {
        if (destroyed) {
            return
        }
        if (contentObserver != null) {
            return
        }
        Logger.d(TAG, "initWeatherServiceObserver")

        // The handler is bound to the main looper, so onChange runs on the main thread.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                Logger.d(TAG, "initWeatherServiceObserver onChange! selfChange=$selfChange, destroyed=$destroyed")
                // The cache is cleared first, so the next cached query refetches whatever happens
                // below.
                cachedWeatherData.reset()
                var shouldDestroy = false
                synchronized(observers) {
                    // With no listeners and a stale stamp nothing depends on the manager. For
                    // example, with an update 90 minutes ago and no observers it is torn down,
                    // while otherwise the stamp becomes now and every listener is notified.
                    if (observers.isEmpty() && isLastTimeExpired()) {
                        shouldDestroy = true
                        return@synchronized
                    }
                    lastUpdateTime = System.currentTimeMillis()
                    for (observer in observers) {
                        observer.onWeatherDataChanged()
                    }
                }
                // destroy runs outside the observers lock because onDestroy takes the manager lock
                // and then the observers lock, and calling it inside would take them in the
                // opposite order.
                if (shouldDestroy) {
                    destroy()
                }
            }
        }
        Logger.d(TAG, "initWeatherServiceObserver registerWeatherObserver!")
        WeatherServiceUtils.registerWeatherObserver(appContext, observer)
        contentObserver = observer
    }

    /**
     * destroyed is set first so that concurrent register, init and cache-store paths see it.
     */
    @Synchronized
    private fun onDestroy() {
        destroyed = true
        synchronized(observers) {
            observers.clear()
        }
        destroyWeatherServiceObserver()
        cachedWeatherData.reset()
        lastUpdateTime = 0L
    }

    private suspend fun queryWeatherDataResult(
            types: ArrayList<Int>,
            timeoutDuration: Long = DEFAULT_TIMEOUT_IN_MS
    ): Result<DeepThinkerWeatherData?> {
        return withTimeout(timeoutDuration) {
            suspendCancellableCoroutine { continuation ->
                try {
                    // The short-circuit calls checkNeedUpdate only when location permission is
                    // held, so without permission there is no refresh stamp and no observer
                    // registration.
                    val checkNeedUpdate = DataProviderUtils.checkLocationPermission(appContext) && checkNeedUpdate()
                    Logger.d(TAG, "queryWeatherDataResult types=$types needUpdate=$checkNeedUpdate timeout=$timeoutDuration")
                    // The params carry the refresh flag and the types list as strings, for example
                    // "true" and "[0, 1, 2]".
                    val baseDataTask = WeatherBaseDataTask(DeepThinkerWeatherData::class.java, appContext,
                            WeatherRequest()
                                    .setRequestID(System.currentTimeMillis().toString())
                                    .setCallMethodName("getLocationCityDeepThinkerWeatherDataInfoAndUpdateWeatherInfoIfNeeded")
                                    .setPackageName(appContext.packageName)
                                    .setParams(arrayListOf(checkNeedUpdate.toString(), types.toString())),
                            object : BaseCallBack<DeepThinkerWeatherData> {
                                override fun onSuccess(data: DeepThinkerWeatherData?) {
                                    // After a timeout or cancellation the late callback is ignored
                                    // instead of resuming.
                                    if (!continuation.context.isActive){
                                        Logger.i(TAG, "queryWeatherDataResult onSuccess but coroutine not active")
                                        return
                                    }
                                    Logger.d(TAG, "queryWeatherDataResult onSuccess data=$data")
                                    continuation.resumeSafely(Result.success(data))
                                }

                                override fun onFail(s: String?) {
                                    if (!continuation.context.isActive){
                                        Logger.i(TAG, "queryWeatherDataResult onFail but coroutine not active! s=$s")
                                        return
                                    }
                                    Logger.e(TAG, "queryWeatherDataResult onFail s=$s")
                                    continuation.resumeSafely(Result.failure(Exception(s ?: "weather task on fail!")))
                                }
                            })
                    baseDataTask.startServiceRequest()
                } catch (e: Throwable) {
                    Logger.e(TAG, "queryWeatherDataResult onFailure! ${e.message}")
                    continuation.resumeSafely(Result.failure(e))
                }
            }
        }
    }

    /**
     * 判断是否达到更新天气的时间间隔
     */
    fun isLastTimeExpired(interval: Long = HOUR_INTERVAL): Boolean =
            (lastUpdateTime == 0L) || abs(System.currentTimeMillis() - lastUpdateTime) > interval

    /**
     * The calling thread blocks until the service answers or the timeout expires. On success the
     * transformer gets the data even when it is null, and on failure the exception message becomes
     * an unknownError.
     */
    @Throws(InterruptedException::class)
    fun queryWeatherData(
            types: ArrayList<Int>,
            timeoutDuration: Long,
            transformer: WeatherDataTransformer
    ): com.oplus.dataprovider.base.Result {
        @Suppress("DEPRECATION")
        val runBlocking = runBlocking {
            val result = queryWeatherDataResult(types, timeoutDuration)
            Logger.d(TAG, "queryWeatherData isSuccess=${result.isSuccess} exception=${result.exceptionOrNull()}")
            when {
                result.isSuccess -> transformer.transform(result.getOrNull())

                else -> com.oplus.dataprovider.base.Result.unknownError(
                        result.exceptionOrNull()?.message ?: "query failed! result=$result")
            }
        }
        return runBlocking
    }

    fun queryWeatherDataAndCache(
            timeoutDuration: Long = DEFAULT_TIMEOUT_IN_MS,
            transformer: WeatherDataTransformer
    ): com.oplus.dataprovider.base.Result {
        // Checking and filling the cache under its own lock makes concurrent callers wait, so a
        // second caller is served from the first caller's stored result.
        synchronized(cachedWeatherData) {
            (cachedWeatherData.data)?.let {
                Logger.d(TAG, "queryWeatherDataAndCache data from cache! $it")
                return transformer.transform(it)
            }
            @Suppress("DEPRECATION")
            val runBlocking = runBlocking {
                // This path always requests types 0, 1 and 2.
                val result = queryWeatherDataResult(arrayListOf(0, 1, 2), timeoutDuration)
                Logger.d(TAG, "queryWeatherDataAndCache isSuccess=${result.isSuccess} exception=${result.exceptionOrNull()}")
                when {
                    result.isSuccess -> {
                        val data = result.getOrNull()
                        // Null data is passed to the transformer but never cached, and a destroyed
                        // instance stores nothing.
                        if (data != null && !destroyed) {
                            cachedWeatherData.data = data
                        }
                        transformer.transform(data)
                    }

                    // A failure whose message contains "location permission" is mapped to a
                    // coarse-location noPermission result.
                    result.exceptionOrNull()?.message.orEmpty().contains("location permission") -> {
                        com.oplus.dataprovider.base.Result.noPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    }

                    else -> {
                        com.oplus.dataprovider.base.Result.unknownError(
                                result.exceptionOrNull()?.message ?: "query failed! result=$result")
                    }
                }
            }
            return runBlocking
        }
    }

    /**
     * Zeroing the stamp makes the default check request a refresh on the next query, and the
     * listeners are then told to query again.
     */
    fun refreshAll() {
        if (destroyed) {
            return
        }
        lastUpdateTime = 0
        synchronized(observers) {
            observers.forEach { it.onWeatherDataChanged() }
        }
        return
    }

    /**
     * Registrations after destroy are dropped, and a duplicate registration is notified once per
     * entry.
     */
    fun registerObserver(observer: WeatherDataObserver) {
        if (destroyed) {
            return
        }
        synchronized(observers) {
            observers.add(observer)
        }
    }

    fun unregisterObserver(observer: WeatherDataObserver) {
        synchronized(observers) {
            observers.remove(observer)
        }
    }

    fun hasObservers(): Boolean =
            synchronized(observers) {
                observers.isNotEmpty()
            }

    companion object {
        /**
         * One hour, which is 3,600,000 ms.
         */
        private const val HOUR_INTERVAL = 1 * 60 * 60 * 1000L

        private const val DEFAULT_TIMEOUT_IN_MS = 5000L

        private const val TAG = "WeatherServiceManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: WeatherServiceManager? = null

        /**
         * The default interceptor is installed at start, and setting null makes checkNeedUpdate
         * use isLastTimeExpired.
         */
        private var sWeatherUpdateInterceptor: WeatherUpdateInterceptor? = DefaultWeatherUpdateInterceptor()

        @JvmStatic
        fun destroy() {
            Logger.d(TAG, "destroy weather service manager!")
            if (sInstance != null) {
                synchronized(this) {
                    sInstance?.onDestroy()
                    sInstance = null
                }
            }
        }

        @JvmStatic
        fun get(context: Context): WeatherServiceManager {
            return sInstance ?: synchronized(this) {
                sInstance ?: WeatherServiceManager(context).also {
                    sInstance = it
                }
            }
        }

        @JvmStatic
        fun reset() {
            if (sWeatherUpdateInterceptor !is DefaultWeatherUpdateInterceptor) {
                sWeatherUpdateInterceptor = DefaultWeatherUpdateInterceptor()
            }
            destroy()
        }

        @JvmStatic
        fun setWeatherUpdateInterceptor(interceptor: WeatherUpdateInterceptor?) {
            sWeatherUpdateInterceptor = interceptor
        }

        @JvmStatic
        fun getOrNull(): WeatherServiceManager? {
            return sInstance
        }
    }
}
