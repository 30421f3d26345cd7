/*
 * Holds a row whose root view is itself the TextView; the constructor casts itemView, so any other
 * kind of root throws ClassCastException.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class ConditionViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public ConditionViewHolder(View itemView) {
        super(itemView);

        this.textView = (TextView) itemView;
    }
    public final TextView getTextView() {
        return this.textView;
    }
}
