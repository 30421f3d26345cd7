/*
 * Shows a scrollable page of camera devices and security trigger records, refreshed wholesale
 * through updateData and patched afterwards by network events. One mixed-type list drives a
 * MultiTypeAdapter, which picks a binder by each element's class: String headers, DeviceInfo
 * cameras, an AtomicInteger marker for an empty camera section, SecurityItem rows and a boxed Int
 * footer. The network listener is added to CoreData in init and must be removed through stop.
 * Toggle and delete actions send a NetTrans through runWithProgress, which shows a progress dialog
 * and then calls the callback the caller set earlier. Edit and add actions put the record into
 * AppConfig before opening SecurityEditFragment.
 */
package com.oe.platform.android.styles.sim.history

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.SecurityItem
import com.oe.platform.android.main.R
import com.oe.platform.android.runner.MainThreadRunner
import com.oe.platform.android.styles.sim.SecurityEditFragment
import com.oe.platform.android.styles.sim.TimerHeaderViewBinder
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.DayRangeUtil
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.TimeFormatter
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.frame.CoreData
import com.ws.up.frame.ProcMessages
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetTrans.AreaSessionTrans
import com.ws.up.frame.network.NetTrans.SeqSessionTrans
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.ScheduleRecord
import com.ws.utils.http.HttpResponse
import com.ws.utils.http.ResponseListener
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.atomic.AtomicInteger

class SecurityPage(val inflater: LayoutInflater, container: ViewGroup?) :
    MainThreadRunner() {
    /**
     * Declared but never read in this class.
     */
    private val tag = SecurityPage::class.java.simpleName

    /**
     * The view is inflated with attachToRoot false, so the caller must add recyclerView to its
     * container itself.
     */
    val recyclerView: RecyclerView =
        inflater.inflate(R.layout.page_sim_security_device, container, false) as RecyclerView
    /**
     * The adapter reads this list directly, because init passes the same instance to setItems. Any
     * change here only shows on screen after a notify call, and it must happen on the main thread.
     */
    private val items = ArrayList<Any>()
    /**
     * Holds the same DeviceInfo objects that sit in items. Every removal has to be made from both
     * lists so that contains checks stay correct.
     */
    private val cameras = ArrayList<DeviceInfo>()
    private val securityItems = ArrayList<SecurityItem>()
    /**
     * Maps a device id to the number of saved records it has. updateData replaces the whole map,
     * and confirmAndDelete counts down its entries.
     */
    private var itemCounts = HashMap<UniId, Int>()

    private val adapter = MultiTypeAdapter()
    private val cameraTitle = AppHelper.getString(R.string.camera_list)
    private val securityTitle = AppHelper.getString(R.string.security_list)
    /**
     * Only the class of this object matters, because AtomicInteger routes the element to
     * EmptyAdapter. Its numeric value is never read.
     */
    private val emptyMarker = AtomicInteger()
    /**
     * Never changed from 0. The boxed value is there only to route the footer element to
     * AddItemBinder.
     */
    private var footerCount = 0

    private var progressDialog: ProgressDialog? = null

    /**
     * These callbacks may arrive off the main thread, so each one posts its list changes to
     * handler before it touches items or notifies the adapter.
     */
    private val networkListener: NetworkDispatcher.NoOpListener = object: NetworkDispatcher.NoOpListener() {
        override fun onWanRemoved(wan: GlobalNetwork?, record: ScheduleRecord?) {
            super.onWanRemoved(wan, record)
            if (wan != null && record != null) {
                handler.post {
                    var found: SecurityItem? = null
                    // Matches the removed record by equality against each row's stored record. It
                    // drops the first match from both securityItems and items.
                    for (candidate in securityItems) {
                        if (record == candidate.item) {
                            found = candidate
                            break
                        }
                    }
                    if (found != null) {
                        securityItems.remove(found)
                        items.remove(found)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onWanUpdated(wan: GlobalNetwork?, record: ScheduleRecord?) {
            super.onWanUpdated(wan, record)
            if (wan != null && record != null) {
                handler.post {
                    var found: SecurityItem? = null
                    for (candidate in securityItems) {
                        if (record == candidate.item) {
                            // Swaps in the incoming record, which compares equal to the old one,
                            // so the next bind shows the new fields.
                            candidate.item = record
                            found = candidate
                            break
                        }
                    }
                    if (found != null) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onPhoneDisconnected(wan: GlobalNetwork?, device: DeviceInfo?) {
            super.onPhoneDisconnected(wan, device)
            if (wan != null && device != null) {
                handler.post {
                    // A device is first treated as a camera. Otherwise every security row that
                    // belongs to it is removed. If neither list matched, the post returns without
                    // refreshing the adapter.
                    if (cameras.contains(device)) {
                        cameras.remove(device)
                        items.remove(device)
                    } else {
                        val found = securityItems.filter {
                            it.device == device
                        }
                        if (found.isNotEmpty()) {
                            securityItems.removeAll(found)
                            items.removeAll(found)
                        } else return@post
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.addItemDecoration(AppHelper.createHorizontalDivider(inflater.context))
        adapter.register(DeviceInfo::class.java, DeviceAdapter())
        adapter.register(String::class.java, TimerHeaderViewBinder())
        adapter.register(SecurityItem::class.java, SecurityItemBinder())
        // items stores the footer as a boxed java.lang.Integer, so the object class is registered
        // rather than the primitive int.
        adapter.register(Int::class.javaObjectType, AddItemBinder())
        adapter.register(AtomicInteger::class.java, EmptyAdapter())

        adapter.setItems(items)
        recyclerView.adapter = adapter

        // Stays registered until stop() runs. Without that call the listener keeps posting into a
        // page that is no longer in use.
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    /**
     * Creates a placeholder record for a device that has no saved security record. It is used to
     * render the row and to seed the editor, and it is never dispatched from here.
     */
    private fun buildDefaultItem(device: DeviceInfo): ScheduleRecord {
        val record = NetworkModels.ScheduleRecord()
        record.srcId = device.devId
        record.srcType = "dev"
        record.srcShortId = device.shortId
        record.type = "security"

        record.trigger.tagId = DayRangeUtil.CommonUtils.toSceneCode(device.value)
        record.trigger.min = 1
        record.trigger.level = 2

        // One full day in milliseconds.
        val dayMillis = 86400000L
        // A window from 0 to 86400000 ms covers the whole day. The row's effective period is
        // therefore formatted from 0 up to 24 hours.
        record.setEnableWindow(0, dayMillis)

        try {
            // If building the JSON throws, the stack trace is printed, extra keeps its default
            // value and the record is still returned.
            record.extra = NetworkModels.SaveConfig().toJson()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return record
    }

    override fun stop() {
        super.stop()
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }

    /**
     * Rebuilds items in a fixed order. For example, two cameras and no security items give
     * [cameraTitle, cam1, cam2, securityTitle, 0]. No cameras and three items give [cameraTitle,
     * emptyMarker, securityTitle, s1, s2, s3, 0]. The security section gets no empty marker. The
     * input lists are copied, but counts is kept by reference, so later deletions change the
     * caller's map.
     */
    fun updateData(
        cameraList: List<DeviceInfo>,
        securityList: List<SecurityItem>,
        counts: HashMap<UniId, Int>
    ) {
        cameras.clear()
        cameras.addAll(cameraList)
        securityItems.clear()
        securityItems.addAll(securityList)
        items.clear()
        items.add(cameraTitle)
        if (!cameras.isEmpty()) {
            items.addAll(cameras)
        } else {
            items.add(emptyMarker)
        }
        items.add(securityTitle)
        if (!securityItems.isEmpty()) {
            items.addAll(securityItems)
        }
        items.add(footerCount)
        itemCounts = counts
        adapter.notifyDataSetChanged()
    }

    /**
     * A row whose record is null is a default placeholder, so there is nothing on the server to
     * delete and the method returns at once.
     */
    private fun confirmAndDelete(item: SecurityItem) {
        if (item.item == null) {
            return
        }
        val activity = App.mainActivity
        //Deletes the warning linkage.
        if (activity != null) {
            DialogBuilder(activity).setTitle(R.string.cozy_tips)
                .setMsg(R.string.sure_to_delete_trigger)
                .setButtonListener(object: DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.dismiss()
                        // The dialog's button index 1 is taken as the confirm choice. Any other
                        // button only closes the dialog.
                        if (which == 1) {
                            val record = item.item!!
                            // The delete request is keyed by the record's createUtc.
                            val deleteRecord = SeqSessionTrans(record.createUtc)
                            deleteRecord.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                                override fun TransProcessed(trans: NetTrans?, resultCode: Int, data: String?) {
                                    handler.post {
                                        if (resultCode == TransDispatcher.CODE_SUCCESS) {
                                            // Sensor devices keep their row as a default entry unless other items remain.
                                            var remove = false
                                            // When CommonUtils.contains is true for the device
                                            // value, the device's last record leaves a default row
                                            // behind. With a count of 1, the count drops to 0 and
                                            // item.item becomes null, so the row shows as a
                                            // default. With a count of 3, the count drops to 2 and
                                            // the row is removed. With no count entry, the row
                                            // also becomes a default. Other devices always lose
                                            // the row.
                                            if (DayRangeUtil.CommonUtils.contains(
                                                    item.device.value
                                                )
                                            ) {
                                                val itemCount =
                                                    itemCounts[item.device.devId]
                                                if (itemCount != null) {
                                                    if (itemCount <= 1) {
                                                        itemCounts[item.device.devId] = 0
                                                    } else {
                                                        remove = true
                                                        itemCounts[item.device.devId] = itemCount - 1
                                                    }
                                                }
                                            } else {
                                                remove = true
                                            }
                                            if (remove) {
                                                items.remove(item)
                                            } else {
                                                item.item = null
                                            }
                                            adapter.notifyDataSetChanged()
                                        } else {
                                            // On failure, the code checks whether the server can
                                            // be reached. A 200 or 304 reply means the network
                                            // works, so the server's result message and code are
                                            // shown. Any other reply shows the network error
                                            // dialog instead.
                                            AppHelper.probeReachability(object : ResponseListener {
                                                override fun onResponse(e: HttpResponse) {
                                                    if (e.code == 200 || e.code == 304) {
                                                        AppHelper.showToast(
                                                            "${ProcMessages.getMessage(
                                                                resultCode
                                                            )}(code: $resultCode)"
                                                        )
                                                    } else {
                                                        handler.post {
                                                            if (activity != null)
                                                                AppHelper.showNetworkError(
                                                                    activity,
                                                                    e,
                                                                    resultCode
                                                                )
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    }
                                }
                            })
                            // This callback must be set before runWithProgress, which saves it as
                            // the previous callback and calls it after its own handling.
                            runWithProgress(deleteRecord)
                        }
                    }
                }).show()
        }
    }

    /**
     * Uses one shared ProgressDialog for every task and keeps it non-cancelable until the result
     * arrives. If App.mainActivity is null, nothing is shown and the task is never dispatched.
     */
    private fun runWithProgress(task: NetTrans) {
        val activity = App.mainActivity
        if (activity != null) {
            when {
                progressDialog == null -> progressDialog = ProgressDialog(activity)
            }
            progressDialog!!.setMessage(AppHelper.getString(R.string.processing))
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            val start = System.currentTimeMillis()
            // The caller's callback is kept here because setCallback below replaces it.
            val previous = task.callbackRef
            task.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                override fun TransProcessed(trans: NetTrans?, resultCode: Int, data: String?) {
                    val consumed = System.currentTimeMillis() - start
                    // Keeps the progress dialog visible for at least one second.
                    handler.postDelayed({
                        AppHelper.showShortToastRes(if (resultCode == TransDispatcher.CODE_SUCCESS) R.string.operate_success else R.string.operate_failed)
                        progressDialog!!.setCancelable(true)
                        progressDialog!!.dismiss()
                    }, if (consumed < 1000) 1000 - consumed else 0)

                    // The chained callback runs at once on the callback's own thread, without
                    // waiting for the delayed dialog dismissal.
                    if (previous != null) {
                        previous.TransProcessed(trans, resultCode, data)
                    }
                }
            })

            NetworkUiHelper.dispatchTrans(task)
        }
    }

    /**
     * Saved records go through editItemKey. Default rows use securityItemKey, and the add footer
     * opens the editor with neither key.
     */
    private fun openSecurityEditor(record: ScheduleRecord) {
        if (!BluetoothLocationHelper.isNetworkAvailable(inflater.context)) {
            showNetworkRequiredDialog()
            return
        }
        val parent = App.mainActivity?.getCurrentFragment() ?: return

        // Hands the record to the security editor and opens it.
        AppConfig.putObject(SecurityEditFragment.editItemKey, record)
        parent.openPage(SecurityEditFragment::class.java)
    }

    private fun showNetworkRequiredDialog() {
        DialogBuilder(App.mainActivity).setTitle(R.string.cozy_tips)
            .setMsg(R.string.online_timer_action_need_internet).setCancelButtonVisible(false)
            .setButtonListener {
            dialog, _ -> dialog.dismiss()
        }.show()
    }

    inner class SecurityItemBinder : ItemViewBinder<SecurityItem, TriggerHolder>() {

        /**
         * Uses the record's createUtc when a record exists. Default rows fall back to the device's
         * longId.
         */
        override fun getItemId(item: SecurityItem): Long =
            item.item?.createUtc ?: item.device.longId

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): TriggerHolder {
            val itemView = inflater.inflate(R.layout.item_security, parent, false)
            return TriggerHolder(itemView)
        }

        override fun onBindViewHolder(holder: TriggerHolder, securityItem: SecurityItem) {
            // The tag records which item this holder shows. The toggle callback later compares it
            // to detect that the holder was recycled for another row.
            holder.itemView.tag = getItemId(securityItem)
            val device = securityItem.device
            holder.name.text = device.name
            // A default record is rebuilt on every bind, so changes made to it are not kept
            // between binds.
            val record = when {
                securityItem.item == null -> buildDefaultItem(device)
                else -> securityItem.item!!
            }

            AppConfig.imageCache.setDeviceIcon(device, holder.icon)
            holder.period.text = AppHelper.getFormattedString(
                R.string.effective_period, TimeFormatter.formatDurationHm(record.enableStart),
                TimeFormatter.formatDurationHm(record.enableEnd)
            )
            holder.trigger.text = AppHelper.getFormattedString(
                R.string.triggering_condition,
                NetworkUiHelper.getStatusText(record.trigger.tagId, record.trigger.min)
            )
            // Default rows show the default warning label, and tapping the row starts the editor
            // from the placeholder record.
            if (securityItem.item == null) {
                holder.switchText.setText(R.string.default_warning)
                holder.itemView.setOnClickListener {
                    if (!BluetoothLocationHelper.isNetworkAvailable(inflater.context)) {
                        showNetworkRequiredDialog()
                        return@setOnClickListener
                    }
                    val parent = App.mainActivity?.getCurrentFragment() ?: return@setOnClickListener
                    AppConfig.putObject(
                        SecurityEditFragment.securityItemKey,
                        SecurityItem(device, record)
                    )
                    parent.openPage(SecurityEditFragment::class.java)
                }
            } else {
                holder.switchText.setText(if (record.disable) R.string.security_enable else R.string.security_disable)
                holder.switchText.setOnClickListener {
                    if (!BluetoothLocationHelper.isNetworkAvailable(inflater.context)) {
                        showNetworkRequiredDialog()
                        return@setOnClickListener
                    }
                    // The toggle is optimistic. The flag and the label flip first, then the whole
                    // record is sent as an AreaSessionTrans. If the send fails, the callback flips
                    // the flag back.
                    record.disable = !record.disable
                    holder.switchText.setText(if (record.disable) R.string.security_enable else R.string.security_disable)
                    val enableChange = AreaSessionTrans(record)
                    enableChange.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                        override fun TransProcessed(trans: NetTrans?, resultCode: Int, data: String?) {
                            handler.post {
                                if (resultCode != TransDispatcher.CODE_SUCCESS) {
                                    //Rollback.
                                    record.disable = !record.disable
                                }
                                // The label is only rewritten if this holder still shows the same
                                // item, so a recycled view does not get another row's state.
                                if (holder.itemView.tag == getItemId(securityItem)) {
                                    holder.switchText.setText(if (record.disable) R.string.security_enable else R.string.security_disable)
                                }
                            }
                        }
                    })
                    runWithProgress(enableChange)
                }
                holder.itemView.setOnClickListener {
                    openSecurityEditor(record)
                }
                // Opens a bottom menu with edit and delete. Returning true consumes the long
                // press, so the normal click that opens the editor does not also fire.
                holder.itemView.setOnLongClickListener {
                    val activity = App.mainActivity
                    if (activity != null) {
                        AppHelper.showBottomDialog(activity, R.layout.munu_timer,
                            object : AppHelper.DialogCreateListener {
                                override fun onDialogCreate(dialog: Dialog, window: Window) {
                                    window.findViewById<TextView>(R.id.tvEdit).also {
                                        it.setText(R.string.edit)
                                        it.setOnClickListener {
                                            dialog.dismiss()
                                            openSecurityEditor(record)
                                        }
                                    }

                                    window.findViewById<TextView>(R.id.tvDelete).also {
                                        it.setText(R.string.delete)
                                        it.setOnClickListener {
                                            dialog.dismiss()
                                            // The network check is repeated because the menu can
                                            // stay open while connectivity changes.
                                            if (!BluetoothLocationHelper.isNetworkAvailable((AppHelper.getContext()))) {
                                                showNetworkRequiredDialog()
                                                return@setOnClickListener
                                            }
                                            confirmAndDelete(securityItem)
                                        }
                                    }
                                }
                            })
                    }
                    true
                }
            }
        }
    }

    inner class AddItemBinder : ItemViewBinder<Int, ActionAddHolder>() {

        /**
         * Adds the binder's hashCode to the footer value, which is always 0 here, to give the
         * footer a stable id.
         */
        override fun getItemId(i: Int): Long = hashCode().toLong() + i

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): ActionAddHolder {
            val itemView = inflater.inflate(R.layout.item_scene_action_add, parent, false)
            return ActionAddHolder(itemView)
        }

        override fun onBindViewHolder(holder: ActionAddHolder, position: Int) {
            holder.addText.setText(R.string.add_security_item)
            // Opens the editor with no stored object, which is how a new security item is created.
            holder.itemView.setOnClickListener {
                if (!BluetoothLocationHelper.isNetworkAvailable(inflater.context)) {
                    showNetworkRequiredDialog()
                    return@setOnClickListener
                }
                val parent = App.mainActivity?.getCurrentFragment() ?: return@setOnClickListener
                parent.openPage(SecurityEditFragment::class.java)
            }
        }
    }
}
