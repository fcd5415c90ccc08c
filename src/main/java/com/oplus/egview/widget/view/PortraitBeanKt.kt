/*
 * Declares private constants for a tag and the "points" and "scale" keys.
 */
@file:JvmName("PortraitBeanKt")

package com.oplus.egview.widget.view

private const val TAG = "PortraitBean"

private const val KEY_POINTS = "points"

private const val KEY_SCALE = "scale"
