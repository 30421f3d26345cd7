/*
 * Callback interface that receives a single result value of type T.
 */
package com.dalvetec.utils;

public interface DataCallback<T> {
    void onData(T data);
}
