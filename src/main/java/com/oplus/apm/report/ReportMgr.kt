/*
 * A single shared manager implements IReport by passing each call to a pluggable reporter. A call
 * is forwarded only when a reporter is set and its isEnable returns true. Every call then writes a
 * Logger info line whether or not it was forwarded, so reports stay visible in logs with no
 * backend.
 */
package com.oplus.apm.report

import androidx.annotation.Keep
import com.oplus.apm.memory.MemoryData
import com.oplus.apm.util.Logger

@Keep
class ReportMgr private constructor() : IReport {

    /**
     * Null until someone assigns it, so before that every report is only logged. The setter just
     * stores the value.
     */
    var reporter: IReport? = null
        set(value) {
            field = value
        }

    override fun isEnable(): Boolean {
        // False when no reporter is set, so callers can skip building costly data.
        return reporter != null && reporter!!.isEnable()
    }

    override fun report(name: String, ext: Map<String, String>?) {
        if (reporter != null) {
            if (reporter!!.isEnable()) {
                reporter!!.report(name, ext)
            }
        }
        // Runs after the forwarding check either way, so a disabled reporter still leaves this log
        // line.
        Logger.i(TAG, "do report $name $ext")
    }

    override fun reportException(e: Throwable) {
        if (reporter != null) {
            if (reporter!!.isEnable()) {
                reporter!!.reportException(e)
            }
        }
        Logger.i(TAG, "do reportException $e")
    }

    /**
     * Parameter is named tag here while the interface calls it fileName; Kotlin binds it by
     * position, so behaviour is the same.
     */
    override fun reportMemoryException(tag: String, old: MemoryData, current: MemoryData) {
        if (reporter != null) {
            if (reporter!!.isEnable()) {
                reporter!!.reportMemoryException(tag, old, current)
            }
        }
        Logger.i(TAG, "do reportMemoryException $tag ")
    }

    override fun reportTime(tag: String, time: Long) {
        if (reporter != null) {
            if (reporter!!.isEnable()) {
                reporter!!.reportTime(tag, time)
            }
        }
        Logger.i(TAG, "do reportTime $tag $time")
    }

    companion object {
        const val TAG = "ReportMgr"

        @JvmStatic
        fun getInstance(): ReportMgr {
            return Instance.instance
        }
    }

    private object Instance {
        val instance = ReportMgr()
    }
}
