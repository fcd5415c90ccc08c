/*
 * Holds one process-wide manager that stores the application context and the active config
 * manager, and passes the logger and reporter to their global holders. init must run before
 * context is read, because the backing field is lateinit; release tears down the exception tracker
 * and then the config manager's update observer.
 */
package com.oplus.apm

import android.content.Context
import com.oplus.apm.config.AbsConfigManager
import com.oplus.apm.crash.ExceptionTracker
import com.oplus.apm.report.IReport
import com.oplus.apm.report.ReportMgr
import com.oplus.apm.util.ILog
import com.oplus.apm.util.Logger

class ApmManager {
  companion object {
    @JvmStatic
    fun getInstance(): ApmManager {
      return Holder.instance
    }

    /**
     * The holder object is created on first access to getInstance, so the single instance is built
     * lazily.
     */
    private object Holder {
      val instance = ApmManager()
    }
  }

  fun init(context: Context) {
    this._context = context.applicationContext ?: context
  }

  fun release() {
    ExceptionTracker.getInstance().release()
    this.apmConfigManager?.let { it.release() }
  }

  fun <T> setConfigManager(apmConfig: AbsConfigManager<T>) {
    // A second call replaces the stored manager without releasing the previous one.
    this.apmConfigManager = apmConfig
    apmConfig.init()
  }

  fun setLogger(logger: ILog) {
    Logger.logger = logger
  }

  fun setReporter(reporter: IReport) {
    ReportMgr.getInstance().reporter = reporter
  }

  var realPackage: String = ""

  private lateinit var _context: Context
  val context: Context
    get() = _context

  private var apmConfigManager: AbsConfigManager<*>? = null

}
