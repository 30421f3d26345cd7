package com.dalvetec.utils;

/** Receives one value handed back by an operation or a view. */
public interface BackPressHandler<T> {
    void onData(T data);
}
