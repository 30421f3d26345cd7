/*
 * Adds nothing to RecyclerView.ViewHolder, so binding code works directly on itemView.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 只持有条目View的空ViewHolder.
 * */
public final class GenericViewHolder  extends RecyclerView.ViewHolder {
    public GenericViewHolder(View itemView) {
        super(itemView);
    }
}
