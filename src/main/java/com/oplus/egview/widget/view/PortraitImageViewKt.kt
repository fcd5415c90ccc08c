/*
 * Declares private drawing constants: a default screen scale, plus canvas scale, draw scale, base
 * scale and radius for the drop-spread animation.
 */
@file:JvmName("PortraitImageViewKt")

package com.oplus.egview.widget.view

private const val TAG = "PortraitImageView"

private const val DEFAULT_SCREEN_SCALE = 1.1f

/**
 * 水滴展开动效画布缩放系数
 */
private const val SPREAD_CANVAS_SCALE = 0.5f

/**
 * 水滴展开动效图形绘制缩放系数
 */
private const val SPREAD_DRAW_SCALE = 8.0f

/**
 * 水滴展开动效绘制的基础缩放系数，水滴的大小等于半径在绘制图形时乘上缩放系数和基础缩放系数，这可以清晰地描绘水滴展开的过程
 */
private const val SPREAD_BASE_SCALE = 4.0f

/**
 * 水滴展开动效绘制半径
 */
private const val SPREAD_RADIUS = 10.0f
