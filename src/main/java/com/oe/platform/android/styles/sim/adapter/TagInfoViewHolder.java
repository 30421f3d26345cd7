/*
 * Caches the views of an item_tag_info_white row for TagInfoAdapter, which fills the icon, label,
 * value, unit name, unit token, unit container and divider.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.ucrop.R;

public class TagInfoViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView label;
    public TextView value;
    public TextView unitName;
    public TextView unitToken;
    public LinearLayout llValue;
    public LinearLayout llUnit;
    public TextView level;
    public View line;


    /** 返回条目布局Id */
    public static int getLayoutId(){
        return com.oe.platform.android.main.R.layout.item_tag_info_white;
    }

    /**
     * Any id missing from the inflated layout leaves its field null.
     */
    public TagInfoViewHolder(View itemView) {
        super(itemView);

        // The icon id comes from the imported com.yalantis.ucrop.R class, while every other id is
        // taken from the app's R class by full name.
        icon = itemView.findViewById(R.id.icon);
        label = itemView.findViewById(com.oe.platform.android.main.R.id.label);
        value = itemView.findViewById(com.oe.platform.android.main.R.id.value);
        unitToken = itemView.findViewById(com.oe.platform.android.main.R.id.unit_token);
        unitName = itemView.findViewById(com.oe.platform.android.main.R.id.unit_name);
        llValue = itemView.findViewById(com.oe.platform.android.main.R.id.llValue);
        llUnit = itemView.findViewById(com.oe.platform.android.main.R.id.llUnit);
        level = itemView.findViewById(com.oe.platform.android.main.R.id.tvLevel);
        line = itemView.findViewById(com.oe.platform.android.main.R.id.line);
    }

}
