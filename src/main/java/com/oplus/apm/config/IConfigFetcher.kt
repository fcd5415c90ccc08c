/*
 * Contract for loading a config once, watching for later updates and stopping that watch, with
 * results delivered through the given callback.
 */
package com.oplus.apm.config

import android.content.Context

abstract interface IConfigFetcher<T> {
  abstract fun fetchConfig(context: Context, callback: ConfigChangeCallback<T>?)

  abstract fun observeUpdate(context: Context, configChangeCallback: ConfigChangeCallback<T>?)

  abstract fun releaseObserve(context: Context)
}
