/*
 * Tests the timing of TaskQueue, the shared TaskScheduler, Util.CommandSender and Util.Gap with
 * real threads and sleeps. A posted task runs, and cancel reports whether anything was pending. A
 * repeating schedule fires until it is cancelled, and rescheduling replaces the earlier schedule.
 * A sender coalesces values, and a gap lets one pass through per interval.
 */
package com.dalvetec.utils;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskQueueTest {

    @Test
    public void postedTaskRunsOnce() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        assertTrue(TaskScheduler.getInstance().post(done::countDown));
        assertTrue(done.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void cancelStopsDelayedTaskAndReportsWhetherItWasPending() throws Exception {
        TaskQueue queue = new TaskQueue("test-cancel");
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        queue.postDelayed(task, 200);
        assertTrue(queue.cancel(task));
        // The first cancel removes the pending task and returns true; the second finds nothing and
        // returns false.
        assertFalse(queue.cancel(task));
        Thread.sleep(400);
        assertEquals(0, runs.get());
    }

    @Test
    public void repeatingScheduleRunsUntilCancelled() throws Exception {
        TaskQueue queue = new TaskQueue("test-repeat");
        CountDownLatch three = new CountDownLatch(3);
        Runnable task = three::countDown;
        // Three runs need about 40 ms after the first, well inside the latch's two-second wait.
        queue.schedule(task, 20, 0);     // every 20 ms, from now
        assertTrue(three.await(2, TimeUnit.SECONDS));
        assertTrue(queue.cancel(task));
    }

    @Test
    public void schedulingAgainReplacesEarlierSchedule() throws Exception {
        TaskQueue queue = new TaskQueue("test-replace");
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        queue.postDelayed(task, 100);
        queue.postDelayed(task, 150);
        Thread.sleep(400);
        // The second postDelayed replaces the first, so only one run happens within 400 ms.
        assertEquals(1, runs.get());
    }

    @Test
    public void commandSenderSendsLatestValueAfterWait() throws Exception {
        StringBuffer sent = new StringBuffer();
        CountDownLatch two = new CountDownLatch(2);
        // The 150 returned is the wait before the next send. "a" goes out at once; "b" and "c"
        // both arrive during the wait, so only the latest, "c", follows, giving "ac".
        Util.CommandSender<String> sender = new Util.CommandSender<>((since, v) -> {
            sent.append(v);
            two.countDown();
            return 150;
        });
        sender.send("a");
        Thread.sleep(50);
        sender.send("b");
        sender.send("c");
        assertTrue(two.await(2, TimeUnit.SECONDS));
        assertEquals("ac", sent.toString());
    }

    @Test
    public void gapPassesOncePerInterval() {
        Util.Gap gap = new Util.Gap(10_000);
        assertTrue(gap.tryPass());
        // A second try within the 10000 interval fails; reset lets the next try pass at once.
        assertFalse(gap.tryPass());
        gap.reset();
        assertTrue(gap.tryPass());
    }
}
