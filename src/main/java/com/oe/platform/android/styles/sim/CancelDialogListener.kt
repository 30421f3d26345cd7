/*
 * Closes the dialog when any of its buttons is clicked, whichever button index is passed.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
