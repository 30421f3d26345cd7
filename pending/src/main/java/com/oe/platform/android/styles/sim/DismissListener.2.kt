/*
 * Dialog click listener that dismisses whichever dialog was clicked, shared as one static instance
 * exposed to Java as a field.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

class DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss();
        return
    }
    companion object {
        @JvmField
        val g_instance = DismissListener()
    }
}
