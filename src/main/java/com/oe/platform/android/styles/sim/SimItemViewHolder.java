/*
 * ViewHolder that only wraps the given item view, with no fields of its own.
 */
package com.oe.platform.android.styles.sim;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SimItemViewHolder extends RecyclerView.ViewHolder {
    public SimItemViewHolder(View view) {
        super(view);
    }
}
