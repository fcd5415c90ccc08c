/*
 * Answers a query with one row describing the device's current address, served from a time-limited
 * cache when possible. On a cache miss it checks coarse location permission, then blocks the
 * caller while a suspend routine registers a listener on the passive provider and waits up to the
 * timeout. A received fix is reverse-geocoded, through a reflected callback API on Android 13 and
 * newer or a blocking call on an IO coroutine otherwise, and either path caches the first address
 * and resumes the waiting coroutine with a cursor result. Separately, at most once per half hour,
 * a background coroutine requests a network-provider fix within 60 seconds to refill the cache.
 */
package com.oplus.dataprovider.providers.device

import android.annotation.SuppressLint
import android.content.Context
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.utils.CacheData
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.resumeSafely
import java.lang.reflect.Proxy
import kotlin.math.abs
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class LocationDataProvider(
    context: Context,
    private val timeoutDuration: Long = 5_000L,
    cacheDuration: Long = 60_000L) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "LocationDataProvider"
        /**
         * Minimum update interval handed to requestLocationUpdates; the listener unregisters
         * itself on its first fix, so only that delivery matters.
         */
        private const val REQUEST_MIN_TIME_MS = 40000L
        /**
         * 30 × 60 × 1000 = 1,800,000 ms between background refreshes.
         */
        private const val HALF_HOUR = 30*60*1000L
    }

    /**
     * Filled only by the geocoding paths, which may run on background threads; expiry follows
     * cacheDuration (60 s by default), after which query treats it as a miss.
     */
    val cachedAddress = CacheData<Address>(cacheDuration)
    /**
     * 0 means no refresh yet; it is set before the refresh is launched, so a failed refresh still
     * blocks the next one for half an hour.
     */
    private var lastUpdateTime: Long = 0L

    @SuppressLint("MissingPermission")
    @Throws(InterruptedException::class)
    override fun query(projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Result {
        // Serialises queries; because a miss blocks inside this lock, a concurrent caller can wait
        // up to the full timeout.
        synchronized(cachedAddress) {
            val address = cachedAddress.data
            if (address == null) {
                // Permission is checked only on a miss; a cached address is returned without this
                // check.
                if (!DataProviderUtils.checkLocationPermission(context)) return Result.noPermission("android.permission.ACCESS_COARSE_LOCATION")
                // Started before the blocking wait, so a passive and a network listener can be
                // registered at the same time.
                refreshLocationIfPossible()
                // Blocks the calling thread until a geocoded result, an error or timeoutDuration
                // (5 s by default) ends the wait.
                return runBlocking { getLocationDataSuspend(LocationManager.PASSIVE_PROVIDER, timeoutDuration) }
            }
            Logger.d(TAG, "query location from cache! address=$address")
            refreshLocationIfPossible()
            return toResult(address)
        }
    }

    private fun refreshLocationIfPossible() {
        // abs lets a clock moved backwards still trigger a refresh; e.g. last 1,000,000 and now
        // 2,900,000 gives 1,900,000 > 1,800,000, so it refreshes.
        if (lastUpdateTime == 0L || abs(System.currentTimeMillis() - lastUpdateTime) > HALF_HOUR) {
            lastUpdateTime = System.currentTimeMillis()
            Logger.d(TAG, "refreshLocationIfPossible current time is $lastUpdateTime")
            // The scope is not kept, so this job is never cancelled here; its only lasting effect
            // is the cache write made while geocoding.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = getLocationDataSuspend(LocationManager.NETWORK_PROVIDER, 60_000)
                    Logger.d(TAG, "refreshLocationIfPossible result=$result")
                } catch (e: Exception) {
                    Logger.e(TAG, "refreshLocationIfPossible failed! e=${e.message}")
                }
            }
        }
    }

    private fun toResult(address: Address?): Result {
        if (address == null) {
            return Result.empty("address is null!")
        }
        // Values must follow DEFAULT_ADDRESS_COLUMN order, with longitude before latitude.
        val cursor = MatrixCursor(ExpositorConstants.Location.DEFAULT_ADDRESS_COLUMN, 1)
        cursor.addRow(
            arrayOf(
                address.longitude,
                address.latitude,
                address.countryName,
                address.countryCode,
                address.adminArea,
                address.locality,
                address.subLocality,
                address.featureName
            )
        )
        return Result.withCursor(cursor)
    }

    @SuppressLint("MissingPermission")
    private suspend fun getLocationDataSuspend(provider: String = LocationManager.PASSIVE_PROVIDER, timeout: Long = timeoutDuration): Result {
        val prefix = "getLocationDataSuspend by $provider!"
        Logger.d(TAG, prefix)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Kept outside the suspend block so the timeout handler can unregister it; stays null if
        // registration threw.
        var locationListener: LocationListener? = null
        return try {
            // On expiry the suspension is cancelled and the TimeoutCancellationException below
            // becomes Result.timeout.
            withTimeout(timeout) {
                suspendCancellableCoroutine<Result> { continuation ->
                    val listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            try {
                                // Removing first limits each call to one fix and one geocoding
                                // attempt.
                                locationManager.removeUpdates(this)
                            } catch (e: Exception) {
                                Logger.e(TAG, "$prefix removeUpdates failed! ${e.message}")
                            }
                            // After a timeout the continuation is cancelled, so a late fix is
                            // dropped without geocoding.
                            if (!continuation.isActive) {
                                Logger.i(TAG, "$prefix onLocationChanged but coroutine is not active")
                                return
                            }
                            // parseLocation is responsible for resuming; if it never does,
                            // withTimeout still ends the wait.
                            parseLocation(continuation, location, provider)
                        }
                    }
                    try {
                        locationManager.requestLocationUpdates(
                            provider,
                            REQUEST_MIN_TIME_MS,
                            0f,
                            listener,
                            Looper.getMainLooper()
                        )
                        locationListener = listener
                    } catch (e: Throwable) {
                        Logger.e(TAG, "$prefix update failed! ${e.message}")
                        // A failed registration resumes at once with an error instead of waiting
                        // out the timeout.
                        continuation.resumeSafely(Result.unknownError("location update failed! ${e.message}"))
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            Logger.e(TAG, "$prefix wait for timeout! ${e.message}")
            // Only the timeout path unregisters here; on a fix the listener already removed
            // itself.
            locationListener?.let {
                try {
                    locationManager.removeUpdates(it)
                } catch (e: Exception) {
                    Logger.e(TAG, "$prefix timeout removeUpdates failed! ${e.message}")
                }
            }
            Result.timeout("location")
        }
    }

    private fun parseLocation(continuation: CancellableContinuation<Result>, location: Location, provider: String) {
        val prefix = "parseLocation by $provider!"
        Logger.e(TAG, "$prefix sdk=${Build.VERSION.SDK_INT} location=$location")
        val geocoder = Geocoder(context)
        // TIRAMISU is API 33; earlier levels go straight to the blocking geocoder call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getFromLocationWithCallback(geocoder, location.latitude, location.longitude, continuation, prefix)
        } else {
            getFromLocationBlocking(geocoder, location.latitude, location.longitude, continuation, prefix)
        }
    }

    private fun getFromLocationWithCallback(
        geocoder: Geocoder,
        lat: Double,
        lon: Double,
        continuation: CancellableContinuation<Result>,
        prefix: String
    ) {
        // Any failure in class lookup, proxy creation, method lookup or invocation lands in
        // onFailure and falls back to the blocking path.
        kotlin.runCatching {
            // 1. 动态加载接口
            val listenerClass = Class.forName("android.location.Geocoder\$GeocodeListener")

            // 2. 使用动态代理
            val listener = Proxy.newProxyInstance(
                LocationDataProvider::class.java.classLoader,
                arrayOf(listenerClass)
            ) { _, method, args ->
                when (method.name) {
                    "onGeocode" -> {
                        // The proxy receives the address list as the first argument of onGeocode.
                        val addressList = args[0] as MutableList<Address>
                        if (!continuation.isActive) {
                            Logger.e(TAG, "$prefix onGeocode but continuation is not active")
                            // The proxy returns null for every handled method, matching their void
                            // return types.
                            return@newProxyInstance null
                        }
                        if (addressList.isEmpty()) {
                            Logger.e(TAG, "$prefix onGeocode address list is empty")
                            continuation.resumeSafely(Result.empty("address list is empty!"))
                        } else {
                            val address = addressList[0]
                            // Only a non-empty result is cached, so an empty one leaves the next
                            // query a miss.
                            cachedAddress.data = address
                            continuation.resumeSafely(toResult(address))
                        }
                    }
                    "onError" -> {
                        // Safe cast: missing or non-string arguments leave the message as null
                        // instead of throwing.
                        val error = args?.get(0) as? String
                        Logger.e(TAG, "$prefix onError errorMessage=$error")
                        continuation.resumeSafely(Result.unknownError("location parse failed! $error"))
                    }
                }
                null
            }

            // 3. 反射调用方法
            val getFromLocationMethod = Geocoder::class.java.getMethod(
                "getFromLocation",
                Double::class.java,
                Double::class.java,
                Int::class.java,
                listenerClass
            )
            // Requests at most one address, matching the single row built by toResult.
            getFromLocationMethod.invoke(geocoder, lat, lon, 1, listener)
        }.onFailure { e ->
            Logger.e(TAG, "$prefix reflection call failed: ${e.message}")
            // 在反射失败的情况下，回退到阻塞调用
            getFromLocationBlocking(geocoder, lat, lon, continuation, prefix)
        }
    }

    /**
     * Used below Android 13 and whenever the reflected callback path fails.
     */
    private fun getFromLocationBlocking(
        geocoder: Geocoder,
        lat: Double,
        lon: Double,
        continuation: CancellableContinuation<Result>,
        prefix: String
    ) {
        // Android 12 及以下或反射失败时的回退方案
        @Suppress("DEPRECATION")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Runs on an IO thread because this deprecated call blocks; the launched job is
                // not tied to the continuation and keeps running after a timeout.
                val addressList = geocoder.getFromLocation(lat, lon, 1)
                val address = addressList?.firstOrNull()
                // Skips the cache write and resume once the waiting coroutine has timed out or
                // been cancelled.
                if (!continuation.isActive) {
                    Logger.e(TAG, "$prefix getFromLocation but continuation is not active")
                    return@launch
                }
                // A null address is not cached and toResult turns it into an empty result.
                if (address != null) cachedAddress.data = address
                continuation.resumeSafely(toResult(address))
            } catch (e: Exception) {
                Logger.e(TAG, "$prefix failed! e=${e.message}")
                // Geocoder exceptions become an unknown error carrying the exception message.
                continuation.resumeSafely(Result.unknownError("location parse failed! ${e.message}"))
            }
        }
    }
}
