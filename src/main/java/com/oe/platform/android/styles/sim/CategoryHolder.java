/*
 * Holds a row whose root view is itself the TextView. The constructor casts itemView, so any other
 * root type throws ClassCastException.
 */
package com.oe.platform.android.styles.sim;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class CategoryHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public final TextView getTitleView() {
        return this.titleView;
    }

    public CategoryHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView)itemView;
    }
}
