/*
 * Base for a hub that owns communication devices and LANs. As a PacketListener, it looks up the
 * device for a packet's address and hands the packet to it, but only while isReady() holds. Device
 * events come in through hubListener and go out to hubEvents; LAN state changes come in through
 * stateListener and, like the hub's own state changes, go to the CommHubListener list. Subclasses
 * supply device and LAN lookup, creation and the detector.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.packet.PacketListener;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.CallbackList;

/**
 * @brief The abstract class of a low level communication hub.
 */
public abstract class CommHub implements PacketListener {

    private static final String TAG = "e";

    /**
     * Starts at -1, so the first setState or updateState with any other value notifies listeners.
     */
    protected int state = -1;

    /**
     * Receives both hub state and LAN state changes; filled through addListener.
     */
    protected CallbackList<CommHubListener> pending = new CallbackList<>();

    public static class CommHubListener {
        public void onState(int state) {};
        public void onLanState(LanComm iface, int state, int prev) {};
        public void onHubState(CommHub hub, int state, int prev) {};
    }

    public final CallbackList<CommDetectors.CommListener> deviceEvents;

    public final CallbackList<CommDevice.CommCallback> hubEvents;

    protected LanComm.LanStateListener stateListener = (iface, state, prev) -> {
        notifyLanState(iface, state, prev);
    };

    /**
     * Relays each event from any device it is registered on to every hubEvents listener, on the
     * same thread and unchanged.
     */
    protected final CommDevice.CommCallback hubListener = new CommDevice.CommCallback() {
        public void onRssi(CommAddr hostAddr, double rssi) {
            hubEvents.dispatch((l) -> l.onRssi(hostAddr, rssi));
        }
        public void onState(CommAddr hostAddr, int state, int prev) {
            hubEvents.dispatch((l) -> l.onState(hostAddr, state, prev));
        }
        public void onSent(CommAddr hostAddr, CommPacket packet) {
            hubEvents.dispatch((l) -> l.onSent(hostAddr, packet));
        }
        public void onReceived(CommAddr hostAddr, CommPacket packet) {
            hubEvents.dispatch((l) -> l.onReceived(hostAddr, packet));
        }
    };

    public abstract CommDevice findDevice(CommAddr hostAddr);
    public abstract CommDevice getDevice(CommAddr hostAddr);

    public abstract LanComm findLan(UniId uniId);
    public abstract LanComm createLan(NetworkModels.DeviceRecordBase baseInfo);
    public abstract boolean initDevice(NetworkModels.DeviceRecordBase lanInfo);

    public abstract CommDetectors.Detector getDetector();

    public CommHub() {
        deviceEvents = new CallbackList<>();
        hubEvents = new CallbackList<>();
    }

    protected abstract boolean isReady();

    public int getState() { return state; }
    /**
     * Listeners receive the new value captured here.
     */
    protected void setState(int newState) {
        final int prevState = state;
        if (newState != prevState) {
            state = newState;
            getClass().getSimpleName();

            pending.dispatch(l -> notifyHub(newState, prevState, l));
        }
    }

    /**
     * Unlike setState, listeners read the state field when they run, so if the state changes again
     * before a listener is called, that listener sees the later value.
     */
    protected void updateState(int newState) {
        final int prevState = state;
        if (newState != prevState) {
            state = newState;
            pending.dispatch(l -> notifyHubState(prevState, l));
        }
    }

    private void notifyHubState(int prevState, CommHubListener l) {
        l.onHubState(this, state, prevState);
    }

    private void notifyHub (int newState, int prevState, CommHubListener l) {
        l.onHubState(this, newState, prevState);
    }

    private void notifyLanState(LanComm iface, int state, int prevState) {
        pending.dispatch(l -> dispatchLanState(iface, state, prevState, l));
    }

    private static void dispatchLanState(LanComm iface, int state, int prevState, CommHubListener l) {
        l.onLanState(iface, state, prevState);
    }

    //
    // PacketListener -- handle upper-layer response
    //
    @Override
    public boolean handleResponse(CommPacket packet, CommDevice.StateListener callback) {
        // Returns false when the hub is not ready or no device has the packet's address; otherwise
        // it returns the device's send result, with a 3000 ms timeout.
        boolean ok = false;

        if (isReady()) {
            CommDevice device = findDevice(packet.address);

            if (device != null)
                ok = device.sendPacket(packet, callback, 3000L);
        }

        return ok;
    }

    // PacketListener -- wait for the device's reply in the packet
    @Override
    public boolean receiveReply(CommPacket packet, CommDevice.StateListener callback) {
        // Same lookup as handleResponse, but it waits for the reply through receivePacket, also
        // with a 3000 ms timeout.
        boolean ok = false;

        if (isReady()) {
            CommDevice device = findDevice(packet.address);

            if (device != null)
                ok = device.receivePacket(packet, callback, 3000L);
        }

        return ok;
    }

    //
    // PacketListener -- handle upper-layer relay
    //
    @Override
    public void onSent(CommPacket packet) {
        // Fire-and-forget: no callback, a timeout of -1 and an ignored result; packets without
        // data or an address are skipped.
        if (packet != null && packet.data != null && packet.address != null && isReady()) {
            CommDevice device = findDevice(packet.address);

            if (device != null)
                device.sendPacket(packet, null , -1L);
        }
    }

    //
    // Add/Remove listeners
    //

    public void addListener(CommHubListener l) { pending.add(l); }

}
