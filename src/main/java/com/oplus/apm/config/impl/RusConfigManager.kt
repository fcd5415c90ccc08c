/*
 * Applies a fetched config to the memory, time and error trackers and caches it in preferences.
 * init first applies the cached JSON, then registers for update broadcasts, then starts a
 * background fetch. onChange applies and caches a config only when its version is newer than the
 * stored one.
 */
package com.oplus.apm.config.impl

import android.content.Context
import com.oplus.apm.config.AbsConfigManager
import com.oplus.apm.config.IConfigFetcher
import com.oplus.apm.crash.ExceptionTracker
import com.oplus.apm.memory.MemoryTracker
import com.oplus.apm.method.TimeTracker
import com.oplus.apm.util.SpUtil

class RusConfigManager(
  context: Context,
  private val configName: String,
  private val isAllInOne: Boolean) : AbsConfigManager<RusConfig>(context) {
  override fun getConfigFetcher(): IConfigFetcher<RusConfig> {
    return RusFetcher(configName, isAllInOne)
  }

  override fun init() {
    super.init()
    this.readCache()
    this.observeUpdate()
    this.fetchConfig()
  }

  override fun onChange(config: RusConfig?) {
    if (config == null) {
      return
    }

    val version = SpUtil.getInt(context, CONFIG_VERSION, 0)
    // Equal or older versions are ignored; e.g. stored 3 and fetched 3 changes nothing, and with
    // nothing stored a config lacking a version (read as 0) is rejected.
    if (config.version > version) {
      this.assembleConfig(config)
      // The version and the JSON are saved together so that readCache later rebuilds the config
      // whose version is stored.
      SpUtil.putInt(context, CONFIG_VERSION, config.version)
      SpUtil.putString(context, CONFIG_JSON, config.jsonStr)
    }
  }

  private fun assembleConfig(config: RusConfig) {
    if (config.memConfig != null) {
      // A null section leaves that tracker's current config in place.
      MemoryTracker.defaultConfig = config.memConfig!!
    }

    if (config.errConfig != null) {
      ExceptionTracker.getInstance().config = config.errConfig!!
    }

    if (config.timeConfig != null) {
      TimeTracker.getInstance().config = config.timeConfig!!
    }
  }

  private fun readCache() {
    // The cache is applied with no version check; an empty string means nothing is cached yet.
    val cacheJson = SpUtil.getString(context, CONFIG_JSON, "")
    if (cacheJson != null) {
      try {
        if (cacheJson.length > 0) {
          this.assembleConfig(RusConfig.fromJson(cacheJson))
        }
      } catch (_: Throwable) {
      }
    }
  }

  companion object {
    private const val CONFIG_JSON: String = "config_json"
    private const val CONFIG_VERSION: String = "config_version"
  }
}
