/*
 * A single shared click listener that only dismisses the dialog it was clicked in.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

private object SimDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
