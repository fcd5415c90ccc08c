/*
 * A single shared holder owns two executors and never shuts them down. IO work goes to a fixed
 * pool of twice the core count whose queue has no bound, so extra tasks wait. CPU work goes to a
 * pool that keeps one thread per core and creates a new thread whenever no thread is idle, since
 * its SynchronousQueue stores nothing. Extra threads end after 60 seconds idle. On 8 cores that is
 * 16 IO threads, plus 8 lasting CPU threads with any number of extra ones at peak.
 */
package com.oplus.apm.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadPool {

    /**
     * Separate counters number each pool's threads from 0, giving names such as cpu-task-thread-0.
     */
    private val cpuIdx = AtomicInteger(0)
    private val ioIdx = AtomicInteger(0)


    /**
     * Declared above init on purpose: Kotlin runs initializers in order, so both factories exist
     * before init hands them to the executors.
     */
    private val cpuThreadFactory = ThreadFactory { runnable -> newCpuThread(this, runnable) }

    private val ioThreadFactory = ThreadFactory { runnable -> newIoThread(this, runnable) }

    private var ioExecutorService: ExecutorService

    private var cpuExecutorService: ExecutorService


    companion object {

        private fun newCpuThread(pool: ThreadPool, runnable: Runnable): Thread {
            return Thread(runnable, "cpu-task-thread-${pool.cpuIdx.getAndIncrement()}")
        }
        private fun newIoThread(pool: ThreadPool, runnable: Runnable): Thread {
            return Thread(runnable, "io-task-thread-${pool.ioIdx.getAndIncrement()}")
        }

        @JvmStatic
        fun getInstance(): ThreadPool {
            return Instance.instance
        }
    }

    private object Instance {
        val instance = ThreadPool()
    }

    init {
        val processors = Runtime.getRuntime().availableProcessors()


        val ioThreads = processors * 2
        ioExecutorService = Executors.newFixedThreadPool(ioThreads, ioThreadFactory)

        // Core threads stay alive by default. With a maximum of Integer.MAX_VALUE, a burst of
        // blocking tasks can create one thread per task.
        cpuExecutorService = ThreadPoolExecutor(
            processors,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            cpuThreadFactory
        )
    }

    fun execute(runnable: Runnable) {
        cpuExecutorService.execute(runnable)
    }

    fun executeIO(runnable: Runnable) {
        ioExecutorService.execute(runnable)
    }
}
