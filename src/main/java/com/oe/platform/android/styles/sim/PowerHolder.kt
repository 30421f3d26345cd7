/*
 * Holds one power row's views for a RecyclerView: icon, name and power text, found once so binding
 * code reuses them.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * A bad id or view class throws at construction.
 */
class PowerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 电源图标。
     */
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    /**
     * 电源名称。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
    /**
     * 功率。
     */
    val powerView: TextView = itemView.findViewById(R.id.tvPower) as TextView
}
