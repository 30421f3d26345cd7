/*
 * Holds the views of a timed row: time, invalid marker, execute and repeat texts, a colour icon
 * and a Switch. Each is found and cast once at construction, so a missing id or wrong type fails
 * when the holder is built, not when it is bound.
 */
package com.oe.platform.android.styles.sim.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.oe.platform.android.main.R

class SwitchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val timeView: TextView = itemView.findViewById(R.id.tvTime) as TextView
	val invalidView: TextView = itemView.findViewById(R.id.tvInvalid) as TextView
	val executeView: TextView = itemView.findViewById(R.id.tvExecute) as TextView
	val repeatView: TextView = itemView.findViewById(R.id.tvRepeat) as TextView
	val colorView: ImageView = itemView.findViewById(R.id.ivColor) as ImageView
	val switchView: Switch = itemView.findViewById(R.id.sw) as Switch
}
