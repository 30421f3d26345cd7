/*
 * Drives one connection to a bridge device through three steps: connect, discover services, then
 * optionally enable notifications. gatt is assigned only in onTimeout, so onResult relies on that
 * having run. Each result Bundle advances the state only when its device address matches that
 * gatt. On success the GATT state is registered through addBridge; on failure the controller is
 * asked to rescan.
 */
package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Connects to a device, discovers its services and, when needed, enables notifications.
 */
class ConnectLeAction extends ResponseCallback {

    /**
     * Moves forward only, from CONNECTING to DISCOVERING to ENABLING_NOTIFICATIONS.
     */
    private ConnectState state = ConnectState.CONNECTING;
    private BleDevice device;
    private GattWrapper gatt;
    /**
     * Built once services are discovered and later handed to addBridge; it is null until then.
     */
    private GattServiceState connectionInfo= null;

    ConnectLeAction(final LeConnectionManager leConnectionController,final BleDevice device) {

        this.listenerRef = new WeakReference<>(leConnectionController);
        this.device = device;
    }

    /**
     * Asks the controller to close the current gatt; it does not open a connection.
     */
    public void connectGatt() {
        listenerRef.get().getController().closeGatt(gatt);
    }

    @Override
    boolean onResult(final Bundle result) {

        // The disconnect notice is checked before the success flag, so a matching disconnect ends
        // the sequence in any state, then falls through to return false.
        if (result.containsKey("_ Disconnecting") && gatt.getDevice().getAddress().equals(result.getString("_ Device Address"))) {

            notifyDisconnected();

        } else if (result.getBoolean("_Success")) {

            // Every branch also requires the result's address to match this gatt, so results for
            // other devices fall through to return false.
            if (state == ConnectState.CONNECTING && gatt.getDevice().getAddress().equals(result.getString("_ Device Address"))) {
                state = ConnectState.DISCOVERING;
                gatt.discoverServices();

            } else  if (state == ConnectState.DISCOVERING && gatt.getDevice().getAddress().equals(result.getString("_ Device Address"))) {
                // get the control points; the service can only be checked after the services are discovered
                connectionInfo = new GattServiceState();
                connectionInfo.gatt = gatt;
                connectionInfo.controlPoints = result.getBoolean("_Control points");

            // check if it supports the service we need
                BluetoothGattService  service = connectionInfo.gatt.getService(LeBearer.serviceUuid.getUuid());

                // enable notifications only when auto connect is on and the service exists
                if(listenerRef.get().isAutoConnect() && (service != null)) {

                    // Returns false here; the next matching success result, handled in
                    // ENABLING_NOTIFICATIONS, completes the action.
                    state = ConnectState.ENABLING_NOTIFICATIONS;
                    listenerRef.get().getController().enableNotification(connectionInfo, 0);
                }else{
                    notifyConnected();
                    return true;
                }

            } else if(state == ConnectState.ENABLING_NOTIFICATIONS  && gatt.getDevice().getAddress().equals(result.getString("_ Device Address"))){

                // notifications are enabled
                notifyConnected();
                return true;

            }
        } else {

            // On failure while CONNECTING, connectionInfo is still null, so the action ends with
            // a disconnect.
            if (state == ConnectState.CONNECTING) {
                notifyDisconnected();
                return true;
            } else if (state == ConnectState.DISCOVERING) {
                // Closes the gatt but returns false and stays in DISCOVERING. A failure during
                // ENABLING_NOTIFICATIONS does nothing at all.
                listenerRef.get().getController().closeGatt(gatt);
            }
        }
        return false;
    }

    @Override
    void onTimeout() {
        // The returned gatt is what every address check in onResult compares against.
        gatt = listenerRef.get().getController().connectDevice(device);
        if (gatt == null) {
            Log.d("Mesh:ConnectLeAction", "Connection to the bridge failed.");
            notifyDisconnected();
        }
    }

    @Override
    void notifyConnected() {
        // connectionInfo is set on both success paths before this runs, so the bridge is
        // registered before the base notification.
        listenerRef.get().addBridge(connectionInfo);
        super.notifyConnected();
    }

    @Override
    void notifyDisconnected() {
        // Does not call the base method; it only asks the controller to rescan.
        listenerRef.get().requestRescan();
    }

    private enum ConnectState
    {
        CONNECTING,
        DISCOVERING,
        ENABLING_NOTIFICATIONS
    }
}
