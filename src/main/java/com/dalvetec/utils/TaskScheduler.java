package com.dalvetec.utils;

/**
 * The app's shared task queues. Each named queue is one background thread; the accessors that
 * callers use under several names return the same queue.
 */
public class TaskScheduler extends TaskQueue {
    private static final TaskScheduler defaultQueue = new TaskScheduler("default");
    private static final TaskScheduler timerQueue = new TaskScheduler("timer");
    private static final TaskScheduler workerQueue = new TaskScheduler("worker");
    private static final TaskScheduler primaryQueue = new TaskScheduler("primary");
    private static final TaskScheduler secondaryQueue = new TaskScheduler("secondary");
    // HttpApiPool sends and answers on the executor, and answers may wait for other answers (NetworkSync's gates)
    private static final TaskScheduler executorQueue = new TaskScheduler("executor", 8);

    private TaskScheduler(String name) {
        super(name);
    }

    private TaskScheduler(String name, int threads) {
        super(name, threads);
    }

    public static TaskScheduler getInstance() { return defaultQueue; }
    public static TaskScheduler getDefault() { return defaultQueue; }
    public static TaskScheduler scheduler() { return defaultQueue; }
    public static TaskScheduler getMain() { return defaultQueue; }

    public static TaskScheduler timer() { return timerQueue; }
    public static TaskScheduler getTimer() { return timerQueue; }
    public static TaskScheduler getTimerScheduler() { return timerQueue; }

    public static TaskScheduler worker() { return workerQueue; }
    public static TaskScheduler queue() { return workerQueue; }
    public static TaskScheduler getBackground() { return workerQueue; }
    public static TaskScheduler getExecutor() { return executorQueue; }
    public static TaskScheduler getAsyncScheduler() { return workerQueue; }

    public static TaskScheduler primary() { return primaryQueue; }
    public static TaskScheduler secondary() { return secondaryQueue; }
}
