/*
 * Holds the icon, name, stick-top and test-mark views of a target row, found once when the holder
 * is created. findViewById returns null for ids missing from a layout, which is why bindTarget
 * null-checks the two marks.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public class TargetViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;

    public TextView name;

    public ImageView stickTopIcon;

    public ImageView testMarkIcon;

    public TargetViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.iv_icon);
        name = view.findViewById(R.id.tv_device_name);
        stickTopIcon = view.findViewById(R.id.iv_stick_top);
        testMarkIcon = view.findViewById(R.id.iv_test_mark);
    }
}
