/*
 * Contract for a reporting backend: an enable query plus four report calls for named events,
 * exceptions, memory snapshots and timings.
 */
package com.oplus.apm.report

import com.oplus.apm.memory.MemoryData

interface IReport {
    fun isEnable(): Boolean
    fun report(name: String, ext: Map<String, String>?)
    fun reportException(e: Throwable)
    fun reportMemoryException(fileName: String, old: MemoryData, current: MemoryData)
    fun reportTime(name: String, time: Long)
}
