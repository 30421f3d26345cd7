/*
 * Dismisses the dialog on a button click, whatever the button index.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

internal object CloseSetterListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
