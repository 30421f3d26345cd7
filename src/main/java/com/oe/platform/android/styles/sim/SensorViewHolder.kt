/*
 * Holds one sensor row's views: icon, name and signal-strength text, found once so binding code
 * reuses them.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * A missing id or a mismatched view class makes a cast throw at construction.
 */
class SensorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 传感器图标。
     */
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    /**
     * 传感器名称。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
    /**
     * 信号强度。
     */
    val rssiView: TextView = itemView.findViewById(R.id.tvRssi) as TextView
}
