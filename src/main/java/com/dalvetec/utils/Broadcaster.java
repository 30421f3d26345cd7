package com.dalvetec.utils;

/** A listener list built with a no-op instance of the listener type. */
public class Broadcaster<T> extends CallbackList<T> {
    private final T noOp;

    public Broadcaster(T noOp) {
        this.noOp = noOp;
    }
}
