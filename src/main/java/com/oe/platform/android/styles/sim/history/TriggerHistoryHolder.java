/*
 * Keeps the four views of a trigger-history row, found once when the holder is made. Binding a row
 * then only reads the fields back through the getters.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.main.R;

/**
 * Holder for one trigger-history row (item_trigger_history): the source icon, a title, the
 * message and the time it happened.
 */
public final class TriggerHistoryHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView timeView;

    /**
     * The casts follow the view types in item_trigger_history. An id that layout lacks leaves the
     * matching field null, and its getter returns null.
     */
    public TriggerHistoryHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        messageView = (TextView) itemView.findViewById(R.id.tvMsg);
        timeView = (TextView) itemView.findViewById(R.id.tvTime);
    }

    public final ImageView getIconView() {
        return iconView;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    public final TextView getMessageView() {
        return messageView;
    }

    public final TextView getTimeView() {
        return timeView;
    }
}
