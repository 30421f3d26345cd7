/*
 * Shared click handler that toggles music playback through MusicController whenever the bound view
 * is tapped.
 */
package com.oe.platform.android.styles.sim.adapter

import android.view.View

import com.oe.platform.android.recent.MusicController

object CloseClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        MusicController.togglePlay()
    }
}
