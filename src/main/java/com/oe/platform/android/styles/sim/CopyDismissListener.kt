/*
 * Dismisses the wrapped dialog on any click; CopyDialogShowListener attaches it to the copy view.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.view.View

internal class CopyDismissListener(private val dlg:DialogInterface) : View.OnClickListener
{
        override fun onClick(v: View?)
        {
                dlg.dismiss()
        }
}
