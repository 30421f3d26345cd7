package com.dalvetec.utils;

/**
 * A listener list that is built with a no-op instance of the listener type, so that callers
 * always have a listener value to hand around.
 */
public class ListenerSlot<T> extends CallbackList<T> {
    private final T noOp;

    public ListenerSlot(T noOp) {
        this.noOp = noOp;
    }
}
