package com.oplus.apm.crash

import com.oplus.apm.ApmManager
import com.oplus.apm.abs.ITracker
import com.oplus.apm.config.BaseConfig
import com.oplus.apm.report.ReportMgr
import com.oplus.apm.util.Logger

/**
 * Monitor App Crash
 */
class ExceptionTracker private constructor(): ITracker {
    /**
     * The crash monitoring configuration class.
     *
     * @see [BaseConfig]
     */
    class Config(def: Int = 0, remote: Int = 0,
                 filter: String? = null, hasFilter: Boolean = false)
        : BaseConfig(def, remote, filter, hasFilter)

    /**
     * The monitoring switch determines whether to enable the crash monitoring.
     *
     * @see [ITracker]
     */
    override fun enableTrack(): Boolean = config.basicEnable(ApmManager.getInstance().context, ApmManager.getInstance().realPackage)

    /**
     * Handler that was the default before startTrack; null until then, after release, or when none
     * was set.
     */
    private var defUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * The monitoring configuration.
     */
    var config = Config()

    /**
     * Reports uncaught exceptions and forwards them to the previous default handler.
     */
    inner class ReportableExceptionHandler(): Thread.UncaughtExceptionHandler {
        /**
         * Exception handler, including processing and reporting
         *
         * @param t the thread that threw the exception
         * @param e the uncaught exception
         */
        override fun uncaughtException(t: Thread?, e: Throwable?) {
            if (null != e) {
                ReportMgr.getInstance().reportException(e)

                // Forwarding after the report keeps the previous handler's behaviour, such as
                // ending the process; with none saved, only the report is made.
                defUncaughtExceptionHandler?.uncaughtException(t, e)
            }
        }
    }

    private val reportableExceptionHandler = ReportableExceptionHandler()

    private object Instance {
        private val instance = ExceptionTracker()
        fun getInstance(): ExceptionTracker {
            return instance
        }
    }

    companion object {
        private const val TAG = "ExceptionTracker"

        /**
         * Get the instance, and the default construction.
         *
         * @return The only instance
         *
         * @see [ExceptionTracker]
         */
        @JvmStatic
        fun getInstance(): ExceptionTracker {
            return Instance.getInstance()
        }
    }

    /**
     * Release the exception monitoring. The default handler rolls back to the saved uncaughtExceptionHandler.
     */
    @Synchronized
    fun release() {
        // With nothing saved, the current default handler is left in place; clearing afterwards
        // lets the next startTrack capture again.
        defUncaughtExceptionHandler?.let {
            Thread.setDefaultUncaughtExceptionHandler(defUncaughtExceptionHandler)
        }
        defUncaughtExceptionHandler = null
    }

    /**
     * Start monitoring. Installs the reporting handler as the default uncaught exception handler.
     */
    @Synchronized
    fun startTrack() {
        if (!enableTrack()) {
            Logger.i(TAG, "ExceptionTracker disable")
            return
        }

        // Saved only once, so a second startTrack does not store this tracker's own handler, which
        // would make it forward to itself.
        if (null == defUncaughtExceptionHandler) {
            defUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        }
        Thread.setDefaultUncaughtExceptionHandler(reportableExceptionHandler)
    }
}
