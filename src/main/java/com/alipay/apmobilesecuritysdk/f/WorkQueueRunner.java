package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

final class WorkQueueRunner implements Runnable {
    final WorkQueue queue;

    WorkQueueRunner(WorkQueue workQueue) {
        this.queue = workQueue;
    }

    // Runs queued tasks in order until the queue is empty
    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            while (!this.queue.items.isEmpty()) {
                Runnable runnable = this.queue.items.get(0);
                // The task is removed before it runs, so one that throws is not run again.
                this.queue.items.remove(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // The finally always reports completion, even when a task throws. The loop then stops
            // and any tasks still queued stay in the list.
            WorkQueue.onRunnerFinished(this.queue);
        }
    }
}
