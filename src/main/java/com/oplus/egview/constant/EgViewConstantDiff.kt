/*
 * Holds the lock-screen notification display limit as a compile-time constant.
 */
package com.oplus.egview.constant

object EgViewConstantDiff {
    /** 锁屏通知最大显示个数 */
    const val DISPLAY_NOTIFICATION_COUNT = 5
}
