/*
 * Adapts Android's BluetoothGattCallback so subclasses receive a GattWrapper instead of a
 * BluetoothGatt. Each platform callback is final: it wraps its gatt and calls the matching hook
 * with the same remaining arguments. The hooks have empty bodies, so a subclass overrides only the
 * events it needs.
 */
package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Forwards the GATT callbacks with the gatt wrapped in a {@link GattWrapper}.
 */
public class GattCallbackAdapter extends BluetoothGattCallback
{
    /**
     * Overriding one of these hooks is the only way a subclass sees that event, because the
     * platform methods below are final.
     */
    public void onCharacteristicChanged2(GattWrapper gatt, BluetoothGattCharacteristic characteristic) {}
    public void onCharacteristicRead2(GattWrapper gatt, BluetoothGattCharacteristic characteristic, int status) {}
    public void onCharacteristicWritten(GattWrapper gatt, BluetoothGattCharacteristic characteristic, int status) {}
    public void onConnectionChanged(GattWrapper gatt, int status, int newState) {}
    public void onDescriptorRead2(GattWrapper gatt, BluetoothGattDescriptor descriptor, int status) {}
    public void onDescriptorWritten(GattWrapper gatt, BluetoothGattDescriptor descriptor, int status) {}
    public void onMtuChanged2(GattWrapper gatt, int mtu, int status) {}
    public void onReliableWriteCompleted2(GattWrapper gatt, int status) {}
    public void onRssiRead(GattWrapper gatt, int rssi, int status) {}
    public void onServicesDiscovered2(GattWrapper gatt, int status) {}


    /**
     * A new GattWrapper is made on every callback, and GattWrapper does not override equals.
     * Wrappers from separate callbacks are therefore never equal, so code that matches callbacks
     * to a connection compares device addresses.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        onCharacteristicChanged2(new GattWrapper(gatt), characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        onCharacteristicRead2(new GattWrapper(gatt), characteristic, status);
    }

    /**
     * The hook names are not uniform: write callbacks map to a Written name, connection state to
     * onConnectionChanged, and others add a 2 suffix.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        onCharacteristicWritten(new GattWrapper(gatt), characteristic, status);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        onConnectionChanged(new GattWrapper(gatt), status, newState);
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        onDescriptorRead2(new GattWrapper(gatt), descriptor, status);
    }
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)

    {
        onDescriptorWritten(new GattWrapper(gatt), descriptor, status);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
        onMtuChanged2(new GattWrapper(gatt),mtu, status);
    }

    /**
     * The remote RSSI callback arrives as onRssiRead.
     */
    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        onRssiRead(new GattWrapper(gatt), rssi, status);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status)
    {
        onReliableWriteCompleted2(new GattWrapper(gatt), status);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        onServicesDiscovered2(new GattWrapper(gatt), status);
    }
}
