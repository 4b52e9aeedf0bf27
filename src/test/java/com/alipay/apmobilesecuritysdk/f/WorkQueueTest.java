/*
 * Checks WorkQueue with two scenarios. In the first, four threads each queue 200 tasks at once;
 * every task records whether another task was running or whether it ran on the test thread, then
 * logs its name. The test waits for all 800, expects no overlap, and checks that each thread's
 * tasks ran in the order they were added. In the second, a blocked first task throws once
 * released, and the two tasks queued behind it must still run.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Queued tasks run in order, one at a time, on a background thread. */
@RunWith(RobolectricTestRunner.class)
public class WorkQueueTest {

    @Test
    public void tasksFromSeveralThreadsAllRunInOrderOneAtATimeOffTheCallersThread() throws Exception {
        final WorkQueue queue = new WorkQueue();
        final int threads = 4;
        final int perThread = 200;
        // One count per queued task, 4 × 200 = 800, so the await returns only after every task has
        // finished.
        final CountDownLatch done = new CountDownLatch(threads * perThread);
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger overlaps = new AtomicInteger();
        final Thread caller = Thread.currentThread();
        final List<Thread> adders = new ArrayList<Thread>();
        for (int t = 0; t < threads; t++) {
            final int thread = t;
            adders.add(new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < perThread; i++) {
                        final String name = thread + ":" + i;
                        queue.add(new Runnable() {
                            @Override
                            public void run() {
                                // More than one task running at once, or a task running on the
                                // test's own thread, is counted here.
                                if (running.incrementAndGet() > 1 || Thread.currentThread() == caller) {
                                    overlaps.incrementAndGet();
                                }
                                ran.add(name);
                                running.decrementAndGet();
                                done.countDown();
                            }
                        });
                    }
                }
            }));
        }
        for (Thread adder : adders) {
            adder.start();
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, overlaps.get());
        // next[t] is the index the next task from thread t must have. For example, "2:5" is
        // accepted only after "2:0" to "2:4"; tasks from different threads may interleave freely.
        int[] next = new int[threads];
        for (String name : ran) {
            String[] parts = name.split(":");
            assertEquals(next[Integer.parseInt(parts[0])]++, Integer.parseInt(parts[1]));
        }
    }

    @Test
    public void aTaskThatThrowsDoesNotStopTheOnesQueuedAfterIt() throws Exception {
        WorkQueue queue = new WorkQueue();
        final CountDownLatch blocker = new CountDownLatch(1);
        // The same Runnable is queued twice, so it must run twice for the count to reach zero.
        final CountDownLatch after = new CountDownLatch(2);
        queue.add(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the first task until both later tasks are queued, so the exception is
                    // thrown while work is waiting behind it.
                    blocker.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                throw new IllegalStateException("task fails");
            }
        });
        Runnable counted = new Runnable() {
            @Override
            public void run() {
                after.countDown();
            }
        };
        queue.add(counted);
        queue.add(counted);
        blocker.countDown();
        assertTrue(after.await(5, TimeUnit.SECONDS));
        // After both runs, the queue's items list must no longer hold the finished task.
        assertFalse(queue.items.contains(counted));
    }
}
