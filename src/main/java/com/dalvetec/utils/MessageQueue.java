package com.dalvetec.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A thread-safe FIFO queue that tells its listeners about each item offered. */
public class MessageQueue<T> {
    public interface Listener<T> {
        void onChanged(T item);
    }

    public final CallbackList<Listener<T>> listeners = new CallbackList<>();
    private final ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<>();

    public void clear() {
        items.clear();
    }
}
