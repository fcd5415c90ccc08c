package com.oplus.egview.parse

/**
 * 一个通用配置的最小单元
 */
data class ViewChildBean(
    var parentType: Int? = null, //一个通用配置的父类型
    var dateMode: Int? = null, // 日期展示格式
    var isRamLess: Boolean? = null, // 是否ramless特供包
    var switchOn: Boolean? = null, //是否打开了开关
    var enableClockOnly: Boolean? = null, // 是否仅启用时钟
    var supportAod: Boolean? = null, // 是否支持息屏
    var notNeedWakeAod: Boolean? = null, // 息屏不需要唤醒
    var isExpRegion: Boolean? = null, // 是否为ExpRegion
    var isEnable: Boolean? = null, // 是否开启
    var isEnergySavingOpen: Boolean? = null, // 息屏省电时间是否开启
    var isEnableTimeOpen: Boolean? = null, // 息屏开启时间是否开启
    var invokeCallback: Any? = null, // 回调
    var isPreviewMode: Boolean = false // 是否为预览模式
)
