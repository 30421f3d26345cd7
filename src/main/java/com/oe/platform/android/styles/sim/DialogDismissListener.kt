/*
 * Click handler that dismisses the dialog given at construction, whichever view was clicked.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.view.View

class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
