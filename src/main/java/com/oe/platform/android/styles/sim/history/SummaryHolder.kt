/*
 * Caches the seven child views of a summary row by id, once per holder: on and off labels, a
 * layout, two images, and name and count texts. Because each property has an explicit non-null
 * type, a missing id makes construction throw.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.main.R

class SummaryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val offText: TextView = itemView.findViewById(R.id.tv_off)
    val onText: TextView = itemView.findViewById(R.id.tv_on)
    val summaryLayout: LinearLayout = itemView.findViewById(R.id.ll_summary)
    val cover: ImageView = itemView.findViewById(R.id.iv_cover)
    val more: ImageView = itemView.findViewById(R.id.iv_more)
    val nameText: TextView = itemView.findViewById(R.id.tv_name)
    val countText: TextView = itemView.findViewById(R.id.tv_count)
}
