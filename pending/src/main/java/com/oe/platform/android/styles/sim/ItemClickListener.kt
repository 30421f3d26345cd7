package com.oe.platform.android.styles.sim

import android.view.View

/**
 * File: ItemClickListener.kt
 * Description: slot item click listener
 *
 */
class ItemClickListener internal constructor(private val position: Int, private val updater: UpdateViewsTask)
    : View.OnClickListener {

    /**
     * Reads the device and state at click time, so a click uses the latest data loaded.
     */
    override fun onClick(view: View) {
        updater.task.fragment
                .operateSlot(position,
                        updater.task.fragment.slotDevices[position],
                        updater.task.fragment.slotStates[position])
    } //onClick

} //ItemClickListener
