/*
 * Receives a freshly fetched config; a fetcher may pass null, e.g. after a failed fetch.
 */
package com.oplus.apm.config

abstract interface ConfigChangeCallback<T> {
  abstract fun onChange(config: T?)
}
