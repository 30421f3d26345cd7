/*
 * Toggles an all-day marker image on click, disabling both number pickers while it is selected and
 * enabling them again when it is cleared.
 */
package com.oe.platform.android.styles.sim

import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker

internal class FullDayToggleListener(
    private val imageView: ImageView,
    private val pickerA: NumberPicker,
    private val pickerB: NumberPicker
) : View.OnClickListener {
    override fun onClick(v: View) {
        imageView.isSelected = !imageView.isSelected
        pickerA.isEnabled = !imageView.isSelected
        pickerB.isEnabled = !imageView.isSelected
    }
}
