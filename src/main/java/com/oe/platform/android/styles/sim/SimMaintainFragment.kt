/*
 * Shows one row per abnormality category with a count of the devices flagged for it, and opens a
 * device list for a tapped row. onCreate builds the filters with the offline filter first, gives
 * each tag an empty list, then calls onReadyHook. onReadyHook reads all devices in a background
 * task, then in a runOnMainThread block reloads devices, clears every tag list, classifies each
 * device and refreshes the adapter. If the network is online and a sync reports a change, the
 * whole pass runs again.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.AbnormalTagFilter
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.base.protocol.ProtocolMessages.LongTlv
import com.ws.up.frame.UniId
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.DeviceKind
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class SimMaintainFragment : TitleBarFragment() {

    // View lookups (were kotlinx.android.synthetic).
    private val rlTitle: RelativeLayout get() = view!!.findViewById<RelativeLayout>(R.id.rlTitle)!!
    /**
     * Each access runs findViewById again and throws if the fragment has no view yet.
     */
    private val ivBack: View get() = view!!.findViewById<View>(R.id.ivBack)!!
    private val tagList: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.tagList)!!


    override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    protected fun updateDivider(): RelativeLayout? {
        return rlTitle
    }

    /**
     * Index 0 must be the offline filter: classifyDevice handles it separately and its per-tag
     * loop starts at 1.
     */
    private val tagFilters = ArrayList<AbnormalTagFilter>()

    private val adapter = MultiTypeAdapter(tagFilters)

    /**
     * Devices from the last load keyed by devId; classifyDevice looks parents up here, and a row
     * click hands over the whole map.
     */
    private val devices = HashMap<UniId, DeviceInfo>()

    /**
     * Tag id to the devices currently flagged for that tag; each list's size is a row's count.
     */
    private val devicesByTag = HashMap<Int, ArrayList<DeviceInfo>>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_maitain, container, false) as LinearLayout
    }

    override fun onContentCreated(contentView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)

        val view = ivBack
        if (view != null) view.setOnClickListener { v -> popBack() }

        val rvTagList = tagList
        rvTagList?.adapter = adapter

        val recyclerView = tagList
        if (recyclerView != null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.getContext())
        recyclerView?.addItemDecoration(AppHelper.createHorizontalDivider(recyclerView.getContext()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter.register(AbnormalTagFilter::class.java, TagFilterAdapter())

        tagFilters.add(Companion.getOfflineFilter())

        // The binder matches these ids in decimal: 0x0011 is 17, 0x0010 is 16, 0xa0 is 160, 0x23
        // is 35, 0x2a is 42, 0x24 is 36, 0x29 is 41.
        tagFilters.add(AbnormalTagFilter(0x0011, 85, 20, R.drawable.token_temperature, R.string.internal_temp_abnormal))
        tagFilters.add(AbnormalTagFilter(0x0010, Long.MAX_VALUE, 10, R.drawable.token_battery, R.string.low_battery))
        tagFilters.add(AbnormalTagFilter(0xa0, 2000, Long.MIN_VALUE, R.drawable.token_power_consum, R.string.power_consum_abnormal))
        tagFilters.add(AbnormalTagFilter(0x23, 40, Long.MIN_VALUE, R.drawable.token_temperature, R.string.temp_abnormal))
        tagFilters.add(AbnormalTagFilter(0x2a, 3, Long.MIN_VALUE, R.drawable.token_air, R.string.pm25_abnormal))
        tagFilters.add(AbnormalTagFilter(0x24, 80, 20, R.drawable.token_humidity, R.string.humidity_abnormal))
        tagFilters.add(AbnormalTagFilter(0x29, 3, Long.MIN_VALUE, R.drawable.token_air, R.string.air_quality_abnormal))

        // Every tag, offline included, gets an empty list so rows show 0 before the first load;
        // reassign is skipped without a context.
        for (filter in tagFilters) {
            val context = context
            if (context != null) filter.reassign(context)

            devicesByTag[filter.tagId] = ArrayList()
        }

        onReadyHook()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onReadyHook() {
        super.onReadyHook()

        postBackgroundTask {
            // With no network the pass stops here and the previous lists stay on screen.
            val allDevices = getGlobalNetwork()?.allDevices ?: return@postBackgroundTask

            runOnMainThread(Runnable {
                devices.clear()
                for (list in devicesByTag.values) list.clear()

                for (device in allDevices) {
                    devices[device.devId] = device
                }

                // An exception from classification is dropped so the adapter is still notified;
                // the lists then hold only what was classified before it.
                try {
                    refreshAllDevices()
                } catch (e: Exception) {
                }

                adapter.notifyDataSetChanged()

                // The pass reruns only when syncNetworkIfNeeded returns true, so a false result
                // ends the repetition.
                val network = getGlobalNetwork()
                if (network != null && network.isOnline()) {
                    val network = getGlobalNetwork()
                    network?.let { n -> postBackgroundTask { if (com.ws.up.frame.CoreData.getInstance().networkRegistry.syncNetworkIfNeeded(n, false, true)) runOnMainThread(Runnable { onReadyHook() }) } }
                }
            })
        }
    }

    private fun refreshAllDevices() {
        for (entry in devices.entries)
            classifyDevice(entry.value)
    }

    private fun classifyDevice(d: DeviceInfo) {
        // Ignored devices are in no list, since onReadyHook cleared them beforehand.
        if(d.value === DeviceKind.IGNORED)
            return

        var _offline: Boolean
        var offlined: ArrayList<DeviceInfo> = devicesByTag.getOrElse(offlineFilter.tagId, { ArrayList() })
        // With countAll true, offline state follows the parent named by the pId property; a null
        // or empty pId, or a parent missing from devices, counts as offline.
        if (d.countAll()) {
            val parentId = d.getProp("pId", "")
            if (parentId?.isNotEmpty()?.not() ?: true)
                _offline = true
            else {
                val parent = devices[UniId(parentId)]
                _offline = if (parent != null) {
                    // The threshold is in days: 7 gives 7*24*60*60*1000 = 604,800,000 ms, so a
                    // device last seen eight days ago is offline.
                    System.currentTimeMillis() - parent.lastSeen > offlineFilter.higher*24*60*60*1000
                } else true
            }
        } else {
            _offline = System.currentTimeMillis() - d.lastSeen > offlineFilter.higher*24*60*60*1000
        }

        if (_offline) {
            if (!offlined.contains(d))
                offlined.add(d)
        } else offlined.remove(d)
        devicesByTag[offlineFilter.tagId] = offlined

        // A payload value of -1 means the tag is absent, so a real reading of -1 is treated the
        // same way.
        for (s in 1 until tagFilters.size) {
            val filter = tagFilters[s]
            val v = d.getTimer().payload.getLong(filter.tagId, -1)
            offlined = devicesByTag.getOrElse(filter.tagId, { ArrayList() })
            if (v == -1L) {
                var doIt = false
                // For tag 160 with no value, the timer's long at key 81 times prop.getPower is
                // written into the payload as tag 160 (5 and 2.0 give 10); the device is then
                // neither added nor removed this pass, and a later classification of the same
                // object reads the stored value.
                if (filter.tagId == 160) {
                    // 特殊处理
                    val v2: Long = d.getTimer().readLong(81, -1)
                    val cp = d.prop.getPower(-1.0)

                    if (cp != -1.0 && v2 != -1L) {
                        val p = java.lang.Double.valueOf(v2.toDouble()!!)
                        val e = d.getTimer().payload.entries
                        e[160] = LongTlv(160, (p * cp).toLong())

                        doIt = true
                    }
                }

                if (doIt) continue
            } else {
                // Both bounds are inclusive: with bounds 80 and 20, readings of 80 or 20 are
                // flagged and 50 is not. getOrElse may return a fresh list, so it is stored back.
                val bad = v >= filter.higher || v <= filter.lower

                if (bad) {
                    if (!offlined.contains(d))
                        offlined.add(d)
                    devicesByTag[filter.tagId] = offlined
                    continue
                }
            }

            // A missing value that was not computed, or an in-range value, removes the device from
            // this tag's list.
            offlined.remove(d)
        }
    }

    inner class TagFilterAdapter : ItemViewBinder<AbnormalTagFilter, ChannelInfoViewHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChannelInfoViewHolder {
            val container = inflater.inflate(R.layout.item_tag_filter, parent, false)

            return ChannelInfoViewHolder(container)
        }

        override fun onBindViewHolder(holder: ChannelInfoViewHolder, item: AbnormalTagFilter) {
            holder.iconView.setImageResource(item.iconRes)
            holder.titleView.setText(item.textRes)

            val devices = devicesByTag.get(item.tagId)
            val offlineSize = if (devices != null) devices.size else 0
            holder.countView.text = AppHelper.getFormattedString(R.string.n_device, offlineSize)

            val cStr: String
            when (item.tagId) {
                17 -> cStr = AppHelper.getFormattedString(R.string.internal_temp_higher_than_n_degree_or_lower_than_n_degree, item.higher, item.lower)

                35 -> cStr = AppHelper.getFormattedString(R.string.temp_higher_than_n_degree, item.higher)

                36 -> cStr = AppHelper.getFormattedString(R.string.humidity_out_of_range,
                        item.lower, item.higher)
                41 -> {
                    val level: Int
                    // Thresholds 1, 2 and 3 map to great, good and mild_pollution, anything else
                    // to severe_pollution; both filters here use 3.
                    when (item.higher) {
                        1L -> level = R.string.great
                        2L -> level = R.string.good
                        3L -> level = R.string.mild_pollution
                        else -> level = R.string.severe_pollution
                    }
                    cStr = AppHelper.getFormattedString(R.string.air_quality_worse_than, AppHelper.getString2(level))
                }
                42 -> {
                    val PM25_LEVEL: Int
                    when (item.higher) {
                        1L -> PM25_LEVEL = R.string.great
                        2L -> PM25_LEVEL = R.string.good
                        3L -> PM25_LEVEL = R.string.mild_pollution
                        else -> PM25_LEVEL = R.string.severe_pollution
                    }
                    cStr = AppHelper.getFormattedString(R.string.pm25_level_worse_than, AppHelper.getString2(PM25_LEVEL))
                }

                16 -> cStr = AppHelper.getFormattedString(R.string.battery_lower_than_n_percent, item.lower)

                160 -> cStr = AppHelper.getFormattedString(R.string.power_consum_more_than_n_kwh, item.higher)

                // The offline filter and any unknown tag both get the offline-days text.
                Companion.getOfflineFilter().tagId -> cStr = AppHelper.getFormattedString(R.string.offline_more_than_n_days, Companion.getOfflineFilter().higher)
                else -> cStr = AppHelper.getFormattedString(R.string.offline_more_than_n_days, Companion.getOfflineFilter().higher)
            }

            holder.conditionView.text = cStr
            // The icon circle is warning-colored when any device is flagged for this row,
            // safeGreen when none is.
            holder.iconView.background = AppHelper.getTintedDrawable(R.drawable.shape_circle, AppHelper.getColor2(if (offlineSize > 0) R.color.warning else R.color.safeGreen))
            val padding = AppHelper.dpToPx(10f).toInt()
            holder.iconView.setPadding(padding, padding, padding, padding)

            // The filter, the device map and this tag's list are put in AppConfig under keys
            // 10000, 10002 and 10001 before DeviceListFragment opens.
            holder.itemView.setOnClickListener { v ->
                AppConfig.putObject(10000, item)
                AppConfig.putObject(10002, this@SimMaintainFragment.devices)
                AppConfig.putObject(10001, devicesByTag[item.tagId])

                openPage(DeviceListFragment::class.java)
            }
        }
    }

    companion object {

        /**
         * Held in the companion, so every fragment instance shares this one object and each
         * onCreate reassigns it.
         */
        private val offlineFilter = AbnormalTagFilter(10000, 7, 0, R.drawable.icon_time, R.string.offline_time_abnormal)

        fun getOfflineFilter():AbnormalTagFilter{
            return offlineFilter
        }
    }
}
