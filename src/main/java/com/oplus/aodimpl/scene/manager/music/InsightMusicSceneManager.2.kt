package com.oplus.aodimpl.scene.manager.music

/**
 * Clock layout type codes. Each value must stay distinct, since they are compared as plain ints.
 */
const val TYPE_TIME_DEFAULT = 0
const val TYPE_TIME_CENTER_SMALL = 1
const val TYPE_TIME_LEFT_SMALL = 2
const val TYPE_TIME_RIGHT_SMALL = 3
const val TYPE_TIME_CENTER_LARGE = 4
