/*
 * Holds the timer slots of one device for display. The constructor preloads any result that
 * TimerManager has cached for the device's key, and applyResult later replaces it with a fresh
 * one. support is the number of slots the device offers and items are the occupied ones, each
 * carrying its slot position; usable and getUsablePosition find free slots from these two. read
 * records whether any result has arrived.
 */
package com.oe.platform.android.entity;

import com.oe.platform.android.recent.TimerManager;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;

/**
 * <p>Timer holder</p>
 */
public class Timer {
    private static final String TAG = "Timer";

    /**
     * Number of timer slots; it stays 0 until a result is applied, and while it is 0 no slot is
     * usable.
     */
    public int support = 0;

    public boolean isSelected = false;

    /**
     * Current displaying items
     */
    public ArrayList<Item> items = new ArrayList();

    public NetworkModels.DeviceInfo dbc;

    public BaseDevice bd;

    /**
     * The error message of the applied result, or null on success.
     */
    public String error = null;

    /**
     * If the timer is read
     */
    public boolean read = false;

    public Timer(NetworkModels.DeviceInfo dbc, GlobalNetwork gn) {
        if (dbc == null) {
            throw new NullPointerException("dbc == null!");
        }
        this.dbc = dbc;
        this.bd = gn.getDeviceHandler(dbc.devId);

        // The cache is keyed by the string form of the device key; on a miss, items stay empty and
        // read stays false.
        final TimerManager.Result result = TimerManager.getInstance().getResult(dbc.getKey().toString());
        if (result != null) {
            for (TimerManager.TimerItem i : result.items) {
                items.add(new Item(i));
            }
            support = result.support;
            read = true;
        }
    }

    /**
     * Fill cached timer result into current instance
     */
    public void applyResult(TimerManager.Result result) {
        // Clearing first keeps items from the previous result from lingering beside the new ones.
        items.clear();
        for (TimerManager.TimerItem i : result.items) {
            items.add(new Item(i));
        }
        support = result.support;
        read = true;
        // A successful code clears any earlier error; any other code stores result.reason.
        error = ProcCodes.SUCC == result.code ? null : result.reason;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Timer timer = (Timer) obj;

        // Two timers are equal when either their device records or their device handlers match;
        // hashCode uses only dbc.
        return (dbc != null && dbc.equals(timer.dbc)) || (bd != null && bd.equals(timer.bd));
    }

    public int getUsablePosition() {
        // Returns the lowest free slot, or -1 when every slot is taken. Example: support 4 with
        // items at positions 0, 1 and 3 gives size 3 < 4, and the scan returns 2.
        if (items.size() < support) {
            for (int i = 0; i < support; ++i) {
                if (usable(i)) return i;
            }
        }
        return -1;
    }

    @Override
    public int hashCode() {
        int result = dbc != null ? dbc.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Timer{");
        sb.append("dbc=").append(dbc);
        sb.append(", bd=").append(bd);
        sb.append(", support=").append(support);
        sb.append(", isSelected=").append(isSelected);
        sb.append(", items=").append(items);
        sb.append(", error='").append(error).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public boolean usable(int pos) {
        // Positions outside 0 to support-1 are never usable; otherwise a slot is free when no item
        // claims that position.
        if (0 > pos || support <= pos) return false;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).timerItem.position == pos) return false;
        }
        return true;
    }

    public static class Item {
        public boolean setting = false;

        public TimerManager.TimerItem timerItem;

        public Item(TimerManager.TimerItem timerItem) {
            this.timerItem = timerItem;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            Item item = (Item) obj;

            // Items compare by timerItem only; the setting flag is ignored.
            return timerItem != null ? timerItem.equals(item.timerItem) : item.timerItem == null;
        }

        @Override
        public int hashCode() {
            return timerItem != null ? timerItem.hashCode() : 0;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Item{");
            sb.append("setting=").append(setting);
            sb.append(", timerItem=").append(timerItem);
            sb.append('}');
            return sb.toString();
        }
    }
}
