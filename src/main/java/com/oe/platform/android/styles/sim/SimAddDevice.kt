/*
 * Drives a screen that scans for nearby devices, lists them by signal strength and adds them to
 * the network one at a time. A detect listener fills foundDevices as devices report in. Manual
 * taps or the auto-add toggle put items into pendingQueue, and addNextDevice sends one add
 * transaction at a time. TransProcessed follows each result, optionally chaining group and tag
 * transactions, then marks the item and starts the next. A copy of the naming and placement
 * settings is edited in a dialog and written back only on confirm. A side list tracks devices
 * reported ready after start-up that can be reset from a dialog.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.SignalView
import com.oe.platform.android.widget.TImageView
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.wang.avi.AVLoadingIndicatorView
import com.ws.api.Account
import com.ws.up.base.comm.CommDetectors
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.ui.config.UiHelper
import com.dalvetec.utils.TaskScheduler
import com.dalvetec.utils.Util

/**
 * Fragment holding the scan/add state machine. Each listed item moves from state 0 (idle, add
 * button shown) to 1 (queued or in flight, progress shown) to 2 (added, confirm icon shown). It
 * also receives every transaction callback it registers, so TransProcessed must match results
 * against currentItem.
 */
@SuppressLint("SetTextI18n")
class SimAddDevice : TitleBarFragment(), TransDispatcher.TransListener<NetTrans> {
    /**
     * True from beginScan until onScanTimeout; it blocks a second scan or refresh from starting
     * meanwhile.
     */
    private var scanning = false
    /**
     * Counts runs of scanTask in the current scan; beginScan resets it to 0.
     */
    private var retryCount = 0
    private var bleDialog: DialogBuilder? = null
    private var forceDeleteDialog: AlertDialog? = null
    private var autoAddDialog: AlertDialog? = null
    private var roomAdapter: ArrayAdapter<Target>? = null
    private var groupAdapter: ArrayAdapter<Target>? = null
    /**
     * The single item whose add chain is in flight; non-null means addNextDevice will not start
     * another.
     */
    private var currentItem: DeviceItem? = null
    /**
     * Delay passed to each restart of detection and, plus 500 ms, the delay before scanTask first
     * runs.
     */
    private val scanIntervalMs = 6000L
    private val tag = SimAddDevice::class.java.simpleName
    /**
     * Backing list of AddDeviceAdapter; positions in the list are adapter positions, and it is
     * re-sorted by refreshTrigger.
     */
    private val foundDevices = ArrayList<DeviceItem>()
    /**
     * Devices reported ready more than 8 s after start-up; an entry is removed when the same
     * device is detected again after a reset.
     */
    private val forceDeleteDevices = ArrayList<NetworkModels.DeviceInfo>()
    private val handler = Handler(Looper.getMainLooper())
    private val addDeviceAdapter = AddDeviceAdapter()
    private val bleCheckTimer = Util.Gap(45000L)
    private val forceDeleteAdapter = ForceDeleteAdapter()
    /**
     * Taken when the fragment object is built; onPhoneReady ignores events that come in within
     * 8000 ms of this.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Live settings read by addNextDevice and TransProcessed; the settings dialog edits a copy and
     * writes back with copyTo only on confirm.
     */
    private val settings = NameRule()
    /**
     * Filled in the background by onCreate from the network's groups and shown by the group
     * spinner.
     */
    private val groupTargets = ArrayList<Target>()
    private val roomTargets = ArrayList<Target>()
    /**
     * FIFO of items waiting to be added; addNextDevice takes index 0, so devices are added in the
     * order they were queued.
     */
    private val pendingQueue = ArrayList<DeviceItem>()

    // 每轮重新开始扫描，超过 6 轮后结束扫描
    private val scanTask = object : Runnable {
        override fun run() {
            CoreData.getInstance().networkManager.commState.stop()
            CoreData.getInstance().networkManager.commState.stop()

            // The check comes before the increment, so runs with retryCount 0 through 6 restart
            // detection and the eighth run, seeing 7, ends the scan instead.
            if (retryCount > 6) { onScanTimeout(); return }

            CoreData.getInstance().networkManager.commState.startDelayed(scanIntervalMs)
            CoreData.getInstance().networkManager.commState.startDelayed(scanIntervalMs)

            retryCount++
        }
    }

    /**
     * The tip layout's views are wired by CopyDialogListener once the dialog is shown.
     */
    private fun showSearchTipDialog() {
        context?.let { ctx ->
            val dlg = AlertDialog.Builder(ctx).setView(R.layout.dialog_search_device_tip).create()
            dlg.setOnShowListener(CopyDialogListener(dlg))
            dlg.show()
        }
    }

    /**
     * Refuses while a scan runs or while any item is in state 1, because clearing the list would
     * drop items that addNextDevice or TransProcessed still refer to.
     */
    private fun onRefreshRequested() {
        if (scanning) return
        var isBeingAdded = false
        for (item in foundDevices) {
            if (item.state == 1) { isBeingAdded = true; break }
        }

        if (isBeingAdded) {
            AppHelper.showShortToastRes(R.string.associating_wait)
            return
        }

        // Resets the list and the total counter to 0 before starting a fresh scan.
        foundDevices.clear()
        view?.findViewById<TextView>(ViewIds.tvTotal)?.text =
            UiHelper.getString(R.string.found_all_dev_total) + "0"
        addDeviceAdapter.notifyDataSetChanged()
        beginScan()
    }

    /**
     * Cancels any pending scanTask before scheduling so that two runs of it never overlap; the
     * first run comes after 6000 + 500 = 6500 ms.
     */
    private fun beginScan() {
        if (scanning) return
        retryCount = 0
        scanning = true
        TaskScheduler.getInstance().cancel(scanTask)
        TaskScheduler.getInstance().schedule(scanTask, scanIntervalMs + 500, 0)
        // UI changes are posted since beginScan is also reached from click handlers and from the
        // initial callOnClick during view setup.
        postRunnable(object : Runnable {
            override fun run() {
                view?.findViewById<AVLoadingIndicatorView>(ViewIds.ivScanning)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(ViewIds.ivNotFound)?.visibility = View.INVISIBLE
                view?.findViewById<TextView>(ViewIds.tvScanMessage)?.setText(R.string.scanning_device)
                // 移除手动点击逻辑
                view?.findViewById<LinearLayout>(ViewIds.llScanning)?.setOnClickListener(null)
            }
        })
    }

    /**
     * Called when scanTask passes its limit and when the refresh icon is long-pressed. scanning is
     * cleared right away, while the view update runs later through postRunnable.
     */
    private fun onScanTimeout() {
        TaskScheduler.getInstance().cancel(scanTask)
        postRunnable(object : Runnable {
            override fun run() {
                // The not-found state and tap-to-rescan are only set up when nothing was found;
                // with results the list stays as it is.
                if (addDeviceAdapter.itemCount == 0) {
                    view?.findViewById<AVLoadingIndicatorView>(ViewIds.ivScanning)?.visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(ViewIds.ivNotFound)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(ViewIds.tvScanMessage)?.setText(R.string.no_device_found)
                    view?.findViewById<LinearLayout>(ViewIds.llScanning)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) { beginScan() }
                    })
                }
            }
        })
        scanning = false
    }

    /**
     * The count is taken on the calling thread, but the text is set on the main thread. The tip
     * appears once at least 10 listed items are not yet in state 2; with 12 found and 3 added, 9
     * remain and the tip stays hidden.
     */
    private fun refreshTotalView() {
        val unaddedCount = foundDevices.count { it.state != 2 }
        runOnMainThread(object : Runnable {
            override fun run() {
                view?.findViewById<TextView>(ViewIds.tvTotal)?.text =
                    UiHelper.getString(R.string.found_all_dev_total) + "${foundDevices.size}"
                view?.findViewById<TextView>(ViewIds.tvAddTip)?.visibility =
                    if (unaddedCount >= 10) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * The dialog is built once and reused. Its views exist only after show(), which is why the
     * close button and list are wired in the OnShowListener on each showing.
     */
    private fun showForceDeleteDialog() {
        context?.let { ctx ->
            if (forceDeleteDialog == null) {
                forceDeleteDialog = AlertDialog.Builder(ctx).setView(R.layout.dialog_force_delete_devices).create()
            }
            forceDeleteDialog?.setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog: DialogInterface) {
                    forceDeleteDialog?.window?.findViewById<View>(R.id.ivClose)?.setOnClickListener(
                        object : View.OnClickListener { override fun onClick(v: View) { forceDeleteDialog?.dismiss() } }
                    )
                    (forceDeleteDialog?.window?.findViewById<View>(R.id.rvForce) as? RecyclerView)?.apply {
                        adapter = forceDeleteAdapter
                        layoutManager = LinearLayoutManager(ctx)
                        addItemDecoration(AppHelper.createHorizontalDivider(ctx))
                    }
                }
            })
            forceDeleteDialog?.show()
        }
    }

    /**
     * Callback for every transaction sent with setCallback(this). Handling is posted so that item
     * state and the adapter are only changed on the UI side, and results that do not match
     * currentItem are dropped by the identity checks in each branch.
     */
    override fun TransProcessed(trans: NetTrans?, status: Int, message: String?) {
        if (trans == null) return

        val item = currentItem ?: return
        postRunnable(object : Runnable {
            override fun run() {
                when (trans) {
                    is NetTrans.AddDeviceTrans -> {
                        // Ignores a result that belongs to another device config, for example a
                        // late reply after the queue moved on.
                        if (item.devConfig != trans.devConf) return
                        val msg = when (status) {
                            TransDispatcher.STATUS_SUCCESS -> {
                                // On success the new device's weight is reset to 0 through
                                // RecentStore.
                                RecentStore.loadWeightAsync(Target(trans.devConf).apply { weight = 0 }, null)
                                AppHelper.getFormattedString(R.string.add_device_n_success, item.devConfig.name)
                            }
                            TransDispatcher.STATUS_TIMEOUT -> AppHelper.getFormattedString(R.string.add_device_n_timeout, item.devConfig.name, status)
                            else -> AppHelper.getFormattedString(R.string.add_device_n_failed, item.devConfig.name, status)
                        }
                        AppHelper.showToast(msg)

                        // A failed or timed-out add returns the item to state 0 so it can be
                        // tapped again, and the queue moves on.
                        if (status != TransDispatcher.STATUS_SUCCESS) {
                            item.state = 0; currentItem = null; addNextDevice()
                        } else {
                            val g = settings.source?.groupId
                            // After a successful add, the device is put into a group only when
                            // isSkipHidden is set and the source group exists; the chain then
                            // continues in the AddGroupItemTrans branch with the same currentItem.
                            if (settings.isSkipHidden && g != null) {
                                NetTrans.AddGroupItemTrans(g, item.devConfig.devId).apply { setCallback(this@SimAddDevice) }.let { sendCommand(it) }
                            } else {
                                item.state = 2; currentItem = null; addNextDevice()
                            }
                        }
                    }
                    is NetTrans.AddGroupItemTrans -> {
                        // Matched by device id, since this transaction carries only the id.
                        if (trans.devItemId != item.devConfig.devId) return
                        val msg = when (status) {
                            TransDispatcher.STATUS_SUCCESS -> AppHelper.getFormattedString(R.string.add_device_into_group_success, item.devConfig.name)
                            TransDispatcher.STATUS_TIMEOUT -> AppHelper.getFormattedString(R.string.add_device_into_group_timeout, item.devConfig.name, status)
                            else -> AppHelper.getFormattedString(R.string.add_device_into_group_failed, item.devConfig.name, status)
                        }
                        AppHelper.showToast(msg)
                        // The tag step runs whatever the group result was; if isIgnoreCase is off
                        // or no target is chosen, the item is finished here as state 2.
                        val tagR = settings.target
                        if (settings.isIgnoreCase && tagR != null) {
                            sendCommand(NetTrans.AddTagItemTrans(NetworkModels.TagItem(tagR.networkId, item.devConfig.devId, tagR.tagId)).apply { setCallback(this@SimAddDevice) })
                        } else {
                            item.state = 2; currentItem = null; addNextDevice()
                        }
                    }
                    is NetTrans.AddTagItemTrans -> {
                        val msg = when (status) {
                            TransDispatcher.STATUS_SUCCESS -> AppHelper.getFormattedString(R.string.add_device_into_room_success, item.devConfig.name)
                            TransDispatcher.STATUS_TIMEOUT -> AppHelper.getFormattedString(R.string.add_device_into_room_timeout, item.devConfig.name, status)
                            else -> AppHelper.getFormattedString(R.string.add_device_into_group_failed, item.devConfig.name, status)
                        }
                        AppHelper.showToast(msg)
                        // Last step of the chain: the item is marked added whatever the status,
                        // and the next queued device is started.
                        item.state = 2; currentItem = null; addNextDevice()
                    }
                }
                // Refreshes only the row of this item; if the list was cleared meanwhile indexOf
                // gives -1 and nothing is redrawn.
                val index = foundDevices.indexOf(item)
                if (index != -1) runOnMainThread(object : Runnable { override fun run() { addDeviceAdapter.notifyItemChanged(index) } })
            }
        })
    }

    /**
     * Starts at most one add at a time: it returns while currentItem is set or the queue is empty,
     * and TransProcessed calls it again once an item finishes.
     */
    private fun addNextDevice() {
        if (currentItem != null || pendingQueue.isEmpty()) return
        val dev = pendingQueue.removeAt(0).also { currentItem = it }.devConfig
        // With isReverse set the name is rebuilt before sending; prefix "Hall", name "Light",
        // suffix "-A" give "HallLight-A", or "Hall-A" when isKeepExtension is off.
        if (settings.isReverse) {
            dev.name = settings.prefix + (if (settings.isKeepExtension) dev.name else "") + settings.suffix
        }
        // Passes the scan data and any record of the device already in the network along with the
        // config.
        val trans = NetTrans.AddDeviceTrans(dev,
            currentItem!!.lowInfo,
            network?.findDevice(dev.devId)
        ).apply { setCallback(this@SimAddDevice) }
        sendCommand(trans)
    }


    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        override fun onPhoneConnected(network: GlobalNetwork, info: NetworkModels.DeviceInfo) = super.onPhoneConnected(network, info)
    }

    /**
     * Posted 3 s after each detection. It re-sorts the whole list by signal and redraws it, so
     * rows can change position after they first appear.
     */
    private val refreshTrigger = Util.CommandSender<Boolean>(object : Util.ExecCallback<Boolean> {
        override fun exec(id: Long, data: Boolean?): Long {
            runOnMainThread(object : Runnable {
                override fun run() {
                    // 按信号强度从强到弱排序
                    foundDevices.sortWith(Comparator { first, second -> second.lowInfo.rssi.compareTo(first.lowInfo.rssi) })
                    addDeviceAdapter.notifyDataSetChanged()
                    view?.findViewById<LinearLayout>(ViewIds.llScanning)?.visibility = View.GONE
                    refreshTotalView()
                }
            })
            return 2382
        }
    })

    /**
     * Receives detection events; onPhonePhone is synchronized and then hands its work to the main
     * thread, where foundDevices is changed.
     */
    private val deviceListener = object : NetworkDispatcher.NoOpDetectListener() {
        @Synchronized
        override fun onPhonePhone(devInfo: NetworkModels.DeviceInfo, lowInfo: CommDetectors.DeviceLowInfo) {
            runOnMainThread(object : Runnable {
                override fun run() {
                    // A non-negative rssi is treated as no reading and set to -127, which the row
                    // turns into an empty signal bar.
                    if (lowInfo.rssi >= 0) lowInfo.rssi = -127.toDouble()
                    val item = DeviceItem(devInfo, lowInfo, 0)
                    // Duplicate detection uses DeviceItem equality on both the config and the scan
                    // info; for a known item only its rssi is updated.
                    val isNew = !foundDevices.contains(item)
                    if (!isNew) foundDevices[foundDevices.indexOf(item)].lowInfo.rssi = lowInfo.rssi

                    val forceIndex = forceDeleteDevices.indexOf(devInfo)
                    // A device that reports again after a reset from the force-delete list is
                    // taken off that list. When the list empties, the dialog is closed and the
                    // entry banner hidden.
                    if (forceIndex != -1) {
                        val deleted = forceDeleteDevices[forceIndex]
                        forceDeleteDevices.remove(deleted)
                        forceDeleteAdapter.notifyDataSetChanged()
                        view?.findViewById<LinearLayout>(ViewIds.llFoundForce)?.visibility =
                            if (forceDeleteDevices.isEmpty()) { forceDeleteDialog?.dismiss(); View.GONE } else View.VISIBLE
                        AppHelper.showToast(AppHelper.getFormattedString(R.string.reset_device_success, deleted.name))
                    }

                    if (isNew) {
                        foundDevices.add(item)
                        // In auto mode every newly found device is queued at once, and
                        // addNextDevice starts it if nothing else is in flight.
                        if (settings.isEnabled && !pendingQueue.contains(item)) {
                            item.state = 1; pendingQueue.add(item); addNextDevice()
                        }
                    }
                    addDeviceAdapter.notifyDataSetChanged()
                    handler.postDelayed(object : Runnable {
                        override fun run() { refreshTrigger.send(true) }
                    }, 3000)
                    view?.findViewById<LinearLayout>(ViewIds.llScanning)?.visibility = View.GONE
                    refreshTotalView()
                }
            })
        }

        // Devices that report ready within the first 8000 ms are skipped; later ones are added
        // once to the force-delete list and the banner is shown.
        override fun onPhoneReady(config: NetworkModels.DeviceInfo) {
            if (System.currentTimeMillis() - startTime < 8000) return
            postRunnable(object : Runnable {
                override fun run() {
                    if (!forceDeleteDevices.contains(config)) forceDeleteDevices.add(config)
                    view?.findViewById<LinearLayout>(ViewIds.llFoundForce)?.visibility = View.VISIBLE
                }
            })
        }
    }

    companion object {
        /**
         * Sets or clears only the strike-through bit in the paint flags, keeping the other flags,
         * then invalidates so the change is drawn.
         */
        private fun setStrikeThrough(tv: TextView, strike: Boolean) {
            if (strike) tv.paint.flags = tv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG else tv.paint.flags = tv.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            tv.invalidate()
        }
    }

    override fun createTitleBar() = updateDivider()

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_add_device_new, parent, false) as LinearLayout
    }

    /**
     * Row of the force-delete list: device icon, name and a reset action.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val resetView: TextView = itemView.findViewById(R.id.tvReset)
    }

    private inner class ForceDeleteAdapter : RecyclerView.Adapter<DeviceViewHolder>() {
        fun createDeviceViewHolder(parent: ViewGroup, p1: Int): DeviceViewHolder {
            val view = layoutInflater.inflate(R.layout.item_force_delete_device, parent, false)
            return DeviceViewHolder(view)
        }

        /**
         * The reset click reads forceDeleteDevices at the bound position when clicked, so the row
         * must be re-bound if the list changes; onPhonePhone calls notifyDataSetChanged for that.
         */
        fun bindDeviceViewHolder(holder: DeviceViewHolder, p: Int) {
            AppConfig.imageCache.setDeviceIcon(forceDeleteDevices[p], holder.icon)
            holder.nameView.text = forceDeleteDevices[p].name
            holder.resetView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) { animatePress(v); network?.resetDevice(forceDeleteDevices[p]) }
            })
        }

        override fun getItemCount() = forceDeleteDevices.size
        override fun onBindViewHolder(h: DeviceViewHolder, p: Int) = bindDeviceViewHolder(h, p)
        override fun onCreateViewHolder(p: ViewGroup, v: Int) = createDeviceViewHolder(p, v)
    }

    private inner class AddDeviceViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val iconView: ImageView = root.findViewById(com.yalantis.ucrop.R.id.icon)
        val addButton: TintImageView = root.findViewById(com.yalantis.ucrop.R.id.add)
        val titleView: TextView = root.findViewById(com.yalantis.ucrop.R.id.title)
        val descView: TextView = root.findViewById(R.id.desc)
        val progressBar: ProgressBar = root.findViewById(R.id.progress)
        val signalView: SignalView = root.findViewById(R.id.signal)
        val rssiView: TextView = root.findViewById(R.id.tvRssi)
    }

    /**
     * Adapter over foundDevices that renders each item's state and lets idle items be queued by
     * tap.
     */
    private inner class AddDeviceAdapter : RecyclerView.Adapter<AddDeviceViewHolder>() {
        init { setHasStableIds(true) }

        /**
         * The stable id comes from getLongId(), with the position as a fallback when it is -1.
         * Positions past the list end use the default id.
         */
        override fun getItemId(p: Int) = if (foundDevices.size <= p) super.getItemId(p) else
            foundDevices[p].devConfig.getLongId().let { if (it == -1L) p.toLong() else it }

        override fun onBindViewHolder(h: AddDeviceViewHolder, p: Int) {
            val item = foundDevices[p]
            val dev = item.devConfig
            val stored = CoreData.getInstance().networkManager.getLocalNetwork()?.findDevice(dev.devId)
            val isDone = item.state == 2
            val isPending = item.state == 1

            // A device already present in the local network but still idle gets a note that adding
            // it again is possible.
            if (stored != null && item.state == 0) {
                h.descView.setText(R.string.device_exist_and_add_again)
                h.descView.visibility = View.VISIBLE
            } else {
                h.descView.visibility = View.GONE
            }

            AppConfig.imageCache.setDeviceIcon(dev, h.iconView)
            h.iconView.isSelected = true
            h.titleView.text = dev.name
            h.addButton.visibility = if (isPending) View.GONE else View.VISIBLE
            h.addButton.setImageResource(if (isDone) R.drawable.simplicity_confirm else R.drawable.add)
            h.addButton.setTintColor(if (isDone) resources.getColor(R.color.simplicityIcColor) else ThemeUtils.getAccentColor())
            h.progressBar.visibility = if (isPending) View.VISIBLE else View.GONE
            h.signalView.max = 127
            h.signalView.setSignalColor(ThemeUtils.getAccentColor())
            val rssi = item.lowInfo.rssi
            // The bar's max is 127 and the value is 127 + rssi, so an rssi of -60 shows 67 and a
            // clamped -127 shows 0.
            h.signalView.setSignal((127 + rssi).toInt())
            h.rssiView.setText("Rssi:$rssi")
            h.rssiView.visibility = View.GONE

            // Added items get no click action. For the others the tap is refused for guests adding
            // a gateway, ignored while auto mode runs (that mode queues items itself), and
            // otherwise queues the item and updates this row at once.
            val addAction = if (isDone) null else object : View.OnClickListener {
                override fun onClick(v: View) {
                    val account = Account.getInstance()
                    if (account.isGuest() && dev.value == NetworkModels.DeviceCatalog.Gateway.baseId) {
                        AppHelper.showShortToastRes(R.string.net_login_to_add_gateway)
                        return
                    }
                    if (settings.isEnabled) return
                    if (!NetworkUiHelper.checkAdmin(true)) return
                    pendingQueue.add(item)
                    item.state = 1
                    h.progressBar.visibility = View.VISIBLE
                    h.addButton.visibility = View.GONE
                    addNextDevice()
                }
            }
            h.addButton.setOnClickListener(addAction)
        }

        override fun getItemCount() = foundDevices.size
        override fun onCreateViewHolder(p: ViewGroup, i: Int) : AddDeviceViewHolder = AddDeviceViewHolder(layoutInflater.inflate(R.layout.item_add_device, p, false))
    }

    /**
     * One listed device: its config, its latest scan info (rssi is updated in place) and its add
     * state.
     */
    class DeviceItem(val devConfig: NetworkModels.DeviceInfo, val lowInfo: CommDetectors.DeviceLowInfo, var state: Int) {
        /**
         * Equality needs both the config and the scan info to match; hashCode combines the same
         * two fields, so contains and indexOf in the lists follow this rule.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (javaClass != o?.javaClass) return false
            if (devConfig != (o as DeviceItem).devConfig) return false
            return lowInfo == o.lowInfo
        }
        override fun hashCode(): Int = 31 * devConfig.hashCode() + lowInfo.hashCode()

        companion object
    }

    /**
     * Registers both listeners before the first scan so detections are not missed;
     * onDestroyViewHook removes them again.
     */
    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        CoreData.getInstance().networkObservers.add(deviceListener)
        CoreData.getInstance().networkEventObservers.add(networkListener)

        getView()?.findViewById<AVLoadingIndicatorView>(ViewIds.ivScanning)?.setIndicatorColor(AppSettings.getThemeColor())
        getView()!!.findViewById<LinearLayout>(ViewIds.llTip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) { showSearchTipDialog() }
        })

        getView()?.findViewById<RecyclerView>(ViewIds.rvDevice)?.adapter = addDeviceAdapter
        getView()?.findViewById<RecyclerView>(ViewIds.rvDevice)?.layoutManager = LinearLayoutManager(context)

        // 自动扫描动画
        val refreshAnim = RotateAnimation(0f, 14400f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply { duration = 40000 }

        getView()?.findViewById<TImageView>(ViewIds.ivRefresh)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.clearAnimation()
                v.startAnimation(refreshAnim)
                onRefreshRequested()
            }
        })

        getView()?.findViewById<TImageView>(ViewIds.ivRefresh)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Long-press ends the scan at once through onScanTimeout, the same path as the
                // scan limit.
                v.clearAnimation() // 停止动画
                // 触发停止扫描逻辑
                onScanTimeout()
                return true
            }
        })

        // 返回按钮逻辑
        getView()?.findViewById<TintImageView>(ViewIds.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Leaving while an add is in flight or queued asks first; only the dialog's button
                // index 1 pops the screen.
                if (currentItem != null || pendingQueue.isNotEmpty()) {
                    val activity = activity
                    activity?.let {
                        DialogBuilder(it).setTitle(R.string.cozy_tips).setMsg(R.string.add_not_complete)
                            .setButtonListener(object : DialogInterface.OnClickListener { override fun onClick(d: DialogInterface, w: Int) {
                                d.dismiss(); if (w == 1) popBack()
                            } }).show()
                    }
                } else {
                    popBack()
                }
            }
        })

        setUserVisible(true)
        getView()?.findViewById<LinearLayout>(ViewIds.llFoundForce)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) { showForceDeleteDialog() }
        })
        // 延迟 8 秒决策是否展示“未清除设备列表”
        postRunnableDelayed(object : Runnable {
            override fun run() {
                getView()?.findViewById<LinearLayout>(ViewIds.llFoundForce)?.visibility =
                    if (forceDeleteDevices.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }, 8000)

        // Simulates a tap on refresh so the screen starts its first scan and animation on entry.
        getView()!!.findViewById<TImageView>(ViewIds.ivRefresh).callOnClick()

        // 自动添加逻辑：ivAuto 控制显示
        getView()!!.findViewById<TImageView>(ViewIds.ivAuto).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppHelper.pulseView(v)
                // 切换 llAuto 隐藏或显示状态
                getView()!!.findViewById<LinearLayout>(ViewIds.llAuto).apply {
                    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
        })

        // 开始自动添加：tvAuto 控制业务逻辑
        getView()!!.findViewById<TextView>(ViewIds.tvAuto).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When the setting is turned on, every idle device is queued and the queue is
                // started. Turning it off puts the queued devices back to idle.
                settings.isEnabled = !settings.isEnabled // 切换状态
                if (!settings.isEnabled) {
                    pendingQueue.forEach { it.state = 0 }
                    pendingQueue.clear()
                }

                // 遍历现有列表中待添加的设备并加入队列
                for (item in foundDevices) {
                    if (settings.isEnabled && !pendingQueue.contains(item) && item.state == 0) {
                        item.state = 1
                        pendingQueue.add(item)
                    }
                }
                addDeviceAdapter.notifyDataSetChanged()

                getView()!!.findViewById<TextView>(ViewIds.tvAuto).setText(
                    if (settings.isEnabled) R.string.stop_auto_adding else R.string.start_auto_adding
                )

                getView()?.findViewById<TextView>(ViewIds.tvTotal)?.text =
                    UiHelper.getString(R.string.found_all_dev_total) + "0"

                // Starts the first queued device when auto mode was just turned on; with the queue
                // empty this does nothing.
                addNextDevice()
            }
        })

        // 设置按钮触发弹窗并初始化数据映射
        getView()!!.findViewById<TextView>(ViewIds.tvSettings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Edits go to a copy so Cancel discards them; only OK writes the copy back into
                // settings.
                val tempSettings = NameRule()
                settings.copyTo(tempSettings)

                activity?.let { act ->
                    if (autoAddDialog == null) {
                        autoAddDialog = AlertDialog.Builder(act).setView(R.layout.dialog_auto_add_settings).create()
                    }

                    // The dialog is built once; its views are looked up and re-wired on each show
                    // so the handlers write to this click's copy.
                    autoAddDialog?.setOnShowListener(object : DialogInterface.OnShowListener {
                        override fun onShow(p0: DialogInterface?) {
                            val win = autoAddDialog?.window ?: return
                            val etPrefix = win.findViewById<EditText>(R.id.etPrefix)
                            val etSuffix = win.findViewById<EditText>(R.id.etSuffix)
                            val tvType = win.findViewById<TextView>(R.id.tvType)
                            val tvNumber = win.findViewById<TextView>(R.id.tvNumber)
                            val tvName = win.findViewById<TextView>(R.id.tvName)
                            val swName = win.findViewById<Switch>(R.id.swName)
                            val tvSample = win.findViewById<TextView>(R.id.tvSample)
                            val tvGroup = win.findViewById<TextView>(R.id.tvGroup)
                            val tvRoom = win.findViewById<TextView>(R.id.tvRoom)
                            val tvOk = win.findViewById<TextView>(R.id.tvOk)
                            val tvCancel = win.findViewById<TextView>(R.id.tvCancel)
                            val spRoom = win.findViewById<Spinner>(R.id.spRoom)
                            val swRoom = win.findViewById<Switch>(R.id.swRoom)
                            val spGroup = win.findViewById<Spinner>(R.id.spGroup)
                            val swGroup = win.findViewById<Switch>(R.id.swGroup)

                            // 样例名称
                            tvSample.setText(AppHelper.getFormattedString(R.string.auto_add_sample_name, tempSettings.prefix + AppHelper.getString(R.string.w_light) + tempSettings.suffix + " 8"))
                            val sampleName = object : TextWatcher {
                                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                                // Both fields share this watcher and re-read both texts, so
                                // editing either one updates the sample.
                                override fun afterTextChanged(p0: Editable?) {
                                    tempSettings.prefix = etPrefix.getText().toString()
                                    tempSettings.suffix = etSuffix.getText().toString()
                                    tvSample.setText(AppHelper.getFormattedString(R.string.auto_add_sample_name, tempSettings.prefix + (if(tempSettings.isKeepExtension) AppHelper.getString(R.string.w_light) else "") + tempSettings.suffix + " 8"))
                                }
                            }
                            etPrefix.addTextChangedListener(sampleName)
                            etSuffix.addTextChangedListener(sampleName)

                            // 名称类型删除线逻辑
                            setStrikeThrough(tvType, !tempSettings.isKeepExtension)
                            tvType.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    tempSettings.isKeepExtension = !tempSettings.isKeepExtension
                                    setStrikeThrough(tvType, !tempSettings.isKeepExtension)
                                    tvSample.setText(AppHelper.getFormattedString(R.string.auto_add_sample_name, tempSettings.prefix + (if(tempSettings.isKeepExtension) AppHelper.getString(R.string.w_light) else "") + tempSettings.suffix + " 8"))
                                }
                            })

                            // 1. 逆向命名
                            val nameListener = object : CompoundButton.OnCheckedChangeListener {
                                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                                    tempSettings.isReverse = isChecked
                                    etPrefix.setEnabled(isChecked); etSuffix.setEnabled(isChecked); tvType.setEnabled(isChecked); tvNumber.setEnabled(isChecked); tvName.setEnabled(isChecked)
                                }
                            }
                            swName.setOnCheckedChangeListener(nameListener)
                            // setChecked does not fire the listener when the state is unchanged,
                            // so the listener is called directly to set which fields are enabled.
                            swName.setChecked(tempSettings.isReverse); nameListener.onCheckedChanged(swName, tempSettings.isReverse)

                            // 2. 加入组逻辑
                            val groupListener = object : CompoundButton.OnCheckedChangeListener {
                                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                                    tempSettings.isSkipHidden = isChecked
                                    tvGroup.isEnabled = isChecked; spGroup.isEnabled = isChecked
                                }
                            }
                            swGroup.setOnCheckedChangeListener(groupListener)
                            // Same pattern for the group switch, which sets isSkipHidden and
                            // enables the group spinner.
                            swGroup.setChecked(tempSettings.isSkipHidden); groupListener.onCheckedChanged(swGroup, tempSettings.isSkipHidden)

                            // Adapters are created once and reused each time the dialog is shown.
                            // Item listeners are set on every show so they write to this copy.
                            if (groupAdapter == null) groupAdapter = TargetAdapter(spGroup.getContext(), android.R.layout.simple_list_item_1, groupTargets)
                            if (spGroup.adapter != groupAdapter) spGroup.setAdapter(groupAdapter)
                            // A missing listener marks the first showing; only then is item 0
                            // selected, so later showings keep the spinner's previous choice.
                            val groupFirstShow = spGroup.onItemSelectedListener == null
                            run {
                                spGroup.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                    // Stores the group of the chosen entry in the copy;
                                    // TransProcessed reads its groupId after a successful add.
                                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) { tempSettings.source = groupTargets[position].subject as NetworkModels.GroupItem }
                                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                                })
                                if (groupFirstShow && groupTargets.isNotEmpty()) spGroup.setSelection(0)
                            }

                            // 3. 加入房间逻辑
                            val roomListener = object : CompoundButton.OnCheckedChangeListener {
                                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                                    tempSettings.isIgnoreCase = isChecked
                                    tvRoom.isEnabled = isChecked; spRoom.isEnabled = isChecked
                                }
                            }
                            swRoom.setOnCheckedChangeListener(roomListener)
                            // Same pattern for the room switch, which sets isIgnoreCase and
                            // enables the room spinner.
                            swRoom.setChecked(tempSettings.isIgnoreCase); roomListener.onCheckedChanged(swRoom, tempSettings.isIgnoreCase)

                            if (roomAdapter == null) roomAdapter = TargetAdapter(spRoom.getContext(), android.R.layout.simple_list_item_1, roomTargets)
                            if (spRoom.adapter != roomAdapter) spRoom.setAdapter(roomAdapter)
                            val roomFirstShow = spRoom.onItemSelectedListener == null
                            run {
                                spRoom.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                    // Stores the chosen tag record; TransProcessed uses its
                                    // networkId and tagId for AddTagItemTrans.
                                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) { tempSettings.target = roomTargets[position].subject as NetworkModels.ConditionRecord }
                                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                                })
                                if (roomFirstShow && roomTargets.isNotEmpty()) spRoom.setSelection(0)
                            }

                            // 确定/取消
                            tvOk?.setOnClickListener(object : View.OnClickListener { override fun onClick(v: View) { tempSettings.copyTo(settings); autoAddDialog?.dismiss() } })
                            tvCancel?.setOnClickListener(object : View.OnClickListener { override fun onClick(v: View) { autoAddDialog?.dismiss() } })
                        }
                    })
                    // Not cancelable, so the dialog is left only through OK or Cancel.
                    autoAddDialog?.setCancelable(false)
                    autoAddDialog?.show()
                }
            }
        })
    }

    fun updateDivider(): RelativeLayout? {
        return view?.findViewById<RelativeLayout>(ViewIds.rlTitle)
    }

    /**
     * Removes both observers and every pending handler callback, including the delayed
     * refreshTrigger posts from detections.
     */
    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        CoreData.getInstance().networkObservers.remove(deviceListener)
        CoreData.getInstance().networkEventObservers.remove(networkListener)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNetworkLoaded(network: GlobalNetwork?, local: Boolean, main: Boolean, ble: Boolean) {
        super.onNetworkLoaded(network, local, main, ble)
        // While scanning, the message shows whether detection is local or waiting for a BLE link.
        if (scanning) {
            view?.findViewById<TextView>(ViewIds.tvScanMessage)?.setText(
                if (local) R.string.searching_device else R.string.waiting_for_ble_connection)
        }
        // Stops here when the view or the state icon is not present; the network reload below only
        // runs when it is.
        view?.findViewById<TImageView>(ViewIds.ivBleState) ?: return
        view?.findViewById<TImageView>(ViewIds.ivBleState)?.setTint(false)
        if (!local) reloadNetwork(network) else reload(true)

        if (isUseCustomBar()) {
            view?.findViewById<TImageView>(ViewIds.ivBleState)?.setImageResource(if (local) R.drawable.ble_connected_white else R.drawable.ble_disconnected_white)
        } else {
            view?.findViewById<TImageView>(ViewIds.ivBleState)?.setImageResource(if (local) R.drawable.ble_connected else R.drawable.ble_disconnected)
        }

        if (!local) {
            // With no local link a prompt is shown, but not over another dialog and only when
            // bleCheckTimer, built with 45000 ms, lets it pass.
            if (getDialog()?.isShowing == true || !bleCheckTimer.tryPass()) return
            // The prompt is built once; button index 1 leads to the Bluetooth help dialog.
            if (bleDialog == null) {
                val context = activity ?: return
                bleDialog = DialogBuilder(context).setTitle(R.string.cozy_tips).setMsg(R.string.need_ble_connection_to_add)
                    .setButtonText(R.string.check_reason, 1).setButtonText(android.R.string.ok, 0)
                    .setButtonListener(object : DialogInterface.OnClickListener { override fun onClick(d: DialogInterface, w: Int) {
                        d.dismiss(); if (w == 1) showBluetoothDisconnectedDialog()
                    } })
            }
            if (!bleDialog!!.getDialog().isShowing()) bleDialog!!.show()
        }
    }

    /**
     * Loads spinner targets off the main thread. Groups with shortId 0 and null entries are
     * skipped. The adapters may still be null here, in which case the lists are read when the
     * settings dialog first builds them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postBackgroundTask(object : Runnable {
            override fun run() {
                getGlobalNetwork()?.groups?.forEach { if (it != null && it.shortId != 0) groupTargets.add(Target(it)) }
                getGlobalNetwork()?.tags?.forEach { if (it != null) roomTargets.add(Target(it)) }
                runOnMainThread(object : Runnable {
                    override fun run() {
                        roomAdapter?.notifyDataSetChanged(); groupAdapter?.notifyDataSetChanged()
                    }
                })
            }
        })
    }

}
