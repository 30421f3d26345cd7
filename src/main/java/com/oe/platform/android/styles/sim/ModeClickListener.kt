/*
 * On click, pulses the layout, sends the command at its index, highlights that mode and shows the
 * matching label in the status text. cmds and labels must use the same indexes, with one label per
 * command.
 */
package com.oe.platform.android.styles.sim

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.util.AppHelper

class ModeClickListener(
    private val layout: LinearLayout,
    private val index: Int,
    private val fragment: SweeperFragment,
    private val cmds: Array<ByteArray>,
    private val labels: Array<Int>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppHelper.pulseView(layout)
        fragment.sendCommand(cmds[index])
        fragment.updateSelectedMode(cmds[index])
        fragment.requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStatus).setText(labels[index])
    }
}
