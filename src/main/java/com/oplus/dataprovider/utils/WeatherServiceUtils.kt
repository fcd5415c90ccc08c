/*
 * Talks to the weather service package: reads a boolean meta-data flag from its application info,
 * and registers or unregisters a ContentObserver on a fixed provider URI. Each call catches any
 * Throwable and logs it, so failures never reach the caller and the flag check falls back to
 * false.
 */
package com.oplus.dataprovider.utils

import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri

object WeatherServiceUtils {

    private const val TAG = "WeatherServiceUtils"

    private const val WEATHER_SERVICE_PKG = "com.coloros.weather.service"
    private const val URI = "content://com.oplusos.weather.service.provider.data/oplus_weather_info"
    private const val META_DATA_KEY = "support_deepthinker"

    // 判断天气服务的 meta-data 是否声明支持 deepthinker
    @JvmStatic
    fun isSupportDeepthinker(context: Context): Boolean {
        // A missing package throws NameNotFoundException and absent meta-data leaves metaData
        // null; both end in the catch, and a missing key reads as false.
        return try {
            context.packageManager
                .getApplicationInfo(WEATHER_SERVICE_PKG, PackageManager.GET_META_DATA)
                .metaData.getBoolean(META_DATA_KEY)
        } catch (e: Throwable) {
            Logger.e(TAG, "isSupportDeepthinker failed! " + e.message)
            false
        }
    }

    @JvmStatic
    fun registerWeatherObserver(context: Context, observer: ContentObserver) {
        try {
            // With notifyForDescendants false, only changes reported on this exact URI reach the
            // observer, not those on child URIs.
            context.contentResolver.registerContentObserver(Uri.parse(URI), false, observer)
        } catch (e: Throwable) {
            Logger.e(TAG, "registerWeatherObserver failed! " + e.message)
        }
    }

    @JvmStatic
    fun unregisterWeatherObserver(context: Context, observer: ContentObserver) {
        try {
            // Removes the observer from every URI it was registered on, so no URI is needed here.
            context.contentResolver.unregisterContentObserver(observer)
        } catch (e: Throwable) {
            Logger.e(TAG, "unregisterWeatherObserver failed! " + e.message)
        }
    }

}
