/*
 * Receives one HttpResponse when an asynchronous request ends, whether it succeeded or failed.
 */
package com.ws.utils.http;

public interface ResponseListener {
    void onResponse(HttpResponse response);
}
