/*
 * Shared dialog button listener: every button press just dismisses the dialog, null-safe.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

object DialogDismissListenerB : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
