/*
 * Implements the APM IReport interface by logging events through Logger2 and sending them through
 * StatisticsUtils with the Tracker singleton, and it reports itself as always enabled. Generic and
 * timing reports are logged at debug level and then sent. Exceptions are always logged, but they
 * are uploaded only from the custom unlock package or the launcher, and only when their stack
 * trace names one of a fixed set of package fragments. Memory exceptions produce neither a log
 * entry nor a report.
 */
package com.oplus.uiengine.apm

import android.content.Context
import android.util.Log

import com.oplus.apm.memory.MemoryData
import com.oplus.apm.report.IReport

import java.util.Locale

import ralneRia.compat.LockUtil
import ralneRia.compat.Logger2
import ralneRia.compat.StatisticsUtils
import ralneRia.compat.Tracker

class ApmReport(private val context: Context) : IReport {
    companion object {
        private const val TAG = "ApmReport"
    }

    override fun isEnable(): Boolean {
        return true
    }

    override fun report(name: String, map: Map<String, String>?) {
        Logger2.getInstance().debug(TAG, "report: name=$name, parma=$map")
        // map may be null and is handed to onCommon as is.
        StatisticsUtils.onCommon(context, "2023328", name, map, Tracker.getInstance())
    }

    override fun reportException(e: Throwable) {
        Logger2.getInstance().error(
            TAG,
            "reportException: ${Log.getStackTraceString(e)}",
        )

        val isCustomUnlockPkg = LockUtil.isCustomUnlockPkg(context)
        val isLauncherApp = LockUtil.isLauncher(context)
        // Because `or` on Booleans does not short-circuit, both checks run before this test, and
        // an app that is neither skips reporting and logs nothing more.
        if (isCustomUnlockPkg or isLauncherApp) {
            val stackTraceString = Log.getStackTraceString(e)
            // Locale.ROOT keeps the lowercase result independent of the device locale, so matching
            // against the lowercase fragments stays stable.
            val lowerStackTrace = stackTraceString.lowercase(Locale.ROOT)
            val list = listOf(
                "uiengine",
                ".zplus",
                ".renrenix",
                ".liquidfun",
                "com.oplus.apm",
                ".lunarlib",
                "lk_calendar",
            )
            // For example, a trace containing "com.oplus.uiengine.Foo" lowercases to include
            // "uiengine" and is sent as a crash event, while an unmatched trace is only logged as
            // a warning.
            if (list.any { lowerStackTrace.contains(it) }) {
                StatisticsUtils.sendJavaExceptionEvent(
                    Tracker.getInstance(),
                    "Java exception",
                    e,
                    "crash"
                )
            } else {
                Logger2.getInstance().warn(
                    TAG,
                    "reportException not match stackTraceString:$lowerStackTrace"
                )
            }
        }
    }

    override fun reportMemoryException(
        tag: String,
        old: MemoryData,
        current: MemoryData
    ) {

    }

    override fun reportTime(tag: String, time: Long) {
        Logger2.getInstance().debug(TAG, "reportTime: tag=$tag, duration=$time")
        // The duration is passed unchanged, in whatever unit the caller used.
        StatisticsUtils.sendConsumeTimeEvent(Tracker.getInstance(), tag, time)
    }
}
