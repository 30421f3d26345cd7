/*
 * Click handler that closes the given dialog whenever its bound view is tapped.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.view.View

internal class DismissClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
