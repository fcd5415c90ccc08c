/*
 * Gives the app several ways to run work: a lazily built elastic pool, a separate fixed pool, one
 * background HandlerThread, and a main-thread Handler. The elastic pool's threads come from
 * NamedThreadFactory, which sets each thread's priority before running its task. When that pool
 * refuses a task, PoolSizeGrowHandler raises the maximum and resubmits it. execute and
 * executeOnFixedPool call ensureInitialized first, so the pools exist before use. The worker
 * thread and its Handler are created on the first postOnWorkerHandler call and torn down by
 * stopWorkerHandler, and both methods lock on the class.
 */
package ralneRia.compat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ralneRia.util.TextBuilder;

public class MultipleExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size used while the pool is saturated; with 4 processors this is 8.
     */
    private static final int busyCorePoolSize = cpuCount * 2;
    /**
     * Package-private so PoolSizeGrowHandler can read and raise its maximum size.
     */
    static ThreadPoolExecutor threadPoolExecutor;
    private static boolean initialized;
    private static ExecutorService fixedExecutor;
    private static BlockingQueue<Runnable> workQueue;
    private static ThreadFactory threadFactory;
    private static RejectedExecutionHandler rejectedHandler;
    private static volatile Handler workerHandler;
    private static volatile HandlerThread workerThread;
    /**
     * Bound to the main looper at class load, so every main-thread post runs its task on the main
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class NamedThreadFactory implements ThreadFactory {
        private final int priority;
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public NamedThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable runnable) {
            // The counter starts at 1 and is atomic because the pool can create threads from
            // several submitting threads, giving the names new_thread_1, new_thread_2 and so on.
            return new Thread(new PriorityRunnable(runnable, this.priority), TextBuilder.start("new_thread_").append(this.threadCounter.getAndIncrement()).toString());
        }

        /** Applies the thread priority before running the wrapped task. */
        private static final class PriorityRunnable implements Runnable {
            private final int priority;
            private final Runnable task;

            public PriorityRunnable(Runnable runnable, int priority) {
                this.task = runnable;
                this.priority = priority;
            }

            @Override // java.lang.Runnable
            public void run() {
                // The one-argument setThreadPriority changes the calling thread, so it has to run
                // here inside the new thread rather than in newThread.
                android.os.Process.setThreadPriority(this.priority);
                this.task.run();
            }
        }
    }

    private static synchronized void ensureInitialized() {
        if (!initialized && !initialized) {
            // With capacity 2, once the core threads are busy the pool queues only two tasks
            // before starting extra threads up to 128, and beyond that it calls
            // PoolSizeGrowHandler.
            workQueue = new LinkedBlockingQueue<>(2);
            threadFactory = new NamedThreadFactory(10);
            rejectedHandler = new PoolSizeGrowHandler();
            fixedExecutor = Executors.newFixedThreadPool(cpuCount);
            // Threads above the core size exit after 5 seconds idle.
            threadPoolExecutor = new ThreadPoolExecutor(cpuCount, 128, 5L, TimeUnit.SECONDS, workQueue, threadFactory, rejectedHandler);
            initialized = true;
        }
    }

    public static synchronized void stopWorkerHandler() {
        if (workerHandler != null) {
            // Drops pending tasks before quitting; the next postOnWorkerHandler call creates a
            // fresh thread and handler.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * Runs the task on the shared pool and raises the core size while tasks queue up,
     * lowering it again once the pool is no longer busy.
     */
    public static void execute(Runnable runnable) {
        ensureInitialized();
        threadPoolExecutor.execute(runnable);
        // Sizes are read after submitting, so the new task already counts among the queued or
        // active tasks.
        int corePoolSize = threadPoolExecutor.getCorePoolSize();
        int activeCount = threadPoolExecutor.getActiveCount();
        // With 4 processors, 4 running tasks plus one waiting in the queue raise the core size to
        // 8, and a larger core size lets the pool start threads for the queued tasks.
        if (workQueue.size() > 0 && activeCount >= cpuCount) {
            if (busyCorePoolSize != corePoolSize) {
                threadPoolExecutor.setCorePoolSize(busyCorePoolSize);
                Logger2.getInstance().debug("MultipleExecutor", "setCorePoolSize :" + busyCorePoolSize);
                return;
            }
            return;
        }
        // Once fewer than cpuCount threads are active, the core size drops back to cpuCount, and
        // surplus threads end as they go idle.
        if (cpuCount != corePoolSize && activeCount < cpuCount) {
            threadPoolExecutor.setCorePoolSize(cpuCount);
            Logger2.getInstance().debug("MultipleExecutor", "setCorePoolSize :" + cpuCount);
        }
    }

    public static void postToMainDelayedOrRun(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // Negative delays count as zero, so a delay of -5 from the main thread runs the task at
        // once.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        // Runs synchronously only on the main thread with no delay; a zero delay from any other
        // thread is posted instead.
        if (Looper.myLooper() == Looper.getMainLooper() && delayMillis == 0) {
            runnable.run();
        } else {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void executeOnFixedPool(Runnable runnable) {
        ensureInitialized();
        // The fixed pool keeps cpuCount threads with an unbounded queue and does not use
        // PoolSizeGrowHandler.
        fixedExecutor.execute(runnable);
    }

    public static void postToMain(Runnable runnable) {
        if (runnable != null) {
            // Always queued, even when called on the main thread, unlike postToMainDelayedOrRun.
            mainHandler.postDelayed(runnable, 0L);
        }
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static synchronized void postOnWorkerHandler(Runnable runnable) {
        // A thread that has quit or died is replaced; if start throws, the failure is reported and
        // logged and the task is dropped.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("MultipleExecutor.WorkerHandlerThread");
            try {
                workerThread.start();
            } catch (Exception e) {
                StatisticsUtils.sendJavaExceptionEvent(Tracker.getInstance(), "WorkerHandlerThread start failed!", e, null);
                workerThread = null;
                Logger2.getInstance().error("MultipleExecutor", "postOnWorkerHandler handlerThread start failed! e=" + e.getMessage());
                return;
            }
        }
        if (workerHandler == null) {
            // getLooper waits until the started thread has prepared its looper.
            workerHandler = new Handler(workerThread.getLooper());
        }
        workerHandler.post(runnable);
    }

    public static void removeFromMainHandler(Runnable runnable) {
        // Cancels only tasks still pending on the main handler; tasks already run inline by
        // postToMainDelayedOrRun are unaffected.
        mainHandler.removeCallbacks(runnable);
    }
}
