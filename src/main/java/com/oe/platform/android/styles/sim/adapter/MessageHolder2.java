/*
 * Holds the inner recycler and "more" text of the message card, looked up once by id and read by
 * MessageAdapter2 through its getters.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class MessageHolder2 extends RecyclerView.ViewHolder {
    private final RecyclerView recycler;
    private final TextView moreText;

    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    public final TextView getMoreText() {
        return this.moreText;
    }

    public MessageHolder2(View itemView) {
        super(itemView);
        this.recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
        this.moreText = (TextView) itemView.findViewById(R.id.tvMore);
    }
}
