/*
 * Switches between two date input modes on click. The template button shows the template selector
 * and hides the date picker, and the calendar button does the opposite.
 */
package com.oe.platform.android.styles.sim

import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView

internal class ToggleModeClickListener(
    private val templateButton: TextView,
    private val datePicker: DatePicker,
    private val templateSelector: LinearLayout,
    private val calendarButton: TextView
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The clicked view is selected and the other button deselected, so only one of the pair
        // stays selected.
        v.isSelected = true
        val isTemplateBtn = v === templateButton
        datePicker.visibility = if (isTemplateBtn) View.GONE else View.VISIBLE
        templateSelector.visibility = if (isTemplateBtn) View.VISIBLE else View.GONE
        val btnDeselect = if (isTemplateBtn) calendarButton else templateButton
        btnDeselect.isSelected = false
    }
}
