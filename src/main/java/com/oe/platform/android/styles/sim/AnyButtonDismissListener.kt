/*
 * Dialog click listener that dismisses the dialog whichever button was pressed.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface

internal object AnyButtonDismissListener : DialogInterface.OnClickListener
{
    override fun onClick(di: DialogInterface, i: Int)
    {
        di.dismiss()
    }
}
