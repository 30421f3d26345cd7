/*
 * Finds the icon and name views once per recycled row, and throws at construction if either is
 * missing or has the wrong type.
 */
package com.oe.platform.android.styles.sim.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oe.platform.android.main.R

class IconNameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
}
