/*
 * Closes the dialog passed in when the view it is attached to is clicked.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.view.View

internal class DatePickerCancelListener(
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
