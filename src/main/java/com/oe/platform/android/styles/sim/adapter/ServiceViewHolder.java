/*
 * Caches the icon and name views of an item_service cell, found by ivIcon and tvName, and exposes
 * them to ServiceAdapter through getters.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class ServiceViewHolder extends RecyclerView.ViewHolder {
    public final ImageView getIconView() {
        return this.iconView;
    }

    public final TextView getNameView() {
        return this.nameView;
    }

    private final ImageView iconView;
    private final TextView nameView;

    /**
     * findViewById returns null if the layout lacks either id.
     */
    public ServiceViewHolder(View itemView) {
        super(itemView);
        this.iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        this.nameView = (TextView) itemView.findViewById(R.id.tvName);
    }
}
