/*
 * Caches a task row's icon, name, function layout, task, set and task-icon views by id when the
 * holder is built.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.main.R

class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These properties take platform types from findViewById. A missing id therefore leaves the
     * property null instead of throwing, and the failure shows up only where the view is used.
     */
    val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
    val name = itemView.findViewById<TextView>(R.id.tvName)
    val funLayout = itemView.findViewById<LinearLayout>(R.id.llFun)
    val task = itemView.findViewById<TextView>(R.id.tvTask)
    val set = itemView.findViewById<TextView>(R.id.tvSet)
    val taskIcon = itemView.findViewById<ImageView>(R.id.ivTaskIcon)
}
