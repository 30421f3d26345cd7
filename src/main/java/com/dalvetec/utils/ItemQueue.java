package com.dalvetec.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A thread-safe first-in first-out queue. */
public class ItemQueue<T> {
    private final ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<>();

    public boolean add(T item) {
        return items.add(item);
    }

    /** Takes the head, or null when empty. */
    public T poll() {
        return items.poll();
    }
}
