/*
 * Renders a collapsible service card. The header's toggle flips one expanded flag kept on the
 * binder and shows or hides a non-scrolling grid driven by a single ServiceAdapter. The column
 * count is fixed at construction and passed to both that adapter and the grid, so both lay out the
 * same number of columns.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.UiUtil;

import me.drakeet.multitype.ItemViewBinder;

public final class ServiceAdapter2 extends ItemViewBinder {
    private final int spanCount;
    private final ServiceAdapter adapter;
    /**
     * Held by the binder rather than the holder, so the state survives rebinding and applies to
     * every card this instance binds; it starts collapsed.
     */
    private boolean expanded;

    public ServiceAdapter2(ServiceInfoListener dispatcher) {
        // Four columns when AppSettings.enabled, three otherwise.
        this.spanCount = AppSettings.enabled ? 4 : 3;
        this.adapter = new ServiceAdapter(dispatcher, this.spanCount);
    }

    protected long hashItemId(String item) {
        return item.hashCode();
    }

    public ServiceViewHolder2 createServiceHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_common_service, parent, false);
        return new ServiceViewHolder2(itemView);
    }

    public void bindService(ServiceViewHolder2 holder, String item) {
        LinearLayout header = holder.getLlHeader();
        header.setSelected(this.expanded);
        // A click updates the flag first, then sets header selection, grid visibility and the
        // expand or collapse label from it.
        holder.getTvFunVisibility().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean toggled = !ServiceAdapter2.this.expanded;
                ServiceAdapter2.this.expanded = toggled;
                LinearLayout headerView = holder.getLlHeader();
                headerView.setSelected(ServiceAdapter2.this.expanded);
                RecyclerView recyclerView = holder.getRecycler();
                recyclerView.setVisibility(ServiceAdapter2.this.expanded ? View.VISIBLE : View.GONE);
                TextView funVisibility = holder.getTvFunVisibility();
                int textRes = ServiceAdapter2.this.expanded ? R.string.collapse : R.string.expand;
                funVisibility.setText(textRes);
            }
        });
        RecyclerView recycler = holder.getRecycler();
        recycler.setVisibility(this.expanded ? View.VISIBLE : View.GONE);
        recycler.setAdapter(this.adapter);
        // Without this check, rebinding the same RecyclerView would add another pair of
        // decorations each time.
        if (recycler.getItemDecorationCount() == 0) {
            Context context = recycler.getContext();
            recycler.addItemDecoration(UiUtil.createItemDecoration(context));
            recycler.addItemDecoration(UiUtil.createGridDecoration(context));
        }

        // The grid never scrolls vertically, so vertical scrolling stays with the enclosing list.
        recycler.setLayoutManager(new android.support.v7.widget.GridLayoutManager(recycler.getContext(), this.spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    public long getItemId(Object item) {
        return this.hashItemId((String) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return this.createServiceHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindService((ServiceViewHolder2)holder, (String)item);
    }
}
