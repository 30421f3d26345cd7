/*
 * Defines what a bearer must supply for BearerManager to forward calls to it: a HandlerThread that
 * moves mesh data over one transport. getType lets the manager decide whether to keep a running
 * bearer and whether connect is allowed.
 */
package com.calterex.internal.mesh_le;

import android.os.HandlerThread;

import java.util.ArrayList;

abstract class BearerThread extends HandlerThread {

    BearerThread(String name) {
        super(name);
    }
    abstract void setScanListener(ResponseListener listener);
    abstract void addScanResult(QueuedMessage msg);
    abstract void connect(BleDevice device);
    abstract void disconnectBridge(String address);
    abstract void setEnabled(boolean enabled);
    abstract void writeData(byte data[]);
    abstract void receiveData(byte data[], int rssi);
    abstract void setScanning(boolean enabled);
    abstract boolean isRunning();
    abstract void disconnect();
    abstract void setNotifications(boolean enable);
    abstract ArrayList<String> getDeviceAddresses();
    abstract boolean setAutoConnect(boolean autoReconnect);
    abstract void shutdown();
    abstract void flush();
    abstract void startAutoConnect(int numberOfBridges);
    abstract BearerManager.BearerType getType();
    /**
     * The one shared step: it hands each incoming packet to the PacketDispatcher queue.
     */
    void receivePacket(Packet pkt){
        PacketDispatcher.getInstance().queueIncoming(pkt);
    }

}
