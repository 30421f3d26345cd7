/*
 * Once the wrapped AlertDialog is shown, makes a tap on its copy text view dismiss the dialog and
 * tints that view's background with the theme tint color.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.ThemeUtils

internal class CopyDialogShowListener (private val ad: AlertDialog) : DialogInterface.OnShowListener
{
        override fun onShow(dialog: DialogInterface)
        {
                // Runs at show time, when the dialog's views can be found; window!! throws if
                // there is none.
                ad.window!!.let {
                        val tvCopy = it.findViewById<View>(R.id.tv_copy) as TextView
                        tvCopy.setOnClickListener(CopyDismissListener(dialog))
                        tvCopy.background = AppHelper.tintDrawable(ThemeUtils.getTintColor(), tvCopy.background)
                }
        }

}
