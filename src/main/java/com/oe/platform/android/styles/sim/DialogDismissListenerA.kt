/*
 * Stateless dialog button listener that dismisses the dialog for any button.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

object DialogDismissListenerA : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
