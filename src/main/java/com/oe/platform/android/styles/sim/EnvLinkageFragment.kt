/*
 * Shows which device or group each of three environment linkages of one device targets:
 * temperature, humidity and light. onViewCreated reads the shortId argument and resolves the
 * device. It then calls onReadyHook, which loads the device's triggers on a background task into
 * the targets and linkageItems maps, keyed by linkage tag. Labels and row click handlers are set
 * only after that load, through updateLabels posted with postRunnable. A click hands the tag, the
 * device and any existing trigger to LinkageSettingsFragment through AppConfig pending data.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.oe.platform.android.res.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.EnvLinkageParam
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.ws.up.frame.network.NetworkModels

class EnvLinkageFragment : BaseFragment() {

    private var shortId = -1
    private var device: NetworkModels.DeviceInfo? = null
    /**
     * Triggers by linkage tag, holding only tags whose target resolved to a device or group.
     */
    private val linkageItems = HashMap<String, NetworkModels.ScheduleRecord>()
    private val targets = HashMap<String, Target>()

    /**
     * A tag with no target shows the none string instead of a target name.
     */
    private fun updateLabels() {
        val sTemp = targets["tempLinkage"]
        sTemp?.let {
            requireView().findViewById<TextView>(ResourceIds.tvTemp).text = sTemp.name()
        } ?: run {
            requireView().findViewById<TextView>(ResourceIds.tvTemp).setText(R.string.none)
        }

        val sHum = targets["humidityLinkage"]
        sHum?.let {
            requireView().findViewById<TextView>(ResourceIds.tvHumidity).text = sHum.name()
        } ?: run {
            requireView().findViewById<TextView>(ResourceIds.tvHumidity).setText(R.string.none)
        }

        val sLight = targets["lightLinkage"]
        sLight?.let {
            requireView().findViewById<TextView>(ResourceIds.tvLight).text = sLight.name()
        } ?: run {
            requireView().findViewById<TextView>(ResourceIds.tvLight).setText(R.string.none)
        }
        // One handler serves all three rows; any view other than the temperature and humidity rows
        // maps to lightLinkage.
        val handler = View.OnClickListener { v ->
            val tag = when (v) {
                requireView().findViewById<LinearLayout>(ResourceIds.llTemp) -> {
                    "tempLinkage"
                }
                requireView().findViewById<LinearLayout>(ResourceIds.llHumidity) -> {
                    "humidityLinkage"
                }
                else -> {
                    "lightLinkage"
                }
            }
            val d = device
            // Without a resolved device the click does nothing; li is null when no trigger exists
            // yet for that tag.
            if (d != null) {
                val li = linkageItems[tag]
                AppConfig.setPendingData(EnvLinkageParam(tag, d, li))
                openPage(LinkageSettingsFragment::class.java)
            }

        }
        requireView().findViewById<LinearLayout>(ResourceIds.llTemp).setOnClickListener(handler)
        requireView().findViewById<LinearLayout>(ResourceIds.llHumidity).setOnClickListener(handler)
        requireView().findViewById<LinearLayout>(ResourceIds.llLight).setOnClickListener(handler)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_env_linkage, container, false) as LinearLayout
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing shortId gives 0 from getInt.
        shortId = arguments!!.getInt("shortId")
        val net = network
        device = net?.getDeviceInfoByShortId(shortId)
        onReadyHook()
    }

    override fun onReadyHook() {
        super.onReadyHook()
        // Falls back to the global network when the fragment has none.
        val net = network ?: getGlobalNetwork()
        if (net != null) {
            // Both maps are cleared before reloading so a repeated hook call drops earlier
            // targets.
            targets.clear()
            linkageItems.clear()
            postBackgroundTask(object : Runnable {
                override fun run() {
                    val deviceId = net.getUniIdByShortId(shortId)
                    // When no unique id is found, nothing is posted, and the labels and click
                    // handlers stay unset.
                    deviceId?.let {
                        val items = net.getTriggers(null, deviceId, null)
                        for (item in items) {
                            if (item.tag in arrayOf("tempLinkage", "humidityLinkage", "lightLinkage")) {
                                val d = net.findDevice(item.targetId)
                                val g = net.getGroup(item.targetId)
                                // A device match wins over a group with the same id. A trigger
                                // whose target is neither is skipped, and a later trigger with the
                                // same tag replaces an earlier one.
                                if (d != null) {
                                    targets[item.tag] = Target(d)
                                } else if (g != null) {
                                    targets[item.tag] = Target(g)
                                }
                                if (targets.containsKey(item.tag)) {
                                    linkageItems[item.tag] = item
                                }
                            }
                            // all three linkages found
                            if (linkageItems.size == 3) {
                                break
                            }
                        }
                        postRunnable(object : Runnable {
                            override fun run() {
                                updateLabels()
                            }
                        })
                    }
                }
            })
        }
    }
}
