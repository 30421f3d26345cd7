/*
 * Shared dialog button handler that closes the clicked dialog, whichever button was pressed.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    } //onClick
} //DismissListener
