package com.dalvetec.utils;

/** A value that lambdas and inner classes can change. */
public class MutableRef<T> {
    public T value;

    public MutableRef(T value) {
        this.value = value;
    }
}
