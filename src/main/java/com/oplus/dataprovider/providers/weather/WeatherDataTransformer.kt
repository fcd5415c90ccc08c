/*
 * Converts possibly-null DeepThinker weather data into a Result; LivingIndexDataProvider passes
 * one to queryWeatherDataAndCache.
 */
package com.oplus.dataprovider.providers.weather

import com.oplus.dataprovider.base.Result
import com.oplus.weatherservicesdk.model.DeepThinkerWeatherData

/**
 * 数据变换器，将 [DeepThinkerWeatherData] 数据转换成 [Result]
 */
fun interface WeatherDataTransformer {
    fun transform(data: DeepThinkerWeatherData?): Result
}
