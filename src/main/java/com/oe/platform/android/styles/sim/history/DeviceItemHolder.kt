package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * A device or group row of the scene editor (item_edit_scene_device): icon and name, and either
 * the configured action (status text and colour icon) or the not-configured hint.
 */
class DeviceItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
    val nameText: TextView = itemView.findViewById(R.id.tvName)
    val configuredView: View = itemView.findViewById(R.id.llStatus)
    val statusText: TextView = itemView.findViewById(R.id.tvStatus)
    val statusIcon: ImageView = itemView.findViewById(R.id.ivStatus)
    val unconfiguredView: View = itemView.findViewById(R.id.tvUnconfigured)
}
