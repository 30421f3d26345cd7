/*
 * Shows the global ServiceInfo list as a grid of square icon-and-name cells and passes the tapped
 * ServiceInfo to the dispatcher. Items and the count are read from
 * ServiceInfo.Companion.getServices() on every call, not from adapter state, so that list must not
 * change without a matching adapter notification.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;

public final class ServiceAdapter extends RecyclerView.Adapter {
    private final int spanCount;
    private final ServiceInfoListener dispatcher;

    public ServiceAdapter(ServiceInfoListener dispatcher, int spanCount) {
        super();
        this.dispatcher = dispatcher;
        this.spanCount = spanCount;
    }

    public final ServiceInfoListener getDispatcher() {
        return this.dispatcher;
    }

    public ServiceViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        int screenWidth = AppHelper.getScreenWidth();
        // With AppSettings.enabled, the cell is 60% of the width left after three 16dp gaps,
        // divided by spanCount; otherwise the width minus one 16dp gap is divided. Example with a
        // 1080px screen, dpToPx(16) = 48 and spanCount 4: enabled gives (int)(0.6*936/4) = 140,
        // disabled gives 1032/4 = 258. spanCount must be nonzero, since zero throws
        // ArithmeticException in the integer branch.
        int itemWidth = AppSettings.enabled ? (int) (0.6d * ((double) (screenWidth - (AppHelper.dpToPx(16.0f) * 3))) / ((double) this.spanCount)) : (screenWidth - AppHelper.dpToPx(16.0f)) / this.spanCount;
        // Width and height are both itemWidth, so each cell is square.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, itemWidth);
        itemView.setLayoutParams(lp);
        return new ServiceViewHolder(itemView);
    }

    public void bindViewHolder(ServiceViewHolder holder, int position) {
        ServiceInfo info = (ServiceInfo) ServiceInfo.Companion.getServices().get(position);
        holder.getIconView().setImageResource(info.getIconRes());
        holder.getNameView().setText(info.getTextRes());
        holder.itemView.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View p1) {
                getDispatcher().onServiceInfo(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ServiceInfo.Companion.getServices().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ServiceViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
