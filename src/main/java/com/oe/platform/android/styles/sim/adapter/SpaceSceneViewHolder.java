/*
 * Holds a space_scene item view and adds nothing to RecyclerView.ViewHolder.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceSceneViewHolder extends RecyclerView.ViewHolder {
    public SpaceSceneViewHolder(View itemView) {
        super(itemView);
    }
}
