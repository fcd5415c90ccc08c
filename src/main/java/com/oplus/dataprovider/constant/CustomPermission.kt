package com.oplus.dataprovider.constant

/**
 * 定制权限 不属于Manifest.permission
 */
object CustomPermission {

    /**
     * 获取天气数据的权限
     */
    const val PERMISSION_WEATHER_SERVICE = "com.oplus.dataprovider.permission.WEATHER_SERVICE"
}
