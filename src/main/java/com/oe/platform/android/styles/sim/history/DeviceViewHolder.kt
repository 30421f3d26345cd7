/*
 * Holds the child views of one list row, looking up the device and group layouts, their texts and
 * icons once when the row is created, so each later bind reuses these fields instead of searching
 * the view tree again.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.main.R

class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The forced casts throw when the row layout lacks this id or it is not a RelativeLayout, so
     * every inflated row must contain both layouts and both texts.
     */
    val deviceLayout: RelativeLayout = itemView.findViewById(R.id.rlDevice) as RelativeLayout
    val groupLayout: RelativeLayout = itemView.findViewById(R.id.rlGroup) as RelativeLayout
    private val deviceText: TextView = itemView.findViewById(R.id.tvDevice) as TextView
    private val groupText: TextView = itemView.findViewById(R.id.tvGroup) as TextView
    /**
     * The icons stay untyped and nullable, so a row layout without them gives null here rather
     * than failing construction.
     */
    val deviceIcon: View? = itemView.findViewById(R.id.iDevice)
    val groupIcon: View? = itemView.findViewById(R.id.iGroup)

}
