package com.oe.platform.android.styles.sim

import android.content.DialogInterface

internal class ConfirmClickListener(val onConfirm: Runnable) : DialogInterface.OnClickListener
{
        // Dismisses for every button, but runs onConfirm only when which equals 1.
        override fun onClick(dialog: DialogInterface?, which: Int)
        {
                dialog!!.dismiss()
                if (which == 1)
                {
                        onConfirm.run()
                }
        }
}
