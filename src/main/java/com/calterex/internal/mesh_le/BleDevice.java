package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * A Bluetooth LE device seen by the mesh: wraps the framework's {@link BluetoothDevice}, which the
 * bearers compare by address and connect to through GATT.
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Opens a GATT connection on the LE transport; the wrapper is null when the framework gives no gatt.
     */
    GattWrapper connectGatt(Context context, boolean autoConnect, GattCallbackAdapter callback) {
        android.bluetooth.BluetoothGatt gatt = device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        return gatt == null ? null : new GattWrapper(gatt);
    }
}
