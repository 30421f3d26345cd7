/*
 * Binds the tvAdd text view of an add-entry row so a RecyclerView adapter can reuse it.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.oe.platform.android.main.R

class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val addText: TextView = itemView.findViewById(R.id.tvAdd) as TextView

}
