/*
 * Caches a header row's title, arrow icon, tip text and divider; the divider is typed as a plain
 * View, so any view type under that id is accepted.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.tvTitle)
    val arrow: ImageView = itemView.findViewById(R.id.ivArrow)
    val tip: TextView = itemView.findViewById(R.id.tvTip)
    val divider: View = itemView.findViewById(R.id.divider)
}
