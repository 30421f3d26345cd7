package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.R

/**
 * 编号信息。
 */
class NumberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 编号图标。
     */
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    /**
     * 名称文本。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
    /**
     * 编号文本。
     */
    val numberView: TextView = itemView.findViewById(R.id.tvNumber) as TextView
}
