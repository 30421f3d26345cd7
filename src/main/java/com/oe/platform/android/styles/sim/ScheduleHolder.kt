/*
 * Holds one schedule row's views: time, date and an enable/disable Switch, found once so binding
 * code reuses them.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * R.id.sw must be a Switch in the layout, or the cast throws at construction.
 */
class ScheduleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 时间。
     */
    val timeView: TextView = itemView.findViewById(R.id.tvTime) as TextView

    /**
     * 日期。
     */
    val dateView: TextView = itemView.findViewById(R.id.tvDate) as TextView

    /**
     * 启用、禁用计划。
     */
    val switchView: Switch = itemView.findViewById(R.id.sw) as Switch
}
