package com.oplus.aodimpl.scene

/**
 * TypeEdge and TypeInsight accept only these five values, so keep them distinct.
 */
const val TYPE_TIME_DEFAULT = 0

const val TYPE_TIME_CENTER_SMALL = 1

const val TYPE_TIME_LEFT_SMALL = 2

const val TYPE_TIME_RIGHT_SMALL = 3

const val TYPE_TIME_CENTER_LARGE = 4
