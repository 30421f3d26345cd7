/*
 * Acts as the app-facing front of the mesh stack. It validates arguments, forwards each call to
 * the singleton managers (BearerManager, MaspThread, McpLayer, PacketDispatcher) and Crypto, and
 * converts UUIDs and 24-character short codes into numeric ids. It is also a HandlerThread:
 * enableBluetoothBearer starts it if needed, and onLooperPrepared builds a ResponseHandler on its
 * looper and calls enableBluetoothBearer again to wire up the managers. That handler then relays
 * manager messages to the app's response handler. setResponseHandler must be called, and the
 * context must still be reachable, before the thread starts.
 */
package com.calterex.internal.mesh_le;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mesh API thread handling device discovery, association and connections.
 */

public final class UuidUtil extends HandlerThread {

    /**
     * Case-sensitive alphabet of 32 characters, each giving a 5-bit value from 0 to 31; any other
     * character makes a short code invalid.
     */
    private static final HashMap<Character, Long> charValues = new HashMap<Character, Long>();
    static { // Lookup table so characters can be quickly converted to indices
        charValues.put('B', 0L);
        charValues.put('b', 1L);
        charValues.put('C', 2L);
        charValues.put('D', 3L);
        charValues.put('d', 4L);
        charValues.put('F', 5L);
        charValues.put('f', 6L);
        charValues.put('G', 7L);
        charValues.put('g', 8L);
        charValues.put('H', 9L);
        charValues.put('h', 10L);
        charValues.put('K', 11L);
        charValues.put('L', 12L);
        charValues.put('M', 13L);
        charValues.put('m', 14L);
        charValues.put('N', 15L);
        charValues.put('n', 16L);
        charValues.put('P', 17L);
        charValues.put('p', 18L);
        charValues.put('R', 19L);
        charValues.put('r', 20L);
        charValues.put('T', 21L);
        charValues.put('t', 22L);
        charValues.put('U', 23L);
        charValues.put('V', 24L);
        charValues.put('W', 25L);
        charValues.put('X', 26L);
        charValues.put('4', 27L);
        charValues.put('5', 28L);
        charValues.put('6', 29L);
        charValues.put('8', 30L);
        charValues.put('9', 31L);
    }

    /**
     * Overwritten by each successful constructor call, so it refers to the most recently built
     * object.
     */
    private static UuidUtil instance;

    private static final byte[] magic = { (byte)0xf1, (byte)0xfe }; // mesh service UUID bytes

    private boolean scanEnabled;
    private boolean notificationsEnabled = false;
    private HashSet<Integer> seenDevices = new HashSet<Integer>();
    private SensorParser deviceListener;
    private PayloadEncoder meshListener;
    /**
     * Set atomically by associate and cleared by ResponseHandler when message 223, 102 or 103
     * arrives.
     */
    private AtomicBoolean associationInProgress = new AtomicBoolean(false);
    private AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Held weakly, so the listener can be collected unless the caller keeps its own reference,
     * after which get returns null.
     */
    private WeakReference<ResponseListener> scanCallback;
    private Handler responseHandler;
    private WeakReference<Context> contextRef;
    private int scanMode;
    /**
     * Created in onLooperPrepared and null until then; it is passed to MaspThread and McpLayer so
     * their messages come back through this thread.
     */
    private ResponseHandler looperHandler;

    /**
     * The listeners are stored before the null context check, but the static instance is replaced
     * only once that check passes.
     */
    public UuidUtil(Context context, SensorParser deviceListener, PayloadEncoder meshListener) {
        super("MeshApi");
        this.deviceListener = deviceListener;
        this.meshListener = meshListener;

        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        }

        contextRef = new WeakReference<Context>(context);

        instance = this;
    }

    /**
     * Converts a UUID to a 64-bit hash
     */
    public static long uuidToLong(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("UUID cannot be null.");
        }
        byte[] buffer = new byte[16];
        ByteArrayUtil.writeLong(uuid.getMostSignificantBits(), buffer, 0, 8, false);
        ByteArrayUtil.writeLong(uuid.getLeastSignificantBits(), buffer, 8, 8, false);
        // The 16 bytes are reversed as a whole before hashing; uuidToId builds the same buffer but
        // passes true as the last hashing flag.
        ByteArrayUtil.reverse(buffer);
        return Crypto.hashToLong(buffer, false, false);
    }

    private void setDeviceFlag(int deviceId, boolean enabled) {
        // McpLayer gets the first chance, and MaspThread is asked only when McpLayer returns
        // false.
        boolean managed = McpLayer.getInstance().cancelRequest(deviceId, enabled);
        if (!managed) {
            MaspThread.getInstance().cancelRequest(deviceId, enabled);
        }
    }

    private void sendMessage(Handler handler, int messageType, Bundle data) {
        // A null handler drops the message with no error.
        if (handler != null) {
            Message msg = Message.obtain(handler, messageType);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Holds the two bit groups decoded from a short code: upperBits carries 31 bits and lowerBits
     * a full 64.
     */
    private static class ShortCodeResult {
        public long upperBits;
        public long lowerBits;
    }

    /**
     * Converts a 24-character short code to a 31-bit unsigned id
     */
    public static int shortCodeToId(String shortCode) {
        ShortCodeResult result = decodeShortCode(shortCode);
        // upperBits never exceeds 31 bits, so the mask leaves it unchanged and the int result is
        // never negative.
        return (int)(result.upperBits & 0x7FFFFFFF);
    }

    /**
     * Converts a UUID to a 31-bit unsigned id
     */
    public static int uuidToId(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("UUID cannot be null.");
        }
        byte[] buffer = new byte[16];
        ByteArrayUtil.writeLong(uuid.getMostSignificantBits(), buffer, 0, 8, false);
        ByteArrayUtil.writeLong(uuid.getLeastSignificantBits(), buffer, 8, 8, false);
        ByteArrayUtil.reverse(buffer);
        long longHash = Crypto.hashToLong(buffer, false, true);

        // Keeping the low 31 bits makes the id non-negative as an int; a hash ending in 0xFFFFFFFF
        // gives 0x7FFFFFFF.
        return (int)(longHash & 0x7FFFFFFF);
    }

    /**
     * Converts a 24-character short code to a 64-bit value
     */
    public static long shortCodeToLong(String shortCode) {
        ShortCodeResult result = decodeShortCode(shortCode);
        return result.lowerBits;
    }

    private static ShortCodeResult decodeShortCode(String shortCode) {
        if (shortCode == null || shortCode.length() != 24) {
            throw new IllegalArgumentException("Short code is not valid.");
        }
        ShortCodeResult result = new ShortCodeResult();
        long checksum = 0;
        long[] indices = new long[20];
        // Positions 4, 9, 14 and 19 are skipped without any check, which leaves exactly 20 data
        // characters in indices.
        for (int i = 0, j = 0; i < shortCode.length(); i++) {
            // Every fifth character is a separator and is ignored
            if ((i + 1) % 5 != 0) {
                Long val = charValues.get(shortCode.charAt(i));
                if (val == null) {
                    throw new IllegalArgumentException("Short code is not valid.");
                }
                checksum += val;
                indices[j++] = val;
            }
        }
        // The 5-bit values must sum to a multiple of 32; a total of 64 passes and a total of 65
        // throws.
        if (checksum % 32 != 0) {
            throw new IllegalArgumentException("Short code is not valid - checksum check failed.");
        }

        // Characters 0 to 5 fill bits 30 down to 1, five bits each, and bit 4 of character 6
        // becomes bit 0. If character 6 has the value 19 (binary 10011), bit 0 gets 1 and its low
        // four bits, 0011, start lowerBits.
        result.upperBits = ((indices[0] & 0x1F) << 26) | ((indices[1] & 0x1F) << 21) |
            ((indices[2] & 0x1F) << 16) | ((indices[3] & 0x1F) << 11) |
            ((indices[4] & 0x1F) << 6) | ((indices[5] & 0x1F) << 1) |
            ((indices[6] & 0x10) >> 4);

        long lowest4Bits = (indices[6] & 0x0F);

        // The low 4 bits of character 6 take bits 63 to 60, and characters 7 to 18 fill the
        // remaining 60 bits, five each. A value of 8 or more in those top 4 bits makes lowerBits
        // negative. Character 19 only counts toward the checksum.
        long lowerBits = (lowest4Bits << 60) | ((indices[7] & 0x1F) << 55) | ((indices[8] & 0x1F) << 50) |
            ((indices[9] & 0x1F) << 45) | ((indices[10] & 0x1F) << 40) | ((indices[11] & 0x1F) << 35) |
            ((indices[12] & 0x1F) << 30) | ((indices[13] & 0x1F) << 25) | ((indices[14] & 0x1F) << 20) |
            ((indices[15] & 0x1F) << 15) | ((indices[16] & 0x1F) << 10) | ((indices[17] & 0x1F) << 5) |
            (indices[18] & 0x1F);

        result.lowerBits = lowerBits;

        return result;
    }

    /**
     * Associate with a device; only one association may run at a time
     */
    public int associate(int associationId, long associationCode, boolean encryptNetKey, int retryCount) {
        // getAndSet tests and sets the flag in one step, so of two concurrent callers only one
        // proceeds; the flag stays set until the relay clears it.
        boolean inProgress = associationInProgress.getAndSet(true);
        if (inProgress) {
            throw new AssociationException("Association already in progress. Parallel association disabled");
        }
        return MaspThread.getInstance().requestAssociation(associationId, associationCode, encryptNetKey, retryCount);
    }

    public int associateWithPassphrase(int associationId, byte[] publicKey, String passPhrase, byte[] authData) {
        return MaspThread.getInstance().sendKeyDistribution(associationId, publicKey, passPhrase, authData);
    }

    public int associateWithKeys(int associationId, byte[] keyA, byte[] keyB, String keyRequestGuid, byte[] authData) {
        return MaspThread.getInstance().handleKeyResponse(associationId, keyA, keyB, keyRequestGuid, authData);
    }

    public void startAutoConnect(int numberOfBridges)  {
        BearerManager.getInstance().startAutoConnect(numberOfBridges);
    }

    public void configureDevice(int associationId, boolean associate, int retryCount) {
        MaspThread.getInstance().sendRemoveDevice(associationId, associate, retryCount);
    }

    /**
     * Sends a key update with a random 6-byte nonce signed using the given reset key.
     */
    public void resetKey(int associationId, byte[] resetKey) {
        byte[] nounce = new byte[6];
        new SecureRandom().nextBytes( nounce );
        byte[] signature;
        try {
            signature = Crypto.hmacSha256(nounce, resetKey, 6);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Invalid resetKey.");
        }
        if (signature == null) {
            throw new IllegalArgumentException("Invalid resetKey.");
        }
        MaspThread.getInstance().sendKeyUpdate(associationId, nounce, signature);
    }

    /**
     * Set the timeout in milliseconds, between 100 and 60000.
     */
    public void setTimeout(long milliseconds) {
        // Both bounds are inclusive, so 100 and 60000 are accepted.
        if (milliseconds < 100 || milliseconds > 60000) {
            throw new IllegalArgumentException("Time out value must be between 100 and 60000 ms.");
        }
        PacketDispatcher.getInstance().setTimeout(milliseconds);
    }

    /**
     * Set the handler to receive all response messages.
     */
    public void setResponseHandler(Handler handler) {
        responseHandler = handler;
    }

    /**
     * Set the scan call back. It is passed on immediately if the api is already active.
     */
    public void setScanCallback(ResponseListener callback)
    {
        if (callback == null) {
            throw new IllegalArgumentException("Scan callback cannot be null.");
        }

        scanCallback = new WeakReference<ResponseListener>(callback);
        // If the bearer is not active yet, enableBluetoothBearer applies the callback later.
        if (active.get()) {
            BearerManager.getInstance().setScanListener(callback);
        }
    }

    /**
     * Connect to a particular device
     */
    public void connect(BleDevice device) {
        if (device == null) {
            throw new IllegalArgumentException("You must specify a BluetoothDevice object to connect to.");
        }

        BearerManager.getInstance().connect(device);
    }

    /**
     * Disconnect the bridge with a particular address
     */
    public void disconnectBridge(String address) {
        BearerManager.getInstance().disconnectBridge(address);
    }

    public void associateWithUuid(String nodeDescription, UUID uuid, boolean encryptNetKey, long shortTimeout)
    {
        MaspThread.getInstance().startLocalAssociation(nodeDescription, uuid, encryptNetKey, shortTimeout);
    }

    /**
     * Enable or disable receiving notifications; disabling is skipped when already disabled
     */
    public void setNotificationsEnabled(boolean enable) {
        // Only a disable request while already disabled is skipped. An enable request always
        // reaches BearerManager, and the stored flag becomes whatever setAutoConnect returns.
        if (!enable && !notificationsEnabled) {
            return;
        }

        notificationsEnabled = BearerManager.getInstance().setAutoConnect(enable);
    }

    /**
     * At least one of notifications or scanning must be enabled
     */
    public void setNotificationsAndScanning(boolean enableNotifications, boolean scanEnabled) {
        if (!enableNotifications && !scanEnabled) {
            throw new IllegalArgumentException("At least one of notifications or scanning must be enabled.");
        }

        BearerManager.getInstance().setEnabled(enableNotifications);
        BearerManager.getInstance().setScanning(scanEnabled);
    }

    /**
     * Set the 16-byte key for the mesh network
     */
    public void setNetworkKey(byte[] key) {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("Invalid network key.");
        }

        // The byte order is reversed before the key goes to Crypto, the same change of order
        // applied to the UUID buffers above.
        ByteArrayUtil.reverse(key);
        Crypto.setNetworkKey(key);
    }

    /**
     * Returns whether the bearer is running.
     */
    public boolean isActive() {
        return BearerManager.getInstance().isRunning();
    }

    /**
     * Process an advertising packet
     */
    public boolean parseScanRecord(BleDevice bTDevice, byte[] scanRecord, int rssi) {
        if (bTDevice == null || scanRecord == null || scanRecord.length <= 0) {
            throw new IllegalArgumentException("Invalid scan record.");
        }

        long receiptTime = SystemClock.elapsedRealtimeNanos();
        int offset = 0;

        // Read data type definitions and pull out any Csr Mesh Service UUID data
        while (offset < scanRecord.length) {
            // Each advertising entry is a length byte followed by that many bytes, the first of
            // which is the AD type; the length is read as a signed byte.
            int length = scanRecord[offset];
            // AD type 0x16 is 16-bit-UUID service data. When the UUID bytes match magic,
            // everything after them is mesh payload, so an entry with length 10 at offset 0 copies
            // 7 bytes starting at offset 4. The first matching entry ends the scan.
            if (length > 3 && offset + 3 < scanRecord.length && scanRecord[offset + 1] == 0x16 && scanRecord[offset + 2] == magic[0] && scanRecord[offset + 3] == magic[1]) {
                // The entry must end within both the record and its first 31 bytes; otherwise
                // parsing stops with false.
                if ((offset + 1 + length) > Math.min(31, scanRecord.length)) {
                    return false;
                }
                byte[] mesData = new byte[length - 3];
                System.arraycopy(scanRecord, offset + 4, mesData, 0, mesData.length);
                BearerManager.getInstance().receiveData(mesData, rssi);
                return true;
            }

            // Pull out any Csr Mesh Extended Service UUID data
            if (length > 2 && offset + 3 < scanRecord.length && scanRecord[offset + 1] == 0x03 && scanRecord[offset + 2] == (byte)0xf1 && scanRecord[offset + 3] == (byte)0xfe) {
                BearerManager.getInstance().addScanResult(new QueuedMessage(bTDevice, scanRecord, rssi, receiptTime));
                return true;
            }

            // Steps past the length byte and the entry. Math.max keeps the step at least 1 when a
            // negative length byte would make it zero or less, so -5 gives a step of 1.
            offset += Math.max((scanRecord[offset] + 1), 1);

            // A zero length marks the end of the record's significant part, so parsing stops here.
            if (length == 0) {
                return false;
            }
        }
        return false;
    }

    public void stopScan() {
        BearerManager.getInstance().disconnect();
    }

    /**
     * Enable the Bluetooth bearer with the given scan mode. If the thread is running the managers
     * are set up and the ready message is sent, otherwise the thread is started.
     */
    public void enableBluetoothBearer(int scanMode) {
        this.scanMode = scanMode;
        // On the first call the thread is not alive, so start() runs and onLooperPrepared calls
        // this method again from the new thread; only that second pass wires up the managers.
        if (isAlive()) {
            // McpLayer gets its listeners before any thread starts, and the bearer is initialised
            // only after both threads have the looper handler.
            McpLayer.getInstance().setSensorListener(deviceListener);
            McpLayer.getInstance().setPayloadProvider(meshListener);
            PacketDispatcher.getInstance().start();
            MaspThread.getInstance().startThread(looperHandler);
            McpLayer.getInstance().startThread(looperHandler);
            BearerManager.getInstance().init(contextRef.get(), responseHandler, scanMode);
            if (scanCallback != null) {
                BearerManager.getInstance().setScanListener(scanCallback.get());
            }
            // Message 6 tells the response handler that setup has finished; it is sent directly,
            // not through ResponseHandler, on every pass through this branch.
            Message.obtain(responseHandler, 6).sendToTarget();
        }
        else {
            start();
        }
    }

    /**
     * Enable or disable scanning; disabling clears the seen devices
     */
    public void setScanEnabled(boolean enabled) {
        // BearerManager is told only when the value changes; the stored flag also decides whether
        // ResponseHandler forwards message 101.
        if (scanEnabled != enabled) {
            if (!enabled) {
                BearerManager.getInstance().setNotifications(false);
                seenDevices.clear();
            }
            else {
                BearerManager.getInstance().setNotifications(true);
            }
        }
        scanEnabled = enabled;
    }

    /**
     * Set the network IV
     */
    public void setNetworkIv(byte[] networkIv) {
        McpLayer.getInstance().setNetworkIv(networkIv);
    }

    /**
     * Get the list of connected device addresses
     */
    public ArrayList<String> getDeviceAddresses() {
        return BearerManager.getInstance().getDeviceAddresses();
    }

    /**
     * Set the device address, between 0x1 and 0xffff
     */
    public void setDeviceAddress(int macAddress) {
        if (macAddress < 0x1 || macAddress > 0xffff) {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x1, 0xffff));
        }
        // Addresses above 0x7FFF become negative shorts here, and getDeviceAddress masks them
        // back.
        McpLayer.getInstance().setSourceId((short)(macAddress & 0xffff));
    }

    public void broadcastPublicNetworkKey(byte[] publicNetworkKey) {
        MaspThread.getInstance().sendCancel(publicNetworkKey);
    }

    public void resetConnections() {
        BearerManager.getInstance().flush();
    }

    /**
     * Set the number of times a message will be retried, between 0 and 100
     */
    public void setRetryCount(int maxPackets) {
        if (maxPackets < 0 || maxPackets > 100) {
            throw new IllegalArgumentException(String.format("Number of retries must be between %d and %d.", 0, 100));
        }
        PacketDispatcher.getInstance().setMaxPackets(maxPackets);
    }

    /**
     * Set the network key from a pass phrase
     */
    public void setPassPhrase(String passPhrase) {
        if (passPhrase == null || passPhrase.length() == 0) {
            throw new IllegalArgumentException("Invalid pass phrase.");
        }
        Crypto.addKey("NETKEY", passPhrase, "\0MCP");
    }

    /**
     * Quits the thread and releases the managers
     */
    public void shutDown() {
        // HandlerThread.quit drops messages still in the queue, so pending manager responses are
        // not relayed once this runs.
        quit();
        releaseManagers();
    }

    /**
     * Set the default time to live when sending messages, between 0 and 255
     */
    public void setTtl(int ttl) {
        if (ttl < 0 || ttl > 0xff) {
            throw new IllegalArgumentException(String.format("TTL should be in the range %d to %d", 0, 0xff));
        }
        PacketDispatcher.getInstance().setTtl(ttl);
    }

    public void releaseManagers() {
        // Each manager is checked for null, so one that was never created is skipped; the
        // dispatcher is stopped first and the bearer is shut down last.
        if (PacketDispatcher.getInstance() != null) {
            PacketDispatcher.getInstance().stop();
        }
        if (MaspThread.getInstance() != null) {
            MaspThread.getInstance().onTimeout();
        }
        if (McpLayer.getInstance() != null) {
            McpLayer.getInstance().onTimeout();
        }
        if (BearerManager.getInstance() != null) {
            BearerManager.getInstance().shutdown();
        }
    }

    /**
     * Remove a device when it is no longer associated with the mesh
     */
    public void removeDevice(int deviceId) {
        setDeviceFlag(deviceId, false);
    }

    /**
     * Cancel an association
     */
    public void cancelAssociation() {
        MaspThread.getInstance().endAssociation();
    }

    public void setNextSequenceNo(int counter) {
        McpLayer.getInstance().setCounter(counter);
    }

    /**
     * The device address
     */
    public int getDeviceAddress() {
        // The mask undoes the sign of the stored short: 0x8001 is stored as -32767 and read back
        // as 0x8001.
        return McpLayer.getInstance().getSourceId() & 0xffff;
    }

    public int getTtl() {
        return PacketDispatcher.getInstance().getTtl();
    }

    /**
     * The network IV
     */
    public byte[] getNetworkIv() {
        return McpLayer.getInstance().getNetworkIv();
    }

    public long getNextSequenceNo() {
        return McpLayer.getInstance().nextMessageCounter();
    }

    @Override
    public void onLooperPrepared()  {
        // Runs on the new thread. Without a reachable context or a response handler, that thread
        // fails here with an exception before any manager starts.
        if (contextRef.get() == null || responseHandler == null) {
            throw new IllegalStateException("MeshAPI can't be initialized. Handler and/or context is missing.");
        }
        // The relay handler must exist before enableBluetoothBearer runs, because that call passes
        // it to MaspThread and McpLayer.
        looperHandler = new ResponseHandler(this, getLooper());
        enableBluetoothBearer(scanMode);
    }

    /**
     * Runs on this thread's looper and holds its owner only weakly, so the handler alone does not
     * keep the owner alive.
     */
    private static class ResponseHandler extends Handler {
        private final WeakReference<UuidUtil> owner;

        public ResponseHandler(UuidUtil owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<UuidUtil>(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            UuidUtil instance = owner.get();
            Bundle data;
            switch (msg.what) {
                // Special cases first
                case 223:
                    // Message 223 ends the association, and the app receives it as 224 carrying
                    // only the request id.
                    instance.associationInProgress.set(false);
                    data = new Bundle();
                    data.putInt("MESHREQUESTID", msg.getData().getInt("MESHREQUESTID"));
                    instance.sendMessage(instance.responseHandler, 224, data);
                    break;
                case 102:
                    // Message 102 ends the association and is forwarded unchanged.
                    instance.associationInProgress.set(false);
                    instance.sendMessage(instance.responseHandler, msg.what, msg.getData());
                    break;
                case 103:
                    // Message 103 ends the association and is forwarded as 201, carrying 102 as
                    // the expected message together with the 31-bit UUID hash and the request id.
                    instance.associationInProgress.set(false);
                    data = new Bundle();
                    data.putInt("_EXPECTEDMESSAGE", 102);
                    data.putInt("UUIDHASH31", msg.getData().getInt("UUIDHASH31"));
                    data.putInt("MESHREQUESTID", msg.getData().getInt("MESHREQUESTID"));
                    instance.sendMessage(instance.responseHandler, 201, data);
                    break;
                case 101:
                    // Only forwarded while scanning is enabled
                    if (instance != null && instance.scanEnabled) {
                        instance.sendMessage(instance.responseHandler, msg.what, msg.getData());
                    }
                    break;
                // Everything else
                default:
                    // Every other what value is passed on with its Bundle unchanged.
                    instance.sendMessage(instance.responseHandler, msg.what, msg.getData());
                    break;
            }
        }
    }
}
