/*
 * On click, pulses the image and asks the fragment to send the command at this listener's index in
 * the shared direction array.
 */
package com.oe.platform.android.styles.sim

import android.view.View
import android.widget.ImageView
import com.oe.platform.android.util.AppHelper

class DirectionClickListener(
    private val imageView: ImageView,
    private val index: Int,
    private val fragment: SweeperFragment,
    private val dirs: Array<ByteArray>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppHelper.pulseView(imageView)
        fragment.sendCommand(dirs[index])
    }
}
