/*
 * Implements a screen for creating or editing a security trigger record. The record, the chosen
 * source device and the condition range are kept in fields. These are filled from objects handed
 * over through AppConfig, from the device picker calling onDeviceSelected, from a bottom condition
 * dialog and from an hour-window dialog. The save handler validates that state and copies the
 * device and window into the record. It then passes control to a shared listener that dispatches
 * one of three NetTrans types. The delete button uses that same listener directly, without the
 * save checks.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.SecurityItem
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.Callback
import com.oe.platform.android.styles.sim.adapter.ConditionAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.DayRangeUtil
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.TimeFormatter
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.frame.ProcMessages
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels

/**
 * Security Edit Fragment - create/edit security trigger rules.
 */
class SecurityEditFragment : TitleBarFragment(), OnDeviceSelectedListener {

    /**
     * Keys for AppConfig.putObject/removeObject. editItemKey carries an existing ScheduleRecord to
     * edit, and securityItemKey carries a preselected SecurityItem.
     */
    companion object {
        val editItemKey = 107
        val securityItemKey = 108
    }

    /**
     * Both deviceId and actionValue must be non-null before save is allowed. They come either from
     * the loaded record or from onDeviceSelected.
     */
    private var deviceId: UniId? = null
    private var actionValue: Int? = null
    private var device: BaseDevice? = null
    /**
     * Mutable record that every handler writes into. When editing, it is replaced by the loaded
     * record.
     */
    private var trigger = NetworkModels.ScheduleRecord()
    private var isNewItem = false
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one full day.
     */
    private val fullDayMillis = 24 * 3600 * 1000L
    /**
     * Window bounds in milliseconds from midnight. The defaults 0 to fullDayMillis cover the whole
     * day.
     */
    private var startTime = 0L
    private var endTime = fullDayMillis
    private var allDay = false

    /**
     * Called only from save for new items whose network has no router. It is skipped when the
     * fragment has no activity, and the dialog is closable only through its button.
     */
    private fun showNoGatewayDialog() {
        activity?.let {
            DialogBuilder(it).setTitle(R.string.cozy_tips).setMsg(R.string.no_reay_gateway).setCancelable(false).setButtonListener { di, _ -> di.dismiss() }.show()
        }
    }

    /**
     * Uses the llTitle layout inside the fragment's own view as the title bar. requireView throws
     * if the view does not exist yet.
     */
    override fun createTitleBar(): ViewGroup = updateDivider()
    protected fun updateDivider(): LinearLayout = requireView().findViewById(ResourceIds.ViewIds.llTitle)

    /**
     * The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException is
     * thrown.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout =
        inflater.inflate(R.layout.frag_sim_edit_security, container, false) as LinearLayout

    override fun onContentCreated(content: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(content, savedInstanceState)
        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener { popBack() }
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTime).setOnClickListener { showTimePickerDialog() }
        // With no network at all, this returns early. The back and time listeners set above stay
        // active, but save, delete, device and condition are left without listeners.
        val gh = network ?: getGlobalNetwork() ?: return
        // A ScheduleRecord under this key means edit mode. Anything else, including null, means a
        // new record.
        val any = AppConfig.removeObject(editItemKey)
        if (any is NetworkModels.ScheduleRecord) {
            isNewItem = false
            trigger = any
            deviceId = any.srcId
            // In edit mode the short id comes from srcShortId. After a device pick it comes from
            // device.netId instead.
            actionValue = any.srcShortId
            device = network?.getDeviceHandler(any.srcId)
            // enableStart/enableEnd are widened to Long so the window and updateTimeText work in
            // milliseconds.
            startTime = any.enableStart.toLong()
            endTime = any.enableEnd.toLong()
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvAction).text = NetworkUiHelper.getStatusText(any.trigger.tagId, any.trigger.min)
            refreshDeviceInfo()
        } else {
            isNewItem = true
            trigger.networkId = gh.networkId
            trigger.type = "security"
            trigger.srcType = "dev"
            // If serializing the default SaveConfig throws, the screen closes instead of
            // continuing with a record that has no extra.
            try { trigger.extra = NetworkModels.SaveConfig().toJson() } catch (ex: Exception) { ex.printStackTrace(); popBack() }
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvChange).setText(R.string.click_to_select)
        }
        // Applied after both branches, so a preselected device and its condition range override
        // whatever the record carried.
        val securityItem = AppConfig.removeObject(securityItemKey)
        if (securityItem is SecurityItem) {
            onDeviceSelected(gh.getDeviceHandler(securityItem.device.uniId))
            val item = securityItem.item
            if (item != null) {
                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvAction).text = NetworkUiHelper.getStatusText(item.trigger.tagId, item.trigger.min)
                trigger.trigger.min = item.trigger.min
                trigger.trigger.max = item.trigger.max
            }
        }
        // Runs after loading, so an edited record shows its own window rather than the full-day
        // default.
        updateTimeText()
        val ivOk = requireView().findViewById<TextView>(ResourceIds.ViewIds.tvOk)
        ivOk.background = AppHelper.getTintedDrawable(R.drawable.round_rect_orange, ThemeUtils.getThemeColor())
        // Shared by the validated save path and the delete button. The clicked view decides the
        // transaction: tvOk sends a request for a new item or a session for an existing one, while
        // any other view sends a SeqSessionTrans keyed by createUtc.
        val onClick = View.OnClickListener { v ->
            if (!NetworkUiHelper.checkAdmin(true)) return@OnClickListener
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) { showNeedInternetDialog(); return@OnClickListener }
            val pd = ProgressDialog(activity)
            pd.setMessage(AppHelper.getString(R.string.saving_settings)); pd.setCancelable(false); pd.show()
            // Keeps the progress dialog up for at least one second. For example, a reply after 300
            // ms is handled with a 700 ms delay, while one after 1500 ms is handled at once.
            val start = System.currentTimeMillis()
            val nt: NetTrans = when (v) {
                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvOk) -> if (isNewItem) NetTrans.AreaRequestTrans(trigger) else NetTrans.AreaSessionTrans(trigger)
                else -> NetTrans.SeqSessionTrans(trigger.createUtc)
            }
            nt.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                override fun TransProcessed(data: NetTrans?, resCode: Int, resMsg: String?) {
                    val elapsed = System.currentTimeMillis() - start
                    postRunnableDelayed({
                        // On failure, reachability is probed. A 200 or 304 response means the
                        // network works, so the server's message and code are toasted. Any other
                        // response shows a network error on the activity.
                        if (resCode == TransDispatcher.CODE_1) { AppHelper.showShortToastRes(R.string.operate_success) }
                        else AppHelper.probeReachability { resp ->
                            if (resp.code == 200 || resp.code == 304) { AppHelper.showToast(ProcMessages.getMessage(resCode) + "(code: $resCode)") }
                            else activity?.let { a -> postRunnable { AppHelper.showNetworkError(a, resp, resCode) } } ?: return@probeReachability
                        }
                        // Runs right after the probe starts, not after its reply. The screen
                        // closes only on CODE_1.
                        pd.setCancelable(true); pd.dismiss(); if (resCode == TransDispatcher.CODE_1) popBack()
                    }, if (elapsed > 1000) 0L else 1000 - elapsed)
                }
            })
            NetworkUiHelper.dispatchTrans(nt)
        }
        // Checks run in order: admin rights, connectivity, gateway for new items, chosen device,
        // chosen condition. The first failure stops the save.
        ivOk.setOnClickListener { v ->
            if (!NetworkUiHelper.checkAdmin(true)) return@setOnClickListener
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) { showNeedInternetDialog(); return@setOnClickListener }
            // An absent network skips the gateway check instead of blocking the save.
            if (isNewItem) { val gh2 = network; if (gh2 != null && !gh2.hasRouter()) { showNoGatewayDialog(); return@setOnClickListener } }
            val did = deviceId; val av = actionValue
            if (did == null || av == null) { AppHelper.showShortToastRes(R.string.select_device_trigger_first); return@setOnClickListener }
            // A min of Int.MIN_VALUE paired with a max of Int.MAX_VALUE is treated as "no
            // condition chosen".
            if (trigger.trigger.min == Int.MIN_VALUE && trigger.trigger.max == Int.MAX_VALUE) { AppHelper.showShortToastRes(R.string.select_trigger_action_first); return@setOnClickListener }
            // The device and window are copied into the record only here. Earlier picks can
            // therefore change the fields freely until save.
            trigger.srcId = did; trigger.srcShortId = av; trigger.setEnableWindow(startTime, endTime)
            onClick.onClick(v)
        }
        // Delete is offered only for existing records.
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvDelete).apply {
            visibility = if (isNewItem) View.GONE else View.VISIBLE; setOnClickListener(onClick)
        }
        // Passes this fragment through AppConfig so the source-picker page can call back
        // onDeviceSelected.
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLinkage).setOnClickListener {
            AppConfig.putObject(SelectTriggerSourceFragment.KEY, this)
            val args = Bundle(); args.putBoolean("containsSpecialSensor", true)
            openPageWithArgs(SelectTriggerSourceFragment::class.java, args)
        }
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llCondition).setOnClickListener {
            // The condition list depends on trigger.trigger.tagId, which is set when a device is
            // chosen.
            if (deviceId == null) { AppHelper.showShortToastRes(R.string.select_device_trigger_first); return@setOnClickListener }
            AppHelper.showBottomDialog(activity, R.layout.dialog_trigger_condition, object : AppHelper.DialogCreateListener {
                override fun onDialogCreate(dialog: Dialog, window: Window) {
                    val list = NetworkUiHelper.getStatusItems(trigger.trigger.tagId)
                    val rv = window.decorView?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)
                    rv?.adapter = ConditionAdapter(list, object : Callback {
                        override fun onResult(condition: NetworkUiHelper.StatusItem) {
                            // The chosen item's from/to become the record's min/max, which also
                            // clears the "no condition" state checked at save.
                            trigger.trigger.min = condition.condition.from; trigger.trigger.max = condition.condition.to
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvAction).setText(condition.textRes)
                            dialog.dismiss()
                        }
                    })
                    rv?.layoutManager = LinearLayoutManager(context)
                    rv?.addItemDecoration(AppHelper.createHorizontalDivider(context))
                    // A tap on the dialog's background closes it without changing the condition.
                    window.decorView?.setOnClickListener { dialog.dismiss() }
                }
            })
        }
    }

    /**
     * A null device is ignored. info!! throws if the device has no info.
     */
    override fun onDeviceSelected(device: BaseDevice?) {
        if (device != null) {
            this.device = device
            deviceId = device.uniId
            actionValue = device.netId
            val key = device.info!!.value
            // tagId is derived from the device's info value and later selects which condition
            // items are offered.
            trigger.trigger.tagId = DayRangeUtil.CommonUtils.toSceneCode(key)
            refreshDeviceInfo()
        }
    }

    /**
     * Shows the current device's icon and name, and switches the hint to "change". A null device
     * leaves the icon and name empty.
     */
    private fun refreshDeviceInfo() {
        AppConfig.imageCache.setDeviceIcon(device?.info, requireView().findViewById(ResourceIds.ViewIds.ivIcon))
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvName).text = device?.info?.name
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSelected).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvChange).setText(R.string.click_to_change)
    }

    /**
     * Anchored to App.mainActivity rather than this fragment's activity, and skipped when that is
     * null.
     */
    private fun showNeedInternetDialog() {
        App.mainActivity?.let {
            DialogBuilder(it).setTitle(R.string.cozy_tips).setMsg(R.string.online_timer_action_need_internet).setCancelable(false).setButtonListener { di, _ -> di.dismiss() }.show()
        }
    }

    /**
     * Both pickers offer whole hours from 0 to 24. Choosing 8 and 18 gives 28,800,000 and
     * 64,800,000 ms. A start at or after the end is rejected with a toast, and full day sets 0 to
     * 86,400,000.
     */
    private fun showTimePickerDialog() {
        context?.let { ctx ->
            val dialog = AlertDialog.Builder(ctx).setView(R.layout.dialog_linkage_period).create()
            dialog.setOnShowListener {
                val pickerStart = dialog.window.findViewById<NumberPicker>(R.id.pickerStart)
                val pickerEnd = dialog.window.findViewById<NumberPicker>(R.id.pickerEnd)
                val tvOk = dialog.window.findViewById<TextView>(R.id.tvOk)
                val tvCancel = dialog.window.findViewById<TextView>(R.id.tvCancel)
                val llFullDay = dialog.window.findViewById<LinearLayout>(R.id.llFullDay)
                val ivFullDay = dialog.window.findViewById<ImageView>(R.id.ivFullDay)
                // Blocks focus on the pickers' inner fields so values change only by scrolling.
                pickerStart.descendantFocusability = android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS
                pickerEnd.descendantFocusability = android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS
                pickerStart.minValue = 0; pickerStart.maxValue = 24
                pickerEnd.minValue = 0; pickerEnd.maxValue = 24
                tvOk.setOnClickListener { _ ->
                    if (ivFullDay.isSelected) { allDay = true; startTime = 0; endTime = 24 * 3600 * 1000L; dialog.dismiss() }
                    else if (pickerStart.value >= pickerEnd.value) AppHelper.showShortToastRes(R.string.start_must_min_than_end)
                    else { allDay = false; startTime = pickerStart.value * 60 * 60 * 1000L; endTime = pickerEnd.value * 60 * 60 * 1000L; dialog.dismiss() }
                }
                tvCancel.setOnClickListener { dialog.dismiss() }
                // While full day is selected the pickers are disabled and their values are ignored
                // on OK.
                llFullDay.setOnClickListener {
                    ivFullDay.isSelected = !ivFullDay.isSelected
                    pickerStart.isEnabled = !ivFullDay.isSelected
                    pickerEnd.isEnabled = !ivFullDay.isSelected
                }
            }
            // Refreshes the label on every dismissal, including cancel, which leaves the times
            // unchanged.
            dialog.setOnDismissListener { updateTimeText() }
            dialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        // A window ending exactly at 86,400,000 ms shows "24:00" instead of being passed to
        // formatDurationHm.
        val tail = if (endTime == 24 * 3600 * 1000L) "24:00" else TimeFormatter.formatDurationHm(endTime)
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTime).text =
            TimeFormatter.formatDurationHm(startTime) + " ~ " + tail
    }

    override fun onDestroyView() { super.onDestroyView() }
}
