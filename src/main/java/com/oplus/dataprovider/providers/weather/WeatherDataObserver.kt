/*
 * Single-method callback, usable as a lambda, signalling that weather data changed.
 */
package com.oplus.dataprovider.providers.weather

fun interface WeatherDataObserver {
    fun onWeatherDataChanged()
}
