/*
 * Callback interface that delivers an integer UV value to onChange.
 */
package com.oplus.egview.util

interface OnUVStateListener {

    fun onChange(uv: Int)
}
