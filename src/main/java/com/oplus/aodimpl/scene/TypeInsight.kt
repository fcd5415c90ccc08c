/*
 * Allows the same five TYPE_TIME constants as TypeEdge, so either annotation accepts identical
 * values.
 */
package com.oplus.aodimpl.scene

import androidx.annotation.IntDef

@Retention
@IntDef(
    TYPE_TIME_DEFAULT,
    TYPE_TIME_CENTER_SMALL,
    TYPE_TIME_LEFT_SMALL,
    TYPE_TIME_RIGHT_SMALL,
    TYPE_TIME_CENTER_LARGE
)
annotation class TypeInsight
