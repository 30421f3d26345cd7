/*
 * Click handler for the previous button: steps MusicController back one track, then calls
 * AppHelper.pulseView on the tapped view.
 */
package com.oe.platform.android.styles.sim.adapter

import android.view.View

import com.oe.platform.android.recent.MusicController
import com.oe.platform.android.util.AppHelper

object SwitchOneClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        MusicController.playPrevious()
        AppHelper.pulseView(view)
    }
}
