package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * 定时组头。
 */
class TimerHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 标题。
     */
    val titleView: TextView = itemView.findViewById(R.id.tvTitle) as TextView
}
