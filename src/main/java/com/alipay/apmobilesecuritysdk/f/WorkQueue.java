package com.alipay.apmobilesecuritysdk.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tasks queued here run in order, one at a time, on a background thread.
 */
public final class WorkQueue {
    // The runner takes from the front while others add at the back
    final List<Runnable> items = Collections.synchronizedList(new ArrayList<Runnable>());
    private boolean running = false;

    public void add(Runnable task) {
        synchronized (this) {
            items.add(task);
            if (running) {
                return;
            }
            running = true;
        }
        new Thread(new WorkQueueRunner(this), "WorkQueue").start();
    }

    static void onRunnerFinished(WorkQueue queue) {
        synchronized (queue) {
            queue.running = false;
            if (queue.items.isEmpty()) {
                return;
            }
            queue.running = true;
        }
        new Thread(new WorkQueueRunner(queue), "WorkQueue").start();
    }
}
