/*
 * Shows a two-tab security screen: a device tab built by SecurityPage and a trigger-history tab
 * built by TriggerHistoryPage, both in a ViewPager linked to a TabLayout. onContentCreated builds
 * the pager and then calls onReadyHook. onReadyHook gathers cameras, "security" triggers and
 * detector devices on a background thread, passes them to the device tab on the main thread and
 * colours the status bar. A network listener is registered at the end of onContentCreated and
 * removed in onDestroyView; when the gateway switches to a different network, it re-runs that load
 * and refreshes the history tab. onNetworkLoaded wires the Bluetooth and Wi-Fi icons and picks
 * their images from the readiness flags.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.entity.SecurityItem
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.history.SecurityPage
import com.oe.platform.android.styles.sim.history.TriggerHistoryPage
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.ws.up.frame.CoreData
import com.ws.up.frame.UniId
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels

class SimSecurityFragment : TitleBarFragment() {

    /**
     * Holds the SecurityPage from the most recent instantiateItem for position 0; it stays null
     * until the pager creates that page, and onReadyHook skips the device-tab update while it is
     * null.
     */
    private var cameraPanel: SecurityPage? = null
    /**
     * Replaced each time the pager builds the history page; the gateway listener refreshes it and
     * onDestroyView stops it.
     */
    private var historyPanel: TriggerHistoryPage? = null

    private val networkListener =
        object : NetworkDispatcher.NoOpListener() {
            override fun onGatewayReplaced(old: GlobalNetwork?, current: GlobalNetwork?) {
                super.onGatewayReplaced(old, current)
                // Ignores a replacement with no new network, or one with the same networkId, so
                // the load re-runs only on a real change; a first gateway (old null, current
                // non-null) does proceed.
                if (current == null || (old != null && current.networkId == old.networkId)) {
                    return
                }
                // Assigned before onReadyHook, so its "network ?: globalNetwork" choice picks up
                // the new gateway.
                network = current
                onReadyHook()
                historyPanel?.refresh()
            }
        }

    /**
     * The title bar is the rlTitle RelativeLayout found inside this fragment's own view.
     */
    public override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }

    protected fun updateDivider(): RelativeLayout {
        // Expects the fragment's view to exist and to hold a RelativeLayout with rlTitle; with no
        // view, the cast of null throws.
        return view?.findViewById<View>(ViewIds.rlTitle) as RelativeLayout
    }

    override fun createContentView(
        inf: LayoutInflater,
        parent: ViewGroup?,
        saved: Bundle?
    ): LinearLayout {
        // attachToRoot is false, so the layout is only returned here and is not added to parent.
        val v = inf.inflate(R.layout.frag_sim_security, parent, false) as LinearLayout
        return v
    }

    public override fun onContentCreated(v: View?, saved: Bundle?) {
        super.onContentCreated(v, saved)

        //Back button
        view?.findViewById<TintImageView>(ViewIds.ivBack)?.setOnClickListener { popBack() }

        //Index label
        view?.findViewById<TabLayout>(ViewIds.tabLayout)?.also {
            it.setupWithViewPager(view?.findViewById(ViewIds.pager))
        }
        //Content page
        val adapter: PagerAdapter = object : PagerAdapter() {
            // Page 0 gets a SecurityPage whose RecyclerView is stretched to fill the container;
            // any other position gets a TriggerHistoryPage. In both cases the root view is added
            // to the container and also returned as the page key, which is what isViewFromObject
            // and destroyItem rely on.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val contentView: View
                //First page: security devices
                if (position == 0) {
                    //Create a controller object
                    val pager = SecurityPage(layoutInflater, container)
                    // Replaces any earlier SecurityPage reference, so later data updates go to the
                    // page built last.
                    cameraPanel = pager
                    contentView = pager.recyclerView
                    //Fill the container, then add the view
                    contentView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    container.addView(contentView)
                } else {
                    historyPanel = TriggerHistoryPage(layoutInflater, container)
                    container.addView(historyPanel!!.view)
                    return historyPanel!!.view
                }
                return contentView
            }

            override fun destroyItem(group: ViewGroup, position: Int, any: Any) {
                // The key is the page view itself, so removing it undoes the addView done in
                // instantiateItem.
                group.removeView(any as View)
            }

            override fun isViewFromObject(view: View, any: Any): Boolean {
                return any == view
            }

            override fun getCount(): Int {
                // Must match instantiateItem and titleOf, where position 0 is devices and any
                // other position is history.
                return 2 //Number of pages
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titleOf(position)
            }

            fun titleOf(position: Int): String {
                return AppHelper.getString(
                    if (position == 0) R.string.security_device else R.string.security_history
                )
            }
        }
        val pager = view!!.findViewById<ViewPager>(ViewIds.pager)
        pager.adapter = adapter

        // Runs the first load as soon as the pager exists; if page 0 has not been built by the
        // time the result reaches the main thread, only the status bar is updated by this pass.
        onReadyHook()
        // Registered after the first load; onDestroyView removes this same instance.
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    override fun onNetworkLoaded(net: GlobalNetwork, isBtReady: Boolean, isWifiReady: Boolean, fromCache: Boolean) {
        super.onNetworkLoaded(net, isBtReady, isWifiReady, fromCache)
        // The icon wiring runs only when the layout has an ivBleState view, and the click
        // listeners are set again on every network load, replacing the previous ones.
        view?.findViewById<TintImageView>(ViewIds.ivBleState)?.also {
            //Click the Bluetooth button
            view!!.findViewById<TintImageView>(ViewIds.ivBleState).setOnClickListener { v ->
                AppHelper.pulseView(v)
                // Sets the shared network manager timer's timeout to 3000 on every tap, before the
                // connection check.
                CoreData.getInstance().networkManager.timer.setTimeout(3000)
                // This calls the inherited fromCache() function, not the Boolean fromCache
                // parameter of onNetworkLoaded, so the answer is read at tap time.
                if (fromCache()) {
                    showToast(R.string.bluetooth_already_connected)
                } else {
                    showBluetoothDisconnectedDialog()
                }
            }
            //Click the WI-FI button
            view!!.findViewById<TintImageView>(ViewIds.ivWifiState).setOnClickListener { v ->
                AppHelper.pulseView(v)
                CoreData.getInstance().networkManager.timer.setTimeout(3000)
                if (fromRemote()) {
                    showToast(R.string.gateway_already_connected)
                } else {
                    showGatewayDialog()
                }
            }

            // Turns tint off on both icons; isUseCustomBar then picks the white or plain drawable
            // set, and isBtReady and isWifiReady pick connected or disconnected within that set.
            view!!.findViewById<TintImageView>(ViewIds.ivBleState).setTint(false)
            view!!.findViewById<TintImageView>(ViewIds.ivWifiState).setTint(false)
            if (isUseCustomBar()) {
                view!!.findViewById<TintImageView>(ViewIds.ivBleState).setImageResource(if (isBtReady) R.drawable.ble_connected_white else R.drawable.ble_disconnected_white)
                view!!.findViewById<TintImageView>(ViewIds.ivWifiState).setImageResource(if (isWifiReady) R.drawable.wifi_connected_white else R.drawable.wifi_disconnected_white)

            } else {
                view!!.findViewById<TintImageView>(ViewIds.ivBleState).setImageResource(if (isBtReady) R.drawable.ble_connected else R.drawable.ble_disconnected)
                view!!.findViewById<TintImageView>(ViewIds.ivWifiState).setImageResource(if (isWifiReady) R.drawable.wifi_connected else R.drawable.wifi_disconnected)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops both pages and unregisters the gateway listener, undoing what onContentCreated set
        // up.
        cameraPanel?.stop()
        historyPanel?.stop()
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }

    public override fun onReadyHook() {
        // Prefers this fragment's network, then globalNetwork; with neither, nothing loads and the
        // status bar keeps its current look.
        val network: GlobalNetwork = network ?: globalNetwork ?: return
        postBackgroundTask {
            // A device counts as a camera when its type masked with 0xFF00 equals the IPC
            // category; for example, 0x0305 masks to 0x0300, so the lowest byte is ignored.
            val cams: List<NetworkModels.DeviceInfo> = network.allDevices.filter { (it.type and 0xFF00) == NetworkModels.DeviceKind.Category.IPC }
            // Only triggers whose type is the string "security" are kept.
            val triggers: MutableList<NetworkModels.ScheduleRecord> = network.getTriggers(null, null, null).filter { it.type == "security" }.toMutableList()
            val allItems: MutableList<SecurityItem> = ArrayList()
            val devices: MutableMap<UniId, NetworkModels.DeviceInfo> = HashMap()
            // Counts triggers per source id; it goes to the device tab together with the items,
            // and it is used below to skip detectors that already have a trigger.
            val triggerCounts: HashMap<UniId, Int> = HashMap()
            //Drop triggers whose source device is not found
            val invalids: MutableList<NetworkModels.ScheduleRecord> = ArrayList()
            // First pass: looks up each trigger's source device and caches it in devices under its
            // devId; a trigger whose source cannot be found goes to invalids, and one whose srcId
            // is already cached is kept without another lookup.
            val it1: Iterator<NetworkModels.ScheduleRecord> = triggers.iterator()
            while (it1.hasNext()) {
                val e1: NetworkModels.ScheduleRecord = it1.next()
                if (!devices.containsKey(e1.srcId)) {
                    val d1 = network.findDevice(e1.srcId)
                    if (d1 != null) {
                        devices[d1.devId] = d1
                        continue
                    }
                    invalids.add(e1)
                }
            }
            // Invalid triggers are collected during the loop and removed afterwards, because the
            // loop walks a read-only Iterator; this mutates triggers, so hasSecurity below sees
            // only triggers that resolved.
            triggers.removeAll(invalids)
            //Add to the unified collection
            val it2: Iterator<NetworkModels.ScheduleRecord> = triggers.iterator()
            // Second pass: one SecurityItem per remaining trigger, paired with its cached device;
            // for example, two triggers from A and one from B give three items and counts {A: 2,
            // B: 1}.
            while (it2.hasNext()) {
                val e1: NetworkModels.ScheduleRecord = it2.next()
                val dev = devices.get(e1.srcId)
                if (dev != null) {
                    val t = SecurityItem(dev, e1)
                    allItems.add(t)
                    //Count triggers per device
                    var count: Int? = triggerCounts.get(e1.srcId)
                    if (count == null) count = 0
                    triggerCounts.put(e1.srcId, count + 1)
                }
            }
            //Add security devices that have no trigger
            val secTypes: Array<Int> = arrayOf(
                    NetworkModels.DeviceCatalog.SensorTypes2.smogDetector,
                    NetworkModels.DeviceCatalog.SensorTypes2.floodDetector,
                    NetworkModels.DeviceCatalog.SensorTypes2.coalGasDetector,
                    NetworkModels.DeviceCatalog.SensorTypes2.naturalGasDetector)
            // Detectors of these four sensor types that have no counted trigger are added with a
            // null trigger, so they still appear in the device tab; a detector that already has a
            // trigger is not added a second time.
            for (sType in secTypes) {
                val devs: List<NetworkModels.DeviceInfo>? = network.listDevicesByType(sType)
                if (devs != null) for (dev in devs) {
                    val count: Int = triggerCounts.get(dev.devId) ?: 0
                    if (count < 1) allItems.add(SecurityItem(dev, null))
                }
            }
            // Thread switch after data loading is complete
            runOnMainThread {
                cameraPanel?.updateData(cams, allItems, triggerCounts)
                // Green needs at least one camera or at least one resolved security trigger;
                // detectors without triggers do not count, so zero cameras plus only unresolvable
                // triggers shows red.
                val hasSecurity: Boolean = !cams.isEmpty() || !triggers.isEmpty()
                if (hasSecurity) {
                    view?.findViewById<LinearLayout>(ViewIds.llStatus)?.setBackgroundColor(AppHelper.getColor(R.color.safeGreen))
                    view?.findViewById<ImageView>(ViewIds.ivStatus)?.setImageResource(R.drawable.security_safe)
                    view?.findViewById<TextView>(ViewIds.tvStatus)?.setText(R.string.safety_protection)
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.llStatus)?.setBackgroundColor(AppHelper.getColor(R.color.red))
                    view?.findViewById<ImageView>(ViewIds.ivStatus)?.setImageResource(R.drawable.no_security)
                    view?.findViewById<TextView>(ViewIds.tvStatus)?.setText(R.string.no_protection)
                }
            }
        }
    }
}
