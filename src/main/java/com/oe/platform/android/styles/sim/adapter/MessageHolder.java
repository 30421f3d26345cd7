/*
 * Row holder for MessageAdapter that looks up the icon and text views once, when the row is
 * created, so that binding does not search the layout each time.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

public final class MessageHolder extends RecyclerView.ViewHolder {
    private final TintImageView icon;
    private final TextView message;

    public MessageHolder(final View itemView) {
        super(itemView);
        // The view with id ivIcon must be a TintImageView, or this cast throws.
        this.icon = (TintImageView) itemView.findViewById(R.id.ivIcon);
        this.message = (TextView) itemView.findViewById(R.id.tvMsg);
    }

    public final TintImageView getIcon() {
        return this.icon;
    }

    public final TextView getMessage() {
        return this.message;
    }
}
