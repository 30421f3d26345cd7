package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * 分组信息。
 */
class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 分组名称。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
}
