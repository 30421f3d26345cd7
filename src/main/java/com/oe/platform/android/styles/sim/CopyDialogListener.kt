/*
 * Runs once the copy dialog is shown, when its window views exist. It makes the copy button close
 * the dialog and tints the button background with the theme colour.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R
import com.oe.platform.android.util.ThemeUtils

internal class CopyDialogListener(private val alertDialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The window is only looked up in onShow, after the dialog has created it.
        val win = alertDialog.window!!
        val ivHead = win.findViewById<View>(R.id.iv_head) as ImageView
        val copyView = win.findViewById<View>(R.id.tv_copy) as TextView
        copyView.setOnClickListener { di.dismiss() }
        val btnIc = copyView.background
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that share the same background resource.
        val btnDrawable = DrawableCompat.wrap(btnIc.mutate())
        DrawableCompat.setTint(btnDrawable, ThemeUtils.getTintColor())
        copyView.background = btnDrawable
    }
}
