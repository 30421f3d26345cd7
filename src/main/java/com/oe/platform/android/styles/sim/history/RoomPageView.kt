/*
 * Shows one room's page as a pull-to-refresh list that switches between the room's member list and
 * a view of sensor tag readings for its air-quality detectors. Every row lives in the mixed
 * `items` list, and the MultiType adapter picks a binder from each element's class:
 * ConditionRecord is the header, Target a member row, TagInfo a reading, String a section title
 * and AtomicInteger the empty placeholder. bindData supplies the record and members, filters the
 * detectors into groupTargets and rebuilds the list. Each pull flips showingRoomDetail and
 * rebuilds through showRoomList or loadDeviceData. A network listener is registered in init and
 * removed in stop, and it posts every list change through `handler`.
 */
package com.oe.platform.android.styles.sim.history

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.TagInfo
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.runner.MainThreadRunner
import com.oe.platform.android.task.PreloadScheduler
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.styles.sim.RoomEditFragment
import com.oe.platform.android.styles.sim.adapter.DeviceItemBinder
import com.oe.platform.android.styles.sim.adapter.GroupItemBinder
import com.oe.platform.android.styles.sim.adapter.SceneBinder
import com.oe.platform.android.styles.sim.adapter.SocketAdapter
import com.oe.platform.android.styles.sim.adapter.TagInfoAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.ClassicsHeader
import com.oe.platform.android.styles.sim.SpacingDecoration
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.frame.CoreData
import com.ws.up.frame.UniId
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.ConditionRecord
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.GroupItem
import com.ws.up.frame.network.NetworkModels.GroupItemConf
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.ui.config.anim.PressAnimations
import com.dalvetec.utils.TaskScheduler
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.atomic.AtomicInteger

class RoomPageView(
    private val inflater: LayoutInflater, group: ViewGroup?,
    private val isCardStyle: Boolean
) : MainThreadRunner(), OnRefreshListener {
    private var visible = false
    /**
     * Inflated with attachToRoot false, so the caller adds it to its parent; getContentView hands
     * it out.
     */
    private val refreshLayout: SmartRefreshLayout = inflater.inflate(
        R.layout.page_sim_room,
        group,
        false
    ) as SmartRefreshLayout
    /**
     * Rows in display order. Both rebuild paths clear this list and put currentRecord first, so
     * the header sits at index 0.
     */
    private val items = ArrayList<Any?>()
    private val targets: MutableList<Target>
    private val groupTargets: MutableList<Target>
    /**
     * Readings per detector, keyed by the detector's UniId. removeTarget uses the stored list to
     * take exactly those rows back out of items.
     */
    private val tagInfosByUniId: MutableMap<UniId, List<TagInfo?>?>
    /**
     * Starts with fresh random ids, an empty name and 0, so currentRecord is never null before
     * bindData or onCeReceived assigns a real record.
     */
    private var currentRecord: ConditionRecord = ConditionRecord(
        UniId.randomUUID(), UniId.randomUUID(), "", 0
    )
    private val adapter: MultiTypeAdapter = MultiTypeAdapter(items)
    private val loader = PreloadScheduler()
    /**
     * One shared instance serves as the placeholder row when the room has no members. EmptyBinder
     * derives its stable id from this object's hash.
     */
    private val emptyItem = AtomicInteger(0)
    private val network = CoreData.getInstance().network
    /**
     * Built once here. loadDeviceData adds it to the recycler, and showRoomList calls it directly
     * with state 0 to start preloading.
     */
    private val scrollListener: RecyclerView.OnScrollListener = PreloadScheduler.attachScrollPreloader(
        refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler),
        items,
        loader
    )
    /**
     * True while showRoomList's member list is displayed and false while loadDeviceData's tag view
     * is displayed; onRefresh flips it on each pull.
     */
    private var showingRoomDetail = true
    private val networkListener =
        object : NetworkDispatcher.NoOpListener() {
            // Drops events from any other network object and for targets outside this room,
            // matching by Target equality.
            private fun isTrackedTarget(network: GlobalNetwork, target: Target): Boolean {
                return network == this@RoomPageView.network && targets.contains(target)
            }


            override fun onPhoneCodeChanged(network: GlobalNetwork?, device: DeviceInfo?, code: Int) {
                if (network == null || device == null) {
                    return
                }
                val changed = Target(device)
                if (!isTrackedTarget(network, changed)) {
                    return
                }
                // The contains check is repeated inside the runnable because a removal posted
                // earlier can run before it.
                handler.post(Runnable {
                    if (targets.contains(changed)) {
                        val target = targets[targets.indexOf(changed)]
                        target.rename(changed.name())
                        // A detector's name is also copied into the tag view as a section title
                        // string, so that view is rebuilt to pick up the new name. A plain redraw
                        // is enough for the member list, which holds the Target itself.
                        if (groupTargets.contains<Target?>(target)) {
                            if (!showingRoomDetail) {
                                loadDeviceData()
                            } else {
                                adapter.notifyDataSetChanged()
                            }
                        } else {
                            adapter.notifyDataSetChanged()
                        }
                    }
                })
            }



            override fun onCeReceived(network: GlobalNetwork?, record: ConditionRecord?, code: Int) {
                if (network == null || record == null) {
                    return
                }
                // Only records whose Target equals a member of this room update the header.
                if (!isTrackedTarget(network, Target(record))) {
                    return
                }
                handler.post(Runnable {
                    // The old record is found by equality and swapped in place, so the header is
                    // replaced rather than duplicated and stays on top of items.
                    val index = items.indexOf(currentRecord)
                    // The old record is read into index before the field is replaced, because the
                    // lookup depends on the old value.
                    currentRecord = record
                    if (index >= 0) {
                        items[index] = currentRecord
                    } else {
                        items.add(0, currentRecord)
                    }
                    adapter.notifyDataSetChanged()
                })
            }


            override fun onCfReceived(network: GlobalNetwork?, tagItem: NetworkModels.TagItem?, code: Int) {
            }

            // A removed group is dropped from every list through removeTarget, on the handler.
            override fun onORemoved(network: GlobalNetwork?, group: GroupItem?) {
                if (network == null || group == null) {
                    return
                }
                val target = Target(group)
                if (!isTrackedTarget(network, target)) {
                    return
                }
                handler.post(Runnable { removeTarget(target) })
            }



            override fun onPReceived(
                network: GlobalNetwork?,
                conf: GroupItemConf?
            ) {
                if (network == null || conf == null) {
                    return
                }
                // The conf is not read; the whole list is redrawn.
                handler.post(Runnable { adapter.notifyDataSetChanged() })
            }

            // The superclass callback runs before the null checks.
            override fun onPhoneDisconnected(network: GlobalNetwork?, device: DeviceInfo?) {
                super.onPhoneDisconnected(network, device)
                if (network == null || device == null) {
                    return
                }
                val target = Target(device)
                if (!isTrackedTarget(network, target)) {
                    return
                }
                // A disconnected device is dropped from the room the same way as a removed group.
                handler.post(Runnable { removeTarget(target) })
            }

            override fun onPRemoved(
                network: GlobalNetwork?,
                conf: GroupItemConf?
            ) {
                if (network == null || conf == null) {
                    return
                }
                handler.post(Runnable { adapter.notifyDataSetChanged() })
            }
        }

    /**
     * Clears every trace of the target: its member row, the first String row equal to its name
     * (the section title added by addTagsForTargets), its reading rows and its detector entry.
     * After that the adapter redraws.
     */
    private fun removeTarget(target: Target) {
        targets.remove(target)
        items.remove(target)
        items.remove(target.name())
        val remove = tagInfosByUniId.remove(target.uniId())
        if (remove != null) {
            items.removeAll(remove)
        }
        groupTargets.remove(target)
        adapter.notifyDataSetChanged()
    }

    init {
        // With stable ids on, each binder's getItemId supplies the row id: longId for the header
        // and the identity hash for the placeholder.
        adapter.setHasStableIds(true)
        targets = ArrayList<Target>()
        groupTargets = ArrayList()
        tagInfosByUniId = HashMap<UniId, List<TagInfo?>?>()
        // Each binder is registered before setAdapter, and the network listener is added last.
        // stop must be called to remove the listener again.
        refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler)
            .setLayoutManager(
                LinearLayoutManager(
                    inflater.context
                )
            )
        refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler).addItemDecoration(
            if (isCardStyle) SpacingDecoration() else AppHelper.createHorizontalDivider(
                inflater.context
            )
        )
        refreshLayout.setRefreshHeader(ClassicsHeader(inflater.context))
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(this)
        updateHeaderText()
        // Member rows use one of four binders. ViewTypeSelector picks one per Target at bind time.
        adapter.register(Target::class.java)
            .to(
                DeviceItemBinder(true, isCardStyle),
                GroupItemBinder(true, isCardStyle),
                SceneBinder(true, isCardStyle),
                SocketAdapter(true, isCardStyle)
            )
            .withClassLinker(ViewTypeSelector)
        adapter.register(TagInfo::class.java, TagInfoAdapter())
        adapter.register(ConditionRecord::class.java, HeaderBinder())
        adapter.register(AtomicInteger::class.java, EmptyBinder(isCardStyle))
        adapter.register(String::class.java, DataSourceAdapter())
        refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler)
            .setAdapter(adapter)
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    // Intentionally left empty.
    private fun onNoTags() {
    }

    /**
     * Appends four TagInfo rows built from constants. loadDeviceData shows them under the
     * sample-data title when the room has no detector.
     */
    private fun addSampleTags() {
        items.add(
            TagInfo(
                ProtocolMessages.LongTlv(35, 25L),
                R.drawable.token_temperature,
                R.string.tag_temp,
                R.string.tag_u_temp_centigrade,
                R.string.tag_un_temp_centigrade,
                25L,
                25.0
            )
        )
        items.add(
            TagInfo(
                ProtocolMessages.LongTlv(36, 33L),
                R.drawable.token_humidity,
                R.string.tag_humidity,
                R.string.tag_u_humidity,
                R.string.tag_un_humidity,
                33L,
                33.0
            )
        )
        items.add(
            TagInfo(
                ProtocolMessages.LongTlv(80, 225L),
                R.drawable.token_light,
                R.string.tag_light,
                R.string.tag_u_light,
                R.string.tag_un_light,
                225L,
                225.0
            )
        )
        items.add(
            TagInfo(
                ProtocolMessages.LongTlv(41, 1L),
                R.drawable.token_air,
                R.string.tag_air,
                R.string.tag_u_aq,
                R.string.tag_un_aq,
                1.toLong(),
                1.0
            )
        )
    }

    /**
     * For each detector with a non-empty reading list, this adds its name as a title and then its
     * readings. For example, detectors A with three readings and B with none add four rows: "A"
     * and A's three readings. B adds nothing. onNoTags runs only when no detector added a row.
     */
    private fun addTagsForTargets() {
        var empty = true

        for (target in groupTargets) {
            val tagInfoList = tagInfosByUniId[target.uniId()]
            if (tagInfoList != null) {
                if (tagInfoList.isNotEmpty()) {
                    empty = false
                    items.add(target.name())
                    items.addAll(tagInfoList)
                }
            }
        }

        if (empty)
            onNoTags()
    }

    /**
     * Rebuilds each detector's readings from its link-status payload and sorts them with
     * TagComparator. A detector with no handler or an empty payload keeps whatever entry it
     * already had in the map.
     */
    private fun loadTagInfos(network: GlobalNetwork) {
        for (groupTarget in groupTargets) {
            val deviceHandler = network.getDeviceHandler(groupTarget.uniId())
            if (deviceHandler != null) {
                val linkStatus = deviceHandler.getLinkStatus(true)
                val tagInfoList = ArrayList<TagInfo>()
                for (key in linkStatus.payload.entries.keys) {
                    tagInfoList.add(TagInfo.Companion(null).getTagInfo(linkStatus.payload.entries.get(key)))
                }
                if (tagInfoList.isNotEmpty()) {
                    tagInfosByUniId[groupTarget.uniId()] = tagInfoList
                        .sortedWith(TagComparator())
                }
            }
        }
    }

    /**
     * Attaches a preloader and reports scroll state 0 (idle), so the rows already on screen start
     * loading without any scroll.
     */
    fun resume() {
        visible = true
        PreloadScheduler.attachScrollPreloader(
            refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler),
            items,
            loader
        )
            .onScrollStateChanged(refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler), 0)
    }

    /**
     * Stops the preloader so nothing loads while the page is hidden.
     */
    fun pause() {
        visible = false
        loader.stop()
    }

    /**
     * Replaces the members and rebuilds the member list through setTagsAndTargets. It then refills
     * the readings map from scratch for every detector that has a handler, link status and payload
     * entries.
     */
    fun bindData(record: ConditionRecord, targets: MutableList<Target>) {
        this.currentRecord = record
        this.targets.clear()
        this.targets.addAll(targets)
        setTagsAndTargets()
        // The local copy lets the null check smart-cast for the loop below.
        val network = network
        if (network != null) {
            tagInfosByUniId.clear()
            for (target in groupTargets) {
                val deviceHandler = network.getDeviceHandler(target.uniId())
                if (deviceHandler != null) {
                    val linkStatus = deviceHandler.getLinkStatus(true)
                    if (linkStatus != null) {
                        val eventChoice = linkStatus.payload.entries
                        if (eventChoice != null) {
                            val tagInfoList = ArrayList<TagInfo>()
                            // If getTagInfo throws, the exception is printed and the readings
                            // collected so far are still stored. An empty list is stored too, and
                            // addTagsForTargets skips it later.
                            try {
                                for (key in eventChoice.keys) {
                                    tagInfoList.add(TagInfo.Companion(null).getTagInfo(eventChoice.get(key)))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            tagInfosByUniId[target.uniId()] = tagInfoList
                        }
                    }
                }
            }
        }
    }

    /**
     * Detectors are the members whose rawType equals the air-quality detector type. showRoomList
     * then resets the view to the member list.
     */
    private fun setTagsAndTargets() {
        val list =
            targets.filter { e -> e.rawType() == NetworkModels.DeviceCatalog.SensorTypes2.airQualityDetector }
        groupTargets.clear()
        groupTargets.addAll(list)
        showRoomList()
    }

    override fun stop() {
        // The listener is removed before super.stop, so no further network callbacks reach this
        // page.
        CoreData.getInstance().networkEventObservers.remove(networkListener)
        super.stop()
    }

    /**
     * Rebinds only the header row and does nothing when the current record is not in items.
     */
    fun refreshTag() {
        val index = items.indexOf(currentRecord)
        if (index == -1) {
            return
        }
        adapter.notifyItemChanged(index)
    }

    fun getContentView(): SmartRefreshLayout {
        return refreshLayout
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The refresh finishes at once, because a pull here only switches modes. For example, with
        // showingRoomDetail true, one pull sets it false, relabels the header and calls
        // loadDeviceData.
        this.refreshLayout.finishRefresh()
        showingRoomDetail = !showingRoomDetail
        updateHeaderText()
        if (showingRoomDetail) {
            showRoomList()
        } else {
            loadDeviceData()
        }
    }

    /**
     * Builds the tag view, always starting with the header. With no detector it shows the
     * sample-data title, the sample readings and a dialog. Otherwise it loads each detector's
     * readings and starts the preloader over them.
     */
    private fun loadDeviceData() {
        showingRoomDetail = false
        items.clear()
        items.add(currentRecord)
        if (groupTargets.isEmpty()) {
            items.add(AppHelper.getString(R.string.sample_data))
            addSampleTags()
            val activity = App.mainActivity ?: return
            // The dialog only opens when a main activity exists. CategoryDialogListener receives
            // the button ids 1 and 0.
            DialogBuilder(activity)
                .setTitle(AppHelper.getString(R.string.cozy_tips))
                .setMsg(AppHelper.getString(R.string.no_air_quality_device))
                .setButtonText(R.string.buy_now, 1)
                .setButtonText(R.string.cancel, 0)
                .setButtonListener(CategoryDialogListener)
                .show()
        } else {
            val network = network ?: return
            loadTagInfos(network)
            addTagsForTargets()
            // The bounds are inclusive positions in groupTargets. With three detectors that is 0
            // to 2, and groupTargets is non-empty in this branch.
            loader.start(groupTargets, 0, groupTargets.size - 1)
        }
        refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler)
            .addOnScrollListener(scrollListener)
        adapter.notifyDataSetChanged()
    }

    /**
     * Builds the member list: the header, then either every target or the single placeholder when
     * there are none. The scroll listener then gets state 0 so preloading starts for the rows now
     * visible.
     */
    private fun showRoomList() {
        showingRoomDetail = true
        items.clear()
        items.add(currentRecord)
        if (targets.isEmpty()) {
            items.add(emptyItem)
        } else {
            items.addAll(targets)
        }
        adapter.notifyDataSetChanged()
        scrollListener
            .onScrollStateChanged(refreshLayout.findViewById<RecyclerView>(ResourceIds.ViewIds.recycler), 0)
    }

    /**
     * The labels follow showingRoomDetail. onRefresh calls this after flipping the flag, so the
     * pull texts change with every switch.
     */
    private fun updateHeaderText() {
        val refreshHeader = refreshLayout.getRefreshHeader() as ClassicsHeader
        refreshHeader.pullDownText = AppHelper.getString(
            if (showingRoomDetail) R.string.pull_to_see_room_detail else R.string.pull_to_list
        )
        refreshHeader.releaseToRefreshText = AppHelper.getString(
            if (showingRoomDetail) R.string.release_to_see_room_detail else R.string.release_to_list
        )
        val text = AppHelper.getString(
            if (showingRoomDetail) R.string.room_detail else R.string.device_list
        )
        refreshHeader.refreshingText = text
        refreshHeader.finishText = text
    }

    /**
     * Binding is skipped when no network is set.
     */
    @SuppressLint("SetTextI18n")
    protected fun bindHeader(header: SummaryHolder, record: ConditionRecord) {
        val currentNetwork = CoreData.getInstance().network ?: return
        header.nameText.setText(record.name)
        val itemId = record.longId
        header.itemView.setTag(itemId)
        // The member count is targets.size appended to the label, so it tracks removals only after
        // the header row is rebound.
        header.countText.setText(AppHelper.getString(R.string.room_member_count) + targets.size)
        AppConfig.imageCache.loadRoomIcon(record.tagId, header.cover)
        header.offText.isEnabled = true
        header.onText.isEnabled = true
        if (isCardStyle()) {
            header.itemView.background = AppHelper.getDrawable(R.drawable.round_rect_white_alpha)
        }
        val listener: View.OnClickListener = View.OnClickListener { v ->
            val target = Target(record)
            RecentStore.loadWeightAsync(target, null)
            PressAnimations.animate(
                v, PressAnimations.AnimParams()
                    .withScale(1.00005f)
                    .withDurationScale(0.382f)
            ).start()
            // The switch command runs on TaskScheduler's thread. It carries true when the "on"
            // view was clicked and false for "off", and is only sent if the network finds a device
            // for record.tagId.
            TaskScheduler.getInstance().execute(Runnable {
                currentNetwork.getDevice(record.tagId)
                    ?.sendAndWait(ActContext.SwitchContext(v === header.onText))
            })
            // Both buttons stay disabled for 380 ms plus 120 ms per member. With 5 members that is
            // 380 + 600 = 980 ms.
            header.offText.isEnabled = false
            header.onText.isEnabled = false
            handler.postDelayed(Runnable {
                header.offText.isEnabled = true
                header.onText.isEnabled = true
            }, (380 + 120 * targets.size).toLong())
        }
        header.onText.setOnClickListener(listener)
        header.offText.setOnClickListener(listener)
        header.summaryLayout.setOnClickListener(OpenSimDetailListener(record))
        header.more.setOnClickListener(
            SimConnectClickListener(
                record
            )
        )
        header.summaryLayout.setOnLongClickListener(ForwardLongClickListener(header))
    }

    fun isCardStyle(): Boolean {
        return isCardStyle
    }

    /**
     * Binds the header row. Its stable id is the record's longId, so a replacement record with the
     * same longId keeps the same row identity.
     */
    inner class HeaderBinder : ItemViewBinder<ConditionRecord, SummaryHolder>() {
        override fun getItemId(item: ConditionRecord): Long {
            return item.longId
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SummaryHolder {
            val view: View = inflater.inflate(
                R.layout.header_room, parent, false
            )
            return SummaryHolder(view)
        }

        override fun onBindViewHolder(holder: SummaryHolder, item: ConditionRecord) {
            bindHeader(holder, item)
        }
    }

    /**
     * Binds the placeholder row. Its id is the shared AtomicInteger's hash, which stays the same
     * because only that one instance is ever added.
     */
    inner class EmptyBinder(private val cardStyle: Boolean) : ItemViewBinder<AtomicInteger, AddButtonHolder>() {
        override fun getItemId(item: AtomicInteger): Long {
            return item.hashCode().toLong()
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AddButtonHolder {
            val view: View = inflater.inflate(
                R.layout.item_room_empty, parent, false
            )
            return AddButtonHolder(view)
        }

        override fun onBindViewHolder(holder: AddButtonHolder, item: AtomicInteger) {
            bindEmpty(holder, item)
        }

        protected fun bindEmpty(holder: AddButtonHolder, item: AtomicInteger) {
            // The card-style background is only set, never cleared, so this relies on each holder
            // being bound with the same flag.
            if (cardStyle) {
                holder.itemView.setBackgroundResource(R.drawable.round_rect_white_alpha)
            }
            holder.addView.background = AppHelper.getTintedDrawable(
                R.drawable.round_rect_orange,
                ThemeUtils.getThemeColor()
            )
            // The click handler reads currentRecord when it is clicked, not when it is bound, so
            // it always uses the latest record from bindData or onCeReceived.
            holder.addView.setOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                bundle.putString("name", currentRecord.name)
                bundle.putString("uniId", currentRecord.tagId.toString())
                val activity = App.mainActivity ?: return@OnClickListener
                activity.getCurrentFragment()?.openPageKeepBack(
                    RoomEditFragment::class.java,
                    bundle
                )
            })
        }
    }
}
