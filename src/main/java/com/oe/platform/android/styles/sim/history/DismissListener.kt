/*
 * Closes whichever dialog it is attached to whenever any of that dialog's buttons is clicked.
 */
package com.oe.platform.android.styles.sim.history

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
