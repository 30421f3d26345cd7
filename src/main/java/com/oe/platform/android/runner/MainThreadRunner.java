/*
 * Base for helpers that run work on the main thread: post2 runs a task inline when already on the
 * main looper and otherwise queues it on handler. stop makes later post2 calls do nothing and
 * drops queued tasks.
 */
package com.oe.platform.android.runner;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadRunner {
    // 默认的Handler 指向Main线程
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean active = true;

    public void stop() {
        active = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void post2(Runnable runnable) {
        if (handler != null && active) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    public void onResume() {

    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void onPause() {

    }
}
