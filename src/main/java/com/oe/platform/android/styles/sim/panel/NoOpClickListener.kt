/*
 * A single shared click listener whose onClick ignores the clicked view.
 */
package com.oe.platform.android.styles.sim.panel

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }

}
