/*
 * Caches an event row's icon, event text and time text views; each lookup runs once per holder,
 * and a missing id makes construction fail.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

class EventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivIcon)
    val event: TextView = itemView.findViewById(R.id.tvEvent)
    val time: TextView = itemView.findViewById(R.id.tvTime)
}
