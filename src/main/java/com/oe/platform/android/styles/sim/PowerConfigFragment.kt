/*
 * Lists the network's devices and groups on two tabs of a pager, lets the user narrow each list
 * with a search word, and sets a power value for a tapped device or group through an input dialog.
 * onReadyHook builds Targets on a background task, then in a posted runnable fills the full lists
 * (allDevices, allGroups) and the shown lists (deviceItems, groupItems) and installs the pager.
 * Each page's search listener refills a shown list from its full list, and the row adapters read
 * only the shown lists. While the view exists, a network listener copies new device properties
 * into the listed targets and polling runs; both are undone in onDestroyViewHook. Devices are
 * ordered by signal value, highest first, then by pinyin; groups by pinyin only.
 */
package com.oe.platform.android.styles.sim

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.entity.Target
import java.text.DecimalFormat
import java.util.Comparator

class PowerConfigFragment : com.oe.platform.android.base.TitleBarFragment() {
    /**
     * Created on the first instantiateItem call for its page and kept, so a page built again
     * reuses the same adapter; deviceAdapter stays null until the devices page is built, and the
     * network listener then notifies nothing.
     */
    private var deviceAdapter: PowerConfigAdapter? = null
    private var groupAdapter: PowerConfigAdapter? = null
    /**
     * Rows currently shown; the search filter clears and refills these in place, and the adapters
     * and the network listener read them.
     */
    private val deviceItems = ArrayList<Target>()
    private val groupItems = ArrayList<Target>()
    /**
     * Complete lists the search filters from; the tab titles count these, so a title keeps its
     * total while a search narrows the rows.
     */
    private val allDevices: MutableList<Target> = ArrayList()
    private val allGroups: MutableList<Target> = ArrayList()
    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        return inflater.inflate(com.oe.platform.android.main.R.layout.frag_sim_config_power, parent, false) as LinearLayout
    }

    /**
     * The title bar is the llTitle layout found inside the content view, so this returns null
     * while no view exists.
     */
    public override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    protected fun updateDivider(): LinearLayout? {
        return view?.findViewById<android.view.View>(com.oe.platform.android.ResourceIds.IdsSim.llTitle) as LinearLayout?
    }

    public override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // Removes the same listener object added in onViewCreated, so no network event reaches
        // this fragment after its view is gone.
        com.ws.up.frame.CoreData.getInstance().networkEventObservers.remove(networkListener)
        com.ws.up.frame.CoreData.getInstance().networkManager.localNetwork?.stopPolling()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<com.oe.platform.android.widget.TintImageView>(com.oe.platform.android.ResourceIds.IdsSim.ivBack).setOnClickListener(android.view.View.OnClickListener { view: android.view.View? -> popBack() })
        // onReadyHook loads asynchronously, so the pager is installed only later, when the
        // background task posts back.
        onReadyHook()
        com.ws.up.frame.CoreData.getInstance().networkEventObservers.add(networkListener)
        // Network polling keeps the signal and power values fresh. It is stopped in
        // onDestroyViewHook together with the listener registration.
        com.ws.up.frame.CoreData.getInstance().networkManager.localNetwork?.schedulePoll()
    }

    override fun onReadyHook() {
        // The fragment's own network is used when set, otherwise the global one; with neither,
        // nothing is loaded and the pager is never installed.
        val network = this.network ?: getGlobalNetwork()
        if (network != null) {
            network.let { itNetwork ->
                postBackgroundTask(Runnable {
                    // Only devices for which ErrorCodes.isRetryable returns true on their value
                    // are listed; every group is kept.
                    val readyDevices: List<com.ws.up.frame.network.NetworkModels.DeviceInfo> = itNetwork.allDevices.filter { t: com.ws.up.frame.network.NetworkModels.DeviceInfo -> com.dalvetec.utils.ErrorCodes.isRetryable(t.value) }
                    val groups = itNetwork.groups
                    val devices: MutableList<Target> = readyDevices.map { t: com.ws.up.frame.network.NetworkModels.DeviceInfo -> Target(t) }.toMutableList()
                    val groupTargets = groups.map { t: com.ws.up.frame.network.NetworkModels.GroupItem -> Target(t) }.toMutableList()
                    // Sorting uses the signal values read now, on the background task; e.g.
                    // signals -50, -70 and -70 put the -50 device first and order the two -70
                    // devices by pinyin.
                    devices.sortWith(signalComparator(itNetwork))
                    groupTargets.sortWith(Comparator { o1: Target, o2: Target -> o1.pinyin.compareTo(o2.pinyin) })
                    // The shared lists are changed only inside this posted runnable, never on the
                    // background task itself.
                    postRunnable(Runnable {
                        // The lists are cleared before the items are added, so calling this hook
                        // again replaces the targets instead of listing them twice.
                        deviceItems.clear()
                        deviceItems.addAll(devices)
                        groupItems.clear()
                        groupItems.addAll(groupTargets)
                        // The shown and full lists take the same Target objects, so a subject the
                        // network listener updates in deviceItems is also seen through allDevices.
                        allDevices.clear()
                        allDevices.addAll(devices)
                        allGroups.clear()
                        allGroups.addAll(groupTargets)
                        setupViewPager()
                    })
                })
            }
        }
    }

    private fun setupViewPager() {
        // The viewPagerAdapter getter builds a new anonymous adapter on each read, so every load
        // installs a fresh pager adapter while the row adapters, kept in fields, survive.
        val pager = view?.findViewById<android.view.View>(com.oe.platform.android.ResourceIds.IdsSim.pager) as android.support.v4.view.ViewPager?
        pager?.setAdapter(viewPagerAdapter)
        // Requires the view to still exist when the loaded lists are posted back; view!! throws
        // otherwise.
        val tabLayout = view!!.findViewById<android.support.design.widget.TabLayout>(com.oe.platform.android.ResourceIds.IdsSim.tabLayout)
        // setupWithViewPager takes the tab labels from getPageTitle, so each tab shows its title
        // followed by the full-list count in parentheses.
        tabLayout.setupWithViewPager(view!!.findViewById<android.view.View>(com.oe.platform.android.ResourceIds.IdsSim.pager) as android.support.v4.view.ViewPager?)
        // The indicator and the selected tab text take the theme color; unselected tab text uses
        // itemTextColor.
        tabLayout.setSelectedTabIndicatorColor(com.oe.platform.android.util.ThemeUtils.getThemeColor())
        tabLayout.setTabTextColors(com.oe.platform.android.util.AppHelper.getColor(com.oe.platform.android.main.R.color.itemTextColor), com.oe.platform.android.util.ThemeUtils.getThemeColor())
    }

    private val viewPagerAdapter: android.support.v4.view.PagerAdapter
        private get() = object : android.support.v4.view.PagerAdapter() {
            override fun getPageTitle(position: Int): CharSequence? {
                val title = if (position == 0) com.oe.platform.android.util.AppHelper.getString(com.oe.platform.android.main.R.string.devices) else com.oe.platform.android.util.AppHelper.getString(com.oe.platform.android.main.R.string.groups)
                // Position 0 is devices, any other position groups; the count is of the full list,
                // e.g. 12 devices narrowed to 3 by a search still read (12).
                return title + "(" + (if (position == 0) allDevices else allGroups).size + ")"
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val pageView = layoutInflater.inflate(com.oe.platform.android.main.R.layout.page_sensor_light, container, false)
                // The category bar is shown on the devices page only.
                pageView.findViewById<LinearLayout>(com.oe.platform.android.main.R.id.llCategory).visibility = if (position == 0) android.view.View.VISIBLE else android.view.View.GONE
                val recyclerView = pageView.findViewById<android.view.View>(com.oe.platform.android.main.R.id.recycler) as android.support.v7.widget.RecyclerView
                val searchView = pageView.findViewById<android.view.View>(com.oe.platform.android.main.R.id.search) as com.peldebex.widget.SearchView
                // targets is the shown list and values the full one; the search listener filters
                // values into targets, the same list this page's adapter reads.
                val targets: MutableList<Target> = if (position == 0) deviceItems else groupItems
                val values: MutableList<Target> = if (position == 0) allDevices else allGroups
                searchView.setSelections(listOf(
                        com.oe.platform.android.util.ConfigRefresher.searchAll,
                        com.oe.platform.android.util.ConfigRefresher.searchByName,
                        com.oe.platform.android.util.ConfigRefresher.searchByType,
                        com.oe.platform.android.util.ConfigRefresher.searchByArea,
                        com.oe.platform.android.util.ConfigRefresher.searchOnline,
                        com.oe.platform.android.util.ConfigRefresher.searchOffline
                ))
                searchView.textSearchListener = SearchFilterListener(values, targets, recyclerView)
                val context = context
                // Without a context the page view is returned but has no adapter and is not added
                // to the container.
                if (context != null) {
                    recyclerView.addItemDecoration(com.oe.platform.android.util.AppHelper.createHorizontalDivider(context))
                    recyclerView.setLayoutManager(com.oe.platform.android.widget.replace.LinearLayoutManager(context))
                    var adapter: PowerConfigAdapter? = null
                    if (position == 0) {
                        // The first build for a position creates and stores the adapter; the line
                        // after the if then reads the field, so both first and later builds end
                        // with the stored adapter.
                        if (deviceAdapter == null) {
                            adapter = PowerConfigAdapter(context, true)
                            deviceAdapter = adapter
                        }
                        adapter = deviceAdapter
                    } else {
                        if (groupAdapter == null) {
                            adapter = PowerConfigAdapter(context, false)
                            groupAdapter = adapter
                        }
                        adapter = groupAdapter
                    }
                    recyclerView.setAdapter(adapter)
                    // The page view itself is returned as the page key, which is why
                    // isViewFromObject compares with equality.
                    container.addView(pageView)
                }
                return pageView
            }

            override fun getCount(): Int {
                // Fixed at two pages: devices first, then groups.
                return 2
            }

            override fun isViewFromObject(view: View, o: Any): Boolean {
                return view == o
            }

            override fun destroyItem(container: ViewGroup, position: Int, arg: Any) {
                super.destroyItem(container, position, arg)
            }
        }

    /**
     * device picks which shown list rows are bound from and which transaction sets the power.
     */
    inner class PowerConfigAdapter(context: Context, /* 是否为设备列表（否则为分组） */
                                   val device: Boolean) : android.support.v7.widget.RecyclerView.Adapter<PowerHolder>() {
        /**
         * One input dialog per adapter, reused for every row; each tap replaces its title, message
         * and button listener, so the listener acts on the row tapped last.
         */
        val dialog: com.peldebex.widget.dialog.InputDialogBuilder
        private var formatter: DecimalFormat

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PowerHolder {
            val itemView = layoutInflater.inflate(com.oe.platform.android.main.R.layout.item_power_config, parent, false)
            return PowerHolder(itemView)
        }

        public override fun onBindViewHolder(holder: PowerHolder, position: Int) {
            // Rows are bound from deviceItems or groupItems, the lists the search filter fills.
            // getItemCount uses the same lists, so the count and the bound rows always agree.
            val target = if (device) deviceItems[position] else groupItems[position]
            val subject: Any = target.subject
            holder.nameView.text = target.name()
            if (subject is com.ws.up.frame.network.NetworkModels.DeviceInfo) {
                com.oe.platform.android.constant.AppConfig.imageCache.setDeviceIcon(subject, holder.iconView)
                // getPower returns the -1.0 default when no power is set, and -1.0 serves as the
                // unset marker in the checks below.
                val power = subject.prop.getPower(-1.0)
                // Requires a network here; !! throws if both the fragment's and the global network
                // are null.
                val rssi = (network ?: getGlobalNetwork())!!.getSignal(subject.devId)
                // A signal above -127 counts as known. Signal and power show both; no signal with
                // power shows power alone; neither shows the not-configured text; signal without
                // power uses rssi_and_power_not_config, still passing -1.0 as power.
                if (power != -1.0 && rssi > -127) {
                    holder.powerView.text = com.oe.platform.android.util.AppHelper.getFormattedString(com.oe.platform.android.main.R.string.rssi_and_power, rssi, power)
                } else if (!(rssi > -127)) {
                    if (power != -1.0) {
                        holder.powerView.text = com.oe.platform.android.util.AppHelper.getFormattedString(com.oe.platform.android.main.R.string.power_config, power)
                    } else {
                        holder.powerView.setText(com.oe.platform.android.main.R.string.power_not_config)
                    }
                } else {
                    holder.powerView.text = com.oe.platform.android.util.AppHelper.getFormattedString(com.oe.platform.android.main.R.string.rssi_and_power_not_config, rssi, power)
                }
            } else if (subject is com.ws.up.frame.network.NetworkModels.GroupItem) {
                com.oe.platform.android.constant.AppConfig.imageCache.setGroupIcon(subject, holder.iconView)
                // Group rows show no power or signal line.
                holder.powerView.visibility = android.view.View.GONE
            }
            holder.itemView.setOnClickListener(android.view.View.OnClickListener {
                dialog.setTitle(com.oe.platform.android.util.AppHelper.getString(com.oe.platform.android.main.R.string.set_device_power))
                        .setMsg(com.oe.platform.android.util.AppHelper.getString(com.oe.platform.android.main.R.string.set_power_in_order_to_statistics))
                        .setButtonListener(DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
                            if (which == 1) {
                                // Spaces are removed before parsing, e.g. "1 500" becomes "1500".
                                val input: String = dialog.getText(2).replace(" ", "")
                                if (input.isEmpty()) {
                                    com.oe.platform.android.util.AppHelper.showShortToastRes(com.oe.platform.android.main.R.string.input_cannot_be_empty)
                                    // Returning here skips the dismiss below, so the dialog stays
                                    // open for another try.
                                    return@OnClickListener
                                }
                                try {
                                    // Input that does not parse as a double falls to the catch,
                                    // shows the number prompt, and the dialog then closes.
                                    val power = java.lang.Double.parseDouble(input)
                                    if (device) {
                                        // Starts from an empty config, sets only power and sends
                                        // it for this device's uniId.
                                        val config = com.ws.up.frame.network.NetworkModels.DeviceConfig("{}")
                                        config.setPower(power)
                                        val trans = com.ws.up.frame.network.NetTrans.UpdateDeviceConfTrans(target.uniId(), config)
                                        // The transaction runs asynchronously; success is silent
                                        // and only a non-SUCCESS code shows a toast with the
                                        // target name and the code.
                                        trans.async = true
                                        trans.setCallback(object : com.ws.up.frame.TransDispatcher.TransListener<com.ws.up.frame.network.NetTrans> {
                                            public override fun TransProcessed(t: com.ws.up.frame.network.NetTrans?, code: Int, desc: String?) {
                                                if (code != com.ws.up.frame.ProcMessages.ProcTableA.SUCCESS) {
                                                    com.oe.platform.android.util.AppHelper.showToast(com.oe.platform.android.util.AppHelper.getFormattedString(com.oe.platform.android.main.R.string.failed_to_config_device_power, target.name(), code))
                                                }
                                            }
                                        })
                                        com.oe.platform.android.util.NetworkUiHelper.dispatchTrans(trans)
                                    } else {
                                        // 修改分组的电源设置
                                        postBackgroundTask(Runnable {
                                            val config = com.ws.up.frame.network.NetworkModels.DeviceConfig("{}")
                                            config.setPower(power)
                                            val trans: com.ws.up.frame.network.NetTrans = com.ws.up.frame.network.NetTrans.ModifyDevicePropTrans(target.uniId(), config.toMap())
                                            trans.setCallback(object : com.ws.up.frame.TransDispatcher.TransListener<com.ws.up.frame.network.NetTrans> {
                                                public override fun TransProcessed(t: com.ws.up.frame.network.NetTrans?, code: Int, desc: String?) {
                                                    if (code != com.ws.up.frame.ProcMessages.ProcTableA.SUCCESS) {
                                                        com.oe.platform.android.util.AppHelper.showToast(com.oe.platform.android.util.AppHelper.getFormattedString(com.oe.platform.android.main.R.string.failed_to_config_device_power, target.name(), code))
                                                    }
                                                }
                                            })
                                            com.oe.platform.android.util.NetworkUiHelper.dispatchTrans(trans)
                                        })
                                    }
                                } catch (e: Exception) {
                                    com.oe.platform.android.util.AppHelper.showShortToastRes(com.oe.platform.android.main.R.string.input_number_string)
                                }
                            }
                            // Reached after a send attempt, after a parse failure, and for any
                            // other button.
                            dialogInterface.dismiss()
                        }).show()
            })
        }

        public override fun getItemCount(): Int {
            return if (device) deviceItems.size else groupItems.size
        }

        init {
            dialog = com.peldebex.widget.dialog.InputDialogBuilder(context)
            // The field takes number input; parsing below still guards whatever text arrives.
            dialog.editText.setInputType(InputType.TYPE_CLASS_NUMBER)
            formatter = DecimalFormat("0.00")
        }
    }

    private val networkListener: com.ws.up.frame.network.NetworkDispatcher.NoOpListener = object : com.ws.up.frame.network.NetworkDispatcher.NoOpListener() {
        override fun onPhoneCodeChanged(network: com.ws.up.frame.network.GlobalNetwork?, device: com.ws.up.frame.network.NetworkModels.DeviceInfo?, wapCode: Int) {
            super.onPhoneCodeChanged(network, device, wapCode)
            // Only events for this fragment's own network count, not the global fallback, and only
            // for devices already in the shown list, matched by Target equality; a device hidden
            // by the current search is left unchanged.
            if (network != null && network.networkId == this@PowerConfigFragment.network?.networkId && device != null) {
                val newDevice = Target(device)
                val power = device.prop.getPower(-1.0)
                if (deviceItems.contains(newDevice)) {
                    val targetDevice: Target = deviceItems[deviceItems.indexOf(newDevice)]
                    val subject: Any = targetDevice.subject
                    if (subject is com.ws.up.frame.network.NetworkModels.DeviceInfo) {
                        // Copies prop and name into the listed subject instead of replacing the
                        // Target, so the next bind reads the new power and name.
                        subject.prop = device.prop
                        subject.name = device.name
                    }
                    // For wapCode 20 both the full and shown lists are re-sorted by current
                    // signals, keeping row order in step with signal changes.
                    if (wapCode == 20) {
                        allDevices.sortWith(signalComparator(network))
                        deviceItems.sortWith(signalComparator(network))
                    }
                    // The redraw goes through runOnMainThread and is a no-op while the devices
                    // page has not been built.
                    runOnMainThread(Runnable { deviceAdapter?.notifyDataSetChanged() })
                }
            }
        }
    }

    private fun signalComparator(network: com.ws.up.frame.network.GlobalNetwork): Comparator<Target> {
        return Comparator { lhs: Target, rhs: Target ->
            val signalA = network.getSignal(lhs.uniId())
            val signalB = network.getSignal(rhs.uniId())
            // Equal signals fall back to pinyin; otherwise signalB minus signalA puts the higher
            // signal first, e.g. A=-60 and B=-80 give -20, so A sorts before B.
            if (signalA == signalB) lhs.pinyin.compareTo(rhs.pinyin) else (signalB - signalA).toInt() }
    }

    /**
     * Refills the shown list in place from the full list with the targets whose name or pinyin
     * contains the search word (case-insensitive); an empty word shows them all.
     */
    private inner class SearchFilterListener(private val source: MutableList<Target>,
                                             private val results: MutableList<Target>,
                                             private val recyclerView: android.support.v7.widget.RecyclerView) : com.peldebex.widget.SearchView.TextSearchListener<Int> {
        override fun onTextSearch(item: com.peldebex.widget.SearchView.SearchItem<Int>?, position: Int, text: String?) {
            // A null text counts as an empty word, so every target is shown.
            val word = text?.lowercase() ?: ""
            results.clear()
            source.filterTo(results) { word.isEmpty() || it.name().lowercase().contains(word) || it.pinyin.lowercase().contains(word) }
            // results is the same list object the adapter holds, so it is refilled in place and a
            // full redraw is enough to show the new rows.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
