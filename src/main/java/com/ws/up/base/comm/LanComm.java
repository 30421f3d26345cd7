/*
 * Base of a LAN interface driver bound to a device record. It holds an integer state wrapped in
 * LanState and delivers each change to LanStateListener objects on TaskScheduler, with deliveries
 * scheduled at least 30 ms apart. State 7 is terminal: close sets it, later setState calls are
 * ignored, and the listener list is emptied 3 seconds later. Nested types describe a peer LAN
 * (LanInfo and its single-id and Wi-Fi variants), a scanner observer and the state names.
 */
package com.ws.up.base.comm;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.DeepCopy;
import com.dalvetec.utils.TaskScheduler;

/**
 * @brief Base class of the local area networking driver
 */
public abstract class LanComm {
    private static final String TAG = "c";

    protected NetworkModels.DeviceRecordBase baseInfo;
    protected LanInfo currentDevice = null;
    protected UniId uniId = UniId.LOOPBACK_RAND_ID;
    protected CommAddr commAddr = null;
    private LanState state = new LanState(1);
    /**
     * Time for which the most recent notification is scheduled; setState reads and moves it under
     * this object's lock.
     */
    private long lastChange = 0L;
    public CallbackList<LanStateListener> stateListeners = new CallbackList<>();

    public interface LanStateListener {
        void StateChanged(LanComm iface, int newValue, int oldValue);
    }

    /**
     * Get specified device info if available
     */
    public abstract CommDevice getDevice(CommAddr hostAddr);

    /**
     * A null record is rejected, so getBaseInfo and getUniId start out with a real record.
     */
    public LanComm(NetworkModels.DeviceRecordBase commInfo) {
        if (commInfo == null)
            throw new IllegalArgumentException("CommLan cannot init with a null-config!");

        baseInfo = commInfo;
    }

    /**
     * Returns a copy, so callers cannot change the stored state through it.
     */
    public LanState getState() { return new LanState(state); }

    @SuppressWarnings("all")
    public void setState(int value) {
        if (state.value == 7) return;

        final int oldValue = state.value;
        // The value is stored right away, outside the lock, while listeners hear about it later.
        state.value = value;

        long gap, when;

        synchronized (this) {
            when = System.currentTimeMillis();
            gap = when - lastChange;

            // Each notification is scheduled at least 30 ms after the previous one: with the mark
            // at 1000 and a call at 1010, gap 10 gives a delay of 20 (mark 1030); a call at 1015
            // then gives gap -15 and a delay of 45 (mark 1060); a call at 1100 with mark 1030
            // gives gap 70 and a delay of 0.
            if (gap >= 30L) gap = 0L;
            else gap = 30L - gap;

            lastChange = when + gap;
        }

        TaskScheduler.getInstance().postDelayed(() -> notifyState(oldValue), gap);
    }

    private void notifyState(int oldValue) {
        stateListeners.dispatch(l -> notifyStateChanged(oldValue, l));
    }

    private void notifyStateChanged(int oldValue, LanStateListener l) {
        // The new value is read when the listener runs, so two quick changes both report the
        // latest value, each with its own captured old value.
        l.StateChanged(this, getState().getValue(), oldValue);
    }

    @SuppressWarnings("all")
    public UniId getUniId() {
        return (baseInfo != null) ? baseInfo.lanId : null;
    }

    public abstract CommAddr getCommAddr();
    public NetworkModels.DeviceRecordBase getBaseInfo() { return baseInfo; }

    /**
     * Only the first close schedules the list to be cleared; the 3-second delay leaves time for
     * the posted CLOSED notification to be delivered.
     */
    public void close() {
        final boolean wasClosed = (state.value == 7);
        setState(7);

        if (!wasClosed)
            TaskScheduler.getInstance().postDelayed(this::clearStateListeners, 3_000L);
    }

    private void clearStateListeners() { stateListeners.clear(); }

    public void onClosed() { }

    @Override
    public String toString() {
        return "baseInfo: " + baseInfo + ", state: " + state;
    }

    /**
     * BleScanner passes its previous state as the third argument of onStateChanged.
     */
    public static class Observer<Scanner> {
        public void onStart() { }
        public void onStop() { }
        public void onStateChanged(Scanner iface, int state, int event) { }
    }

    public static class LanInfo extends DeepCopy.CloneableBox {
        public int type = 6;                    // Lan type
        public UniId uniId = new UniId(0, 0);   // The unique id of this Lan object
        public boolean reachable = false;       // The availability of the lan system
        public int state = 1;                   // The state of the device
        public double rssi = -100000.0;         // Signal quality
        public CommAddr hostAddr = null;     // The address of the socket
        public CommAddr broadcastAddr = null;// Broadcast address

        /**
         * Starts from the base clone and swaps in a clone of uniId, so changing the copy's id
         * leaves the original untouched.
         */
        public LanInfo copyInfo() {
            LanInfo copy = (LanInfo)super.clone();
            copy.uniId = (UniId)uniId.clone();
            copy.type = type;
            copy.state = state;
            copy.reachable = reachable;
            return copy;
        }

        public Object clone() {
            return copyInfo();
        }

        /**
         * Equality uses only type and uniId; rssi, state, reachability and addresses are ignored.
         */
        @Override public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null || !(obj instanceof LanInfo)) return false;
            return (type == ((LanInfo)obj).type && uniId.equals(((LanInfo)obj).uniId));
        }

        @Override public int hashCode() {
            return (type | uniId.hashCode());
        }

        public String toString() {
            return "[" + NetworkModels.DeviceRecordBase.getLanTypeName(type) + (reachable ? "INTERNET" : "") + "]" + uniId +
                    ", svrReachable:" + reachable +
                    ", rssi: " + rssi +
                    ", state: " + LanState.nameOf(state) +
                    ", hostAddr: " + hostAddr +
                    ", broadcastAddr: " + broadcastAddr;
        }
    }

    public static class UniLanInfo extends LanInfo {
        public UniId uniId2 = new UniId(0, 0);

        /**
         * Sets type 1 and keeps the id in uniId2, while the inherited uniId stays 0,0; equals
         * compares only the inherited one.
         */
        public UniLanInfo(UniId id, double signalQuality) {
            super.type = 1; uniId2 = id; rssi = signalQuality;
        }
    }

    public static class WifiInfo2 extends LanInfo {
        public CommAddr.MacAddr bssid; // Access point ID (BSSID)

        public WifiInfo2() { super.type = 2; }

        @Override public boolean equals(Object obj) {
            // Adds the BSSID to the base comparison, so records with the same type and uniId but
            // different access points differ.
            return super.equals(obj) && obj instanceof WifiInfo2 && bssid.equals(((WifiInfo2)obj).bssid);
        }
        @Override public int hashCode() {
            return (bssid.hashCode() | super.hashCode());
        }
        @Override public String toString() {
            return super.toString() + ", BSSID = " + bssid + ", hostAddr = " + hostAddr;
        }
    }

    public static class WifiCredInfo extends WifiInfo2 {
        public String ssid, password;
        @Override public String toString() {
            return super.toString() + ", SSID = " + ssid + ", PSW = " + password;
        }
    }

    /**
     * @brief LAN state of a specified peer-device.
     */
    public static class LanState {
        int value;
        // Make sure to add accordingly when a value is added/removed
        public LanState(int state) { value = state; }
        public LanState(LanState newValue) { value = newValue.value; }
        public int getValue() { return value; }
        public String getName() { return nameOf(value); }
        /**
         * Values outside 0..8 fall back to index 0, so both -1 and 9 print as UNREACHABLE.
         */
        public static String nameOf(int value) {
            if (value < 0 || value > 8)
                value = 0;
            return STATE_NAMES[value];
        }
        @Override
        public String toString() {
            return getName() + "[" + value + "]";
        }

        // Make sure to keep accordingly with LanState xxx definitions !!!
        private static final String[] STATE_NAMES = {
                "UNREACHABLE", "NOT_INITED", "CONNECTING", "CONNECTED",
                "ROAMING", "DISCONNECTING", "DISCONNECTED", "CLOSED", "INVALID"
        };
        static {
            // Class loading fails unless the table has exactly 9 names, matching the 0..8 range
            // that nameOf accepts.
            if (STATE_NAMES.length != 9)
                throw new IllegalArgumentException("Please make sure LanState.MAX_STATE == statStr.length!");
        }
    }
}
