/*
 * Declares a private tag and the no-mask sketch alpha ratio 28/49, which is 4/7.
 */
@file:JvmName("PortraitLayoutKt")

package com.oplus.egview.widget.view

private const val TAG = "PortraitLayout"

/**
 * 无遮罩处理时，剪影层的alpha值占 0.7f 的比值
 */
private const val ALPHA_RATIO_SKETCH_WITHOUT_MASK = 28f / 49f
