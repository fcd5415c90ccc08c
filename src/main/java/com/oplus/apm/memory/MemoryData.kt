package com.oplus.apm.memory

/**
 * Memory usage summary of the current process.
 *
 * @property pss The PSS of the current process
 * @property javaHeap The memory occupied by the Java heap
 * @property nativeHeap The memory occupied by the native heap
 * @property code Memory occupied by program code, jar package, apk, and oat
 * @property stack Java and Native stacks
 * @property graphics Graphics memory
 * @property privateOther Other private memory not covered by the preceding metrics
 * @property swap Memory swapped out
 * @property system Memory in system space
 * @property unknown Other unrecognized memory
 */
data class MemoryData(
        var pss: Int = 0,
        var javaHeap : Int = 0,
        var nativeHeap     : Int = 0,
        var code : Int = 0,
        var stack : Int = 0,
        var graphics : Int = 0,
        var privateOther : Int = 0,
        var swap : Int = 0,
        var system : Int = 0,
        var unknown : Int = 0
)
