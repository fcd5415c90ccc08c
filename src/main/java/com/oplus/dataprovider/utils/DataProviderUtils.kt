/*
 * Works out which permissions a content URI needs, sorts URIs into data-provider, deep-thinker and
 * weather-service kinds, and checks runtime, app-op and settings-based grants.
 * getRequiredPermissionByUri routes on the last path segment. It cleans calendar and device query
 * strings through formatUriQuery. Any segment it does not name falls back to isWeatherServiceUri
 * and isWeatherServiceProviderUri, which match the authority and path constants of
 * WeatherServiceDataProvider. Both weather-service checks read a single AppSettings.System key,
 * except when DataProviderManager.isExp() is true, where access counts as granted. The object
 * holds no mutable state.
 */
package com.oplus.dataprovider.utils

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process

import androidx.core.content.ContextCompat

import com.oplus.dataprovider.DataProviderManager
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider.Companion.AUTHORITY
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider.Companion.AUTHORITY_OLD
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider.Companion.AUTHORITY_OS_11_3
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider.Companion.PATH_SEGMENT
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider.Companion.PATH_SEGMENT_OLD
import com.oplus.dataprovider.providers.weather.WeatherServiceDataProvider.Companion.PATH_SEGMENT_OS_11_3
import com.oplus.providers.AppSettings

object DataProviderUtils {
    const val TAG = "DataProviderUtils"

    /**
     * 通过uri判断其所请求的值是否需要特定的权限,如果需要则返回所需权限,否则返回null
     *
     * @param uri           uri
     * @param selection     query参数
     * @param selectionArgs query参数
     * @return 所需的权限
     */
    @JvmStatic
    @Suppress("NestedBlockDepth")
    fun getRequiredPermissionByUri(
        uri: Uri,
        selection: String? = null,
        selectionArgs: Array<out String>? = null,
    ): Array<String>? {
        // Kotlin when does not fall through, so a named segment whose condition fails, such as
        // calendar without next_event, reaches the final return null. It never gets the weather
        // check.
        when (uri.lastPathSegment) {
            "location" -> {
                return arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
            }

            "calendar" -> {
                // The query is cleaned first so that a stray space, as in "& query_func", does not
                // hide the query_func parameter.
                val formattedUri = formatUriQuery(uri)
                if ("next_event" == formattedUri.getQueryParameter("query_func")) {
                    return arrayOf<String>(Manifest.permission.READ_CALENDAR)
                }
            }

            "device" -> {
                val formattedUri = formatUriQuery(uri)
                if ("total_use_duration" == formattedUri.getQueryParameter("query_func")) {
                    return arrayOf<String>(Manifest.permission.PACKAGE_USAGE_STATS)
                }
            }

            "communication" -> {
                // With no selection and no arguments there is nothing to parse, so the null parser
                // leads to the else branch and no permission is required.
                val argsParser = if (selection == null && selectionArgs == null) {
                    null
                } else {
                    SelectionArgsParser(selection, selectionArgs)
                }
                when (argsParser?.getArgValue("missed_type")) {
                    "11" -> return arrayOf(Manifest.permission.READ_CALL_LOG)

                    "12",
                    "13",
                    -> return arrayOf(Manifest.permission.READ_SMS)

                    else -> return null
                }
            }

            else -> {
                val authority = uri.authority
                val lastPathSegment = uri.lastPathSegment
                if (isWeatherServiceUri(authority, lastPathSegment)) {
                    return if (isWeatherServiceProviderUri(authority, lastPathSegment)) {
                        arrayOf("com.oplus.dataprovider.permission.WEATHER_SERVICE")
                    } else {
                        arrayOf(
                            "com.oplus.dataprovider.permission.WEATHER_SERVICE",
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        )
                    }
                }
            }
        }
        return null
    }
    @JvmStatic
    fun isDeepThinkerWeatherUri(uriStr: String): Boolean {
        // Only the deep-thinker authority counts; the same three weather segments under any other
        // authority return false.
        val uri = Uri.parse(uriStr)
        if (!isDeepThinkerUri(uri)) {
            return false
        }
        return "actual_weather" == uri.lastPathSegment ||
            "daily_forecast" == uri.lastPathSegment ||
            "living_index" == uri.lastPathSegment
    }

    @JvmStatic
    fun isDeepThinkerUri(uri: Uri): Boolean {
        return "deepthinker_data_expositor" == uri.authority
    }

    // 判断是否是data-provider的uri
    @JvmStatic
    fun isDataProviderUri(uri: Uri): Boolean {
        // Covers both the deep-thinker authority and the plain data_provider authority.
        return isDeepThinkerUri(uri) || "data_provider" == uri.authority
    }

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun checkUsageStatsPermission(context: Context): Boolean {
        try {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // The op is checked for this process's own uid and package, not for a calling app.
            val mode = appOpsManager.unsafeCheckOp(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName,
            )
            Logger.d(TAG, "checkUsageStatsPermission mode=$mode")
            // MODE_DEFAULT leaves the decision to the permission itself, so PACKAGE_USAGE_STATS is
            // checked instead; any other mode is granted only when it is MODE_ALLOWED.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                val granted = context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) ==
                    PackageManager.PERMISSION_GRANTED
                Logger.d(TAG, "checkUsageStatsPermission checkCallingOrSelfPermission=$granted")
                return granted
            }
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Throwable) {
            // Any throwable, including a failed system-service cast, is logged and treated as not
            // granted.
            Result.failure<Boolean>(e).let {
                val error = it.exceptionOrNull()
                if (error != null) {
                    Logger.e(TAG, "checkUsageStatsPermission failed! " + error.message)
                }
                return false
            }
        }
    }

    @JvmStatic
    fun checkLocationPermission(context: Context): Boolean {
        // Either location permission on its own is enough.
        if (checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            return true
        }
        return false
    }

    // 调整uri中无效的参数,比如日历的uri为:
    // content://deepthinker_data_expositor/calendar?query_param=& query_func=next_event
    // 存在多余的空格符,不进行调整的话,获取uri的查询参数时会出问题
    @JvmStatic
    fun formatUriQuery(uri: Uri): Uri {
        // 获取uri的查询参数
        var query = uri.encodedQuery
        // Example: "query_param=& query_func=next_event" splits into "query_param=" and "
        // query_func=next_event". Trimming gives "query_param=&query_func=next_event", which is
        // one character shorter, so the URI is rebuilt. Because trimming can only remove
        // characters, any change shows up as a different length.
        if (query != null) {
            // Each parameter is trimmed, so a space after '&' goes too. If the length is unchanged,
            // the original uri is returned as is.
            query = query.split("&").joinToString("&") { it.trim() }
            // 与原始参数不同,说明存在多余的空格符,对其进行调整
            if (query.length != uri.encodedQuery!!.length) {
                // Scheme, authority, path and fragment are copied in encoded form, so only the
                // query text differs from the input.
                val builder = Uri.Builder()
                    .scheme(uri.scheme)
                    .authority(uri.authority)
                    .encodedPath(uri.encodedPath)
                    .encodedQuery(query)
                    .encodedFragment(uri.encodedFragment)
                val newUri = builder.build()
                Logger.d(
                    "DeepThinkerDataProvider",
                    "formatUriQuery format uri=$newUri",
                )
                return newUri
            }
        }
        return uri
    }

    // 天气服务authority过滤:weather_service
    @JvmStatic
    fun isWeatherServiceUri(authority: String?, lastPathSegment: String?): Boolean {
        // The three deep-thinker weather segments match under any authority; all other segments
        // must pass the authority and path pairing.
        when (lastPathSegment) {
            "actual_weather" -> return true
            "daily_forecast" -> return true
            "living_index" -> return true
            else -> return isWeatherServiceProviderUri(authority, lastPathSegment)
        }
    }

    // 天气服务 authority 过滤 providers
    @JvmStatic
    fun isWeatherServiceProviderUri(authority: String?, lastPathSegment: String?): Boolean {
        // A segment matches only with its own authority, so PATH_SEGMENT_OLD under AUTHORITY
        // returns false; attent_city is accepted under any of the three authorities.
        when (lastPathSegment) {
            PATH_SEGMENT ->
                return AUTHORITY == authority
            PATH_SEGMENT_OS_11_3 ->
                return AUTHORITY_OS_11_3 == authority
            PATH_SEGMENT_OLD ->
                return AUTHORITY_OLD == authority
            "attent_city" ->
                return AUTHORITY == authority || AUTHORITY_OS_11_3 == authority || AUTHORITY_OLD == authority
        }
        // Null or unknown segments end here.
        return false
    }

    // isExp()时,天气服务权限默认打开
    @JvmStatic
    fun checkWeatherServicePermission(context: Context): Boolean {
        // In exp mode the setting is never read.
        if (DataProviderManager.isExp()) {
            Logger.i(TAG, "checkWeatherServicePermission exp")
            return true
        }
        // When the key is missing the default -1 is returned, which counts as denied like any
        // value other than 1.
        val result = AppSettings.System.getInt(context.contentResolver, WEATHER_SERVICE_SETTINGS_NAME, -1)
        Logger.i(TAG, "checkWeatherServicePermission result=$result")
        if (result == 1) {
            return true
        }
        return false
    }

    // isExp()时,天气服务权限默认打开
    @JvmStatic
    fun getWeatherServicePermissionValue(context: Context): Int {
        if (DataProviderManager.isExp()) {
            Logger.i(TAG, "getWeatherServicePermissionValue exp")
            return 1
        }
        // Unlike checkWeatherServicePermission, the raw value is returned, so callers see -1 when
        // the key is missing and can tell it apart from an explicit 0.
        val result = AppSettings.System.getInt(context.contentResolver, WEATHER_SERVICE_SETTINGS_NAME, -1)
        Logger.i(TAG, "getWeatherServicePermissionValue result=$result")
        return result
    }

    // 设置
    private const val WEATHER_SERVICE_SETTINGS_NAME = "key_com_oplus_weather_service"
}
