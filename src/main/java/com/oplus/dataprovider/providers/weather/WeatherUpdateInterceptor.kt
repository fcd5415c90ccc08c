package com.oplus.dataprovider.providers.weather

/**
 * Implementations get the manager and the refresh time. Returning true means this refresh is
 * intercepted.
 */
interface WeatherUpdateInterceptor {
    /**
     * 是否对此次刷新进行拦截
     * @return true 进行拦截，false 不进行拦截
     */
    fun intercept(manager: WeatherServiceManager, time: Long): Boolean
}
