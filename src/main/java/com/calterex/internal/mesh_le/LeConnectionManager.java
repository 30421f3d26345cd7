package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages BLE bridge connections, scanning and the queue of connection tasks.
 */
public class LeConnectionManager extends BearerThread {
    /**
     * Held weakly so this manager never keeps an Activity alive; the constructor stores the
     * application context, so get() should stay non-null while the app runs.
     */
    private WeakReference<Context> appContext;
    private static final Object lock = new Object();
    /**
     * Message 3 restarts scanning and then asks for the next queued task. The lock pairs the null
     * check with the send, and handler is null until start() has run.
     */
    public void requestRescan()
    {
        synchronized (lock) {
            if (handler != null)
                Message.obtain(handler, 3).sendToTarget();
        }
    }
    /**
     * Message 0 makes the handler thread poll the next task from taskQueue.
     */
    public void requestNextTask()
    {
        synchronized(lock) {
            if (handler != null)
                Message.obtain(handler, 0).sendToTarget();
        }
    }

    /**
     * Filters for a specific bluetooth address so only one es bridge is connected.
     */
    private final static String addressFilter = null;
    /**
     * The minimum reliable signal strength
     */
    private final int minRssi = -65;
    /**
     * Message handler to assign to the BLE controller
     */
    private Handler handler;
    /**
     * The current background task being performed.
     */
    private ResponseCallback currentTask = null;
    /**
     * Set under lock while a message 0 posted by enqueue has not yet been handled.
     */
    private boolean nextTaskPending = false;
    /**
     * List of connection tasks to perform
     */
    private ConcurrentLinkedQueue<ResponseCallback> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Flag indicating whether auto-connections are enabled.
     */
    boolean autoConnect = true;
    /**
     * Interface to the device's bluetooth adapter
     */
    private LeBearer controller;
    /**
     * Flag indicating whether the manager has been activated and is performing operations
     */
    private boolean enabled = false;
    /**
     * tryStartScan sets this with getAndSet, so only the first caller posts the scan timeout and
     * starts the controller scan. Only stopScan clears it.
     */
    private AtomicBoolean scanInProgress = new AtomicBoolean(false);
    /**
     * Flag indicating whether this manager is running and able to accept tasks.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Mirrors the last scan state requested through message 11 while enabled. setScanning(false)
     * uses getAndSet on it to turn that scan off at most once.
     */
    private AtomicBoolean awaitingWrite = new AtomicBoolean(false);
    /**
     * Flag indicating whether this manager is in the process of shutting down
     */
    private AtomicBoolean stopping = new AtomicBoolean(false);
    /**
     * Flag indicating whether this manager is no longer capable of accepting new tasks
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Map of the connected bridges, keyed by address
     */
    private ConcurrentSkipListMap<String, GattServiceState> bridges = new ConcurrentSkipListMap<>();
    /**
     * Broadcast receiver to receive adapter state changes
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Turning off and off are handled alike: every bridge and pending device is
                    // dropped, and a count of 0 is reported under message 2.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF: // Bluetooth adapter has been powered down
                        bridges.clear();
                        connectedDevices.clear();
                        Bundle callbackBundle = new Bundle();
                        callbackBundle.putInt("_Number bridges connected", getBridgeCount());
                        sendBundle(2, callbackBundle);
                        BluetoothAdapter.getDefaultAdapter().disable();
                        controller.resetScanState();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (BluetoothAdapter.getDefaultAdapter() != null)
                            tryStartScan();
                        break;
                }
            }
        }
    };
    /**
     * List of devices which have been found and results are being queued for.
     */
    private ArrayList<QueuedMessage> scanResults = new ArrayList<QueuedMessage>();
    /**
     * List of devices which are being connected to
     */
    private List<BluetoothDevice> connectedDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());

    /**
     * Handles the messages for the queued tasks and the bearer events.
     */
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages 0 and 3 drive the task queue. The rest are bearer events routed to
            // currentTask by its type, and an event for a task of another type is dropped.
            switch (msg.what) {
                case 1: // a device has disconnected
                    if (currentTask instanceof DisconnectLeAction)
                        currentTask.onResult(msg.getData());
                    else if (currentTask instanceof ConnectLeAction)
                    {
                        // A connect action is told that this result is a disconnection rather than
                        // a connection.
                        Bundle extra = msg.getData();
                        extra.putBoolean("_ Disconnecting", true);
                        currentTask.onResult(extra);
                    }
                    String address = msg.getData().getString("_ Device Address");
                    // The loop breaks right after the remove, because continuing to iterate after
                    // changing the list would throw ConcurrentModificationException.
                    for (BluetoothDevice device : connectedDevices)
                    {
                        if (device.getAddress().equalsIgnoreCase(address))
                        {
                            connectedDevices.remove(device);
                            break;
                        }
                    }
                    // Bridge count changes are reported only when the address really was a bridge,
                    // not just a pending device.
                    if (bridges.remove(address) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("_ Device Address", address);
                        bundle.putInt("_Number bridges connected", getBridgeCount());
                        sendBundle(2, bundle);
                    }
                    tryStartScan();
                    // Message 3 tells the callback that shutdown has finished once the last bridge
                    // is gone.
                    if (bridges.size() == 0 && (stopping.get() || disposed.get())) {
                        sendBundle(3, null);
                    }

                    // While stopping, every pending message is discarded, including a posted scan
                    // timeout.
                    if (stopping.get())
                        removeCallbacksAndMessages(null);
                    break;
                case 2:
                case 4: // a device has connected

                    if (currentTask instanceof ConnectLeAction) {
                        // When disposed, no connection is reported. The current action's
                        // connectGatt() is called instead.
                        if (!disposed.get()) {
                            // A false result leaves the action current, so the queue does not
                            // advance on this event.
                            if (!currentTask.onResult(msg.getData()))
                                break;

                            Bundle bundle = new Bundle();
                            bundle.putString("_ Device Address", msg.getData().getString("_ Device Address"));
                            bundle.putInt("_Number bridges connected", getBridgeCount());

                            // The device is no longer pending once it has connected, which frees a
                            // slot under maxConnections.
                            String connectedAddress = msg.getData().getString("_ Device Address");
                            for (BluetoothDevice device : connectedDevices)
                            {
                                if (device.getAddress().equalsIgnoreCase(connectedAddress))
                                {
                                    connectedDevices.remove(device);
                                    break;
                                }
                            }

                            if (!disposed.get()) {
                                sendBundle(1, bundle);
                                tryStartScan();
                                break;
                            }
                        }
                        ((ConnectLeAction) currentTask).connectGatt();
                    }
                    break;
                case 5:
                case 6:
                    if (currentTask instanceof SuccessAckCallback) {
                        currentTask.onResult(msg.getData());
                    }
                    else if (currentTask instanceof ConnectLeAction)
                    {
                        // The data is re-posted to this handler as message 2, so it goes through
                        // the connect handling above.
                        postBundle(2, msg.getData());
                    }
                    break;
                case 0: // process the next queued task
                    processNextTask();
                    break;
                case 3: // restart scanning and continue with the queue
                    tryStartScan();
                    requestNextTask();
                    break;
                case 7:
                    if (currentTask instanceof ChunkedSendTask)
                        currentTask.notifyConnected();
                    break;
                case 8:
                    if (currentTask instanceof ChunkedSendTask)
                        currentTask.notifyDisconnected();
                    break;
                case 9:
                    if (currentTask instanceof ChunkedSendTask)
                    {
                        ((ChunkedSendTask) currentTask).resend();
                    }
                    break;
                case 10:
                    if (currentTask instanceof ChunkedSendTask)
                    {
                        Log.w("Mesh:LeManager", "Writing characteristic time out!");
                    }
                    break;
                case 11: // realign the scan state
                    // arg1 is 1 to scan and 0 to stop, as posted by setNotifications. The request
                    // is ignored unless setScanning(true) is in effect.
                    boolean v = msg.arg1 == 1;
                    if (enabled) {
                        awaitingWrite.set(v);
                        controller.updateScan(v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after the scan period: connects to the strongest device found, or waits for another period.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (LeConnectionManager.this) {
                // With no candidates yet, this task reposts itself every 5000 ms until a result
                // arrives or it is removed.
                if (!scanResults.isEmpty()) {
                    Collections.sort(scanResults, rssiComparator);
                    stopScan();
                    // The device is marked pending before the request, so addScanResult will not pick
                    // it again from a later advert.
                    connectedDevices.add(scanResults.get(0).getTarget().getBluetoothDevice());

                    connect(scanResults.get(0).getTarget());
                } else
                    handler.postDelayed(scanTimeoutTask, 5000);
            }
        }
    };
    /**
     * Comparator for the RSSI of devices.
     */
    private Comparator<QueuedMessage> rssiComparator = new Comparator<QueuedMessage>() {
        @Override
        public int compare(QueuedMessage lhs, QueuedMessage rhs) {
            // Orders by getType() descending, so index 0 holds the largest value; for example -50
            // sorts before -70.
            return Integer.valueOf(rhs.getType()). compareTo(lhs.getType());
        }
    };
    /**
     * The maximum permitted bridge connections
     */
    private int maxConnections;
    /**
     * Scan mode for the LE scanner's settings
     */
    private int scanMode;
    /**
     * The handler to pass messages back to
     */
    private WeakReference<Handler> callbackHandler;

    /**
     * Constructs the connection manager object.
     * @param context The context used for obtaining internal variables
     * @param handler The handler to pass messages back to
     * @param scanMode The scan mode for the LE scanner's settings
     */
    public LeConnectionManager(Context context, Handler handler, int scanMode)
    {
        super("LeManager");
        this.scanMode = scanMode;
        // Only the application context is kept, so the receiver is registered against it.
        // shutdown() unregisters it.
        appContext = new WeakReference<Context>(context.getApplicationContext());
        callbackHandler = new WeakReference<Handler>(handler);
        registerStateReceiver();
    }

    /**
     * Posts a message to the message handler.
     * @param what The message id of the message to post
     * @param arg1 The argument to pass to it.
     */
    private void postArgs(int what, int arg1)
    {
        // handler is null until start(), and posts made before then are dropped.
        if (handler != null)
            Message.obtain(handler, what, arg1, 0).sendToTarget();
    }

    /**
     * Sends a bundle of additional data to the controller.
     * @param what The id of the command to send.
     * @param bundle The bundle to send.
     */
    private void sendBundle(int what, Bundle bundle)
    {
        // If the callback handler has been garbage collected, the message is silently lost.
        Handler callbackToSendTo = getCallbackHandler();
        if (callbackToSendTo != null) {
            Message message = Message.obtain(callbackToSendTo, what);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Posts a bundle of additional data to the message handler.
     * @param what The message id of the message to post.
     * @param bundle The bundle to post.
     */
    private void postBundle(int what, Bundle bundle)
    {
        if (handler != null) {
            Message message = Message.obtain(handler, what);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Enqueues an MTL packet built from the given data.
     * @param data The data to send.
     * @param index The index passed to the packet.
     */
    private void receivePacket(byte[] data, int rssi)
    {
        if (data != null)
            receivePacket(new Packet(Packet.PacketType.MTL, data, rssi));
    }

    private Handler getCallbackHandler()
    {
        return callbackHandler.get();
    }

    /**
     * Stops the current scan.
     */
    private void stopScan()
    {
        controller.updateScan(false);
        scanInProgress.set(false);
    }

    /**
     * Enqueues a connection task to be performed.
     * @param callback The {@link com.calterex.internal.mesh_le.ResponseCallback} to queue.
     */
    private void enqueue(ResponseCallback callback)
    {
        // The queue is only advanced here when idle. While a task is current, nothing in this
        // method starts the new one.
        synchronized (lock) {
            taskQueue.add(callback);
            if (currentTask == null && !nextTaskPending && handler != null) {
                nextTaskPending = true;
                requestNextTask();
            }
        }
    }

    @Override
    public BearerManager.BearerType getType() {
        return BearerManager.BearerType.BLE;
    }

    @Override
    void startAutoConnect(int numberOfBridges) {
        maxConnections = numberOfBridges;
        running.set(true);
        disposed.set(false);
        stopping.set(false);
        tryStartScan();
    }

    @Override
    ArrayList<String> getDeviceAddresses(){
        ArrayList<String> addresses = new ArrayList<>();
        for(GattServiceState bridge : bridges.values()) {
            addresses.add(bridge.gatt.getDevice().getAddress());
        }
        return addresses;
    }

    /**
     * Sets the parent scan listener
     * @param listener The new parent listener
     */
    @Override
    void setScanListener (ResponseListener listener)
    {
        controller.setScanListener(listener);
    }


    public void processNextTask() {
        // An empty queue sets currentTask to null, which lets the next enqueue request processing
        // again.
        synchronized (lock) {
            currentTask = taskQueue.poll();
            nextTaskPending = false;
        }
        if (currentTask != null)
        {
            // Connect actions left in the queue after disposal are skipped, and the next task is
            // requested instead. Every other task is driven through onTimeout().
            if (currentTask instanceof ConnectLeAction && disposed.get())
                requestNextTask();
            else
                currentTask.onTimeout();

        }
    }

    @Override
    synchronized void addScanResult(QueuedMessage msg) {
        // Adverts arriving outside a scan are ignored.
        if (scanInProgress.get()) {
            // Fast path: with no bridges, the first unseen device at or above -65 is connected at
            // once, without waiting for the scan period. Its timeout is cancelled so it cannot
            // pick a second device.
            if (bridges.size() == 0 && !connectedDevices.contains(msg.getTarget().getBluetoothDevice()) && maxConnections > connectedDevices.size() &&
                (addressFilter == null || msg.getTarget().getAddress().equalsIgnoreCase(addressFilter)) && msg.getType() >= -65) {
                connectedDevices.add(msg.getTarget().getBluetoothDevice());
                handler.removeCallbacks(scanTimeoutTask);
                stopScan();
                connect(msg.getTarget());
            } else if (bridges.size() >= maxConnections || connectedDevices.size() >= maxConnections)
                return;

            // After the fast path the device is already pending, so it returns here instead of
            // also being added to scanResults.
            if (connectedDevices.contains(msg.getTarget().getBluetoothDevice()))
                return;

            // Addresses already connected or already collected in this scan are not added twice.
            for (GattServiceState bridge : bridges.values()) {
                if (bridge.gatt.getDevice().getAddress().compareTo(msg.getTarget().getAddress()) == 0)
                    return;
            }

            for (QueuedMessage queued : scanResults) {
                if (queued.getTarget().getAddress().compareTo(msg.getTarget().getAddress()) == 0)
                    return;
            }
            if (addressFilter == null || msg.getTarget().getAddress().equalsIgnoreCase(addressFilter))
                scanResults.add(msg);
        }
    }

    @Override
    void connect(BleDevice device) {
        // When disposed, the action is built but never queued.
        ConnectLeAction action = new ConnectLeAction(this, device);
        if (!disposed.get()) {
            enqueue(action);
        }
    }

    /**
     * Attempts to start scanning for ES bridges.
     */
    private void tryStartScan()
    {

        // Scanning starts only while running, below the connection cap, not stopping, and with the
        // adapter present and on.
        if (running.get() && maxConnections > bridges.size() && !stopping.get() && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            boolean started = scanInProgress.getAndSet(true);
            if (!started) {
                // Results from an earlier scan are discarded, so the timeout only chooses among
                // devices seen in this period.
                scanResults.clear();
                handler.postDelayed(scanTimeoutTask, 5000);
                controller.updateScan(true);
            }
        }
    }


    public void addBridge(GattServiceState connectionState)
    {
        String address = connectionState.gatt.getDevice().getAddress();
        bridges.put(address, connectionState);
    }

    /**
     * Queues the disconnection of the bridge with the given address.
     * @param address The bridge address.
     * @throws java.lang.IllegalArgumentException if no bridge with that address is connected
     */
    @Override
    void disconnectBridge(String address)
    {
        // The lookup uses the exact address string that addBridge stored. An unknown address
        // throws instead of queueing anything.
        GattServiceState state = bridges.get(address);
        if (state == null)
            throw new IllegalArgumentException("Bluetooth Address not found");
        enqueue(new DisconnectLeAction(this, state.gatt));
    }

    /**
     * Sets whether bridges should be auto-connected and sends the state to the bridges.
     * @param enable The requested enabled state.
     */
    @Override
    public void setEnabled(boolean enable) {
        autoConnect = enable;
        setBridgesEnabled(enable);
    }

    /**
     * Sends a task to notify bridges that they should be disconnected.
     */
    private void disconnectBridges()
    {
        // One disconnect task is queued per bridge, and they run one at a time through the queue.
        for (GattServiceState state : bridges.values())
        {
            enqueue(new DisconnectLeAction(this, state.gatt));
        }
    }

    /**
     * Sends a task to send all bridges the required notification state
     * @param enable Whether to enable or disable bridges
     */
    public void setBridgesEnabled(boolean enable)
    {
        for (GattServiceState state : bridges.values())
        {
            enqueue(new SuccessAckCallback(this, state, enable));
        }
    }

    @Override
    public void flush() {
        disconnectBridges();
    }

    @Override
    public void writeData(byte[] data) {
        // Each bridge gets its own copy of the send task. With no bridges, nothing is queued and
        // the data is not sent.
        for (GattServiceState state : bridges.values())
        {
            enqueue(new ChunkedSendTask(this, data, state));
        }
    }

    @Override
    public void receiveData(byte[] data, int rssi) {
        receivePacket(data, rssi);
    }

    @Override
    void setScanning(boolean enable) {
        // Only a change of state acts. Disabling also stops a scan that was started through
        // message 11.
        if (enable != enabled) {
            enabled = enable;
            if (!enable) {
                if (awaitingWrite.getAndSet(false))
                    controller.updateScan(false);
            }
        }
    }

    @Override
    boolean isRunning() {
        return running.get();
    }

    @Override
    void disconnect() {
        // The timeout is removed first so it cannot repost itself after the scan stops.
        handler.removeCallbacks(scanTimeoutTask);
        stopScan();
        running.set(false);
        disposed.set(true);

    }

    /**
     * Registers the state change receiver
     */
    private void registerStateReceiver()
    {
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        appContext.get().registerReceiver(stateReceiver, stateFilter);
    }

    @Override
    void setNotifications(boolean enable) {
        postArgs(11, enable ? 1 : 0);
    }

    @Override
    boolean setAutoConnect(boolean enable) {
        return controller.updateScan(enable);
    }



    @Override
    void shutdown()
    {
        // This pairs with the registration done in the constructor.
        appContext.get().unregisterReceiver(stateReceiver);
        running.set(false);
        stopping.set(true);
        if (controller != null)
            controller.stopScanning();

        disposed.set(true);
        // With nothing connected or pending, completion is signalled at once. Otherwise it is
        // signalled from the disconnect handling once the bridges are gone.
        if (bridges.size() == 0 && connectedDevices.size() == 0)
            sendBundle(3, null);
        else {
            // Bridges are disconnected directly only when no connection is still pending.
            if (bridges.size() > 0 && connectedDevices.size() == 0)
            {
                for (GattServiceState gatt : bridges.values())
                    gatt.gatt.disconnect();
            }
        }
    }

    /**
     * Gets the scan mode for the LE scanner's settings
     * @return The scan mode.
     */
    int getScanMode() {
        return scanMode;
    }

    /**
     * Gets the controller/bearer for this bluetooth connection
     * @return The BLE bearer object for this BearerThread class
     */
    public LeBearer getController() {
        return controller;
    }

    /**
     * Gets the number of connected bridges.
     * @return The count
     */
    public int getBridgeCount()
    {
        return bridges.size();
    }

    /**
     * Gets whether the manager is permitted to auto-connect bridges.
     * @return True if allowed to, else false.
     */
    public boolean isAutoConnect() {
        return autoConnect;
    }

    boolean isAwaitingWrite() {
        return awaitingWrite.get();
    }

    @Override
    public void start() {
        super.start();
        disposed.set(false);
        stopping.set(false);
        // The handler runs on this thread's looper, so it can only be made after super.start().
        // The controller is then built with that handler.
        handler = new MessageHandler(getLooper());
        controller = new LeBearer(appContext.get(), handler, null, this);
    }
}
