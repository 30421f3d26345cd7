/*
 * When the dialog appears, clears its window background so only the custom layout shows. It also
 * makes the OK button dismiss the dialog.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds

internal class TransparentDialogListener(private val dialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // A transparent ColorDrawable removes the default window frame colour behind the layout.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dv = dialog.window.decorView
        dv.findViewById<TextView>(ViewIds.tvOk)
            .setOnClickListener { dialog.dismiss() }
    }
}
