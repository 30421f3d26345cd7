/*
 * Queues items first in, first out, across threads.
 */
package com.dalvetec.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A thread-safe FIFO queue that tells its observers about each item offered. */
public class EventQueue<T> {
    public interface Listener<T> {
        void onChanged(T item);
    }

    /**
     * Public so that callers add and remove observers directly.
     */
    public final CallbackList<Listener<T>> observers = new CallbackList<>();
    private final ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<>();

    public boolean offer(T item) {
        boolean added = items.offer(item);
        // Observers run synchronously on the offering thread after the item is queued; poll,
        // remove and clear notify no one.
        if (added) observers.dispatch(l -> l.onChanged(item));
        return added;
    }

    public T poll() {
        return items.poll();
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public void clear() {
        items.clear();
    }
}
