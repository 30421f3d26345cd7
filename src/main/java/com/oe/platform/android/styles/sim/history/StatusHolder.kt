/*
 * Caches the icon, name, status and tvView text views of a status row once per holder; only the
 * first three are public.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

class StatusHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivIcon)
    val name: TextView = itemView.findViewById(R.id.tvName)
    val status: TextView = itemView.findViewById(R.id.tvStatus)
    private val viewLabel: TextView = itemView.findViewById(R.id.tvView)

}
