/*
 * Holds a long counter that moves one step at a time, and a subclass's allowChange decides whether
 * each step may happen. Reads and steps take a spin lock built on an AtomicBoolean, so only one
 * thread touches value at a time. Listeners in listeners get the new and old value after the lock
 * is released, and only when the value really changed.
 */
package com.dalvetec.utils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BoundedCounter {
    private static final String TAG = "e";

    private long value = 0;
    /**
     * This is a spin lock: callers loop on compareAndSet(false, true) and clear it in finally.
     * allowChange runs while it is held, and the lock is not reentrant, so allowChange must not
     * call getValue, increment or decrement.
     */
    private AtomicBoolean lock = new AtomicBoolean(false);
    public static class CounterListener {
        public void onChanged (long newValue, long oldValue) {
        }
    }
    public final CallbackList<CounterListener> listeners = new CallbackList<CounterListener>();

    public BoundedCounter (long initValue) {
        value = initValue;
    }

    /**
     * Receives the value before the step and the step itself, -1 or +1. Returning false leaves
     * value unchanged, so no listener fires.
     */
    protected abstract boolean allowChange (long oldValue, long change);

    public final void increase () {
        increment();
    }

    public final void decrease () {
        decrement();
    }

    public final long getValue () {
        long result = 0;
        while (!lock.compareAndSet(false, true)) {
        }
        result = value;
        lock.set(false);
        return result;
    }

    public void decrement () {
        while (!lock.compareAndSet(false, true)) {
        }

        long oldValue;
        long newValue;
        try {
            oldValue = value;
            if (allowChange(value, -1)) {
                --value;
            }
            newValue = value;
        }
        finally {
            lock.set(false);
        }

        // Runs after the lock is released with the pair taken under the lock. Listeners fire only
        // when allowChange let the step happen.
        if (newValue != oldValue) {
            notifyListeners(newValue, oldValue);
        }
    }

    public void increment () {
        while (!lock.compareAndSet(false, true)) {
        }

        long oldValue;
        long newValue;
        try {
            oldValue = value;
            if (allowChange(value, 1)) {
                ++value;
            }
            newValue = value;
        }
        finally {
            lock.set(false);
        }

        if (newValue != oldValue) {
            notifyListeners(newValue, oldValue);
        }
    }

    protected void notifyListeners (final long newValue, final long oldValue) {
        listeners.dispatch(new CallbackList.Action() {
            @Override
            public void invoke (Object object) {
                notifyListener((CounterListener) object);
            }

            public void notifyListener (CounterListener listener) {
                listener.onChanged(newValue, oldValue);
            }
        });
    }
}
