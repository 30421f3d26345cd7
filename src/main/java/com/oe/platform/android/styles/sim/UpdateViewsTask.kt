/*
 * Runs after LoadTagsTask has filled slotDevices. For each of four slots it refreshes the icon and
 * name, then sets each slot layout to open the rename dialog through ItemClickListener. The slot
 * state read for each index is stored in slotStates, so the click handler can pass it on. It calls
 * requireView, so it must run while the fragment has a view.
 */
package com.oe.platform.android.styles.sim

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper

/**
 * File: UpdateViewsTask.kt
 * Description: update slot icons, names and click listeners
 *
 */
class UpdateViewsTask internal constructor(internal val task: LoadTagsTask) : Runnable {

    override fun run() {
        val icons = arrayOf(
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.ivIcon1).run { this as ImageView },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.ivIcon2).run { this as ImageView },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.ivIcon3).run { this as ImageView },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.ivIcon4).run { this as ImageView })
        val names = arrayOf(
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.tvName1).run { this as TextView },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.tvName2).run { this as TextView },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.tvName3).run { this as TextView },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.tvName4).run { this as TextView })

        for ((i, icon) in icons.withIndex()) {
            // The state comes from the slot device's prop. When the device or prop is null the
            // state is null, and slotStates keeps its previous entry.
            val slot = task.fragment.slotDevice
                    ?.run { prop }
                    ?.run { getSlotState(i, null) }
                    ?.also {
                        task.fragment.slotStates[i] = it
                    } //also

            val device = task.fragment.slotDevices[i]
            // A known device shows its own icon and name. Otherwise the icon comes from the slot
            // state, and the name is set only when there is no state.
            if (device != null) {
                AppConfig.imageCache.setDeviceIcon(device, icon)
                names[i].text = device.name
            } else {
                val resId: Int = if (slot != null) {
                    // An icon index out of range falls back to 0. For example, icon 7 with five
                    // entries shows iconResIds[0].
                    slot.icon
                            .run { if (this >= 0 && this < task.fragment.iconResIds.size) this else 0L }
                            .run { task.fragment.iconResIds[this.toInt()] }
                } else {
                    names[i].text = AppHelper.getString2(R.string.not_specified)
                    R.drawable.icon_unknown
                } //if

                icon.setImageResource(resId)
            } //if
        } //for

        //setup item operation
        val relate = arrayOf(
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.relate1).run { this as LinearLayout },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.relate2).run { this as LinearLayout },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.relate3).run { this as LinearLayout },
                task.fragment.requireView().findViewById<android.view.View>(ResourceIds.ViewIds.relate4).run { this as LinearLayout })

        for ((i, layout) in relate.withIndex()) {
            // Each listener gets its slot index and this task, through which it reaches the
            // fragment.
            layout.setOnClickListener(ItemClickListener(i, this))
        } //for
    } //run

} //UpdateViewsTask
