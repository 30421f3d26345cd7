/*
 * Shows the sensor-light devices and the groups of the current network as two ViewPager tabs, each
 * with a search box over a RecyclerView. onViewCreated calls onReadyHook, which filters and sorts
 * the targets on a background task and then posts a runnable that fills the full lists and the
 * shown lists before building the pager. Each page's search listener rebuilds its shown list from
 * the matching full list. networkListener, registered in onViewCreated and removed in
 * onDestroyViewHook, refreshes the names and props of listed sensors and re-sorts them. Tapping a
 * row opens SensingFragment with the target's shortId.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.SearchView
import com.ws.up.frame.CoreData
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.DeviceCatalog

/**
 * 选择感应灯设备或群组
 */
class SensorLightFragment : TitleBarFragment() {

    /**
     * The all* lists hold every loaded target in sorted order, and the shown* lists hold the
     * subset the adapters display; the posted runnable in onReadyHook replaces all four.
     */
    private val allSensors = ArrayList<Target>()
    private val allGroups = ArrayList<Target>()
    private val shownSensors = ArrayList<Target>()
    private val shownGroups = ArrayList<Target>()
    /**
     * Holds only the device-tab adapter, assigned when the pager instantiates page 0, so
     * networkListener refreshes only that tab; it stays null until page 0 is created.
     */
    private var adapter: TargetAdapter? = null

    /**
     * isSensorTab picks which shown list backs the adapter; the list is read live, so edits to it
     * appear after notifyDataSetChanged.
     */
    inner class TargetAdapter(private val isSensorTab: Boolean) :
        RecyclerView.Adapter<SensorViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorViewHolder {
            return layoutInflater.inflate(R.layout.item_sensor_light, parent, false)
                .run(::SensorViewHolder)
        }

        override fun onBindViewHolder(holder: SensorViewHolder, position: Int) {
            // dev用于点击
            val dev = if (isSensorTab) shownSensors[position] else shownGroups[position]
            when (val v = dev.subject) {
                is NetworkModels.DeviceInfo -> {
                    AppConfig.imageCache.setDeviceIcon(v, holder.iconView)
                    // 读取最新信号，更新
                    val rssi = network?.getSignal(v.devId)
                    // A missing reading or one at or below -127 hides the label; for example -60
                    // is shown and -127 is hidden.
                    if (rssi != null && rssi > -127) {
                        holder.rssiView.visibility = View.VISIBLE
                        holder.rssiView.text = AppHelper.getFormattedString(R.string.rssi, rssi)
                    } else {
                        holder.rssiView.visibility = View.GONE
                    }
                }
                is NetworkModels.GroupItem -> {
                    AppConfig.imageCache.setGroupIcon(v, holder.iconView)
                    holder.rssiView.visibility = View.GONE
                }
            }

            holder.nameView.text = dev.name()

            // The target is captured per bind, so a recycled holder gets a new listener with its
            // current target.
            holder.itemView.setOnClickListener {
                // SensingFragment receives the target's shortId under the key "shortId".
                val bundle = Bundle().apply {
                    this.putInt("shortId", dev.shortId())
                }
                openPageKeepBack(SensingFragment::class.java, bundle)
            }
        }

        override fun getItemCount(): Int {
            return if (isSensorTab) shownSensors.size else shownGroups.size
        }

    }

    /**
     * Runs only after the lists are filled; page 0 is devices and page 1 is groups.
     */
    private fun setupPagerAndTabs() {
        view?.findViewById<android.support.v4.view.ViewPager>(R.id.pager)?.apply {
            adapter = object : PagerAdapter() {
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = layoutInflater.inflate(R.layout.page_sensor_light, container, false)
                    val recycler = view.findViewById<RecyclerView>(R.id.recycler)
                    val search = view.findViewById<SearchView>(R.id.search)
                    val selection = ArrayList<SearchView.SearchItem<Int>>()
                    selection.add(SearchView.SearchItem(1, ""))
                    search.setSelections(selection)

                    // The listener writes into the page's shown list, reads from the page's full
                    // list and refreshes this page's recycler.
                    search.textSearchListener =
                        SearchFilterListener(
                            if (position == 0) shownSensors else shownGroups,
                            if (position == 0) allSensors else allGroups,
                            recycler
                        )
                    recycler.addItemDecoration(AppHelper.createHorizontalDivider(this@SensorLightFragment.context))
                    recycler.layoutManager = LinearLayoutManager(this@SensorLightFragment.context)

                    // A new adapter is created on each instantiation, and only page 0's replaces
                    // the field.
                    val adpt = TargetAdapter(position == 0)
                    if (position == 0) {
                        this@SensorLightFragment.adapter = adpt
                    }
                    recycler.adapter = adpt

                    container.addView(view)
                    return view
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.destroyItem(container, position, `object`)
                }

                // instantiateItem returns the page view itself as its key, so a plain equality
                // check matches a page to its view.
                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    return view == obj
                }

                override fun getCount(): Int {
                    return 2
                }

                private fun pageTitle(position: Int): String {
                    // The count comes from the shown list, so with 3 sensors shown the first tab
                    // reads the devices string followed by "(3)".
                    return (if (position == 0) AppHelper.getString(R.string.devices)
                    else AppHelper.getString(R.string.groups)) +
                            "(" + (if (position == 0) shownSensors.size else shownGroups.size) + ")"
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return pageTitle(position)
                }

            }
        }
        // 与ViewPager关联
        requireView().findViewById<android.support.design.widget.TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<android.support.v4.view.ViewPager>(R.id.pager))
        requireView().findViewById<android.support.design.widget.TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(ThemeUtils.primaryColor())
        requireView().findViewById<android.support.design.widget.TabLayout>(R.id.tabLayout).setTabTextColors(AppHelper.getColor(R.color.itemTextColor), ThemeUtils.primaryColor())
    }

    /**
     * 排序器
     */
    object PinyinComparator : Comparator<Target> {
        /**
         * Orders targets by ascending pinyin; both arguments must be non-null because of the !!
         * operators.
         */
        override fun compare(lhs: Target?, rhs: Target?): Int {
            return lhs!!.pinyin.compareTo(rhs!!.pinyin)
        }

    }

    /**
     * 排列器
     */
    private inner class SignalPinyinComparator(private val network: GlobalNetwork) : Comparator<Target> {
        override fun compare(lhs: Target?, rhs: Target?): Int {
            // Stronger signal sorts first. With lhs at -50 and rhs at -70, -70 - (-50) = -20 is
            // negative, so lhs comes first; equal signals fall back to pinyin.
            val rssiLhs = network.getSignal(lhs!!.uniId())
            val rssiRhs = network.getSignal(rhs!!.uniId())
            return if (rssiLhs == rssiRhs) lhs.pinyin.compareTo(rhs.pinyin) else (rssiRhs - rssiLhs).toInt()
        }
    }

    /**
     * 查找过滤器
     */
    private inner class SearchFilterListener(private val results: ArrayList<Target>,
                                             private val source: ArrayList<Target>,
                                             private val recyclerView: RecyclerView) : SearchView.TextSearchListener<Int> {
        /**
         * 按名称或拼音过滤
         */
        override fun onTextSearch(current: SearchView.SearchItem<Int>?, total: Int, search: String?) {

            // The results are rebuilt from source on every search, so earlier filtering never
            // narrows later searches.
            results.clear()

            // 如果没有要搜索的内容
            if (search!!.isEmpty()) {
                // An empty query restores the full list.
                results.addAll(source)
            } else {

                source.forEach {
                    // The match is a case-insensitive substring test on either the name or the
                    // pinyin, so "li" matches any target whose name or pinyin contains it in any
                    // case.
                    if (it.name().lowercase().contains(search.lowercase())
                        || it.pinyin.lowercase().contains(search.lowercase())) {
                        results.add(it)
                    }
                }
            }
            // 更新
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns null when the view does not exist yet.
     */
    override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    protected fun updateDivider(): LinearLayout? {
        return view?.findViewById<LinearLayout>(R.id.llTitle)
    }

    /**
     * 主内容创建
     *
     * @return ViewGroup
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        // The layout's root must be a LinearLayout, otherwise the cast throws.
        return inflater.inflate(R.layout.frag_sim_select_sensor_light, container, false) as LinearLayout
    }

    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        override fun onPhoneCodeChanged(network: GlobalNetwork?, update: NetworkModels.DeviceInfo?, commandType: Int) {
            super.onPhoneCodeChanged(network, update, commandType)
            // 只处理当前网络的设备更新
            if (network != null && network.networkId == this@SensorLightFragment.network?.networkId && update != null) {
                // This Target is built only so that contains and indexOf can find the existing
                // entry, which depends on Target equality matching the stored items.
                val dev = Target(update)
                // The listener may be called off the main thread, but the lists and the adapter
                // must only be touched on the main thread.
                runOnMainThread(Runnable {
                    // Only sensors already listed are updated, and unknown devices are not added.
                    if (allSensors.contains(dev)) {
                        val exist = allSensors[allSensors.indexOf(dev)].subject
                        if (exist is NetworkModels.DeviceInfo) {
                            // The stored DeviceInfo is changed in place, so the same Target in
                            // shownSensors shows the new prop and name without a copy.
                            exist.prop = update.prop
                            exist.name = update.name
                        }

                        // For commandType 20, both sensor lists are re-sorted by signal and then
                        // pinyin using the event's network.
                        if (commandType == 20) {
                            shownSensors.sortWith(SignalPinyinComparator(network))
                            allSensors.sortWith(SignalPinyinComparator(network))
                        }
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
        }
    }

    /**
     * Undoes the registration made in onViewCreated so that no further events reach this fragment
     * after its view is gone.
     */
    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        CoreData.getInstance().networkEventObservers.remove(networkListener)
        CoreData.getInstance().networkManager.localNetwork?.schedulePoll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 创建控件、相应初始化
     *
     * @param view               View
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener {
            popBack()
        }
        onReadyHook()
        // Registration happens after onReadyHook has started loading, so an event that arrives
        // before the lists are filled finds no match and is ignored.
        CoreData.getInstance().networkEventObservers.add(networkListener)
        CoreData.getInstance().networkManager.localNetwork?.setNextSyncUtc(6000)
    }

    override fun onReadyHook() {
        // With neither network set, nothing is loaded and the pager is never built.
        if (network == null && globalNetwork == null)
            return
        (network ?: globalNetwork)?.let {
            // Filtering and sorting run off the main thread, and only the finished lists are
            // handed back through postRunnable.
            postBackgroundTask(Runnable {
                // If allDevices is null the task ends early, nothing is posted and the pager stays
                // unset.
                val singleDevices =
                    it.allDevices?.filter {
                        DeviceCatalog.LightTypes.isSensorLight(
                            it.type
                        )
                    } ?: return@Runnable
                // 群组
                it.groups?.apply {
                    // 先映射
                    val targetAllSensor = ArrayList<Target>()
                    val targetAllGroup = ArrayList<Target>()

                    singleDevices.forEach { device ->
                        targetAllSensor.add(Target(device))
                    }
                    this.forEach { group ->
                        targetAllGroup.add(Target(group))
                    }
                    // 规则时一级是信号、二级是拼音
                    targetAllSensor.sortWith(
                        Comparator<Target> { lhs, rhs ->
                            val rssiLhs = it.getSignal(lhs.uniId())
                            val rssiRhs = it.getSignal(rhs.uniId())
                            // Applies the same signal-then-pinyin rule as SignalPinyinComparator,
                            // but uses the captured network directly.
                            if (rssiLhs == rssiRhs) lhs.pinyin.compareTo(rhs.pinyin) else (rssiRhs - rssiLhs).toInt()
                        })
                    targetAllGroup.sortWith(PinyinComparator)

                    // The fields are cleared and refilled here instead of in the background, so
                    // the adapters never read a list that another thread is changing.
                    postRunnable(Runnable {
                        allSensors.clear()
                        allGroups.clear()
                        shownGroups.clear()
                        shownSensors.clear()

                        allSensors.addAll(targetAllSensor)
                        allGroups.addAll(targetAllGroup)

                        // The shown lists start as full copies, so any search text typed earlier
                        // is dropped on reload.
                        shownSensors.addAll(targetAllSensor)
                        shownGroups.addAll(targetAllGroup)
                        // Each reload creates a new pager adapter and sets up the tabs again.
                        setupPagerAndTabs()
                    })
                }
            })
        }
    }
}
