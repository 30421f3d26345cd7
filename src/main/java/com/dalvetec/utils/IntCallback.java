/*
 * Callback interface that receives one integer result code.
 */
package com.dalvetec.utils;

public interface IntCallback {
    void onResult(int code);
}
