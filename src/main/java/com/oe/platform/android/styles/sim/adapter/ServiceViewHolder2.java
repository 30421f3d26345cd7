/*
 * Caches the header, toggle label and grid views of the item_common_service card bound by
 * ServiceAdapter2.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class ServiceViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * Its selected state mirrors the binder's expanded flag.
     */
    private final LinearLayout llHeader;
    private final TextView tvFunVisibility;
    private final RecyclerView recycler;

    public final LinearLayout getLlHeader() {
        return this.llHeader;
    }

    public final TextView getTvFunVisibility() {
        return this.tvFunVisibility;
    }

    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    /**
     * Lookups happen once per inflated card; a missing id leaves its field null.
     */
    public ServiceViewHolder2(View itemView) {
        super(itemView);
        this.llHeader = (LinearLayout) itemView.findViewById(R.id.llHeader);
        this.tvFunVisibility = (TextView) itemView.findViewById(R.id.tvFunVisibility);
        this.recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
    }
}
