/*
 * Binds a message card whose inner list shows string resource ids held in items, a list shared
 * with an inner MessageAdapter. updateItems rebuilds that list in a fixed order and notifies the
 * inner adapter. Each bind attaches the adapter and a new LinearLayoutManager to the holder's
 * recycler, and wires the "more" text to dispatch the message service info.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.replace.LinearLayoutManager;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

public final class MessageAdapter2 extends ItemViewBinder {
    private final ServiceInfoListener dispatcher;
    private final int gatewayNotReadyRes;
    private final int waitingRes;
    private final int resetRes;
    /**
     * The same list instance is passed to MessageAdapter, so clearing and refilling it here
     * changes what the inner list shows once it is notified.
     */
    private final ArrayList<Integer> items;
    private final MessageAdapter adapter;

    /**
     * Item ids are the String item's hash code; the cast in getItemId requires String items.
     */
    protected long hashItemId(String item) {
        return (long) item.hashCode();
    }

    @Override
    public long getItemId(Object item) {
        return this.hashItemId((String) item);
    }

    public final ServiceInfoListener getDispatcher() {
        return this.dispatcher;
    }

    protected MessageHolder2 createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_common_msg, parent, false);
        return new MessageHolder2(view);
    }

    public void bindHolder(MessageHolder2 holder, String item) {
        RecyclerView recycler = holder.getRecycler();
        recycler.setAdapter(this.adapter);
        recycler = holder.getRecycler();
        Context context = holder.getRecycler().getContext();
        // A new layout manager is created on every bind.
        recycler.setLayoutManager(new LinearLayoutManager(context));
        holder.getMoreText().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                dispatcher.onServiceInfo(ServiceInfo.Companion.getMsg());
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindHolder((MessageHolder2) holder, (String) item);
    }

    /**
     * Messages are added in a fixed order: gateway not ready, waiting devices, reset devices.
     * Example: (true, false, true) gives [gateway_not_ready, has_reseted_devices], and all false
     * gives an empty list.
     */
    public final void updateItems(boolean showGatewayNotReady, boolean showWaiting, boolean showReset) {
        this.items.clear();
        if (showGatewayNotReady) {
            this.items.add(this.gatewayNotReadyRes);
        }

        if (showWaiting) {
            this.items.add(this.waitingRes);
        }

        if (showReset) {
            this.items.add(this.resetRes);
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return this.createHolder(inflater, parent);
    }

    public MessageAdapter2(ServiceInfoListener dispatcher) {
        super();
        this.dispatcher = dispatcher;
        this.gatewayNotReadyRes = R.string.gateway_not_ready;
        this.waitingRes = R.string.devices_waiting_to_be_processed;
        this.resetRes = R.string.has_reseted_devices;
        this.items = new ArrayList<>();
        this.adapter = new MessageAdapter(this.items);
    }
}
