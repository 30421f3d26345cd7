/*
 * Holds the views of the item_common_security card that SecurityAdapter inflates, looking each one
 * up once so binding can change visibility, text and colour without searching the view tree again.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class SecurityViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvEmpty;
    private final TextView tvStatus;
    private final TextView tvCamera;
    private final TextView tvCount;
    private final TextView tvMore;
    /**
     * Horizontal row of camera cells, hidden by SecurityAdapter when the camera list is empty.
     */
    private final RecyclerView recycler;

    public final TextView getTvEmpty() {
        return this.tvEmpty;
    }

    public final TextView getTvStatus() {
        return this.tvStatus;
    }

    public final TextView getTvCamera() {
        return this.tvCamera;
    }

    public final TextView getTvCount() {
        return this.tvCount;
    }

    public final TextView getTvMore() {
        return this.tvMore;
    }

    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    /**
     * Each id must exist in the inflated layout; findViewById returns null for a missing one, and
     * that field then stays null.
     */
    public SecurityViewHolder(View itemView) {
        super(itemView);
        this.tvEmpty = (TextView) itemView.findViewById(R.id.tvEmpty);
        this.tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        this.tvCamera = (TextView) itemView.findViewById(R.id.tvCamera);
        this.tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        this.tvMore = (TextView) itemView.findViewById(R.id.tvMore);
        this.recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
    }
}
