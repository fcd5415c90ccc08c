/*
 * Integer codes that getCurrentStatus returns for the detected layout; 0 means none was
 * recognised.
 */
@file:JvmName("EdgeLightMusicSceneManagerKt")

package com.oplus.aodimpl.scene.manager.music

const val EDGE_TYPE_TIME_DEFAULT: Int = 0

const val EDGE_TYPE_TIME_CENTER_SMALL: Int = 1

const val EDGE_TYPE_TIME_LEFT_SMALL: Int = 2

const val EDGE_TYPE_TIME_RIGHT_SMALL: Int = 3

const val EDGE_TYPE_TIME_CENTER_LARGE: Int = 4
