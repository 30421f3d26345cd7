package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Defines an abstract callback to the request return conditions.
 * Provides utility methods for the common case: connection events
 */
@SuppressWarnings({"unused", "EmptyMethod"})
abstract class ResponseCallback {

    /**
     * Return true if the result is correct, false if it is discarded.
     */
    abstract boolean onResult(Bundle dataIn);
    abstract void onTimeout();

    // listenerRef must be set and its manager still reachable, or get() yields null here.
    void notifyConnected() {
        listenerRef.get().requestNextTask();
    }

    void notifyDisconnected() {
        listenerRef.get().requestNextTask();
    }

    // A weak reference, so a pending callback does not keep the manager alive.
    WeakReference<LeConnectionManager> listenerRef;
}
