/*
 * Holds one device row's views for a RecyclerView: icon, expand/collapse arrow, name and
 * connection status, found once so binding code reuses them.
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
class DeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 设备图标。
     */
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    /**
     * 展开/折叠箭头。
     */
    val arrowView: ImageView = itemView.findViewById(R.id.ivArrow) as ImageView
    /**
     * 设备名称。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
    /**
     * 连接状态。
     */
    val statusView: TextView = itemView.findViewById(R.id.tvStatus) as TextView
}
