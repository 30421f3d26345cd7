/*
 * Holder whose whole row view is the TextView itself. The constructor's cast fails if the row is
 * any other kind of view.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextHolder extends RecyclerView.ViewHolder {
    private final TextView text;

    public TextHolder(final View itemView) {
        super(itemView);
        this.text = (TextView) itemView;
    }

    public final TextView getText() {
        return this.text;
    }
}
