/*
 * Two-method interface for reacting to a time change and for resetting, with no arguments or
 * results.
 */
package com.oplus.egview.widget.view

interface TimeUpdateHelper {

    fun onTimeChanged()

    fun reset()

}
