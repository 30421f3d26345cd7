/*
 * Gives views a click handler that only passes the clicked view to AppHelper.pulseView.
 */
package com.oe.platform.android.styles.sim

import android.view.View
import com.oe.platform.android.util.AppHelper

internal object DelegatingClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AppHelper.pulseView(v)
    }
}
