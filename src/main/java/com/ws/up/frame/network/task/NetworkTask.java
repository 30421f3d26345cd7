/*
 * Stores a GlobalNetwork and a NetworkModels.NetworkInfo2 callback given at construction,
 * alongside an atomic running flag that starts out false.
 */
package com.ws.up.frame.network.task;

import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTask {
    private AtomicBoolean running = new AtomicBoolean(false);
    private NetworkModels.NetworkInfo2 callback;
    private GlobalNetwork network;

    public NetworkTask(GlobalNetwork network, NetworkModels.NetworkInfo2 callback) {
        this.callback = callback;
        this.network = network;
    }
}
