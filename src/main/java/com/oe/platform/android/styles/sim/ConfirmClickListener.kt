package com.oe.platform.android.styles.sim

import android.content.DialogInterface

internal class ConfirmClickListener(val r: Runnable) : DialogInterface.OnClickListener
{
        // Dismisses for every button, but runs r only when which equals 1.
        override fun onClick(dialog: DialogInterface?, which: Int)
        {
                dialog!!.dismiss()
                if (which == 1)
                {
                        r.run()
                }
        }
}
