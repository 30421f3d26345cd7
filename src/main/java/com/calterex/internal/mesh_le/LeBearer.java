/*
 * Drives scanning, GATT connections, notification setup and packet writes for a mesh bearer.
 * Connection, discovery, notification and write outcomes are reported as numbered handler
 * messages, some carrying a bundle with the device address and a success flag. Scanning is
 * reference-counted under a static lock, using the legacy callback before Lollipop and a
 * ScanCallback from Lollipop on. Enabling and disabling notifications run as chains of descriptor
 * writes over two characteristics, with progress kept in pendingControl. Outgoing packets go out
 * one part per sendPacket call, and currentPacket and packetTarget carry the packet between the
 * write callback, the send timeout and the delayed retry.
 */
package com.calterex.internal.mesh_le;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Carries out all direct interaction with the phone's Bluetooth hardware on behalf of LeConnectionManager.
 * Results are reported back through handler messages.
 */
final class LeBearer {

    /**
     * Codes placed in android.os.Message.what. This nested class shadows the platform Message
     * inside LeBearer, so sendMessage has to name android.os.Message in full.
     */
    final static class Message {
        static final int MESSAGE_CONNECT_FAIL = 0;
        static final int MESSAGE_DISCONNECT = 1;
        static final int MESSAGE_CONNECTED = 2;
        static final int MESSAGE_SCAN_FAIL = 3;
        static final int MESSAGE_DISCOVERED_SERVICES = 4;
        static final int MESSAGE_ENABLED_NOTIFICATIONS2 = 5;
        static final int MESSAGE_DISABLED_NOTIFICATIONS2 = 6;
        /**
         * PACKET_SEND_FAIL, PACKET_SENT, RETRY_SEND, CONNECT_FAIL and SCAN_FAIL are always posted
         * with a null bundle. The other codes carry the device address.
         */
        static final int MESSAGE_PACKET_SEND_FAIL = 7;
        static final int MESSAGE_PACKET_SENT = 8;
        static final int MESSAGE_RETRY_SEND = 9;

        protected Message() {}
    }

    /**
     * Every bundle built here holds the device address under this key. The success flag is added
     * only where the step can fail, and the control flag only on service discovery.
     */
    static final String MESSAGE_DEVICE_KEY = "_ Device Address";
    static final String MESSAGE_SUCCESS_KEY = "_Success";
    static final String MESSAGE_CONTROL_KEY = "_Control points";
    /**
     * Held weakly, so connectDevice passes a null context once the Context has been collected.
     */
    WeakReference<Context> contextRef;

    /**
     * Static, so one monitor serializes updateScan across every LeBearer instance, not just this
     * one.
     */
    private static final Object lock = new Object();

    //Mesh service UUID
    public static final ParcelUuid serviceUuid = ParcelUuid.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");
    //Characteristic UUIDs
    public static final UUID dataOutUuid = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");
    public static final UUID dataInUuid = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");
    public static final UUID controlPoint0Uuid = UUID.fromString("0000D011-D102-11E1-9B23-00025B00A5A5");
    public static final UUID controlPoint1Uuid = UUID.fromString("0000D012-D102-11E1-9B23-00025B00A5A5");
    //Client Configuration Descriptor UUID (enables and disables notifications)
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds for Handler.postDelayed: the device has five seconds to acknowledge a write
     * before packetSentTimeout reports MESSAGE_PACKET_SEND_FAIL.
     */
    private static final long timeout = 5000;

    /**
     * scanning records whether a platform scan is assumed to be running. scanCount counts
     * updateScan(true) calls not yet matched by updateScan(false).
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private int scanCount;
    /**
     * Typed as Object and cast where used. Only initScanCallback sets it, on Lollipop and later;
     * otherwise it stays null.
     */
    private Object scanCallback = null;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private GattCallbackAdapter gattCallback;
    /**
     * Service state whose notification chain is in progress. enableNotification and
     * disableNotification set it, and onDescriptorWritten reads it, so a new call overwrites any
     * chain still running.
     */
    private GattServiceState pendingControl;
    private ResponseListener scanListener;
    /**
     * First half of a split incoming packet, taken from a dataIn notification and kept until a
     * dataOut notification completes it. It is null when nothing is pending.
     */
    private byte[] receivedBuffer;
    /**
     * Packet and target of the latest sendPacket call. The write callback reads them to choose its
     * message, and retryWrite reads them to resend.
     */
    private ChunkPair currentPacket = null;
    private WeakReference<Handler> handlerRef;
    private WeakReference<LeConnectionManager> bridgeRef;
    private GattServiceState packetTarget = null;
    /**
     * packetSentTimeout is posted for each write while the manager awaits one. retryWrite is
     * posted 2000 ms after a write that could not start while the manager is not awaiting one.
     */
    private Runnable packetSentTimeout;
    private Runnable retryWrite;

    /**
     * ScanCallback exists only from API level 21, so its instance is created only on Lollipop and
     * later.
     */
    LeBearer(Context context, Handler handler, BluetoothAdapter bluetoothAdapter, LeConnectionManager connectionManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initScanCallback();
        }

        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                //Wrap the device in a BleDevice to pass it on to the listener
                BleDevice d = new BleDevice(device);
                // Pre-Lollipop results reach the listener with the raw advertisement bytes exactly
                // as the platform hands them over.
                scanListener.onResponse(d, rssi, scanRecord);
            }
        };

        gattCallback = new GattCallbackAdapter() {
            @Override
            public void onServicesDiscovered2(GattWrapper gatt, int status) {
                // The address is read before branching, so the failure bundle also names the
                // device.
                String deviceMac = gatt.getDevice().getAddress();
                Bundle b;

                //Get mesh service
                BluetoothGattService meshService = gatt.getService(serviceUuid.getUuid());

                // Success needs both GATT_SUCCESS and the mesh service. A discovery that succeeds
                // on a device without that service is reported as a failure.
                if (status == BluetoothGatt.GATT_SUCCESS && meshService != null) {
                    // Only the first control point is looked up. Its presence decides whether the
                    // device is treated as having control points rather than only the two data
                    // characteristics.
                    boolean controlPoints = meshService.getCharacteristic(controlPoint0Uuid) != null;

                    b = new Bundle();
                    b.putString(MESSAGE_DEVICE_KEY, deviceMac);
                    b.putBoolean(MESSAGE_CONTROL_KEY, controlPoints);
                    b.putBoolean(MESSAGE_SUCCESS_KEY, true);
                } else {
                    b = new Bundle();
                    b.putString(MESSAGE_DEVICE_KEY, deviceMac);
                    b.putBoolean(MESSAGE_SUCCESS_KEY, false);
                }

                sendMessage(Message.MESSAGE_DISCOVERED_SERVICES, b);
            }

            @Override
            public void onConnectionChanged(GattWrapper gatt, int status, int newState) {
                //Handle connection failure
                Bundle b;
                String deviceMac = gatt.getDevice().getAddress();
                // Any non-success status closes the GATT and reports MESSAGE_DISCONNECT whatever
                // newState says. A failed connect and a dropped link therefore look the same to
                // the handler.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.close();
                    //Add MAC address to bundle for context
                    b = new Bundle();
                    b.putString(MESSAGE_DEVICE_KEY, deviceMac);
                    sendMessage(Message.MESSAGE_DISCONNECT, b);
                    return;
                }
                // Only the connected and disconnected states produce messages. Connecting and
                // disconnecting states fall through silently.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        b = new Bundle();

                        b.putBoolean(MESSAGE_SUCCESS_KEY, true);
                        b.putString(MESSAGE_DEVICE_KEY, deviceMac);

                        sendMessage(Message.MESSAGE_CONNECTED, b);
                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:
                        // The GATT is closed before the message is posted, so its resources are
                        // already released when the handler runs.
                        gatt.close();
                        b = new Bundle();
                        b.putString(MESSAGE_DEVICE_KEY, deviceMac);
                        sendMessage(Message.MESSAGE_DISCONNECT, b);
                        break;
                }
            }

            @Override
            public void onCharacteristicChanged2(GattWrapper gatt, BluetoothGattCharacteristic characteristic) {
                byte[] value;

                // Incoming data is handled only while the manager reports isAutoConnect. Otherwise
                // notifications are dropped and any buffered half is kept.
                if (bridgeRef.get().isAutoConnect()) {
                    // A split packet arrives as dataIn first and dataOut second. For example, 20
                    // buffered bytes followed by a 7-byte dataOut value forward one 27-byte array,
                    // with the buffered bytes first.
                    if(characteristic.getUuid().compareTo(dataOutUuid) == 0) {
                        //Grab the data
                        if (receivedBuffer == null) {
                            value = characteristic.getValue();
                            forwardReceivedData(value, 0);
                        } else {
                            byte[] newValue = characteristic.getValue();
                            if (newValue != null) {
                                value = new byte[receivedBuffer.length + newValue.length];
                                System.arraycopy(receivedBuffer, 0, value, 0, receivedBuffer.length);
                                System.arraycopy(newValue, 0, value, receivedBuffer.length, newValue.length);
                            } else {
                                // A dataOut notification with no value forwards the buffered half
                                // on its own.
                                value = receivedBuffer;
                            }
                            forwardReceivedData(value, 0);
                        }
                        //Reset received buffer after forwarding packet to bridge
                        receivedBuffer = null;
                    } else if(characteristic.getUuid().compareTo(dataInUuid) == 0) {
                        // Only the first dataIn value is kept. A second dataIn before any dataOut
                        // is ignored.
                        if(receivedBuffer == null) {
                            value = characteristic.getValue();
                            receivedBuffer = value;
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicWritten(GattWrapper gatt, BluetoothGattCharacteristic characteristic, int status) {
                int messageId;
                // The pending timeout is cancelled only while the manager is running. A failed
                // status is reported as a send failure no matter how many retries remain.
                if (currentPacket != null) {
                    if (bridgeRef.get().isRunning()) {
                        handlerRef.get().removeCallbacks(packetSentTimeout);
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.d("Mesh:LeBearer", "onCharacteristicWrite error status:" + status);
                        messageId = Message.MESSAGE_PACKET_SEND_FAIL;
                    } else {
                        // sendPacket picks the part by retries: 0 sends parts[0] and 1 sends
                        // parts[1]. So a successful write of a split packet while retries is still
                        // 0 means only the first part is out, and RETRY_SEND is posted instead of
                        // PACKET_SENT.
                        if (currentPacket.retries < 1 && currentPacket.isSplit()) {
                            messageId = Message.MESSAGE_RETRY_SEND;
                        } else {
                            messageId = Message.MESSAGE_PACKET_SENT;
                        }
                    }
                } else {
                    // With no current packet, any write acknowledgement is reported as a sent
                    // packet.
                    messageId = Message.MESSAGE_PACKET_SENT;
                }
                //Update bridge regarding packet sent status
                sendMessage(messageId, null);
            }

            @Override
            public void onDescriptorWritten(GattWrapper gatt, BluetoothGattDescriptor descriptor, int status) {
                Bundle b;
                //Enabled notifications
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {

                    //Check success
                    BluetoothGattCharacteristic bearerChar = descriptor.getCharacteristic();
                    // On success the chain enables index 0, then index 1, then reports. Without
                    // control points, index 0 is dataOut and index 1 is dataIn, so both data
                    // characteristics end up notifying.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        //First step on both single and dual control points is to enable notifications on the first one
                        if (bearerChar.getUuid().compareTo(getControlPointUuid(pendingControl.controlPoints, 0)) == 0) {
                            //Record the characteristic whose notifications were enabled
                            pendingControl.serviceUuids[0] = bearerChar.getUuid();
                            //Since we've enabled the first control point attempt to enable notifications on the second one
                            enableNotification(pendingControl, 1);
                        } else if (descriptor.getCharacteristic().getUuid().compareTo(getControlPointUuid(pendingControl.controlPoints, 1)) != 0) {
                            // A success on a characteristic that matches neither index returns
                            // without any message, so the chain is never reported.
                            return;
                        } else {
                            pendingControl.serviceUuids[1] = bearerChar.getUuid();

                            b = new Bundle();
                            b.putString(MESSAGE_DEVICE_KEY, gatt.getDevice().getAddress());
                            b.putBoolean(MESSAGE_SUCCESS_KEY, true);

                            sendMessage(Message.MESSAGE_ENABLED_NOTIFICATIONS2, b);
                        }
                    } else {
                        // A failure at either step ends the chain with a failure report. A slot
                        // recorded at an earlier step stays set.
                        b = new Bundle();
                        b.putString(MESSAGE_DEVICE_KEY, gatt.getDevice().getAddress());
                        b.putBoolean(MESSAGE_SUCCESS_KEY, false);

                        sendMessage(Message.MESSAGE_ENABLED_NOTIFICATIONS2, b);
                    }
                } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    //Check success
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        //First step on both single and dual control points is to disable notifications on the first one
                        if (descriptor.getCharacteristic().getUuid().compareTo(getControlPointUuid(pendingControl.controlPoints, 0)) == 0) {
                            //Notifications were disabled on the first control point, so clear it
                            pendingControl.serviceUuids[0] = null;
                            //Since we've disabled the first control point attempt to disable notifications on the second one.
                            //If there is no second one we are finished.
                            if (pendingControl.serviceUuids[1] != null) {
                                // Disabling works from either end. Clearing one slot moves on to
                                // the other if it is still recorded, and the chain finishes when
                                // both are null. Example: both recorded, start at 0 → clear 0,
                                // disable 1 → clear 1, slot 0 already null → success.
                                disableNotification(pendingControl, 1);
                            } else {
                                b = new Bundle();
                                b.putString(MESSAGE_DEVICE_KEY, gatt.getDevice().getAddress());
                                b.putBoolean(MESSAGE_SUCCESS_KEY, true);
                                sendMessage(Message.MESSAGE_DISABLED_NOTIFICATIONS2, b);
                            }
                        } else if (descriptor.getCharacteristic().getUuid().compareTo(getControlPointUuid(pendingControl.controlPoints, 1)) == 0) {
                            pendingControl.serviceUuids[1] = null;
                            //Disable the first control point too if it is still enabled, otherwise we are finished
                            if (pendingControl.serviceUuids[0] != null) {
                                disableNotification(pendingControl, 0);
                            } else {
                                b = new Bundle();
                                b.putString(MESSAGE_DEVICE_KEY, gatt.getDevice().getAddress());
                                b.putBoolean(MESSAGE_SUCCESS_KEY, true);
                                sendMessage(Message.MESSAGE_DISABLED_NOTIFICATIONS2, b);
                            }
                            //Characteristic matched neither control point
                        } else {
                            // On disable, an unmatched characteristic is reported as success,
                            // whereas the enable path returns silently.
                            b = new Bundle();
                            b.putString(MESSAGE_DEVICE_KEY, gatt.getDevice().getAddress());
                            b.putBoolean(MESSAGE_SUCCESS_KEY, true);
                            sendMessage(Message.MESSAGE_DISABLED_NOTIFICATIONS2, b);
                        }
                    } else {
                        // A failure ends the disable chain and leaves both slots as they were.
                        b = new Bundle();
                        b.putString(MESSAGE_DEVICE_KEY, gatt.getDevice().getAddress());
                        b.putBoolean(MESSAGE_SUCCESS_KEY, false);
                        sendMessage(Message.MESSAGE_DISABLED_NOTIFICATIONS2, b);
                    }
                }
            }
        };
        // Fires 5000 ms after sendPacket posted it, unless the write callback or an immediate
        // write failure removed it first.
        packetSentTimeout = new Runnable() {
            @Override
            public void run() {
                sendMessage(Message.MESSAGE_PACKET_SEND_FAIL, null);
            }
        };
        retryWrite = new Runnable() {
            @Override
            public void run() {
                Log.w("WriteTest", "NO packet sending issue");
                // retryPacket resends currentPacket to packetTarget. Once its three resends are
                // used up, CONNECT_FAIL is reported rather than a send failure.
                if (!retryPacket(currentPacket)) {
                    sendMessage(Message.MESSAGE_CONNECT_FAIL, null);
                }
            }
        };
        contextRef = new WeakReference<>(context);
        handlerRef = new WeakReference<>(handler);
        bridgeRef = new WeakReference<>(connectionManager);
    }

    /**
     * Returns 0 when the GATT accepted the write and 1 when writeCharacteristic refused it.
     * Returns 2 when the GATT, mesh service or characteristic is missing. sendPacket treats every
     * non-zero result alike.
     */
    private int writePart(GattServiceState gatt, byte[] part, int dualControl) {
        //Make sure control point param is 0 or 1
        if (dualControl < 0 || dualControl > 1) {
            // The range is checked first because getControlPointUuid returns null for any other
            // index.
            throw new IndexOutOfBoundsException("Control point index must be 0 or 1");
        }

        //Get pending service
        BluetoothGattService service;
        BluetoothGattCharacteristic character;

        if (gatt.gatt != null) {
            service = gatt.gatt.getService(serviceUuid.getUuid());
        } else {
            return 2;
        }

        if (service != null) {
            character = service.getCharacteristic(getControlPointUuid(gatt.controlPoints, dualControl));
        } else {
            return 2;
        }

        //Write the part and return whether the gatt accepted it
        if (character != null) {
            character.setValue(part);
            return gatt.gatt.writeCharacteristic(character, gattCallback) ? 0 : 1;
        } else {
            return 2;
        }
    }

    /**
     * Return the Uuid of the appropriate control point (0 or 1) based on the dualGatt param. If the Gatt does not
     * have control points then the data out (0) or data in (1) characteristic Uuid is returned.
     *
     * @param dualGatt Whether the gatt has control point characteristics
     * @param index    Index of control point (0-1)
     * @return Uuid as described above, or null for any other index
     */
    private UUID getControlPointUuid(boolean dualGatt, int index) {
        // Example: controlPoints false with index 1 gives dataInUuid, which sendPacket uses for
        // the first part of a split packet.
        if (dualGatt) {
            if (index == 0) {
                return controlPoint0Uuid;
            } else if (index == 1) {
                return controlPoint1Uuid;
            }
        } else {
            if (index == 0) {
                return dataOutUuid;
            } else if (index == 1) {
                return dataInUuid;
            }
        }

        return null;
    }

    /**
     * A null bundle leaves the message with no data. The what code alone identifies the event.
     */
    private void sendMessage(int what, Bundle bundle) {
        if (handlerRef != null) {
            android.os.Message m = android.os.Message.obtain(handlerRef.get(), what);
            m.setData(bundle);
            m.sendToTarget();
        }
    }

    /**
     * Notifications carry no signal strength, so callers pass 0 for rssi. Null data is dropped
     * without reaching the manager.
     */
    private void forwardReceivedData(byte[] data, int rssi) {
        if (data != null) {
            bridgeRef.get().receivePacket(new Packet(Packet.PacketType.MTL, data, rssi));
        }
    }

    /**
     * position counts resends and is separate from retries, which picks the part. Example:
     * position 0, 1 and 2 each resend and step up by one; at 3 the call logs and returns false.
     */
    private boolean retryPacket(ChunkPair packet) {
        if (packet.position < 3) {
            //Retry sending the original packet up to 3 times
            packet.position++;
            // The same packet goes back to the stored target. sendPacket again picks the part from
            // packet.retries and may again post the timeout or retryWrite.
            sendPacket(packetTarget, packet);
            return true;
        }

        Log.e("Mesh:LeBearer", "Failed to write to bridge. Packet not sent!");

        return false;
    }

    private void startScan() {
        BluetoothAdapter instAdapter = BluetoothAdapter.getDefaultAdapter();
        if (instAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
        } else {
            BluetoothLeScanner scanner = instAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                // An empty filter list means no filtering is done here, so every advertisement
                // reaches onScanResult. The scan mode is read from the manager on each start.
                scanner.startScan(new ArrayList<ScanFilter>(), new ScanSettings.Builder().setScanMode(bridgeRef.get().getScanMode()).build(), (ScanCallback) scanCallback);
            }
        }

    }

    private void stopScan2() {
        BluetoothAdapter instAdapter = BluetoothAdapter.getDefaultAdapter();
        if (instAdapter == null) {
            return;
        }
        // Mirrors startScan's version split, so the callback object that started the scan is the
        // one passed to stop it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
        } else {
            if (BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() != null) {
                BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
            } else {
                Log.e("Mesh:LeBearer", "Call to stopScan method attempted on a null BluetoothLeScanner");
            }
        }

    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initScanCallback(){
        // onScanFailed only logs. No SCAN_FAIL message is sent and the scanning flag stays as it
        // was.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int error) {
                super.onScanFailed(error);
                Log.w("Mesh:LeBearer", "onScanFailed errorCode:" + error);
            }
            @Override
            public void onScanResult(int callbackType, ScanResult result) {

                // Results lacking a scan record, or arriving with no listener set, are dropped.
                if (result.getScanRecord() != null && scanListener != null) {
                    BleDevice d = new BleDevice(result.getDevice());
                    scanListener.onResponse(d, result.getRssi(), result.getScanRecord().getBytes());
                }
            }
        };
    }

    GattWrapper connectDevice(BleDevice device) {
        // The connection outcome arrives later through gattCallback's onConnectionChanged, as
        // MESSAGE_CONNECTED or MESSAGE_DISCONNECT.
        return device.connectGatt(contextRef.get(), false, gattCallback);
    }

    /**
     * Stops at once whatever the outstanding request count is, and resets that count. Unlike
     * updateScan, it does not take the static lock.
     */
    void stopScanning() {
        scanning.set(false);
        scanCount = 0;
        stopScan2();
    }

    void setScanListener(ResponseListener listener) {
        scanListener = listener;
    }

    void closeGatt(GattWrapper gatt) {
        gatt.close();
    }

    /**
     * Callers start at index 0, and onDescriptorWritten then chains to index 1. Starting at index
     * 1 instead reports success after enabling only that characteristic.
     */
    void enableNotification(GattServiceState serviceState, int dualControl) {
        pendingControl = serviceState;
        //Get service through which bearer notifications are accessed
        BluetoothGattService bearerService =
                serviceState.gatt.getService(serviceUuid.getUuid());

        BluetoothGattCharacteristic bearerChar =
                bearerService.getCharacteristic(getControlPointUuid(serviceState.controlPoints, dualControl));

        //Set notifications on the characteristic
        serviceState.gatt.setCharacteristicNotification(bearerChar, true);

        BluetoothGattDescriptor descriptor = bearerChar.getDescriptor(clientConfigUuid);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        // Enabling locally with setCharacteristicNotification does not produce a callback. Only
        // this descriptor write does, and its outcome arrives in onDescriptorWritten.
        serviceState.gatt.writeDescriptor(descriptor);

    }

    /**
     * The part and target depend on retries and controlPoints. With control points: retries 0
     * sends parts[0] to CP0, and retries 1 sends parts[1] to CP1. Without them: retries 0 sends
     * parts[0] to dataIn if split, otherwise to dataOut; retries 1 sends parts[1] to dataOut.
     */
    void sendPacket(GattServiceState serviceState, ChunkPair packet) {
        currentPacket = packet;
        packetTarget = serviceState;
        // Any retries value other than 0 or 1 leaves data empty and writeTo at 0.
        byte[] data = new byte[0];
        int writeTo = 0;
        if (packet.retries == 0) {
            data = packet.parts[0];
            if (serviceState.controlPoints == true) {
                writeTo = 0;
            } else if (packet.parts[1] != null) {
                writeTo = 1;
            }
        } else if (packet.retries == 1) {
            if (packet.parts[1] != null) {
                data = packet.parts[1];
                if (serviceState.controlPoints) {
                    writeTo = 1;
                }
            } else {
                //we have no second part so must have a size 20 packet that needs resending
                if (serviceState.controlPoints && packet.parts[0].length == 20) {
                    writeTo = 1;
                } else {
                    //we have no second part, no second control point
                    Log.d("WriteTest", "sendPacket return due to MESSAGE_PACKET_SENT");
                    // With no second part and no second control point, nothing more is written,
                    // and PACKET_SENT is posted directly.
                    sendMessage(Message.MESSAGE_PACKET_SENT, null);
                    return;
                }
            }
        }

        // The timeout is posted only while the manager awaits a write. A null GATT returns with no
        // message and no timeout.
        if(serviceState.gatt != null) {
            if(bridgeRef.get().isAwaitingWrite()) {
                handlerRef.get().postDelayed(packetSentTimeout, timeout);
            }
        } else {
            Log.d("WriteTest","sendPacket no sending due to gatt null");
            return;
        }
        // If the write could not start while the manager awaits a write, the timeout is cancelled
        // and SEND_FAIL is posted immediately. Otherwise retryWrite runs 2000 ms later.
        if (writePart(serviceState, data, writeTo) != 0) {
            Log.d("WriteTest", "writePacketPart FAILED");
            if (bridgeRef.get().isAwaitingWrite()) {
                handlerRef.get().removeCallbacks(packetSentTimeout);
                sendMessage(Message.MESSAGE_PACKET_SEND_FAIL, null);
            } else {
                handlerRef.get().postDelayed(retryWrite, 2000);
            }
        }
    }

    /**
     * Reference-counted under the static lock. Two true calls give a count of 2 and start one
     * scan. One false leaves a count of 1 and the scan running; the next false reaches 0 and stops
     * it. Nothing changes while scanListener is null.
     */
    boolean updateScan(boolean value) {
        synchronized (lock) {
            if (scanListener != null) {
                if (value) {
                    scanCount++;
                    if (!scanning.get()) {
                        startScan();
                        scanning.set(true);
                    }
                } else {
                    if (scanning.get()) {
                        if (scanCount > 0) {
                            // The count never drops below zero, so extra false calls are harmless.
                            scanCount--;
                        }
                        if (scanCount == 0) {
                            // If stopping throws NullPointerException, scanning stays true. A
                            // later updateScan(false) then finds the count at 0 and tries to stop
                            // again.
                            try {
                                stopScan2();
                                scanning.set(false);
                            } catch (NullPointerException e) {
                                //Report the failure so the scan update can be re-sent
                                sendMessage(Message.MESSAGE_SCAN_FAIL, null);
                            }
                        }
                    }
                }
            }
            // Returns the current flag even when no listener is set and nothing changed.
            return scanning.get();
        }
    }

    /**
     * Clears the bookkeeping without stopping the platform scan, unlike stopScanning.
     */
    void resetScanState() {
        scanning.set(false);
        scanCount = 0;
    }

    /**
     * onConnectionChanged closes the GATT once the disconnected state is reported.
     */
    void disconnectGatt(GattWrapper g) {
        g.disconnect();
    }

    /**
     * Mirrors enableNotification. onDescriptorWritten continues with the other index while its
     * slot is still recorded.
     */
    void disableNotification(GattServiceState gattService, int dualControl) {
        pendingControl = gattService;
        BluetoothGattService bearerService =
                gattService.gatt
                        .getService(serviceUuid.getUuid());
        BluetoothGattCharacteristic bearerChar =
                bearerService.getCharacteristic(getControlPointUuid(gattService.controlPoints, dualControl));

        //Set notifications on the characteristic
        gattService.gatt.setCharacteristicNotification(bearerChar, false);

        BluetoothGattDescriptor descriptor = bearerChar.getDescriptor(clientConfigUuid);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        gattService.gatt.writeDescriptor(descriptor);
    }
}
