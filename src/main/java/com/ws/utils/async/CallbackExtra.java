package com.ws.utils.async;

/** Extra detail that an asynchronous callback may carry besides its result code. */
public class CallbackExtra {
}
