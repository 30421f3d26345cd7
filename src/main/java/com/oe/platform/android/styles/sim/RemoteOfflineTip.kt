/*
 * Shows a toast with the u_remote_off_line string when run, with one shared instance to post as a
 * Runnable.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper

internal class RemoteOfflineTip : Runnable {
    override fun run() {
        AppHelper.showToastWithDuration(AppHelper.getString2(R.string.u_remote_off_line), 1)
    }

    companion object {
        val instance: Runnable = RemoteOfflineTip()
    }
}
