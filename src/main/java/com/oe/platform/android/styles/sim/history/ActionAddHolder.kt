/*
 * Holds the tvAdd text view of an add row, looked up once when the holder is created.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.oe.platform.android.main.R

class ActionAddHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val addText: TextView = itemView.findViewById(R.id.tvAdd)
}
