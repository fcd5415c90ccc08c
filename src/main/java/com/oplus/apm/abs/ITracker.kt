/*
 * Declares the single query a tracker answers to say whether tracking is on.
 */
package com.oplus.apm.abs

abstract interface ITracker {
  abstract fun enableTrack(): Boolean
}
