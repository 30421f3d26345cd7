/*
 * Gives a dialog button a handler that just dismisses that dialog.
 */
package com.oe.platform.android.styles.sim.webcam

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
