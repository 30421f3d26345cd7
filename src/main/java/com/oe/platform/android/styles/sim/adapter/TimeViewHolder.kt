/*
 * Holds the same time, execute, repeat and colour views as the switch row, but without the invalid
 * marker or the switch.
 */
package com.oe.platform.android.styles.sim.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.oe.platform.android.main.R
import com.oe.platform.android.widget.TintImageView

class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val timeView: TextView = itemView.findViewById(R.id.tvTime) as TextView
    val executeView: TextView = itemView.findViewById(R.id.tvExecute) as TextView
    val repeatView: TextView = itemView.findViewById(R.id.tvRepeat) as TextView
    /**
     * The cast needs a TintImageView under ivColor, so a plain ImageView there throws.
     */
    val colorView: TintImageView = itemView.findViewById(R.id.ivColor) as TintImageView
}
