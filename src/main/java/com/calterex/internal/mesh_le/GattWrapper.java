/*
 * Passes each call straight to the wrapped BluetoothGatt, so return values and failures are the
 * platform's own.
 */
package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Thin wrapper around a {@link BluetoothGatt}.
 */
public class GattWrapper {
    private final BluetoothGatt gatt;

    public GattWrapper(final BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public BluetoothGattService getService(final UUID serviceUuid) {
        return gatt.getService(serviceUuid);
    }

    public void close() {
        gatt.close();
    }

    /**
     * The adapter argument is not used; the platform reports the write to the callback the gatt
     * was opened with.
     */
    public boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic, final GattCallbackAdapter leConnectionController) {
        return gatt.writeCharacteristic(characteristic);
    }

    public boolean setCharacteristicNotification(final BluetoothGattCharacteristic writeRxCharacteristic, final boolean enable) {
        return gatt.setCharacteristicNotification(writeRxCharacteristic, enable);
    }

    public boolean writeDescriptor(final BluetoothGattDescriptor bluetoothGattDescriptor) {
        return gatt.writeDescriptor(bluetoothGattDescriptor);
    }

    public void disconnect() {
         gatt.disconnect();
    }

    /**
     * Builds a new BleDevice on every call.
     */
    public BleDevice getDevice(){
        return new BleDevice(gatt.getDevice());
    }

    public boolean discoverServices() {
        return gatt.discoverServices();
    }
}
