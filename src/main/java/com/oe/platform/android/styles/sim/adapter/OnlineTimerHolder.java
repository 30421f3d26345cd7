/*
 * Holds the views of one timer row so an adapter can fill them. The constructor looks each view up
 * once by id, and the getters hand back those same views on every bind, so binding never searches
 * the row again.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.main.R;

/**
 * Holder for one cloud (online) timer row: time, repeat or date detail, overdue mark, action text
 * with a colour dot, and the enable switch.
 */
public final class OnlineTimerHolder extends RecyclerView.ViewHolder {
    private final TextView timeView;
    private final TextView detailView;
    private final TextView overdueView;
    private final TextView actionView;
    private final ImageView colorView;
    private final CompoundButton switchView;

    /**
     * Each lookup casts to the type the row layout is expected to give that id. An id the layout
     * lacks leaves its field null, and its getter then returns null.
     */
    public OnlineTimerHolder(View itemView) {
        super(itemView);
        timeView = (TextView) itemView.findViewById(R.id.tvTime);
        detailView = (TextView) itemView.findViewById(R.id.tvDetail);
        overdueView = (TextView) itemView.findViewById(R.id.tvOverdue);
        actionView = (TextView) itemView.findViewById(R.id.tvAction);
        colorView = (ImageView) itemView.findViewById(R.id.ivColor);
        // The field is typed as CompoundButton, so the row may put any checkable widget under this
        // id.
        switchView = (CompoundButton) itemView.findViewById(R.id.sw);
    }

    public final TextView getTimeView() {
        return timeView;
    }

    public final TextView getDetailView() {
        return detailView;
    }

    public final TextView getOverdueView() {
        return overdueView;
    }

    public final TextView getActionView() {
        return actionView;
    }

    public final ImageView getColorView() {
        return colorView;
    }

    public final CompoundButton getSwitchView() {
        return switchView;
    }
}
