/*
 * Base of one communication peer: it keeps a lazily built host address, a status code, an RSSI
 * value and a connected flag, and reports changes of status and RSSI to CommCallback listeners.
 * Subclasses supply the address and the send and receive paths, and a queued exchange travels as a
 * Request with its listener and timeout. reset returns the peer to status 1 with no usable RSSI,
 * and shutdown moves it to status 10, resets it and drops all listeners.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.TaskScheduler;

/**
 * @brief The base class of a communication node.
 */
public abstract class CommDevice {
    private  static final String TAG = "b";

    /**
     * Events of a device: state, signal strength, and packets sent or received at its address.
     */
    public static class CommCallback {
        public void onState(CommAddr hostAddr, int state, int prev) { }
        public void onRssi(CommAddr hostAddr, double rssi) { }
        public void onSent(CommAddr hostAddr, CommPacket packet) { }
        public void onReceived(CommAddr hostAddr, CommPacket packet) { }
    }

    /**
     * Result of one queued send or receive; state 0 is success, 1 a timeout, 2 a failure.
     */
    public static class StateListener {
        public void onSent(CommPacket packet, int state) { }
        public void onReceived(CommPacket packet, int state) { }
    }

    /**
     * sentTime is stamped when the request is built, not when it leaves any queue.
     */
    public static final class Request {
        public CommPacket packet;
        public StateListener listener;
        public long timeout;
        public long sentTime;
        public int state = 0;
        public Runnable cancelTask = null;

        public Request(CommPacket pack, StateListener cb, long tmo) {
            packet = pack;
            listener = cb;
            timeout = tmo;
            sentTime = System.currentTimeMillis();
        }
    }

    /**
     * Timestamp of the last communication with this device.
     */
    protected long lastTime = 0L;

    /**
     * Accepts only values strictly between -127 and 0 that are not the -100000 sentinel: -60
     * passes, 0 and -127 fail, and the -10000 that reset stores fails the lower bound.
     */
    public static boolean isValidRssi(double rssi) {
        return (rssi != -100000.0 && rssi < 0.0 && rssi > -127.0);
    }

    protected boolean connected = false;
    protected abstract CommAddr createHostAddr();
    public abstract boolean isConnected();
    public AsyncPort.PortListener getPortListener() { return null; }

    protected double rssiValue = -100000.0;

    /**
     * Listeners are called on the caller's thread, and only when the value differs by exact
     * comparison.
     */
    protected void setRssi(double rssi) {
        if (rssiValue != rssi) {
            rssiValue = rssi;
            listeners.dispatch(l -> notifyRssi(l));
        }
    }

    private void notifyRssi(CommCallback l) {
        l.onRssi(getHostAddr(), rssiValue);
    }

    protected int statusCode = -1;

    protected int lastCode = -2;

    // Status of this device
    protected  int status = 1;

    private final Object stateLock = new Object();

    protected CommAddr hostAddr = null;
    protected CommAddr remoteAddr = null;

    /**
     * Built on first use, with a recheck under stateLock, so createHostAddr runs at most once even
     * with concurrent callers.
     */
    public CommAddr getHostAddr() {
        if (hostAddr == null) {
            synchronized (stateLock) {
                if (hostAddr == null)
                    hostAddr = createHostAddr();
            }
        }

        return hostAddr;
    }

    protected CallbackList<CommCallback> listeners = new CallbackList<>();

    public int getStatus() { return status; }

    /**
     * Set state of the device
     */
    protected void setStatus(int newState) {
        final int oldState = status;

        // Dispatch runs on the caller's thread, unlike notifySent, which posts each listener call
        // to TaskScheduler.
        if (newState != oldState) {
            final int curState = oldState;
            status = newState;
            listeners.dispatch(new CallbackList.Action<CommCallback>() {
                @Override
                public void invoke(CommCallback l) {
                    l.onState(getHostAddr(), newState, curState);
                }
            });
        }
    }

    /**
     * Sends a packet with the default timeout of 3 seconds.
     */
    public boolean sendPacket(CommPacket packet, StateListener callback) {
        return sendPacket(packet, callback, 3000L);
    }
    public abstract boolean sendPacket(CommPacket packet, StateListener callback, long timeout);

    public abstract boolean receivePacket(CommPacket packet, StateListener callback, long timeout);

    public CommDevice() {
    }

    /**
     * Status 10 is announced first, then reset announces 10 to 1, and only then are listeners
     * removed, so they see both changes.
     */
    public void shutdown() {
        setStatus(10);
        reset();
        listeners.clear();
    }

    public void addListener(CommCallback l) { listeners.add(l); }

    public void reset() {
        lastTime = 0L;
        connected = false;
        setRssi(-10000.0);
        setStatus(1);
    }

    public void removeListener(CommCallback l) { listeners.remove(l); }

    public double getRssi() { return rssiValue; }

    public int getListenerCount() { return listeners.size(); }

    @Override
    public String toString() {
        return "hostAddr: " + getHostAddr() + ", rssi: " + getRssi() + ", status: " + getStatus();
    }

    public void notifySent(CommPacket packet) {
        listeners.dispatch(l -> { notifyAsync(packet, l); });
    }

    private void notifyAsync(CommPacket packet, CommCallback l) {
        TaskScheduler.getInstance().post(() -> { notifyListener(l, packet); });
    }

    private void notifyListener(CommCallback l, CommPacket packet) { l.onSent(hostAddr, packet); }
}
