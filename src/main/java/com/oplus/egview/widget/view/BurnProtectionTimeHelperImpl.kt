package com.oplus.egview.widget.view

import android.os.SystemClock

private const val DEFAULT_THRESHOLD = 1
private const val DEFAULT_START_DELAY = 0

/**
 * Implementation of [TimeUpdateHelper] that triggers a callback at fixed minute intervals.
 *
 * @param mUpdateListener Callback invoked when the update threshold is reached.
 * @param mThresholdInMinutes Number of minutes between updates (default: 1).
 * @param mStartDelayInMinutes Number of initial minutes to skip before the first update (default: 0).
 */
class BurnProtectionTimeHelperImpl @JvmOverloads constructor(
    private val mUpdateListener: () -> Unit,
    private val mThresholdInMinutes: Int = DEFAULT_THRESHOLD,
    private val mStartDelayInMinutes: Int = DEFAULT_START_DELAY) : TimeUpdateHelper {

    private var mUpdateCount = 0
    private var mStartTime = getSystemClockTimeInMinute()
    private var mStartDelayCount = mStartDelayInMinutes

    private var mIsUpdated = false

    init {
        require(mThresholdInMinutes > 0) {
            "Value of threshold should be non-negative current value is $mThresholdInMinutes"
        }
    }

    /**
     * Fires on every mThresholdInMinutes-th call. Before the first firing, at least
     * mThresholdInMinutes * 60 seconds must also have passed since start or reset, and
     * mStartDelayInMinutes qualifying calls are skipped. E.g. threshold 2 and delay 1: call 2 is
     * skipped, call 4 fires, then calls 6, 8 and so on fire without the time check.
     */
    override fun onTimeChanged() {
        mUpdateCount = (mUpdateCount + 1) % mThresholdInMinutes
        if (mUpdateCount == 0) {
            if (mIsUpdated) {
                mUpdateListener()
            } else {
                if (getSystemClockTimeInMinute() - mStartTime > mThresholdInMinutes * 60 - 1) {
                    if (mStartDelayCount > 0) {
                        --mStartDelayCount
                        return
                    }

                    mUpdateListener()
                    mIsUpdated = true
                }
            }
        }
    }

    override fun reset() {
        mUpdateCount = 0
        mIsUpdated = false
        mStartTime = getSystemClockTimeInMinute()
        mStartDelayCount = mStartDelayInMinutes
    }

    /**
     * Whole seconds of elapsedRealtime, which includes deep sleep; the comparison in onTimeChanged
     * is in seconds.
     */
    private fun getSystemClockTimeInMinute(): Long {
        return SystemClock.elapsedRealtime() / 1000
    }
}
