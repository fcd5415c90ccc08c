package com.oplus.apm.memory

/**
 * To obtain the current transient memory allocation in real time, the application layer can use this class to process the memory information.
 */
interface IMemDiffCallback {
    /**
     * diffData is the newer snapshot itself, not a difference; oldData is the snapshot taken
     * before it.
     */
    fun onResult(oldData: MemoryData, diffData: MemoryData)
}
