/*
 * Extends the device row binding with up to eight slot indicators for multi-channel switches. bind
 * lets the base adapter fill the row and derives the channel count from the target's raw type.
 * When a local network exists, it schedules a main-thread task that reads the device's flag and
 * timestamp and posts updateSlots through the handler. updateSlots applies only if the item view's
 * tag still equals this target's item id; it shows one slot per channel and selects the slots
 * whose bits are set.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

public class SocketAdapter extends BaseDeviceAdapter {
    public SocketAdapter() {
    }

    public SocketAdapter(boolean trackingEnabled, boolean highlighted) {
        super(trackingEnabled, highlighted);
    }

    public SocketViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View socketView = inflater.inflate(R.layout.item_socket, parent, false);
        return new SocketViewHolder(socketView);
    }

    public void bind(RecyclerView.ViewHolder holder, Target t) {
        bind((SocketViewHolder) holder, t);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        bind((SocketViewHolder) holder, (Target) o);
    }

    /**
     * super.onBindViewHolder runs first; the slot update below compares the item view tag with getItemId(target),
     * so the base binding is expected to set that tag.
     */
    public void bind(final SocketViewHolder holder, final Target target) {
        // Calls the base-class implementation directly, not the override below, so binding does
        // not loop back into this method.
        super.onBindViewHolder(holder, target);
        final int channel = NetworkModels.DeviceCatalog.SwitchTypes.channelOf(target.rawType());
        final GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
        // Returning here also skips the slotLayout visibility step at the end of this method.
        if (null == network) return;
        //更新Slot状态
        long id = hashCode() * 31 + getItemId(target);
        AppHelper.postToMainThread(new IdRunnable(id) {
            @Override
            public void run() {
                BaseDevice device = network.getDeviceHandler(target.uniId());
                // Without a device handle, no update is posted and the slots stay as they were.
                if (null != device) {
                    final boolean znpCheck = device.isFlagged();
                    final long stampStatus = device.getTimeStamp();
                    SocketAdapter.this.handler.post(() -> updateSlots(holder, target, channel, stampStatus, znpCheck));
                }
            }

            private void updateSlots(SocketViewHolder holder, Target t, int channel, long status, boolean znpCheck) {
                Object tag = holder.itemView.getTag();
                // Drops the result if the holder was rebound to another target while the task was
                // pending.
                if (null == tag || !(tag instanceof Long)
                        || ((Long) tag) != getItemId(t)) {
                    return;
                }
                ImageView[] slots = new ImageView[]{
                        holder.slot1, holder.slot2, holder.slot3, holder.slot4,
                        holder.slot5, holder.slot6, holder.slot7, holder.slot8};
                for (int i = 0; i < slots.length; ++i) {
                    ImageView img = slots[i];
                    // Slots past the channel count are hidden; with channel 0 or less all eight
                    // are hidden, and with more than eight all eight show.
                    if (i < channel) {
                        img.setVisibility(View.VISIBLE);
                        // A timestamp of -1 leaves each visible slot's selection unchanged.
                        if (status != -1L) {
                            // Slot i is selected when bit i of the value is set and the device is
                            // flagged; for example, channel 3, status 5 (binary 101) and znpCheck
                            // true select slots 1 and 3 and clear slot 2.
                            img.setSelected(((1 << i) & status) != 0 && znpCheck);
                        }
                    } else {
                        img.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Set right away, before the posted slot update runs; a single-channel target hides the
        // whole slot row.
        holder.slotLayout.setVisibility(channel == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, Target o) {
        bind((SocketViewHolder) holder, o);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; its slot row and slot ids
     * come from the item_socket layout.
     */
    public class SocketViewHolder extends DeviceHolder {


        LinearLayout slotLayout;
        ImageView slot1;
        ImageView slot2;
        ImageView slot3;
        ImageView slot4;
        ImageView slot5;
        ImageView slot6;
        ImageView slot7;
        ImageView slot8;

        public SocketViewHolder(View itemView) {
            super(itemView);
            slotLayout = (LinearLayout) itemView.findViewById(R.id.llSlot);
            slot1 = (ImageView) itemView.findViewById(R.id.ivSlot1);
            slot2 = (ImageView) itemView.findViewById(R.id.ivSlot2);
            slot3 = (ImageView) itemView.findViewById(R.id.ivSlot3);
            slot4 = (ImageView) itemView.findViewById(R.id.ivSlot4);
            slot5 = (ImageView) itemView.findViewById(R.id.ivSlot5);
            slot6 = (ImageView) itemView.findViewById(R.id.ivSlot6);
            slot7 = (ImageView) itemView.findViewById(R.id.ivSlot7);
            slot8 = (ImageView) itemView.findViewById(R.id.ivSlot8);

        }
    }
}
