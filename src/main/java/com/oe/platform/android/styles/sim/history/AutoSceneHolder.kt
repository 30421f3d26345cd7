/*
 * Caches the icon, name and execute views of a row, found by id once at construction so binding
 * can reuse them; if an id is missing, construction throws.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

class AutoSceneHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivIcon)
    val name: TextView = itemView.findViewById(R.id.tvName)
    val execute: TextView = itemView.findViewById(R.id.tvExecute)
}
