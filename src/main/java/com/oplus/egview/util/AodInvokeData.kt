/*
 * Holds string constants in a companion object: one fully qualified class name and thirteen other
 * strings, each equal to its own constant's name. Callers read them as compile-time constants,
 * such as AodInvokeData.hideClock.
 */
package com.oplus.egview.util

class AodInvokeData {
    companion object {

        const val setAodSuspendState = "setAodSuspendState"

        /**
         * This is the only constant that is a dotted class name rather than a single identifier.
         */
        const val KeyguardUtils = "com.oplusos.systemui.keyguard.util.KeyguardUtils"

        const val isFirstTimeInAod = "isFirstTimeInAod"

        const val getAodImageAlpha = "getAodImageAlpha"

        const val acquireWakeLock = "acquireWakeLock"

        const val isLowBrightness = "isLowBrightness"

        const val isSystemFbeMode = "isSystemFbeMode"

        const val updateAodDozeStateAndStart = "updateAodDozeStateAndStart"

        const val setIsPlayingAnim = "setIsPlayingAnim"

        const val getTextColorForLockScreenForPlugin = "getTextColorForLockScreenForPlugin"

        const val getAodClockAlpha = "getAodClockAlpha"

        const val hideClock = "hideClock"

        const val hasMediaSessionNotification = "hasMediaSessionNotification"

        const val getMediaMetadata = "getMediaMetadata"
    }
}
