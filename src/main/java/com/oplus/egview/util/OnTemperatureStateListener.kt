/*
 * Callback interface that delivers a temperature reading as a String to onChange.
 */
package com.oplus.egview.util

interface OnTemperatureStateListener {

    fun onChange(temperature: String)
}
