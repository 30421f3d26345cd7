/*
 * Holds one bearer thread, the transport that carries mesh data, and forwards calls to it. init
 * stores weak references to the context and handler and then starts a BLE bearer through
 * setBearer. startBearer reads contextRef, so init must run before a bearer can be started. The
 * instance, the bearer and both references are static, so every caller shares them. Each
 * forwarding method first checks for a missing bearer and then does nothing or returns a neutral
 * value.
 */
package com.calterex.internal.mesh_le;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class BearerManager {

    public enum BearerType {BLE,REST};
    private static BearerManager instance;
    /**
     * Weak references, so the manager does not keep the context or handler alive; if one has been
     * cleared, startBearer passes null to the new bearer.
     */
    private static WeakReference<Handler> handlerRef;
    private static WeakReference<Context> contextRef;

    private static BearerThread bearer;

    /**
     * Creates the instance lazily. After shutdown clears it, the next call builds a fresh manager,
     * while the static references stay as they were.
     */
    public static BearerManager getInstance() {

        if(instance ==null){
            instance = new BearerManager();
        }
        return instance;
    }

    /**
     * Replaces the static bearer with a new LeConnectionManager and starts its thread. It does not
     * stop the previous bearer; setBearer does that first.
     */
    private void startBearer(int scanMode) {

        bearer = new LeConnectionManager(contextRef.get(),handlerRef.get(), scanMode);
        bearer.start();
    }

    /**
     * Shuts the bearer down but leaves the field set; only shutdown() clears it.
     */
    private void stopBearer(){

        if (bearer != null) {
            bearer.shutdown();
        }
    }

    void startAutoConnect(int numberOfBridges){

        if ( bearer == null){
            return;
        }
        bearer.startAutoConnect(numberOfBridges);
    }

    public void init(Context context, Handler connectionHandler, int scanMode){

        contextRef = new WeakReference<>(context);
        handlerRef = new WeakReference<>(connectionHandler);
        setBearer(BearerType.BLE, scanMode );
    }

    void setScanListener(ResponseListener listener){

        if ( bearer == null){
            return;
        }
        bearer.setScanListener(listener);
    }

    public void setBearer(BearerType type, int scanMode){

        // Keeps the running bearer when the type matches. The new scan mode is not applied in that
        // case.
        if ((bearer != null) && (bearer.getType() == type)) {
            return;
        }

        // The old bearer is shut down before the type is checked. A REST request therefore throws
        // after that shutdown, and bearer still names the stopped thread.
        stopBearer();

        if (type == BearerType.BLE) {
            startBearer(scanMode);
        } else if (type == BearerType.REST) {
            throw new IllegalArgumentException("Cloud bearer is not implemented.");
        }
    }


    void addScanResult(QueuedMessage msg){
        if ( bearer == null){
            return;
        }
        bearer.addScanResult(msg);
    }

    void connect(BleDevice device){

        if ( bearer == null){
            return;
        }

        // This check comes after the null guard, so with a REST bearer the call throws instead of
        // returning quietly.
        if (bearer.getType() == BearerType.REST) {
            throw new IllegalArgumentException("Method not valid in cloud bearer.");
        }
        bearer.connect(device);
    }

    void disconnectBridge(String address){
        if ( bearer == null){
            return;
        }
        bearer.disconnectBridge(address);
    }

    void setEnabled(boolean enabling){
        if ( bearer == null){
            return;
        }
        bearer.setEnabled(enabling);
    }

    void writeData(final byte bytes[]){
        if ( bearer == null){
            return;
        }
        bearer.writeData(bytes);
    }

    void receiveData(final byte bytes[], final int rssi){
        if ( bearer == null){
            return;
        }
        bearer.receiveData(bytes, rssi);
    }

    void setScanning(boolean enabled){
        if ( bearer == null){
            return;
        }
        bearer.setScanning(enabled);
    }

    boolean isRunning(){
        if ( bearer == null){
            return false;
        }
        return bearer.isRunning();
    }

    void disconnect(){
        if ( bearer == null){
            return;
        }
        bearer.disconnect();
    }

    void setNotifications(boolean enable){
        if ( bearer == null){
            return;
        }
        bearer.setNotifications(enable);
    }

    /**
     * Returns null, not an empty list, when no bearer exists.
     */
    ArrayList<String> getDeviceAddresses(){
        if ( bearer == null){
            return null;
        }
        return bearer.getDeviceAddresses();
    }

    boolean setAutoConnect(boolean autoReconnect){
        if ( bearer == null){
            return false;
        }
        return bearer.setAutoConnect(autoReconnect);
    }

    /**
     * Clearing both fields makes the next getInstance create a new manager with no bearer until
     * init or setBearer runs again.
     */
    void shutdown(){

        if (bearer != null) {
            bearer.shutdown();
        }
        bearer = null;
        instance = null;
    }

    void flush(){
        if ( bearer == null){
            return;
        }
        bearer.flush();
    }

}
