package com.oplus.aodimpl.scene

/**
 * Layout states reported by InsightManager.getCurrentStatus; each show method returns early when
 * already in its state.
 */
const val EDGE_TYPE_TIME_DEFAULT = 0
const val EDGE_TYPE_TIME_CENTER_SMALL = 1
const val EDGE_TYPE_TIME_LEFT_SMALL = 2
const val EDGE_TYPE_TIME_RIGHT_SMALL = 3
const val EDGE_TYPE_TIME_CENTER_LARGE = 4
