/*
 * When the dialog is shown, this sets its window background to a transparent colour, makes the OK
 * text dismiss it, and fills in the second tip text. It runs in onShow, after the dialog's content
 * is in place.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.main.R

internal class TipDialogShowListener(val dialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.decorView.findViewById<TextView>(ResourceIds.ViewIds.tvOk).setOnClickListener { v: View? -> dialog.dismiss() }
        dialog.window!!.decorView.findViewById<TextView>(ResourceIds.ViewIds.tvTip2).setText(R.string.tv_response_tip2)
    }
}
