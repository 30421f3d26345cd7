/*
 * Click handler for the next button: advances MusicController one track, then calls
 * AppHelper.pulseView on the tapped view.
 */
package com.oe.platform.android.styles.sim.adapter

import android.view.View

import com.oe.platform.android.recent.MusicController
import com.oe.platform.android.util.AppHelper

object SwitchTwoClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        MusicController.playNext()
        AppHelper.pulseView(view)
    }
}
