/*
 * Runs widget-loading tasks one at a time. The first task after construction runs inline in
 * enqueue, and later tasks wait in a FIFO list. Each queued task starts from an idle handler on
 * the calling thread's Looper, so that thread must have a Looper. After a task finishes, a
 * follow-up is handed to MultipleExecutor.postToMainDelayedOrRun with 100 ms; it clears the
 * running flag and starts the next task. clear drops the queued work.
 */
package ralneRia.widget;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.util.TextBuilder;

/**
 * 控件加载队列
 */
public class WidgetLoadTaskQueue {

    private final LinkedList<Runnable> queue = new LinkedList<>();

    private final ThemeEngine engine;
    /**
     * True only until the first enqueue or clear; nothing sets it back, so every later task goes
     * through the queue.
     */
    private boolean idle = true;
    private boolean running = false;
    /**
     * Captured by each idle handler and follow-up. Example: gen 0 is captured, then clear raises
     * the counter to 1, so the stale handler returns without running its task.
     */
    private int generation = 0;
    private void runNext() {
        if (running) {
            return;
        }
        final Runnable task = queue.poll();
        if (task == null) {
            return;
        }
        running = true;
        final int gen = generation;
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (gen != generation) {
                    return false;
                }
                // On a destroyed engine the polled task is dropped and runNext is not called
                // again, so the tasks left in the list never run.
                if (engine.destroyed) {
                    running = false;
                    return false;
                }
                long start = System.currentTimeMillis();
                task.run();
                long end = System.currentTimeMillis();
                engine.log("WidgetLoadTaskQueue", TextBuilder.of("runNext cost=").append(end - start).toString());
                MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        running = false;
                        runNext();
                    }
                }, 100L);
                // Returning false removes this idle handler after its one call.
                return false;
            }
        });
    }

    public void clear() {
        queue.clear();
        generation++;
        running = false;
        idle = false;
    }

    public void enqueue(Runnable r) {
        if (engine.destroyed) {
            engine.log("WidgetLoadTaskQueue", "enqueue cancel! engine has destroyed!");
            return;
        }

        if (idle) {
            idle = false;
            r.run();
        } else {
            // A runnable equal to one already waiting is not queued twice; cancel can only remove
            // tasks that are still in the list, not one already polled.
            if (!queue.contains(r)) {
                queue.add(r);
            }
            if (!running) {
                runNext();
            }
        }
    }

    public boolean cancel(Runnable r) {
        return queue.remove(r);
    }

    public WidgetLoadTaskQueue(ThemeEngine engine) {
        this.engine = engine;
    }
}
