package com.dalvetec.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs posted and timed runnables in order. A runnable is known by
 * its identity: scheduling it again replaces its earlier schedule, and cancel/remove drop it.
 */
public class TaskQueue {
    /** Queue for timeouts that interrupt work blocked on another queue. */
    public static final TaskQueue watchdog = new TaskQueue("watchdog");

    private final ScheduledThreadPoolExecutor executor;
    private final Map<Runnable, ScheduledFuture<?>> scheduled = new HashMap<>();

    public TaskQueue(final String name) {
        this(name, 1);
    }

    /** A queue run by several threads, for callbacks that may wait on one another. */
    public TaskQueue(final String name, int threads) {
        executor = new ScheduledThreadPoolExecutor(threads, r -> {
            Thread t = new Thread(r, "TaskQueue-" + name);
            t.setDaemon(true);
            return t;
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    private static void runSafely(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Runs r as soon as the queue is free. */
    public boolean post(Runnable r) {
        return postDelayed(r, 0L);
    }

    public void execute(Runnable r) {
        post(r);
    }

    public boolean submit(Runnable r) {
        return post(r);
    }

    /** Runs r once after delayMs (a delay below zero runs it at once). */
    public boolean postDelayed(Runnable r, long delayMs) {
        return plan(r, delayMs, 0L);
    }

    public boolean scheduleOnce(Runnable r, long delayMs) {
        return plan(r, delayMs, 0L);
    }

    public boolean schedule(Runnable r) {
        return plan(r, 0L, 0L);
    }

    public boolean schedule(Runnable r, long delayMs) {
        return plan(r, delayMs, 0L);
    }

    /**
     * Runs r every periodMs, the first time after delayMs (period first, as the callers give it: a retry
     * task scheduled with (1500, 0) resends every 1.5 s from now); a period of 0 runs it once.
     */
    public boolean schedule(final Runnable r, long periodMs, long delayMs) {
        return plan(r, delayMs, periodMs);
    }

    /**
     * Runs r after delayMs, then again every periodMs after each run ends while periodMs is
     * above zero. Any earlier schedule of the same runnable is cancelled first.
     */
    private boolean plan(final Runnable r, long delayMs, long periodMs) {
        if (r == null) return false;
        if (delayMs < 0) delayMs = 0;
        try {
            synchronized (scheduled) {
                ScheduledFuture<?> old = scheduled.remove(r);
                if (old != null) old.cancel(false);
                ScheduledFuture<?> f;
                if (periodMs > 0) {
                    f = executor.scheduleWithFixedDelay(() -> runSafely(r), delayMs, periodMs, TimeUnit.MILLISECONDS);
                } else {
                    final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
                    f = executor.schedule(() -> {
                        synchronized (scheduled) {
                            if (scheduled.get(r) == self[0]) scheduled.remove(r);
                        }
                        runSafely(r);
                    }, delayMs, TimeUnit.MILLISECONDS);
                    self[0] = f;
                }
                scheduled.put(r, f);
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Drops the pending or repeating schedule of r; true when there was one. */
    public boolean cancel(Runnable r) {
        if (r == null) return false;
        synchronized (scheduled) {
            ScheduledFuture<?> f = scheduled.remove(r);
            return f != null && f.cancel(false);
        }
    }

    public boolean remove(Runnable r) {
        return cancel(r);
    }

    /** Starts r repeating when it is not scheduled, and stops it when it is. */
    public boolean toggle(Runnable r) {
        if (cancel(r)) return false;
        return plan(r, 0L, 500L);
    }
}
