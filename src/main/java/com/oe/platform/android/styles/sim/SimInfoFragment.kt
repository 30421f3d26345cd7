/*
 * Shows a detail page for one device or group, picked by the "shortId" and "isGroup" arguments, as
 * a single RecyclerView fed by a flat list of mixed items. The list holds boxed Int markers for
 * headers, dividers and control rows, Target entries, TagInfo tags, String area titles and plain
 * Any() spacers, and MultiTypeAdapter routes each item to one of the inner binders. onReadyHook
 * rebuilds the sections into a temporary list and swaps it into the adapter's list in a posted
 * block. A power-on switch section is prepended once the device's readConfig reports a state. A
 * network observer registered in onViewCreated and removed in onDestroyViewHook reruns onReadyHook
 * when a matching device or group event arrives.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.TagInfo
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.CommonTagAdapter
import com.oe.platform.android.styles.sim.adapter.DeviceItemBinder
import com.oe.platform.android.styles.sim.adapter.GroupItemBinder
import com.oe.platform.android.styles.sim.adapter.SceneBinder
import com.oe.platform.android.styles.sim.adapter.SocketAdapter
import com.oe.platform.android.styles.sim.adapter.TagInfoAdapter
import com.oe.platform.android.styles.sim.history.ViewTypeSelector
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtil
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.api.Account
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.base.protocol.ProtocolMessages.MessageBase.SensorToggle as PowerOnState
import com.ws.up.base.protocol.util.TlvUtil
import com.ws.up.frame.CoreData
import com.ws.up.frame.UniId
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.DeviceController
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SensorTypes2
import com.ws.up.frame.network.NetworkModels.GroupItem as GroupInfo
import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class SimInfoFragment : BaseFragment() {

    // View lookups (were kotlinx.android.synthetic).
    private val recycler: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler)!!
    private val llEmpty: View get() = view!!.findViewById<View>(R.id.llEmpty)!!


    private val tag = SimInfoFragment::class.java.simpleName
    /**
     * Defaults to 0 when the "shortId" argument is absent, and is compared against event short ids
     * in networkListener.
     */
    private var shortId: Int = 0
    /**
     * Resolved from shortId in onViewCreated; onReadyHook builds nothing while it is null.
     */
    private var uniId: UniId? = null
    /**
     * Chooses between the group path, which fills group and member rows, and the device path,
     * which fills device, target, tags and the switch.
     */
    private var isGroup: Boolean = false
    /**
     * Only set for non-group pages; every device?. call below becomes a no-op for groups.
     */
    private var device: DeviceController? = null
    private var target: DeviceInfo? = null
    private var group: GroupInfo? = null
    /**
     * Filled by the readConfig callback, or created on the first switch toggle; a state of 1 shows
     * the switch as on.
     */
    private var switchStatus: PowerOnState? = null

    /**
     * The Int constants below are put into the item list as row markers, and the ClassLinker in
     * onViewCreated picks their binder by value: 2, 3, 5, 6 and 7 go to HeaderBinder; 0, 1, 4, 10,
     * 13 and 14 to BigHeaderBinder; 9 to ClickToSeeBinder; 11 to SwitchBinder; 12 to
     * RefreshTagBinder; any other value, such as separatorType 8, to DividerBinder.
     */
    private val joinedHeaderType = 1
    private val joinedRoomsType = 2
    private val joinedGroupsType = 3
    private val associatedHeaderType = 4
    private val associatedSensorType = 5
    private val associatedDeviceGroupType = 6
    private val associatedGroupType = 7
    private val separatorType = 8
    private val tagsEndType = 9
    private val defaultConfigType = 10
    private val switchType = 11
    private val clickToSeeType = 12
    private val sceneHeaderType = 13
    private val groupMemberType = 14
    private val tagsHeaderType: Int = 0

    /**
     * Stamped by addTags on each rebuild and shown in the tags header as the last update time.
     */
    private var lastUpdateTime = System.currentTimeMillis()
    /**
     * Backing list handed to the adapter, so every change must be followed by a
     * notifyDataSetChanged call; onReadyHook replaces its whole content.
     */
    private val items = ArrayList<Any>()


    override fun isFullscreen(): Boolean {
        return true
    }

    /**
     * The cast fails if the root of frag_sim_common_info is not a LinearLayout.
     */
    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_common_info, parent, false) as LinearLayout
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // Pairs with the add at the end of onViewCreated, so the listener stops calling
        // onReadyHook once the view is gone.
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle keeps the current values instead of overwriting them.
        shortId = arguments?.getInt("shortId", 0) ?: shortId
        isGroup = arguments?.getBoolean("isGroup") ?: isGroup

        // Falls back to the shared network. If none exists, the early return skips the adapter
        // setup and the observer registration, and the page stays blank.
        if (network == null) {
            network = globalNetwork
        }
        if (network == null) {
            return
        }
        uniId = network.getUniIdByShortId(shortId)
        if (isGroup) {
            // Groups are looked up as nodes by short id. Devices go through their controller,
            // whose info() supplies the type used to tell sensors from other devices.
            group = network.getNodeByShortId(shortId)
        } else {
            device = network.getDeviceController(uniId)
            target = device?.info()
        }
        // The adapter wraps the same items list, so the list built by onReadyHook is what gets
        // rendered.
        val adapter = MultiTypeAdapter(items)
        // Target rows are split over five binders, with ViewTypeSelector choosing one per item.
        adapter.register(Target::class.java)
                .to(DeviceItemBinder(), GroupItemBinder(), SceneBinder(false, false), SocketAdapter(), CommonTagAdapter())
                .withClassLinker(ViewTypeSelector)
        // javaObjectType is needed because the markers sit in an ArrayList<Any> as boxed Integers,
        // not primitives.
        adapter.register(Int::class.javaObjectType)
                .to(BigHeaderBinder(), HeaderBinder(), DividerBinder(), RefreshTagBinder(), SwitchBinder(), ClickToSeeBinder())
                .withClassLinker(object : ClassLinker<Int> {
                    override fun index(position: Int, model: Int): Class<out ItemViewBinder<Int, *>> {
                        // Example: model 7 (associatedGroupType) is in this array and gets
                        // HeaderBinder, while model 4 (associatedHeaderType) falls to the next
                        // branch and gets BigHeaderBinder.
                        return if (arrayOf(joinedRoomsType, joinedGroupsType, associatedSensorType,
                                        associatedGroupType, associatedDeviceGroupType).contains(model))
                            HeaderBinder::class.java
                        else if (model == defaultConfigType || model == tagsHeaderType || model == joinedHeaderType
                                || model == associatedHeaderType || model == sceneHeaderType || model == groupMemberType)
                            BigHeaderBinder::class.java
                        else if (model == tagsEndType)
                            ClickToSeeBinder::class.java
                        else if (model == switchType)
                            SwitchBinder::class.java
                        else if (model == clickToSeeType)
                            RefreshTagBinder::class.java
                        else
                            DividerBinder::class.java
                    }
                })
        // Plain Any() objects that close each section render as a 12dp spacer.
        adapter.register(Any::class.java, SpacerBinder())
        adapter.register(TagInfo::class.java, TagInfoAdapter())
        // String items are the area titles that addScenes puts above each group of scenes.
        adapter.register(String::class.java, StringBinder())

        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(context)

        // Builds the sections first, so that the readConfig callback below can find or prepend the
        // switch section in the resulting list.
        onReadyHook()

        // Non-zero result codes and messages of any other type are ignored.
        device?.readConfig(object : BaseDevice.ResultListener {
            override fun onResult(code: Int, message: ProtocolMessages?) {
                if (code != 0) {
                    return
                }
                if (message is PowerOnState) {
                    switchStatus = message
                    postRunnable {
                        // The contains check stops a second prepend when onReadyHook already added
                        // the section. Adding at index 0 in reverse order leaves the top of the
                        // list as defaultConfig header, separator, switch row, spacer.
                        if (!items.contains(defaultConfigType) && message.getState() != -1) {
                            items.add(0, Any())
                            items.add(0, switchType)
                            items.add(0, separatorType)
                            items.add(0, defaultConfigType)
                            // The recycler is fetched through view?. so that a callback arriving
                            // after the view is destroyed does nothing instead of throwing.
                            view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }


    /**
     * Called at setup and again from networkListener. Sections are appended in the order tags,
     * joined, associated, trigger scenes, group members, each adding rows only when it has
     * content.
     */
    override fun onReadyHook() {
        if (uniId == null) {
            return
        }

        if (network == null) {
            network = globalNetwork
        }
        if (network == null) {
            return
        }
        runOnMainThread {
            val tempItems = ArrayList<Any>()
            addTags(tempItems)
            addJoinedItems(tempItems)
            addAssociatedItems(tempItems)
            addScenes(tempItems)
            addGroupMembers(tempItems)
            // Building into tempItems and swapping it in one posted block means the adapter never
            // sees a half-built list.
            postRunnable {
                items.clear()
                items.addAll(tempItems)

                // items.clear() dropped any switch section added by the readConfig callback, so it
                // is re-added here when a state other than -1 is known.
                if (!items.contains(defaultConfigType) && switchStatus != null && switchStatus?.getState() != -1) {
                    items.add(0, Any())
                    items.add(0, switchType)
                    items.add(0, separatorType)
                    items.add(0, defaultConfigType)
                }

                llEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

                recycler.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each member is resolved by devId; members not found are skipped, and each member found is
     * followed by a divider. The header is added only if at least one member resolves.
     */
    private fun addGroupMembers(tempItems: ArrayList<Any>) {
        if (!isGroup) {
            return
        }
        // Reads the fragment's network, falling back to the global one, and does nothing if both
        // are null.
        val network = this.network ?: globalNetwork
        if (network != null) {
            val associateDevices = network.getMembers(uniId)
            if (associateDevices != null && !associateDevices.isEmpty()) {
                val datas: MutableList<Any> = ArrayList()
                associateDevices.forEach {
                    val device = network.findDevice(it.devId)
                    device?.let { d ->
                        datas.add(Target(d))
                        datas.add(separatorType)
                    }
                }
                if (datas.isEmpty()) {
                    return
                }
                tempItems.add(groupMemberType)
                tempItems.add(separatorType)

                tempItems.addAll(datas)
            }
        }
    }

    /**
     * Collects scenes linked through "scene" triggers of this node and groups them by the status
     * text built from each trigger's tagId and min. Example: two triggers with the same text give
     * one String title followed by both scenes, each trailed by a divider.
     */
    private fun addScenes(tempItems: ArrayList<Any>) {
        val associateDevices = network.getTriggers(null, uniId, "scene")
        val res = HashMap<String, ArrayList<Any>>()
        associateDevices.forEach { bo ->
            val topo = bo.trigger
            val area = NetworkUiHelper.getStatusText(topo.tagId, topo.min)
            val scene = network.getScene(bo.targetId)
            scene?.let {
                // Gets or creates the list for this area and stores it back, so the first scene of
                // an area also creates its map entry.
                var items = res[area]
                if (items == null) {
                    items = ArrayList()
                }
                items.add(Target(it))
                res[area] = items
            }
        }

        val keys = ArrayList(res.keys)
        // Area titles are ordered with NameComparator. The HashMap itself has no stable order.
        keys.sortWith(NameComparator)
        if (!keys.isEmpty()) {
            tempItems.add(sceneHeaderType)
            tempItems.add(separatorType)

            keys.forEach {
                val temp = res[it]
                if (temp != null && !temp.isEmpty()) {
                    tempItems.add(it)
                    temp.forEach { scene ->
                        tempItems.add(scene)
                        tempItems.add(separatorType)
                    }
                }
            }
            // A single spacer closes the whole scene section, not each area.
            tempItems.add(Any())
        }
    }

    /**
     * Builds up to three sub-sections under one "associated" header: linked sensors, linked
     * devices or groups, and scenes. hasDeviceGroup actually tracks the scene list.
     */
    private fun addAssociatedItems(tempItems: ArrayList<Any>) {
        var hasSensorGroup = false
        var hasDevice = false
        var hasDeviceGroup = false

        val sensorDeviceGroup = ArrayList<Target>()
        val deviceGroup = ArrayList<Target>()

        // groups and non-sensor devices list their linked sensors, sensors list their linked targets
        if (isGroup || (target != null && !SensorTypes2.isSensor(target!!.type))) {
            // The slots (of a group's members or of sensors) that hold this group's or device's short id.
            val associateDevices = network.allDevices.flatMap { network.getSortedMembers(it.devId) }.filter { it.shortId == network.getShortId(uniId) }
            if (associateDevices != null && !associateDevices.isEmpty()) {
                associateDevices.forEach {
                    val device = network.findDevice(it.devId)
                    // Only sensor devices are kept. The contains check drops repeats, which
                    // depends on how Target defines equality.
                    if (device != null && SensorTypes2.isSensor(device.type)) {
                        val target = Target(device)
                        if (!sensorDeviceGroup.contains(target)) {
                            sensorDeviceGroup.add(target)
                        }
                    }
                }
            }
            hasSensorGroup = !sensorDeviceGroup.isEmpty()
        } else if (target != null && SensorTypes2.isSensor(target!!.type)) {
            val linkedDevices = network.getSortedMembers(uniId)
            hasDevice = linkedDevices != null && !linkedDevices.isEmpty()
            if (hasDevice) {
                linkedDevices?.forEach {
                    val group = network.getNodeByShortId(it.shortId)
                    group?.let { grp ->
                        val target = Target(grp)
                        if (!deviceGroup.contains(target)) {
                            deviceGroup.add(target)
                        }
                    }
                    if (group == null) {
                        val device = network.getDeviceInfoByShortId(it.shortId)
                        device?.let { dev ->
                            val target = Target(dev)
                            if (!deviceGroup.contains(target)) {
                                deviceGroup.add(target)
                            }
                        }
                    }
                }
            }
        }

        // Scans every scene's records and keeps those whose target is this node, so the work grows
        // with the total number of scene records.
        val associateScenes = network.sceneIds.flatMap { network.getSceneRecords(it) }.filter { it.targetId == uniId }
        val hasScene = associateScenes != null && !associateScenes.isEmpty()
        val scenes = ArrayList<Target>()
        if (hasScene) {
            associateScenes.forEach {
                val scene = network.getScene(it.sceneId)
                scene?.let { sce ->
                    val target = Target(sce)
                    if (!scenes.contains(target)) {
                        scenes.add(target)
                    }
                }
            }
        }
        hasDeviceGroup = !scenes.isEmpty()

        // Nothing, not even the header, is added when all three lists are empty.
        if (hasSensorGroup || hasDevice || hasDeviceGroup) {
            tempItems.add(associatedHeaderType)
            tempItems.add(separatorType)
            if (hasSensorGroup) {
                tempItems.add(associatedSensorType)
                sensorDeviceGroup.forEachIndexed { index, target ->
                    tempItems.add(target)
                    if (index != sensorDeviceGroup.size) {
                        tempItems.add(separatorType)
                    }
                }
            }

            if (hasDevice) {
                tempItems.add(associatedGroupType)
                deviceGroup.forEachIndexed { index, target ->
                    tempItems.add(target)
                    if (index != deviceGroup.size) {
                        tempItems.add(separatorType)
                    }
                }
            }

            if (hasDeviceGroup) {
                // HeaderBinder has no case for this marker, so its else branch titles the
                // sub-section with the associated_scene string.
                tempItems.add(associatedDeviceGroupType)
                scenes.forEachIndexed { index, target ->
                    tempItems.add(target)
                    if (index != scenes.size) {
                        tempItems.add(separatorType)
                    }
                }
            }
            tempItems.add(Any())
        }
    }

    /**
     * Rooms come from every tag id that has a link to this node; groups come only for non-group,
     * non-sensor devices, from the short ids in their member slots.
     */
    private fun addJoinedItems(tempItems: ArrayList<Any>) {
        val joinedRooms = ArrayList<Target>()
        val distances = network.tagIds.mapNotNull { network.getCeLink(it, uniId) }
        if (distances != null && !distances.isEmpty()) {
            distances.forEach {
                val room = network.getConfig(it.tagId)
                room?.let { r ->
                    val target = Target(r)
                    if (!joinedRooms.contains(target)) {
                        joinedRooms.add(target)
                    }
                }
            }
        }
        val hasRoom = !joinedRooms.isEmpty()

        val joinedGroups = ArrayList<Target>()
        if (!isGroup && target != null && !SensorTypes2.isSensor(target!!.type)) {
            val devices = network.getSortedMembers(uniId)
            if (devices != null && !devices.isEmpty()) {
                devices.forEach {
                    val group = network.getNodeByShortId(it.shortId)
                    group?.let { grp ->
                        val target = Target(grp)
                        if (!joinedGroups.contains(target)) {
                            joinedGroups.add(target)
                        }
                    }
                }
            }
        }
        val hasGroup = !joinedGroups.isEmpty()

        if (hasRoom || hasGroup) {
            tempItems.add(joinedHeaderType)
            tempItems.add(separatorType)
            if (hasRoom) {
                tempItems.add(joinedRoomsType)
                joinedRooms.forEachIndexed { index, target ->
                    tempItems.add(target)
                    // Dividers go only between entries. Example: three rooms give room, divider,
                    // room, divider, room.
                    if (index != joinedRooms.size - 1) {
                        tempItems.add(separatorType)
                    }
                }
            }
            if (hasGroup) {
                tempItems.add(joinedGroupsType)
                joinedGroups.forEachIndexed { index, target ->
                    tempItems.add(target)
                    if (index != joinedGroups.size - 1) {
                        tempItems.add(separatorType)
                    }
                }
            }
            tempItems.add(Any())
        }
    }

    /**
     * Groups get no tag section. Only payload keys accepted by TagInfo.valid become rows.
     */
    private fun addTags(tempItems: ArrayList<Any>) {
        if (isGroup) {
            return
        }
        lastUpdateTime = System.currentTimeMillis()
        val device = network.getDeviceByShortId(shortId)
        val deviceTag = device?.getStatus()
        if (deviceTag != null && !deviceTag.payload.entries.isEmpty()) {
            val tagsToShow = ArrayList<TagInfo>()
            deviceTag.payload.entries.forEach {
                if ((TagInfo.Companion as TagInfo.Companion).valid(it.key)) {
                    val tag = (TagInfo.Companion as TagInfo.Companion).getTagInfo(it.value)
                    tagsToShow.add(tag)
                    // 86 is 0x56, so tags 0x56, 0x57 and 0x58 take their level from payload
                    // entries 0x2e, 0x2f and 0x30 respectively, when those entries exist.
                    if (it.value.tag == 86 && deviceTag.payload.entries.containsKey(0x2e)) {
                        tag.level = TlvUtil.toInt(deviceTag.payload.entries[0x2e])
                    } else if (it.value.tag == 0x57 && deviceTag.payload.entries.containsKey(0x2f)) {
                        tag.level = TlvUtil.toInt(deviceTag.payload.entries[0x2f])
                    } else if (it.value.tag == 0x58 && deviceTag.payload.entries.containsKey(0x30)) {
                        tag.level = TlvUtil.toInt(deviceTag.payload.entries[0x30])
                    }
                }
            }
            if (tagsToShow.size > 1) {
                tagsToShow.sortWith(TagComparator())
            }
            // Section layout: big header (0), refresh row (12), a divider before each tag, the
            // click-to-see row (9), then a spacer.
            if (!tagsToShow.isEmpty()) {
                tempItems.add(tagsHeaderType)
                tempItems.add(clickToSeeType)
                tagsToShow.forEach {
                    tempItems.add(separatorType)
                    tempItems.add(it)
                }
                tempItems.add(tagsEndType)
                tempItems.add(Any())
            }
        }
    }

    /**
     * Both callbacks rebuild only for events from the same network id whose device or group short
     * id equals this page's shortId.
     */
    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        override fun onPhoneCodeChanged(n: GlobalNetwork?, device: DeviceInfo?, res: Int) {
            super.onPhoneCodeChanged(n, device, res)
            if (n != null && network != null && n.networkId == network.networkId && device != null && device.shortId == shortId) {
                onReadyHook()
            }
        }

        override fun onOCodeReceived(n: GlobalNetwork?, group: GroupInfo?, res: Int) {
            super.onOCodeReceived(n, group, res)
            if (n != null && network != null && n.networkId == network.networkId && group != null && group.shortId == shortId) {
                onReadyHook()
            }
        }
    }

    inner class DividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Draws a 1px line inset 16dp from the left. Binding does nothing because the row carries no
     * data.
     */
    inner class DividerBinder : ItemViewBinder<Int, DividerHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DividerHolder {
            val view = View(context)
            val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            layoutParams.leftMargin = UiUtil.dp2px(16f)
            view.setBackgroundColor(UiUtil.getColor(R.color.simplicityLineColor))
            view.layoutParams = layoutParams
            return DividerHolder(view)
        }

        override fun onBindViewHolder(holder: DividerHolder, item: Int) {

        }
    }

    inner class ClickToSeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ClickToSeeBinder : ItemViewBinder<Int, ClickToSeeHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ClickToSeeHolder {
            val view = layoutInflater.inflate(R.layout.item_click_to_see, parent, false)
            return ClickToSeeHolder(view)
        }

        override fun onBindViewHolder(holder: ClickToSeeHolder, item: Int) {
            val itemView = holder.itemView
            // Opens CategoryPage on a bundled asset page, passing a JSON query in the URL with the
            // network id, this shortId, a time range, the access token and the language.
            itemView.setOnClickListener {
                val bundle = Bundle()
                val currentTime = Date()
                // The range ends today at 23:59:59 local time. 259200000 ms is 72 hours, so the
                // start is three days before that end.
                currentTime.hours = 23
                currentTime.minutes = 59
                currentTime.seconds = 59
                // The language is the locale of the configured language option, falling back to
                // the device default when that option or its locale is null.
                val roomUrl = "file:///android_asset/dist/index.html?{\"isMobile\":true,\"netId\":\"${network.networkId}\",\"shortIds\":\"$shortId\",\"range\":{\"start\":${(currentTime.time - 259200000L)},\"end\":${currentTime.time}},\"accessToken\":\"${Account.getInstance().getAccessToken()}\",\"lang\":\"${AppConfig.languageOptions[AppConfig.getLanguage()]?.locale?.language
                            ?: Locale.getDefault().language}\"}#/mainData"
                bundle.putString("url", roomUrl)
                openPageWithArgs(CategoryPage::class.java, bundle)
            }
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView as TextView
    }

    inner class HeaderBinder : ItemViewBinder<Int, HeaderHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeaderHolder {
            val view = layoutInflater.inflate(R.layout.header_info, parent, false)
            return HeaderHolder(view)
        }

        override fun onBindViewHolder(holder: HeaderHolder, item: Int) {
            // Every marker not listed, including associatedDeviceGroupType, gets the
            // associated_scene title.
            holder.text.setText(when (item) {
                joinedRoomsType -> R.string.joined_rooms
                joinedGroupsType -> R.string.joined_groups
                associatedSensorType -> R.string.associated_sensor
                associatedGroupType -> R.string.associated_device_and_group
                else -> R.string.associated_scene
            })
        }
    }

    /**
     * Reuses the small header layout to show the scene area titles built by addScenes.
     */
    inner class StringBinder : ItemViewBinder<String, HeaderHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeaderHolder {
            val view = layoutInflater.inflate(R.layout.header_info, parent, false)
            return HeaderHolder(view)
        }

        override fun onBindViewHolder(holder: HeaderHolder, item: String) {
            holder.text.text = item
        }
    }

    inner class SpacerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class SpacerBinder : ItemViewBinder<Any, SpacerHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SpacerHolder {
            val view = View(inflater.context)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.dp2px(12f))
            view.setBackgroundColor(UiUtil.getColor(R.color.simplicityBackground))
            view.layoutParams = layoutParams
            return SpacerHolder(view)
        }

        override fun onBindViewHolder(holder: SpacerHolder, item: Any) {

        }
    }

    inner class SwitchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<View>(R.id.ivIcon) as ImageView
        val message = itemView.findViewById<View>(R.id.tvMsg) as TextView
        val onText = itemView.findViewById<View>(R.id.tvOn) as TextView
        val switchView = itemView.findViewById<View>(R.id.sw) as Switch
    }

    inner class SwitchBinder : ItemViewBinder<Int, SwitchHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SwitchHolder {
            val view = layoutInflater.inflate(R.layout.switcher_info, parent, false)
            return SwitchHolder(view)
        }

        override fun onBindViewHolder(holder: SwitchHolder, item: Int) {
            holder.icon.setImageResource(R.drawable.icon_switch_config)
            holder.message.setText(R.string.default_switch_status)

            // The old listener is cleared before isChecked is set, so rebinding a recycled row
            // does not fire a writeConfig.
            holder.switchView.setOnCheckedChangeListener(null)
            holder.switchView.isChecked = switchStatus?.getState() == 1
            holder.switchView.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (switchStatus == null) {
                        // Created on the first toggle when readConfig has not reported a state, so
                        // the write can still go out.
                        switchStatus = PowerOnState()
                    }
                    // Sends the result of setState(isChecked) to the device with no result
                    // listener, then updates the on/off label from the stored state.
                    device?.writeConfig(switchStatus!!.setState(isChecked), null)
                    holder.onText.setText(if (switchStatus?.getState() == 1) R.string.on else R.string.off)
                }
            })

            holder.onText.setText(if (switchStatus?.getState() == 1) R.string.on else R.string.off)
        }
    }

    inner class BigHeaderBinder : ItemViewBinder<Int, BigHeaderHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BigHeaderHolder {
            val view = inflater.inflate(R.layout.big_header_info, parent, false)
            return BigHeaderHolder(view)
        }

        override fun onBindViewHolder(holder: BigHeaderHolder, item: Int) {
            when (item) {
                defaultConfigType -> {
                    holder.icon.setImageResource(R.drawable.icon_info_join)
                    holder.title.setText(R.string.device_default_config)
                }
                // Only this header shows the last update time, and it returns early so the line
                // below does not hide it again.
                tagsHeaderType -> {
                    holder.icon.setImageResource(R.drawable.icon_info_tag)
                    holder.title.setText(R.string.device_data)
                    holder.utc.text = UiUtil.getString(R.string.last_update, UiUtil.formatTime(lastUpdateTime))
                    holder.utc.visibility = View.VISIBLE
                    return
                }
                joinedHeaderType,
                associatedHeaderType -> {
                    holder.icon.setImageResource(if (item == joinedHeaderType) R.drawable.icon_info_join else R.drawable.icon_info_link)
                    holder.title.setText(if (item == joinedHeaderType) R.string.joined else R.string.associated)
                }
                sceneHeaderType -> {
                    holder.icon.setImageResource(R.drawable.icon_info_link)
                    holder.title.setText(R.string.trigger_scene)
                }
                groupMemberType -> {
                    holder.icon.setImageResource(R.drawable.icon_info_join)
                    holder.title.setText(R.string.group_member)
                }
                else -> {
                    // Unknown markers return before the utc line, leaving the row as the inflated
                    // layout or the recycled one left it.
                    return
                }
            }
            // Reached by every known header except tags, which hides a time label left visible by
            // a recycled tags header.
            holder.utc.visibility = View.GONE
        }
    }

    inner class BigHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<View>(R.id.ivIcon) as ImageView
        val title = itemView.findViewById<View>(R.id.tvTitle) as TextView
        val utc = itemView.findViewById<View>(R.id.tvUtc) as TextView
    }

    inner class RefreshTagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<View>(R.id.ivIcon) as ImageView
        val message = itemView.findViewById<View>(R.id.tvMsg) as TextView
    }

    inner class RefreshTagBinder : ItemViewBinder<Int, RefreshTagHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RefreshTagHolder {
            val view = layoutInflater.inflate(R.layout.item_refresh_tag, parent, false)
            return RefreshTagHolder(view)
        }

        override fun onBindViewHolder(holder: RefreshTagHolder, item: Int) {
            // Each tap spins the icon 960 degrees over one second, keeps the final angle because
            // fillAfter is set, and asks the device to refresh its tags.
            holder.icon.setOnClickListener {
                val rotateAnimation =
                        RotateAnimation(0f, 960f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                rotateAnimation.duration = 1000
                rotateAnimation.fillAfter = true
                it.startAnimation(rotateAnimation)
                device?.refreshTags(true)
            }
            // With no target, type 0 is passed to isSensor, and the result picks the low-energy or
            // the normal refresh text.
            holder.message.setText(if (SensorTypes2.isSensor(target?.type
                            ?: 0)) R.string.low_energy_refresh_tag else R.string.refresh_tag)
        }
    }

}
