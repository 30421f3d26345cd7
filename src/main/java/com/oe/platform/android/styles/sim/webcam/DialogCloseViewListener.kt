/*
 * Gives a view a click handler that dismisses the given dialog.
 */
package com.oe.platform.android.styles.sim.webcam

import android.app.Dialog
import android.view.View

class DialogCloseViewListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
