/*
 * A single shared tracker passes method timings to ReportMgr, but only while its Config's
 * basicEnable check passes for the ApmManager context and package. Otherwise it logs that it is
 * disabled and drops the timing.
 */
package com.oplus.apm.method

import androidx.annotation.Keep
import com.oplus.apm.ApmManager
import com.oplus.apm.abs.ITracker
import com.oplus.apm.config.BaseConfig
import com.oplus.apm.report.ReportMgr
import com.oplus.apm.util.Logger

@Keep
class TimeTracker private constructor() : ITracker {

    /**
     * Public and replaceable, and read again on every report call, so swapping it changes gating
     * right away. The default Config is built with zero threshold and interval, no name and
     * enabled false.
     */
    var config = Config()

    override fun enableTrack(): Boolean {
        return config.basicEnable(ApmManager.getInstance().context, ApmManager.getInstance().realPackage)
    }

    /**
     * className is accepted but not forwarded: only methodName and time reach ReportMgr.
     */
    fun report(className: String, methodName: String, time: Long) {
        if (!enableTrack()) {
            Logger.i(TAG, "TimeTracker disable")
            return
        }
        ReportMgr.getInstance().reportTime(methodName, time)
    }

    companion object {
        private const val TAG = "TimeTracker"

        @JvmStatic
        fun getInstance(): TimeTracker {
            return Instance.instance
        }
    }

    /**
     * Holder object, so the tracker is created on the first getInstance call through the JVM's
     * lazy class initialization.
     */
    private object Instance {
        val instance = TimeTracker()
    }

    /**
     * Adds nothing of its own; all four values go straight to BaseConfig.
     */
    class Config(threshold: Int = 0, interval: Int = 0, name: String? = null, enabled: Boolean = false) :
        BaseConfig(threshold, interval, name, enabled)
}
