/*
 * Drives a fan-light device screen. Two buttons switch the light on or off, and four buttons pick
 * a fan gear; each tap sends an IndexedModeContext to the device named by the "shortId" argument.
 * A network-event listener is added when the view is created and removed in onDestroyViewHook. It
 * reads the device's timeStamp bits and redraws the same buttons on the main thread. Each tap
 * records its time, and a status update that arrives within 2000 ms of the last tap of that kind
 * is not applied, so a reported state does not at once overwrite the button just pressed.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.NetworkUiHelper
import com.ws.up.frame.CoreData
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher.NoOpListener
import com.ws.up.frame.network.NetworkModels.DeviceInfo

/**
 * 风扇灯设备控制页面
 */
class FanLightFragment : BaseFragment() {
    /**
     * Device address read from the arguments; the listener matches incoming events against it.
     */
    private var shortId: Int = 0
    /**
     * Times in milliseconds of the last light tap and the last gear tap, each compared against
     * 2000 in the status listener.
     */
    private var lastToggleTime = 0L
    private var lastGearTime = 0L

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_fan_light, container, false) as LinearLayout
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        CoreData.getInstance().networkEventObservers.remove(statusListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no arguments; a missing "shortId" reads as 0.
        shortId = arguments!!.getInt("shortId")
        // Falls back to the global network when none is set, so the listener's network check has a
        // value to compare against.
        if (network == null) network = globalNetwork
        val lightClick = object : View.OnClickListener {
            override fun onClick(view: View) {
                lastToggleTime = System.currentTimeMillis()
                // Selection changes on screen before any reply, and the other button is cleared,
                // so exactly one of the two shows as selected.
                view.setSelected(true)
                val anotherView = requireView().findViewById<TextView>((if (view == requireView().findViewById<View>(ViewIds.tvOn)) ViewIds.tvOff else ViewIds.tvOn))
                anotherView.setSelected(false)
                val context = 8
                // tvOn sends IndexedModeContext(8, 8) and tvOff sends (8, 0); the status listener
                // reads the value 8 back as bit 3 of timeStamp.
                val idx = if (view == requireView().findViewById<View>(ViewIds.tvOn)) 8 else 0
                val actContext = ActContext.IndexedModeContext(context, idx)
                NetworkUiHelper.sendContext(shortId, actContext)
            }
        }
        requireView().findViewById<View>(ViewIds.tvOn).setOnClickListener(lightClick)
        requireView().findViewById<View>(ViewIds.tvOff).setOnClickListener(lightClick)

        val gearViews = arrayOf(requireView().findViewById<View>(ViewIds.tv3Gear), requireView().findViewById<View>(ViewIds.tv2Gear), requireView().findViewById<View>(ViewIds.tv1Gear), requireView().findViewById<View>(ViewIds.tv0Gear))
        val gearClick = object : View.OnClickListener {
            override fun onClick(view: View) {
                lastGearTime = System.currentTimeMillis()
                val context = 7
                // Gear values 4, 2, 1 and 0 are single bits, matching the listener, which maps
                // bits 0, 1 and 2 to tv1Gear, tv2Gear and tv3Gear.
                val idx = if (view == requireView().findViewById<View>(ViewIds.tv3Gear)) {
                    4
                } else if (view == requireView().findViewById<View>(ViewIds.tv2Gear)) {
                    2
                } else if (view == requireView().findViewById<View>(ViewIds.tv1Gear)) {
                    1
                } else {
                    0
                }
                val actContext = ActContext.IndexedModeContext(context, idx)
                NetworkUiHelper.sendContext(shortId, actContext)
                // Exactly the tapped gear becomes selected.
                for (gearView in gearViews) {
                    gearView.setSelected(view == gearView)
                }
            }
        }
        for (gearView in gearViews) {
            gearView.setOnClickListener(gearClick)
        }
        // Each view creation adds this listener once, and onDestroyViewHook removes it.
        CoreData.getInstance().networkEventObservers.add(statusListener)
    }

    private val statusListener = object : NoOpListener() {
        override fun onPhoneCodeChanged(network: GlobalNetwork?, dev: DeviceInfo?, type: Int) {
            // Events from other networks or for other devices are ignored.
            if (this@FanLightFragment.network != null && network != null && network == this@FanLightFragment.network) {
                if (dev != null && dev.shortId == shortId) {
                    val device = this@FanLightFragment.network!!.getDeviceByShortId(shortId)
                    if (device != null) {
                        // The state is read on the event's thread, then applied on the main thread
                        // through postRunnable.
                        val state = device.timeStamp
                        postRunnable(object : Runnable {
                            override fun run() {
                                if (System.currentTimeMillis() - lastToggleTime >= 2000) {
                                    // Example: a state of 9 has bit 3 set, so tvOn becomes
                                    // selected and tvOff is cleared.
                                    if ((state and 8) != 0L) {
                                        requireView().findViewById<TextView>(ViewIds.tvOn).setSelected(true)
                                        requireView().findViewById<TextView>(ViewIds.tvOff).setSelected(false)
                                    } else {
                                        requireView().findViewById<TextView>(ViewIds.tvOn).setSelected(false)
                                        requireView().findViewById<TextView>(ViewIds.tvOff).setSelected(true)
                                    }
                                }
                                if (System.currentTimeMillis() - lastGearTime >= 2000) {
                                    // A state of -1 skips only the gear update. The light update
                                    // above has already run, and because -1 has every bit set, it
                                    // shows the light as on.
                                    if (state == -1L) {
                                        return
                                    }
                                    val gearViews = arrayOfNulls<TextView>(3)
                                    gearViews[0] = requireView().findViewById(ViewIds.tv1Gear)
                                    gearViews[1] = requireView().findViewById(ViewIds.tv2Gear)
                                    gearViews[2] = requireView().findViewById(ViewIds.tv3Gear)
                                    var allZero = true
                                    for (i in gearViews.indices) {
                                        // Example: state 5 (binary 101) selects tv1Gear and
                                        // tv3Gear, clears tv2Gear, and leaves allZero false so
                                        // tv0Gear is cleared. More than one gear can therefore
                                        // show as selected.
                                        if ((state and (1L shl i)) != 0L) {
                                            gearViews[i]!!.setSelected(true)
                                            allZero = false
                                        } else {
                                            gearViews[i]!!.setSelected(false)
                                        }
                                    }
                                    // tv0Gear is selected only when none of bits 0 to 2 is set.
                                    requireView().findViewById<View>(ViewIds.tv0Gear).setSelected(allZero)
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}
