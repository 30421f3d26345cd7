package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

/**
 * Any click on the attached view dismisses the given dialog.
 */
class DismissClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

    /**
     * Every button only dismisses the dialog. A null dialog is ignored.
     */
    companion object : DialogInterface.OnClickListener {
        /**
         * Stateless shared instance for Java callers: any button just dismisses the dialog.
         */
        @JvmField
        val DISMISS_LISTENER: DialogInterface.OnClickListener = this

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
