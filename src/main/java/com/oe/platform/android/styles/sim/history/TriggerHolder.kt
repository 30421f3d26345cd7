/*
 * Caches a trigger row's icon, name, trigger, period and switch texts by id once per holder;
 * tvAction is also looked up but kept private, and any missing id makes construction throw.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

class TriggerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivIcon)
    val name: TextView = itemView.findViewById(R.id.tvName)
    val trigger: TextView = itemView.findViewById(R.id.tvTrigger)
    val period: TextView = itemView.findViewById(R.id.tvPeriod)
    private val actionText: TextView = itemView.findViewById(R.id.tvAction)
    val switchText: TextView = itemView.findViewById(R.id.tvSwitch)
}
