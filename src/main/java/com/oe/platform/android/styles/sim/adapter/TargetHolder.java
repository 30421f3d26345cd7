/*
 * Holds a target row's icon (ivIcon) and name (tvName) views, looked up once at construction so
 * that binders can reuse them; either getter returns null if the inflated layout lacks that id.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class TargetHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;

    private final TextView nameView;

    public TargetHolder(View itemView) {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.ivIcon);
        this.nameView = (TextView) itemView.findViewById(R.id.tvName);
    }

    public final ImageView getIcon() {
        return icon;
    }

    public final TextView getNameView() {
        return nameView;
    }

}
