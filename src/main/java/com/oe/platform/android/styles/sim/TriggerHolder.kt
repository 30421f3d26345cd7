/*
 * Holds one trigger-plan row's views: icon, name, trigger condition and period, found once so
 * binding code reuses them.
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
class TriggerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 计划图标。
     */
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    /**
     * 计划名称。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
    /**
     * 触发条件。
     */
    val triggerView: TextView = itemView.findViewById(R.id.tvTrigger) as TextView
    /**
     * 周期。
     */
    val periodView: TextView = itemView.findViewById(R.id.tvPeriod) as TextView
}
