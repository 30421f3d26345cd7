package com.dalvetec.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe list of listeners. Each listener is held once; calls go to a snapshot of the
 * list, so a listener may add or remove listeners while it is called. An exception from one
 * listener is printed and does not stop the others.
 */
public class CallbackList<T> {

    public interface Action<T> {
        void invoke(T listener);
    }

    private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<>();

    /** Adds the listener unless it is already in; true when it was added. */
    public boolean add(T listener) {
        return listener != null && items.addIfAbsent(listener);
    }

    public boolean remove(T listener) {
        return items.remove(listener);
    }

    /** Adds the listener when absent, removes it when present; true when it is now in. */
    public boolean toggle(T listener) {
        if (items.remove(listener)) return false;
        return add(listener);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    /** Calls action once for every listener, in the order they were added. */
    public void dispatch(Action<T> action) {
        for (T listener : items) {
            try {
                action.invoke(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
