/*
 * Shows a two-tab timer screen: the first tab lists devices and groups whose rows expand to show
 * their timers, and the second tab lists distinct timer names that open a task list. onReadyHook
 * collects devices, groups and timers from the current network, then rebuilds displayItems inside
 * postRunnable. displayItems is one mixed list, and each element's class picks its row binder.
 * Expanding a row inserts its timer objects after it, followed by a Target marker whose presence
 * means expanded. The TimerManager listener and the network listener then patch the same list and
 * bookkeeping maps in place as timer reads finish and devices or groups appear, change or leave.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.TimerManager
import com.oe.platform.android.styles.sim.adapter.OnlineTimerAdapter
import com.oe.platform.android.styles.sim.adapter.SpaceSceneAdapter
import com.oe.platform.android.styles.sim.adapter.TimerGroupItemBinder
import com.oe.platform.android.task.IdRunnable
import com.oe.platform.android.task.PreloadScheduler
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.DeviceKind
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.LightTypes
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SensorTypes2
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SwitchTypes
import com.ws.up.frame.network.NetworkModels.GroupItem
import com.ws.up.frame.network.NetworkModels.HistoryQuery
import com.ws.up.frame.network.NetworkDispatcher
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Registered in onContentCreated and unregistered in onDestroyViewHook, timerListener and
 * networkListener mutate displayItems and the maps below only inside postRunnable blocks, as
 * onReadyHook does.
 */
class TimerListFragment : TitleBarFragment() {
    /**
     * Resolved through AppHelper when the fragment is constructed. These String instances are also
     * the header rows that are later removed from displayItems by equality.
     */
    private val devicesTitle = AppHelper.getString(R.string.devices)
    private val groupsTitle = AppHelper.getString(R.string.groups)
    // Spacer item shown between the device section and the group section
    private var ungroupedId = 0

    /**
     * Backing list of rvTimer's MultiTypeAdapter, in order: devicesTitle, devices, the spacer
     * value when both sections exist, groupsTitle, groups. An expanded device is followed by its
     * TimerItems, its HistoryQuery timers (or its counter when both are empty) and then its
     * Target.
     */
    private val displayItems = ArrayList<Any>()

    /**
     * Keyed by device id or group id, despite its name. Holds the lists from network.getTimers,
     * and these same list objects are inserted into and removed from displayItems.
     */
    private val deviceTimers = HashMap<UniId, MutableList<HistoryQuery>>()
    private val devices = ArrayList<DeviceInfo>()
    private val groups = ArrayList<GroupItem>()
    /**
     * One Target per device or group id. Its presence in displayItems is the expanded flag that
     * the binders and the listeners test with contains.
     */
    private val targets = HashMap<UniId, Target>()

    /**
     * One AtomicInteger per id, built from shortId, rendered by NoTimerViewBinder as the row for
     * an expanded item with no timers. AtomicInteger does not override equals, so remove and
     * contains match only this exact instance, and a fresh fallback instance matches nothing.
     */
    private val timerCounts = HashMap<UniId, AtomicInteger>()
    /**
     * Per-device AtomicBoolean. The instance in displayItems is the loading row, and its value is
     * true while a timerManager.load for that device is pending.
     */
    private val timerEnabled = HashMap<UniId, AtomicBoolean>()

    private val adapter = MultiTypeAdapter()

    private val timerManager: TimerManager = TimerManager.getInstance()
    /**
     * TimerItems read through TimerManager, keyed by device id. A missing entry means the device
     * has not been read yet, which makes a click start a load instead of expanding at once.
     */
    private val onlineTimers = HashMap<UniId, MutableList<TimerManager.TimerItem>>()
    /**
     * Passed to the scroll preloader attached to rvTimer and stopped in onDestroyView.
     */
    private val dragHelper = PreloadScheduler()
    /**
     * Set at the end of the first posted rebuild. Until then the empty-state text stays hidden on
     * the second tab.
     */
    private var dataLoaded = false
    private val groupNames = ArrayList<String>()

    init {
        // Stable ids must be set before the adapter is attached to a RecyclerView. The device and
        // group binders supply longId through getItemId.
        adapter.setHasStableIds(true)
    }

    override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }

    /**
     * Reuses the rlTitle view from the inflated content as the title bar, so it needs requireView
     * to succeed when it is called.
     */
    protected fun updateDivider(): RelativeLayout {
        return requireView().findViewById<RelativeLayout>(R.id.rlTitle)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                   savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_timer_list, container, false) as LinearLayout
    }

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener {
            popBack()
        }
        // The element class decides the row type. An Int is the spacer, an AtomicInteger is the
        // no-timer row, and an AtomicBoolean is the loading row, so these boxed values must never
        // be added to displayItems for any other purpose.
        adapter.register(String::class.java, TimerHeaderViewBinder())
        adapter.register(Int::class.javaObjectType, SpaceSceneAdapter())
        adapter.register(DeviceInfo::class.java, DeviceTimerBinder())
        adapter.register(GroupItem::class.java, GroupTimerBinder())
        adapter.register(Target::class.java, SubTimerBinder())
        adapter.register(AtomicInteger::class.java, NoTimerViewBinder())
        adapter.register(HistoryQuery::class.java, OnlineTimerAdapter())
        adapter.register(AtomicBoolean::class.java, LoadingBinder())
        adapter.register(TimerManager.TimerItem::class.java, TimerGroupItemBinder())
        // Loads data before timerListener is registered on the next line, so a result arriving in
        // between is not seen by this fragment.
        onReadyHook()
        timerManager.addListener(timerListener)
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.timing_object)))
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(R.string.timing_grouping))
        requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(ThemeUtils.getThemeColor())
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val select = tab.position
                val isTimer = select == 0
                requireView().findViewById<RecyclerView>(R.id.rvTimer).visibility = if (isTimer) View.VISIBLE else View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvGroup).visibility = if (isTimer) View.GONE else View.VISIBLE
                // The empty-state text shows only on the second tab, after the first load, and
                // when there are no timer names.
                requireView().findViewById<TextView>(R.id.tvNone).visibility = if (isTimer || !dataLoaded || groupNames.isNotEmpty()) View.GONE else View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The second tab uses its own adapter over groupNames, independent of displayItems.
        requireView().findViewById<RecyclerView>(R.id.rvGroup).run {
            adapter = GroupTimerAdapter()
            layoutManager = LinearLayoutManager(this@TimerListFragment.context)
            addItemDecoration(AppHelper.createHorizontalDivider(this@TimerListFragment.context))
        }
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    /**
     * Undoes the two registrations made in onContentCreated, so that no listener keeps posting
     * into a destroyed view.
     */
    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        timerManager.removeListener(timerListener)
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dragHelper.stop()
    }

    /**
     * Reads the network into local collections first, then replaces all field contents in one
     * posted block. It is also called again from onGatewayReplaced to rebuild everything for a new
     * network.
     */
    override fun onReadyHook() {
        val deviceItems = network?.allDevices
        val groupItems = network?.groups
        val devices = ArrayList<DeviceInfo>()
        val timers = HashMap<UniId, MutableList<HistoryQuery>>()
        // Names of the timers returned for null arguments. A null name becomes an empty string,
        // and duplicates are dropped, so GroupTimerAdapter shows one row per name and labels the
        // empty one as ungrouped.
        var names = network?.getTimers(null, null)?.map { it.name ?: "" } ?: emptyList()
        names = names.distinct()
        deviceItems?.forEach {
            val type = it.value
            if (!NetworkUiHelper.isExcludedType(type)) {
                // A device is listed only when it is not excluded, countAll() is false, and its
                // type is none of the detector, hub, dimmer, relay or socket types below.
                if (!it.countAll()
                        && type != SensorTypes2.airQualityDetector
                        && type != SensorTypes2.coalGasDetector
                        && type != SensorTypes2.naturalGasDetector
                        && type != SensorTypes2.floodDetector
                        && type != SensorTypes2.smogDetector
                        && type != DeviceKind.hub
                        && type != LightTypes.dimmer
                        && type != SwitchTypes.relay
                        && type != SwitchTypes.socket) {
                    devices.add(it)
                    network?.getTimers(it.devId, "dev")?.run {
                        timers[it.devId] = this
                    }
                    // Copies any result TimerManager already holds for this device's key, so such
                    // devices expand immediately without a loading row.
                    network?.getDeviceHandler(it.devId)?.let { d -> timerManager.getResult(d.key) }?.run {
                        onlineTimers[it.devId] = ArrayList(this.items)
                    }
                }
            }
        }
        // Groups are not filtered; every group's timers are stored under its groupId in the same
        // map as the device timers.
        groupItems?.forEach {
            network?.getTimers(it.groupId, "group")?.run {
                timers[it.groupId] = this
            }
        }
        // The fields are cleared before refilling, so a repeated call replaces the previous state
        // rather than appending to it. onlineTimers and the marker maps are only overwritten per
        // id.
        postRunnable {
            this.devices.clear()
            this.groups.clear()
            this.deviceTimers.clear()
            this.displayItems.clear()
            this.devices.addAll(devices)
            groupItems?.run {
                this@TimerListFragment.groups.addAll(groupItems)
            }
            this.deviceTimers.putAll(timers)
            if (this.devices.isNotEmpty()) {
                this.displayItems.add(devicesTitle)
                this.displayItems.addAll(this.devices)
            }
            // The spacer value separates the two sections only when both exist. For example, 2
            // devices and 1 group give [devices header, d1, d2, 0, groups header, g1].
            if (this.devices.isNotEmpty() && this.groups.isNotEmpty()) {
                this.displayItems.add(ungroupedId)
            }
            if (this.groups.isNotEmpty()) {
                this.displayItems.add(groupsTitle)
                this.displayItems.addAll(this.groups)
            }
            this.devices.forEach {
                targets[it.devId] = Target(it)
            }
            this.groups.forEach {
                targets[it.groupId] = Target(it)
            }
            this.devices.forEach {
                timerCounts[it.devId] = AtomicInteger(it.shortId)
            }
            this.groups.forEach {
                timerCounts[it.groupId] = AtomicInteger(it.shortId)
            }
            this.devices.forEach {
                timerEnabled[it.devId] = AtomicBoolean(false)
            }
            requireView().findViewById<RecyclerView>(R.id.rvTimer).run {
                layoutManager = LinearLayoutManager(this@TimerListFragment.context)
                addItemDecoration(AppHelper.createHorizontalDivider(this@TimerListFragment.context))
                adapter = this@TimerListFragment.adapter
                this@TimerListFragment.adapter.items = this@TimerListFragment.displayItems
                // Invokes the returned scroll listener once with state 0, RecyclerView's idle
                // state, so it runs for the initial layout without waiting for a scroll.
                PreloadScheduler.attachScrollPreloader(this, this@TimerListFragment.displayItems, dragHelper).onScrollStateChanged(this, 0)
            }
            adapter.notifyDataSetChanged()
            groupNames.clear()
            groupNames.addAll(names)
            view?.findViewById<RecyclerView>(R.id.rvGroup)?.adapter?.notifyDataSetChanged()
            dataLoaded = true
        }
    }

    /**
     * Handles completed timer reads. It clears the device's loading flag, swaps the cached
     * TimerItems for the new ones, and, if the device was expanded or loading, rebuilds its block
     * below the device row.
     */
    private val timerListener = object : TimerManager.EmptyListener() {
        override fun onResult(result: TimerManager.Result?) {
            super.onResult(result)
            result ?: return
            // Results flagged single are ignored here.
            if (result.single) return
            postRunnable {
                val id = result.device.uniId
                val operating = timerEnabled[id] ?: AtomicBoolean(false)
                operating.set(false)
                val target = targets[id] ?: return@postRunnable
                val counter = timerCounts[id] ?: AtomicInteger(-1)
                // Expanded means the Target is listed; loading means the AtomicBoolean row is
                // listed. Either way the old block markers are removed first and rebuilt below.
                val enabled = displayItems.contains(target) || displayItems.contains(operating)
                if (enabled) {
                    displayItems.remove(counter)
                    displayItems.remove(operating)
                    displayItems.remove(target)
                }
                // A failed read still shows a toast and then continues with whatever items the
                // result carries.
                if (result.code != TransDispatcher.SUCCESS) {
                    AppHelper.showToast(AppHelper.getFormattedString(R.string.read_device_timer_failed,
                            result.device.name))
                }
                val dev = target.subject as? DeviceInfo ?: return@postRunnable
                val cached = onlineTimers[id]
                var toRemove = ArrayList<Any>()
                // The cached list is refilled in place, so the same list object stays in
                // onlineTimers. Its old elements are kept in toRemove, because they are what
                // displayItems still holds.
                val newItems: MutableList<TimerManager.TimerItem> = if (cached != null) {
                    toRemove.addAll(cached)
                    cached.clear()
                    cached.addAll(result.items)
                    cached
                } else {
                    result.items.run {
                        ArrayList<TimerManager.TimerItem>(this).apply {
                            onlineTimers[id] = this
                        }
                    }
                }
                if (enabled) {
                    val onlineTimersOfDevice = deviceTimers[id] ?: ArrayList()
                    displayItems.removeAll(toRemove)
                    displayItems.removeAll(onlineTimersOfDevice)
                    // Rebuilds the block under the device. For example, with the device at index
                    // 3, two TimerItems and one HistoryQuery, the items go to 4 and 5, the query
                    // to 6 and the Target to 7. With neither kind of timer, the counter goes to 4
                    // and the Target to 5.
                    var i = displayItems.indexOf(dev) + 1
                    displayItems.addAll(i, newItems)
                    i += newItems.size
                    displayItems.addAll(i, onlineTimersOfDevice)
                    i += onlineTimersOfDevice.size
                    if (newItems.isEmpty() && onlineTimersOfDevice.isEmpty()) {
                        displayItems.add(i, counter)
                        ++i
                    }
                    displayItems.add(i, target)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Keeps displayItems in step with network events. Events are ignored unless they come from the
     * same networkId as the current network, and device events are handled only for linkType 1.
     */
    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        override fun onGatewayReplaced(old: GlobalNetwork?, current: GlobalNetwork?) {
            super.onGatewayReplaced(old, current)
            current ?: return
            // A rebuild happens only when the network identity changes, not when the same
            // network's gateway object is replaced.
            if (old == null || current.networkId != old.networkId) {
                network = current
                onReadyHook()
            }
        }

        override fun onPhoneConnected(net: GlobalNetwork?, device: DeviceInfo?) {
            super.onPhoneConnected(net, device)
            net ?: return
            if (network != null && net.networkId == network.networkId) {
                device ?: return
                if (device.linkType == 1) {
                    postRunnable {
                        // The device is found by equality with indexOf. If it is already listed,
                        // the event is ignored.
                        val indexOfDevice = displayItems.indexOf(device)
                        if (indexOfDevice >= 0 && indexOfDevice < displayItems.size) {
                            return@postRunnable
                        }
                        val id = device.devId
                        val target = Target(device)
                        targets[id] = target
                        timerCounts[id] = AtomicInteger(device.shortId)
                        timerEnabled[id] = AtomicBoolean(false)
                        // An empty onlineTimers entry marks the device as already read, so a click
                        // expands it straight to the no-timer row without starting a load.
                        onlineTimers[id] = ArrayList()
                        deviceTimers[id] = ArrayList()
                        // The first device also brings back the section header. The spacer is
                        // added at index 1, right after that header, when groups are already
                        // shown.
                        if (devices.isEmpty()) {
                            displayItems.add(0, devicesTitle)
                            if (groups.isNotEmpty() && !displayItems.contains(ungroupedId)) {
                                displayItems.add(1, ungroupedId)
                            }
                        }
                        // The device goes just before the spacer, at the end of the device
                        // section, or at the end of the list when there is no spacer. For example,
                        // [devices header, 0, groups header, g1] puts the device at index 1.
                        var idx = displayItems.indexOf(ungroupedId)
                        if (idx < 0) {
                            idx = displayItems.size
                        }
                        displayItems.add(idx, device)
                        devices.add(device)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onPhoneCodeChanged(net: GlobalNetwork?, device: DeviceInfo?, code: Int) {
            super.onPhoneCodeChanged(net, device, code)
            net ?: return
            if (network != null && net.networkId == network.networkId) {
                device ?: return
                if (device.linkType == 1) {
                    postRunnable {
                        val indexOfDevice = displayItems.indexOf(device)
                        if (indexOfDevice < 0 || indexOfDevice >= displayItems.size) {
                            return@postRunnable
                        }
                        // The listed instance is updated in place with the new name and icon, and
                        // only that row is rebound.
                        val dataUpdated: DeviceInfo = displayItems[indexOfDevice] as DeviceInfo
                        dataUpdated.name = device.name
                        dataUpdated.custIcon = device.custIcon
                        adapter.notifyItemChanged(indexOfDevice)
                    }
                }
            }
        }

        override fun onOReceived(net: GlobalNetwork?, group: GroupItem?) {
            super.onOReceived(net, group)
            net ?: return
            if (network != null && net.networkId == network.networkId) {
                group ?: return
                postRunnable {
                    val indexOfDevice = displayItems.indexOf(group)
                    if (indexOfDevice >= 0 && indexOfDevice < displayItems.size) {
                        return@postRunnable
                    }
                    val id = group.groupId
                    val target = Target(group)
                    targets[id] = target
                    timerCounts[id] = AtomicInteger(group.shortId)
                    timerEnabled[id] = AtomicBoolean(false)
                    deviceTimers[id] = ArrayList()
                    // The first group brings the spacer (only when devices are listed) and the
                    // groups header, appended in that order at the end.
                    if (groups.isEmpty()) {
                        if (devices.isNotEmpty() && !displayItems.contains(ungroupedId)) {
                            displayItems.add(ungroupedId)
                        }
                        displayItems.add(groupsTitle)
                    }
                    // The group section is the last section of the list, so the new group and its
                    // Target are inserted at the end.
                    val idx = displayItems.size
                    displayItems.add(idx, target)
                    // Inserting the group at the same index pushes its Target one place down. The
                    // Target is therefore in the list, and GroupTimerBinder draws the new group as
                    // expanded.
                    displayItems.add(idx, group)
                    groups.add(group)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun onORemoved(net: GlobalNetwork?, group: GroupItem?) {
            super.onORemoved(net, group)
            net ?: return
            if (network != null && net.networkId == network.networkId) {
                group ?: return
                postRunnable {
                    val indexOfGroup = displayItems.indexOf(group)
                    if (indexOfGroup >= 0 && indexOfGroup < displayItems.size) {
                        val id = group.groupId
                        // Without a Target there is no known block for this group, so nothing is
                        // removed.
                        val target = targets[id] ?: return@postRunnable
                        val counter = timerCounts[id] ?: AtomicInteger(-1)
                        val onlineTimers = deviceTimers[id] ?: ArrayList()
                        displayItems.remove(group)
                        groups.remove(group)
                        displayItems.remove(target)
                        displayItems.remove(counter)
                        displayItems.removeAll(onlineTimers)
                        if (groups.isEmpty()) {
                            displayItems.remove(groupsTitle)
                            // remove on ArrayList<Any> with an Int removes the boxed value equal
                            // to it, not the element at that index, so this removes the spacer.
                            displayItems.remove(ungroupedId)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onPhoneDisconnected(net: GlobalNetwork?, device: DeviceInfo?) {
            super.onPhoneDisconnected(net, device)
            net ?: return
            if (network != null && net.networkId == network.networkId) {
                device ?: return
                if (device.linkType == 1) {
                    postRunnable {
                        val indexOfDevice = displayItems.indexOf(device)
                        if (indexOfDevice >= 0 && indexOfDevice < displayItems.size) {
                            val id = device.devId
                            val target = targets[id] ?: return@postRunnable
                            val counter = timerCounts[id] ?: AtomicInteger(-1)
                            // onlineTimers holds the TimerItems and deviceTimers holds the
                            // HistoryQuery lists. Both kinds of rows are removed, along with the
                            // device, its Target and its counter; the map entries themselves are
                            // kept.
                            val localTimersOfDevice = onlineTimers[id] ?: ArrayList()
                            val onlineTimersOfDevice: MutableList<HistoryQuery> = deviceTimers[id] ?: ArrayList()
                            displayItems.remove(device)
                            devices.remove(device)
                            displayItems.remove(target)
                            displayItems.remove(counter)
                            displayItems.removeAll(onlineTimersOfDevice)
                            displayItems.removeAll(localTimersOfDevice)
                            // With the last device gone, the devices header and the spacer go too,
                            // leaving only the group section.
                            if (devices.isEmpty()) {
                                displayItems.remove(devicesTitle)
                                displayItems.remove(ungroupedId)
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        override fun onOCodeReceived(net: GlobalNetwork?, group: GroupItem?, code: Int) {
            super.onOCodeReceived(net, group, code)
            net ?: return
            if (network != null && net.networkId == network.networkId) {
                group ?: return
                postRunnable {
                    val indexOfDevice = displayItems.indexOf(group)
                    if (indexOfDevice < 0 || indexOfDevice >= displayItems.size) {
                        return@postRunnable
                    }
                    // The listed group instance is updated in place with the new name and icon,
                    // and only its row is rebound.
                    val dataUpdated: GroupItem = displayItems[indexOfDevice] as GroupItem
                    dataUpdated.name = group.name
                    dataUpdated.custIcon = group.custIcon
                    adapter.notifyItemChanged(indexOfDevice)
                }
            }
        }
    }

    /**
     * Binds device rows. It shows online state and the expanded arrow, and on click either starts
     * a timer read with a loading row or inserts or removes the device's timer block.
     */
    inner class DeviceTimerBinder : ItemViewBinder<DeviceInfo, DeviceHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceHolder {
            return DeviceHolder(inflater.inflate(R.layout.item_timer_device, parent, false))
        }

        override fun getItemId(item: DeviceInfo): Long {
            return item.longId
        }

        override fun onBindViewHolder(holder: DeviceHolder, item: DeviceInfo) {
            holder.nameView.text = item.name
            val device = network?.getDeviceHandler(item.devId)
            // Online is shown only when a handler exists and ensureConnected returns true. A
            // missing handler counts as offline.
            val connected = device?.ensureConnected() ?: false
            if (connected) {
                holder.statusView.setText(R.string.online)
                holder.statusView.setTextColor(AppHelper.getColor(R.color.green))
                holder.statusView.isSelected = true
            } else {
                holder.statusView.setText(R.string.offline)
                holder.statusView.setTextColor(AppHelper.getColor(R.color.red))
                holder.statusView.isSelected = false
            }
            AppConfig.imageCache.setDeviceIcon(item, holder.iconView)
            holder.arrowView.clearAnimation()
            val target = targets[item.devId]
            val op = timerEnabled[item.devId] ?: AtomicBoolean(false)
            // The arrow is drawn selected when the device is expanded (its Target is listed) or
            // loading (its AtomicBoolean is listed).
            val enable = (target != null && this@TimerListFragment.displayItems.contains(target)) || this@TimerListFragment.displayItems.contains(op)
            val onlineTimersOfDevice = deviceTimers[item.devId] ?: ArrayList()
            val counter = timerCounts[item.devId] ?: AtomicInteger(item.shortId)
            holder.arrowView.isSelected = enable
            holder.itemView.setOnClickListener {
                // The arrow is toggled before the checks below, and its new state decides whether
                // to expand or collapse.
                holder.arrowView.isSelected = !holder.arrowView.isSelected
                target ?: return@setOnClickListener
                // Read at click time rather than at bind time, so a read that finished after
                // binding is used.
                val onlines = onlineTimers[item.devId]
                if (onlines == null) {
                    // Any existing loading row is removed first. When the arrow becomes selected,
                    // it is re-inserted directly under the device, so repeated clicks never list
                    // it twice.
                    this@TimerListFragment.displayItems.remove(op)
                    if (holder.arrowView.isSelected) {
                        val idx: Int = this@TimerListFragment.displayItems.indexOf(item) + 1
                        this@TimerListFragment.displayItems.add(idx, op)
                        // The flag guards against starting a second load while one is pending.
                        // timerListener resets it to false when the result arrives.
                        if (!op.get()) {
                            op.set(true)
                            val device = network.getDeviceHandler(item.devId) ?: return@setOnClickListener
                            timerManager.load(device)
                        }
                    }
                } else {
                    // Expanding inserts either the counter, or the TimerItems followed by the
                    // HistoryQuery list, and then the Target. For example, with the device at
                    // index 2 and one timer of each kind, they land at 3 and 4 and the Target at
                    // 5.
                    if (holder.arrowView.isSelected) {
                        var idx: Int = this@TimerListFragment.displayItems.indexOf(item) + 1
                        if (onlineTimersOfDevice.isEmpty() && onlines.isEmpty()) {
                            this@TimerListFragment.displayItems.add(idx, counter)
                            ++idx
                        } else {
                            this@TimerListFragment.displayItems.addAll(idx, onlines)
                            idx += onlines.size
                            this@TimerListFragment.displayItems.addAll(idx, onlineTimersOfDevice)
                            idx += onlineTimersOfDevice.size
                        }
                        this@TimerListFragment.displayItems.add(idx, target)
                    } else {
                        this@TimerListFragment.displayItems.remove(target)
                        this@TimerListFragment.displayItems.remove(counter)
                        this@TimerListFragment.displayItems.removeAll(onlineTimersOfDevice)
                        this@TimerListFragment.displayItems.removeAll(onlines)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Binds group rows. It fills in the member count asynchronously and expands or collapses the
     * group's HistoryQuery timers with a Target marker at the end.
     */
    inner class GroupTimerBinder : ItemViewBinder<GroupItem, GroupTimerHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GroupTimerHolder {
            return GroupTimerHolder(inflater.inflate(R.layout.item_timer_group, parent, false))
        }

        override fun getItemId(item: GroupItem): Long {
            return item.longId
        }

        override fun onBindViewHolder(holder: GroupTimerHolder, item: GroupItem) {
            val tag = getItemId(item)
            // The tag records which group this holder was last bound to, so the delayed count
            // below is written only if the holder has not been rebound to another group.
            holder.itemView.tag = tag
            holder.nameView.text = item.name
            AppConfig.imageCache.setGroupIcon(item, holder.iconView)
            val network = CoreData.getInstance().network
            if (network != null) {
                // The member count is read in a posted runnable and then applied through
                // postRunnable. If a recycled holder's tag no longer equals this group's longId,
                // the stale count is dropped.
                AppHelper.postToMainThread(object : IdRunnable(this@GroupTimerBinder.hashCode() + tag) {
                    override fun run() {
                        val count = network.getMemberCount(item.groupId)
                        this@TimerListFragment.postRunnable {
                            val tagUpdated = holder.itemView.tag
                            tagUpdated?.run {
                                if (tagUpdated is Long && tagUpdated == tag) {
                                    holder.countView.text = AppHelper.getString(R.string.total) + count + AppHelper.getString(R.string.classifer_devices)
                                }
                            }
                        }
                    }
                })
            } else {
                // Without a network, the count shows zero without any lookup.
                holder.countView.text = AppHelper.getString(R.string.total) + "0" + AppHelper.getString(R.string.classifer_devices)
            }
            holder.arrowView.clearAnimation()
            val target = targets[item.groupId]
            val enable = target != null && this@TimerListFragment.displayItems.contains(target)
            val timerList = deviceTimers[item.groupId] ?: ArrayList()
            val counter = timerCounts[item.groupId] ?: AtomicInteger(item.shortId)
            holder.arrowView.isSelected = enable
            holder.itemView.setOnClickListener {
                holder.arrowView.isSelected = !holder.arrowView.isSelected
                target ?: return@setOnClickListener
                if (holder.arrowView.isSelected) {
                    val idx: Int = this@TimerListFragment.displayItems.indexOf(item) + 1
                    if (timerList.isEmpty()) {
                        this@TimerListFragment.displayItems.add(idx, counter)
                    } else {
                        this@TimerListFragment.displayItems.addAll(idx, timerList)
                    }
                    // The Target goes after the inserted rows. For example, a group at index 5
                    // with three timers gets them at 6, 7 and 8 and the Target at 9; with no
                    // timers, the counter goes to 6 and the Target to 7.
                    this@TimerListFragment.displayItems.add(idx + if (timerList.isEmpty()) 1 else timerList.size, target)
                } else {
                    this@TimerListFragment.displayItems.remove(target)
                    this@TimerListFragment.displayItems.remove(counter)
                    this@TimerListFragment.displayItems.removeAll(timerList)
                }
                adapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Second-tab adapter with one row per distinct timer name from groupNames. A click opens
     * SimTaskListFragment for that name.
     */
    inner class GroupTimerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as GroupHolder, position)
        }

        private fun bindHolder(holder: GroupHolder, position: Int) {
            val item = groupNames[position]
            // An empty stored name is labelled as ungrouped, while the click below still passes
            // the stored name itself.
            holder.nameView.text = if (TextUtils.isEmpty(item)) AppHelper.getString(R.string.ungrouped) else item
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("name", item)
                openPageKeepBack(SimTaskListFragment::class.java, bundle)
            }
        }

        override fun getItemCount(): Int {
            return groupNames.size
        }

        /**
         * viewType is ignored because every row uses the same layout and GroupHolder.
         */
        private fun createHolder(parent: ViewGroup, viewType: Int): GroupHolder {
            return GroupHolder(layoutInflater.inflate(R.layout.item_timer_task_group, parent, false))
        }

    }
}
