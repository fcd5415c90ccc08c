/*
 * Parses one JSON document into configs for the memory, time and error trackers, and keeps the raw
 * text and a version for caching and comparison. Each section is read with optString and parsed
 * again as its own object, then handed to that tracker's config parser.
 */
package com.oplus.apm.config.impl

import com.oplus.apm.crash.ExceptionTracker
import com.oplus.apm.memory.MemoryTracker
import com.oplus.apm.method.TimeTracker
import com.oplus.apm.util.Logger
import org.json.JSONObject

data class RusConfig(
  var memConfig: MemoryTracker.Config? = null,
  var timeConfig: TimeTracker.Config? = null,
  var errConfig: ExceptionTracker.Config? = null,
  var version: Int = 0,
  var jsonStr: String = "") {
  companion object {
    private const val TAG: String = "RusConfig"

    @JvmStatic
    fun fromJson(data: String): RusConfig {
      val config = RusConfig()
      // Any failure is logged and swallowed, and fields set before it stay; e.g. malformed JSON
      // leaves jsonStr set, version at 0 and all three configs null.
      try {
        config.jsonStr = data
        val json = JSONObject(data)
        // A missing section becomes "{}", so its config is built from an object with no keys.
        val memApp = JSONObject(json.optString("memory", "{}"))
        val timeApp = JSONObject(json.optString("time", "{}"))
        val errApp = JSONObject(json.optString("error", "{}"))
        config.version = json.optInt("version")

        val memConfig = MemoryTracker.Config()
        memConfig.initFromJson(memApp)
        // Absent keys keep the current values.
        memConfig.maxAllocMemory = memApp.optInt("maxAllocMemory", memConfig.maxAllocMemory)
        memConfig.maxIncreaseMemory = memApp.optInt("maxIncreaseMemory", memConfig.maxIncreaseMemory)
        config.memConfig = memConfig

        val timeConfig = TimeTracker.Config()
        timeConfig.initFromJson(timeApp)
        config.timeConfig = timeConfig

        val errConfig = ExceptionTracker.Config()
        errConfig.initFromJson(errApp)

        config.errConfig = errConfig
      } catch (t: Throwable) {
        Logger.w(TAG, "parse rus config err " + t.message)
      }

      return config
    }
  }
}
