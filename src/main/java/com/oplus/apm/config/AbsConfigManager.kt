/*
 * Base for config managers: init gets a fetcher from the subclass, and fetchConfig, observeUpdate
 * and release hand the work to it, passing this manager as the change callback. Until init runs,
 * the fetcher is null and those three calls do nothing.
 */
package com.oplus.apm.config

import android.content.Context

abstract class AbsConfigManager<T>(ctx: Context) : ConfigChangeCallback<T> {
  protected val context: Context = ctx.applicationContext ?: ctx

  fun fetchConfig() {
    this.fetcher?.let { it.fetchConfig(context, this) }
  }

  open fun init() {
    this.fetcher = this.getConfigFetcher()
  }

  fun observeUpdate() {
    this.fetcher?.let { it.observeUpdate(context, this) }
  }

  fun release() {
    this.fetcher?.let { it.releaseObserve(context) }
  }

  private var fetcher: IConfigFetcher<T>? = null

  abstract fun getConfigFetcher(): IConfigFetcher<T>
}
