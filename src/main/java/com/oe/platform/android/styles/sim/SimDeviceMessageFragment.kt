/*
 * Builds one mixed list with three sections: devices with link type 1, reset targets kept in
 * AppConfig, and tag or trigger alerts. Each section starts with a string-resource header and
 * appears only when it has entries. onCreate registers a binder for each item type and then calls
 * onReadyHook. onReadyHook loads, filters and sorts on a background task, marks the kept alerts
 * read, and rebuilds the items on the main thread. deviceMap is filled during that load and read
 * by TriggerHistoryAdapter when it binds alerts.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.HeaderAdapter
import com.oe.platform.android.styles.sim.adapter.TargetAdapterHelper
import com.oe.platform.android.styles.sim.adapter.TriggerHistoryAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.frame.UniId
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.NetMessage
import com.ws.up.frame.network.NetworkModels.NetMessage.NetStatus
import me.drakeet.multitype.MultiTypeAdapter

class SimDeviceMessageFragment : TitleBarFragment() {

    /**
     * Backing list handed to the adapter by reference. It holds boxed Int header ids, Target
     * entries, NetMessage alerts and one list of reset targets.
     */
    private val items = ArrayList<Any>()
    private val adapter = MultiTypeAdapter(items)
    /**
     * These Int resource ids are added to items as section headers and render through the
     * HeaderAdapter registered for Int.
     */
    private val notReadyTextRes = R.string.gateways_not_ready
    private val resetTextRes = R.string.following_device_may_be_reset
    private val abnormalTextRes = R.string.device_abnormal_record
    /**
     * Keyed by devId and written on the background task before the alerts are shown, so each
     * displayed alert's device is already present when it is bound.
     */
    private val deviceMap = hashMapOf<UniId, DeviceInfo>()

    override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    /**
     * Returns null when the fragment has no view yet or no view with the llTitle id.
     */
    protected fun updateDivider(): LinearLayout? {
        val llTitle: LinearLayout? = view?.findViewById(ViewIds.llTitle)
        return llTitle
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        val rootView = inflater.inflate(R.layout.frag_sim_dev_msg, container, false) as LinearLayout
        return rootView
    }

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)

        val ivBack: TintImageView? = this.view?.findViewById(ViewIds.ivBack)
        ivBack?.setOnClickListener {
            popBack()
        }

        val recycler: RecyclerView? = this.view?.findViewById(ViewIds.recycler)
        recycler?.adapter = adapter

        recycler?.layoutManager = LinearLayoutManager(recycler?.context)

        recycler?.addItemDecoration(AppHelper.createHorizontalDivider(recycler?.context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TargetAdapterHelper.registerTypes(adapter)
        // javaObjectType gives the boxed Integer class, which matches the class of the Int values
        // stored in the Any list; the primitive int class would not match.
        adapter.register(Int::class.javaObjectType, HeaderAdapter())
        adapter.register(NetMessage::class.java, TriggerHistoryAdapter(deviceMap))
        // Loading starts here, after every item type has a binder, so any rebuilt list can be
        // bound.
        onReadyHook()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onReadyHook() {
        super.onReadyHook()

        // With neither a fragment network nor a global one, nothing is loaded and the list stays
        // empty.
        val network = this.network ?: globalNetwork ?: return

        postBackgroundTask {
            val devices = network.getNonRouterDevices()?.filter { it.linkType == 1 }?.map { Target(it) }
            // filterTo builds a mutable ArrayList so the alerts can be sorted and pruned in place;
            // alerts is null if getAlerts returns null.
            val alerts = network.getAlerts()?.filterTo(ArrayList()) { listOf("tag", "trigger").contains(it.type) }
            if (alerts != null && alerts.size > 1)
                alerts.sortWith(MessageTimeComparator())
            // Messages whose device is no longer known are not shown
            val dropMessages = ArrayList<NetMessage>()
            // Runs after sorting, so removing dropped messages keeps the newest-first order.
            alerts?.forEach {
                val device = network.findDevice(it.targetId)
                if (device == null)
                    dropMessages.add(it)
                else
                    deviceMap[device.devId] = device
            }
            alerts?.removeAll(dropMessages)

            // Only alerts whose device was found are marked read, because the dropped ones were
            // already removed.
            alerts?.forEach { alert ->
                if (alert.status != NetStatus.Read)
                    network.markRead(alert)
            }

            // items is read by the adapter, so it is only changed on the main thread.
            runOnMainThread {
                items.clear()
                // Example: two devices, no reset targets and three alerts give [notReady, d1, d2,
                // abnormal, a1, a2, a3].
                if (devices != null && devices.isNotEmpty()) {
                    items.add(notReadyTextRes)
                    items.addAll(devices)
                }
                val resetedDevices = AppConfig.getTargets()
                if (resetedDevices.isNotEmpty()) {
                    items.add(resetTextRes)
                    // The whole list is shown as a single item
                    items.add(resetedDevices)
                }
                if (alerts != null && alerts.isNotEmpty()) {
                    items.add(abnormalTextRes)
                    items.addAll(alerts)
                }
                // A full refresh is used because the whole list is rebuilt.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
