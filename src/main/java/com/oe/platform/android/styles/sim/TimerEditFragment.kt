/*
 * Builds one timer for a device, group, room or scene, and can also change or delete it. The timer
 * runs either on the server or on the device itself. Callers hand over a target, a server timer or
 * a device timer through AppConfig under the companion keys, and what arrives decides `mode`. The
 * pickers and dialogs all write into the shared `timingItem`; a null `weekFlags` means a one-shot
 * timer. Server modes send a `NetTrans` whose callback reports the result. Device modes fill
 * `protocol` and pass it to `TimerManager`, and `timerListener` picks up the result by matching
 * the slot position.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.dialog.TimerDialog
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.constant.MallUrls
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.TimerManager
import com.oe.platform.android.recent.TimerManager.EmptyListener
import com.oe.platform.android.recent.TimerManager.TimerItem
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.TintedProgressDialog
import com.peldebex.widget.dialog.DialogBuilder
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.ProcMessages
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.actions.ActContext.RGBCWContext
import com.ws.up.frame.actions.ActContext.SwitchContext
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.ActionSpec
import com.ws.up.frame.network.NetworkModels.TimerType
import com.dalvetec.utils.Util
import com.ws.utils.http.HttpResponse
import com.ws.utils.http.ResponseListener
import java.util.Date

/**
 * Content view comes from frag_sim_edit_timer. Call showProgress before any request, and close it
 * again in the request's callback or in `timerListener`.
 */
class TimerEditFragment : TitleBarFragment() {
    private val TAG = TimerEditFragment::class.java.simpleName

    /**
     * Light type read from the "type" argument. It is passed to TimerDialog and chooses between
     * the cool/warm label and the brightness label.
     */
    private var colorMode = NetworkModels.DeviceCatalog.LightTypes.LIGHT_RGBCW

    private var target: Target? = null
    private val timerManager = TimerManager.getInstance()
    /**
     * Schedule and action being edited. Server modes send it as it stands; device modes copy its
     * action and schedule into `protocol` in saveTimer.
     */
    private var timingItem = NetworkModels.HistoryQuery()
    /**
     * Date and time of a one-shot timer. For weekly timers only its hours and minutes are used, to
     * preset the pickers.
     */
    private var time = Date()
    /**
     * When not null, the timer is weekly and these are its weekday flags. The time picker listener
     * and the date dialog use it to choose between setWeekly and setOnce.
     */
    private var weekFlags: BooleanArray? = null
    private var dateDialog: Dialog? = null
    private var colorPicker: TimerDialog? = null
    /**
     * False only when an existing server timer or device timer was handed in. It decides the
     * title, whether delete is shown, the starting picker values and the gateway check.
     */
    private var isAdding = false
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds one of the MODE_ constants. saveTimer and sendTimer pick their path from it.
     */
    private var mode = MODE_DEFAULT
    private var device: BaseDevice? = null
    /**
     * Device timer message. In edit mode it is replaced by the result of `prot.copy()`. Its
     * position is also the key that timerListener compares results against.
     */
    private var protocol = ProtocolMessages.MessageBase.EasyLocalTimerProt()
    /**
     * Free timer slot on the device, taken from the arguments. -1 means no slot is free, so adding
     * in MODE_ADD stops with a limit toast.
     */
    private var usablePosition = -1
    /**
     * Reports true while the progress dialog is showing; otherwise it returns whatever the base
     * class returns.
     */
    override fun isNestedChild(): Boolean {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) return true
        }
        return if (!super.isNestedChild()) false else true
    }

    /**
     * The title bar is the llTitle layout found inside this fragment's own view, so the view must
     * exist already.
     */
    override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }

    protected fun updateDivider(): LinearLayout {
        return requireView().findViewById<View>(ResourceIds.ViewIds.llTitle) as LinearLayout
    }

    /**
     * Builds one dialog on first use and reuses it afterwards. It is shown as not cancelable, and
     * the result callbacks make it cancelable just before they dismiss it.
     */
    fun showProgress() {
        if (progressDialog == null) {
            progressDialog = TintedProgressDialog(context)
            progressDialog!!.setMessage(getString(R.string.saving_settings))
        }
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    /**
     * The server timing tip is visible only in the two server modes, MODE_DEFAULT and
     * MODE_BY_ITEM.
     */
    private fun updateServerTipVisibility() {
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llServerTimingTip)
            .visibility = if (mode == MODE_DEFAULT || mode == MODE_BY_ITEM) View.VISIBLE else View.GONE
    }

    /**
     * Deletes the timer, reached after the user confirms with the delete button. MODE_BY_ITEM
     * sends a server transaction; MODE_EDIT asks TimerManager to cancel the device slot. In
     * MODE_DEFAULT and MODE_ADD nothing happens.
     */
    private fun sendTimer() {
        // If the admin check fails, nothing is sent and no progress dialog is shown.
        if (!NetworkUiHelper.checkAdmin(true)) return
        if (mode == MODE_BY_ITEM) {
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                showNoInternetDialog()
                return
            }
            showProgress()
            val startTime = System.currentTimeMillis()
            // The timer's createUtc names the server timer that this transaction acts on.
            val trans = NetTrans.KeySessionTrans(timingItem.createUtc)
            trans.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                override fun TransProcessed(p: NetTrans?, code: Int, s: String?) {
                    val elapsed = System.currentTimeMillis() - startTime
                    // the progress dialog stays up for at least one second
                    postRunnableDelayed(Runnable  {
                        // Only CODE_1 counts as success. Every other code starts a reachability
                        // probe so the error can be explained.
                        if (code == TransDispatcher.CODE_1) AppHelper.showShortToastRes(
                            R.string.operate_success
                        ) else {
                            // A 200 or 304 reply means the server can be reached. In that case the
                            // transaction's own message and code are shown; any other reply is
                            // shown as a network error.
                            AppHelper.probeReachability(object : ResponseListener {
                                override fun onResponse(r: HttpResponse?) {
                                    if (r!!.code == 200 || r.code == 304) {
                                        AppHelper.showToast(
                                            ProcMessages.getMessage(code) + "(code: " + code + ")"
                                        )
                                        return
                                    }
                                    // If the fragment has already left its activity by the time
                                    // the probe replies, the error is dropped.
                                    val a = getActivity() ?: return
                                    postRunnable(Runnable  {
                                        AppHelper.showNetworkError(
                                            a,
                                            r,
                                            code
                                        )
                                    })
                                }
                            })
                        }
                        if (progressDialog != null) progressDialog!!.setCancelable(true)
                        if (progressDialog != null) progressDialog!!.dismiss()
                        // The screen closes only on success, so after a failure the user can try
                        // again with the same input.
                        if (code == TransDispatcher.CODE_1) popBack()
                    }, if (elapsed > 1000) 0L else 1000 - elapsed)
                }
            })
            NetworkUiHelper.dispatchTrans(trans)
        } else if (mode == MODE_EDIT) {
            // Without a device handler there is nothing to cancel, and no progress dialog is
            // shown.
            val device: BaseDevice = device ?: return
            showProgress()
            val item: TimerItem = TimerItem(
                device.info.networkId,
                device.uniId,
                protocol,
                device.mode
            )
            // The outcome comes back through timerListener.onItemRemoved, which compares positions
            // with `protocol`.
            timerManager.cancel(device, item)
        }
    }

    /**
     * Saves the timer. Server modes go through the naming dialog, which does the sending. Device
     * modes fill `protocol` from `timingItem` and hand it to TimerManager.
     */
    private fun saveTimer() {
        if (!NetworkUiHelper.checkAdmin(true)) return
        if (mode == MODE_BY_ITEM || mode == MODE_DEFAULT) {
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                showNoInternetDialog()
                return
            }
            // A new server timer needs a router in the current network. A network with no router
            // gets the gateway offer instead. If the network is null, this check is skipped.
            if (isAdding) {
                val network = network
                if (network != null && !network.hasRouter()) {
                    showBuyGatewayDialog()
                    return
                }
            }
            // Nothing is sent here; showGroupNameDialog sends the transaction once the user
            // confirms a name.
            showGroupNameDialog()
        } else if (mode == MODE_ADD || mode == MODE_EDIT) {
            // Without a device handler, device modes save nothing.
            val device = device ?: return
            if (mode == MODE_ADD) {
                if (usablePosition == -1) {
                    showToast(R.string.timer_count_hit_limit)
                    return
                }
                // Only a new timer takes the free slot. An edited timer keeps the position that
                // came with its copied protocol.
                protocol.setPosition(usablePosition)
            }
            showProgress()
            // Turns the action into a protocol command. For a colour context, the first node gives
            // either cool/warm or a colour. Any other action becomes an on/off level, on only for
            // a SwitchContext whose payload is on.
            val action = timingItem.action.toContext()
            if (action is RGBCWContext) {
                val nodes = action.packet.nodes
                // With an empty node list, the command already in `protocol` is left unchanged.
                if (nodes.isNotEmpty()) {
                    val node0 = nodes[0]
                    if (node0.hasCoolWarm()) {
                        protocol.setCoolWarm(node0.getCoolWarm())
                    } else protocol.setColor(node0.getColor())
                }
            } else protocol.setLevel(
                action is SwitchContext && action.payload.isOn(),
                0.3
            )
            // A one-shot timer stores its next run time in seconds, so the milliseconds are
            // divided by 1000. A weekly timer sets the flag bit, one repeat bit per weekday, and
            // an hour and minute with seconds fixed at 0.
            if (timingItem.getType() == TimerType.ONCE) protocol.setTimeLong(timingItem.getNextInvokeUtc() / 1000) else {
                protocol.setFlagBit(true)
                val weeks = timingItem.weekly
                var i = 0
                // The counter runs in the same order as `weekly`, so index 0 is the first weekday
                // and index 6 the last, matching the date dialog's day buttons.
                for (week in weeks) protocol.setRepeatDay(i++, week)
                protocol.setTimeDeprecated(
                    timingItem.getHour(),
                    timingItem.getMinute(),
                    0
                )
            }
            // The enabled bit is set on every save.
            protocol.setEnabledBit(true)
            val item = TimerItem(
                device.info.networkId,
                device.uniId,
                protocol,
                device.mode
            )
            // The outcome comes back through timerListener.onItemFinished, matched by `protocol`'s
            // position.
            timerManager.execute(device, item)
        }
    }

    /**
     * Asks for a group name and then sends the server timer. A new timer is sent as
     * AreaItemSingleTrans, an existing one as AreaItemSessionTrans. Only button 1 continues; any
     * other button just closes the dialog.
     */
    private fun showGroupNameDialog() {
        val c = context ?: return
        val b = InputDialogBuilder(c)
        b.setMsg(AppHelper.getString(R.string.online_timer_group_tip))
            .setCancelable(true)
            .setTitle(AppHelper.getString(R.string.timing_grouping))
            .setHint(AppHelper.getString(R.string.group_name))
            .setButtonListener(object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    di.dismiss()
                    if (which == 1) {
                        val name = b.getText(2)
                        // The name must be stored before the transaction is built, because the
                        // transaction is built from `timingItem`.
                        timingItem.name = name
                        showProgress()
                        val startTime = System.currentTimeMillis()
                        val trans: NetTrans = if (isAdding) NetTrans.AreaItemSingleTrans(
                            timingItem
                        ) else NetTrans.AreaItemSessionTrans(timingItem)
                        trans.setCallback(
                            object : TransDispatcher.TransListener<NetTrans> {
                                override fun TransProcessed(p: NetTrans?, code: Int, s: String?) {
                                    val elapsed = System.currentTimeMillis() - startTime
                                    // Same as in sendTimer: the progress stays up for at least a
                                    // second, the reachability probe explains failures, and only
                                    // success closes the screen.
                                    postRunnableDelayed(Runnable  {
                                        if (code == TransDispatcher.CODE_1) AppHelper.showShortToastRes(
                                            R.string.operate_success
                                        ) else {
                                            AppHelper.probeReachability(object : ResponseListener {
                                                override fun onResponse(r: HttpResponse?) {
                                                    if (r!!.code == 200 || r.code == 304) {
                                                        AppHelper.showToast(
                                                            ProcMessages.getMessage(
                                                                code
                                                            ) + "(code: " + code + ")"
                                                        )
                                                        return
                                                    }
                                                    val a = getActivity() ?: return
                                                    postRunnable(Runnable  {
                                                        AppHelper.showNetworkError(
                                                            a,
                                                            r,
                                                            code
                                                        )
                                                    })
                                                }
                                            })
                                        }
                                        if (progressDialog != null) progressDialog!!.setCancelable(
                                            true
                                        )
                                        if (progressDialog != null) progressDialog!!.dismiss()
                                        if (code == TransDispatcher.CODE_1) popBack()
                                    }, if (elapsed > 1000) 0L else 1000 - elapsed)
                                }
                            }
                        )
                        NetworkUiHelper.dispatchTrans(trans)
                    }
                }
            }).show()
    }

    /**
     * The layout's root must be a LinearLayout, or the cast fails.
     */
    override fun createContentView(inflater: LayoutInflater, root: ViewGroup?, b: Bundle?): LinearLayout {
        val v = inflater.inflate(R.layout.frag_sim_edit_timer, root, false)
        return v as LinearLayout
    }

    /**
     * Reads the arguments and the AppConfig objects, chooses the mode, then sets up every control
     * from the result. The handed-over objects are read in this order: edit timer, target, server
     * timer. A server timer handed in last overrides the mode chosen before it.
     */
    override fun onContentCreated(v: View, b: Bundle?) {
        super.onContentCreated(v, b)
        v.findViewById<View>(ResourceIds.ViewIds.ivBack).setOnClickListener { view -> popBack() }
        val args = arguments
        // With no arguments, the field defaults are kept: an RGBCW light and no free slot.
        colorMode = args?.getInt("type", NetworkModels.DeviceCatalog.LightTypes.LIGHT_RGBCW) ?: colorMode
        val args1 = arguments
        usablePosition = args1?.getInt("usablePosition", -1) ?: usablePosition
        //if type is editTimer,edit timer,Otherwise addtimer
        val `object` = AppConfig.removeObject(KEY_TIMER_EDIT)
        if (`object` is TimerItem) {
            mode = MODE_EDIT
            val item = `object` as TimerItem?
            protocol = item!!.prot.copy()
            // With no flag set, the device timer is one-shot and its stored time is in seconds.
            // Otherwise it is weekly and only hour and minute matter.
            if (protocol.isNotFlagSet) {
                val utc = protocol.toTimeLong() * 1000
                time = Date(utc)
                timingItem.setOnce(utc)
            } else {
                time.setHours(protocol.getHour())
                time.setMinutes(protocol.getMinute())
                // Bit i of the week mask is weekday i. For example, a mask of 5 (binary 101)
                // selects days 0 and 2. The offset is milliseconds since midnight, so 07:30
                // becomes (7*60+30)*60*1000 = 27,000,000.
                timingItem.setWeekly(
                    BooleanArray(7) { (protocol.getWeekRepeat().toInt() shr it) and 1 == 1 },
                    (protocol.getHour() * 60 + protocol.getMinute()) * 60 * 1000L
                )
                weekFlags = timingItem.weekly
            }
            val spec: ActionSpec
            // Command 3 becomes a cool/warm trigger and 2 a colour trigger. Any other command
            // becomes on/off, where 1 means on.
            spec = if (protocol.getCmd().toInt() == 3) ActionSpec.ColorTrigger(
                RGBCWContext(protocol.getCoolWarm())
            ) else if (protocol.getCmd().toInt() == 2) ActionSpec.ColorTrigger(
                RGBCWContext(protocol.getColor())
            ) else ActionSpec.OnOffTrigger(protocol.getCmd().toInt() == 1)
            timingItem.action = spec
        }
        val `object1` = AppConfig.removeObject(KEY_TARGET)
        if (`object1` is Target) {
            val t = `object1` as Target?
            if (t!!.isDevice) {
                device = network?.getDeviceHandler(t.uniId())
                if (device == null) {
                    popBack()
                    return
                }
            }
            target = t
            timingItem.targetId = t.uniId()
            timingItem.targetShortId = t.shortId()
            timingItem.networkId = t.networkId()
            val type = t.type()
            // Targets are mapped to server strings: device to "dev", group to "group", room to
            // "tag", and anything else to "scene".
            timingItem.targetType =
                if (type == Target.Type.TYPE_DEVICE.ordinal) "dev" else if (type == Target.Type.TYPE_GROUP.ordinal) "group" else if (type == Target.Type.TYPE_ROOM.ordinal) "tag" else "scene"
            // A new target starts as a one-shot timer at the current value of `time`.
            timingItem.setOnce(time.time)
        }
        val `object2` = AppConfig.removeObject(KEY_TIMER_ITEM)
        // A server timer handed in here sets MODE_BY_ITEM and replaces the schedule built so far.
        if (`object2` is NetworkModels.HistoryQuery) {
            mode = MODE_BY_ITEM
            timingItem = `object2` as NetworkModels.HistoryQuery
            if (timingItem.getType() == TimerType.ONCE) {
                time = Date(timingItem.getNextInvokeUtc())
            } else {
                weekFlags = timingItem.weekly
                time.setHours(timingItem.getHour())
                time.setMinutes(timingItem.getMinute())
            }
        }
        // Example: a target alone gives isAdding true. With a device handler the mode becomes
        // MODE_ADD; for a group it stays MODE_DEFAULT, a server timer.
        isAdding = !(mode == MODE_BY_ITEM || mode == MODE_EDIT)
        if (isAdding && device != null) mode = MODE_ADD
        // The pickers cover 0-23 hours and 0-59 minutes and show two digits, so 5 is shown as
        // "05". Blocking descendant focus keeps the picker's inner text field from taking focus.
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).minValue = 0
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).maxValue = 23
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute).minValue = 0
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute).maxValue = 59
        val formatter = NumberPicker.Formatter { value -> String.format("%02d", value) }
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).setFormatter(formatter)
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute).setFormatter(formatter)
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).descendantFocusability =
            NumberPicker.FOCUS_BLOCK_DESCENDANTS
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute).descendantFocusability =
            NumberPicker.FOCUS_BLOCK_DESCENDANTS
        val now = Date()
        // New timers start at the current clock time. Existing timers show their own time.
        if (isAdding) {
            v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).value = now.getHours()
            v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute)
                .setValue(now.getMinutes())
        } else {
            v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).value = time.getHours()
            v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute)
                .setValue(time.getMinutes())
        }
        // Each change is written to `timingItem` straight away. Weekly timers get a new offset
        // since midnight. One-shot timers change hour and minute on `time`, set its seconds to
        // zero, and keep its date.
        val listener: NumberPicker.OnValueChangeListener = object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                if (weekFlags != null) {
                    val delay = (v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour)
                        .getValue() * 60 + v.findViewById<NumberPicker>(
                        ResourceIds.ViewIds.pickerMinute
                    ).value) * 60 * 1000L
                    timingItem.setWeekly(weekFlags, delay)
                } else {
                    time.setHours(v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).value)
                    time.setMinutes(v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute).value)
                    time.setSeconds(0)
                    timingItem.setOnce(time.time)
                }
            }
        }
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour)
            .setOnValueChangedListener(listener)
        v.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute)
            .setOnValueChangedListener(listener)
        // The timing type row, device or server, is shown only when adding a timer for a device.
        // The divider line follows the row's visibility.
        v.findViewById<LinearLayout>(ResourceIds.ViewIds.llWay)
            .setVisibility(if (isAdding && device != null) View.VISIBLE else View.GONE)
        v.findViewById<View>(ResourceIds.ViewIds.wayLine)
            .setVisibility(v.findViewById<LinearLayout>(ResourceIds.ViewIds.llWay).visibility)
        v.findViewById<LinearLayout>(ResourceIds.ViewIds.llWay)
            .setOnClickListener { showTimingTypeDialog() }
        // MODE_DEFAULT shows the server timing label; every other mode shows the device timing
        // label.
        v.findViewById<TextView>(ResourceIds.ViewIds.tvWay)
            .setText(if (mode == MODE_DEFAULT) R.string.server_timing else R.string.device_timing)
        //execute
        v.findViewById<LinearLayout>(ResourceIds.ViewIds.llExecute).setVisibility(
            if (timingItem.targetType != null && timingItem.targetType.equals("dev") || "group".equals(timingItem.targetType)) View.VISIBLE else View.GONE
        )
        // The action row is shown only for "dev" and "group" targets. updateFunctionView sets its
        // label and icon from the current action.
        updateFunctionView()
        v.findViewById<LinearLayout>(ResourceIds.ViewIds.llExecute)
            .setOnClickListener { showColorPicker() }
        //date
        v.findViewById<LinearLayout>(ResourceIds.ViewIds.llDate)
            .setOnClickListener { showDatePicker() }
        // Delete is offered only for a timer that already exists.
        v.findViewById<TextView>(ResourceIds.ViewIds.tvDelete)
            .setVisibility(if (isAdding) View.GONE else View.VISIBLE)
        v.findViewById<TextView>(ResourceIds.ViewIds.tvSave).setBackground(
            AppHelper.getTintedDrawable(
                R.drawable.round_rect_orange,
                ThemeUtils.primaryColor()
            )
        )
        v.findViewById<TextView>(ResourceIds.ViewIds.tvSave)
            .setOnClickListener { saveTimer() }
        // Deleting asks for confirmation first; only button 1 goes on to sendTimer.
        v.findViewById<TextView>(ResourceIds.ViewIds.tvDelete)
            .setOnClickListener {
                val a = getActivity() ?: return@setOnClickListener
                DialogBuilder(a)
                    .setTitle(R.string.cozy_tips)
                    .setMsg(R.string.sure_to_delete_timer)
                    .setButtonListener(object : DialogInterface.OnClickListener {
                        override fun onClick(p1: DialogInterface, which: Int) {
                            p1.dismiss()
                            if (which == 1) sendTimer()
                        }
                    }).show()
            }
        // The date row shows a date for new timers and one-shot timers, and a weekday list for
        // weekly timers.
        if (isAdding || timingItem.getType() == TimerType.ONCE) v.findViewById<TextView>(
            ResourceIds.ViewIds.tvDate
        ).text =
            AppHelper.formatDate(time.time) else {
            val weeks = timingItem.weekly
            v.findViewById<TextView>(ResourceIds.ViewIds.tvDate)
                .setText(AppHelper.formatWeekdays(weeks))
        }
        v.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)
            .setText(if (isAdding) R.string.add_timer else R.string.edit_timer)
        updateServerTipVisibility()
        // Registered here and removed in onDestroyViewHook, so results arrive only while the view
        // exists.
        timerManager.addListener(timerListener)
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        timerManager.removeListener(timerListener)
    }

    /**
     * TimerManager reports every timer, so only results whose position matches `protocol` are
     * handled. The progress dialog is closed, then SUCC closes the screen and any other code shows
     * the message.
     */
    private val timerListener = object : EmptyListener() {
        override fun onItemFinished(bd: BaseDevice, item: TimerItem?, code: Int, s: String) {
            // A null item cannot be matched to this timer, so it is ignored.
            if (item == null) return
            if (item.prot.getPosition() == protocol.getPosition()) postRunnable(Runnable  {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.setCancelable(true)
                        progressDialog!!.dismiss()
                    }
                }
                if (code == ProcCodes.SUCC) popBack() else {
                    showMessage(s)
                }
            })
        }

        // A removal result is handled exactly like a finished execution.
        override fun onItemRemoved(bd: BaseDevice, item: TimerItem, code: Int, s: String) {
            onItemFinished(bd, item, code, s)
        }
    }

    /**
     * Switches a new device timer between device timing (MODE_ADD) and server timing
     * (MODE_DEFAULT). This changes which path saveTimer takes.
     */
    private fun showTimingTypeDialog() {
        AppHelper.showBottomDialog(
            activity,
            R.layout.dialog_timing_type,
            object : AppHelper.DialogCreateListener {
                override fun onDialogCreate(b: Dialog, window: Window) {
                    window.decorView.findViewById<View>(R.id.tvDevice)
                        .setOnClickListener {
                            b.dismiss()
                            //设备定时
                            mode = MODE_ADD
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvWay)
                                .setText(R.string.device_timing)
                            updateServerTipVisibility()
                        }
                    window.decorView.findViewById<View>(R.id.tvServer)
                        .setOnClickListener {
                            b.dismiss()
                            mode = MODE_DEFAULT
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvWay)
                                .setText(R.string.server_timing)
                            updateServerTipVisibility()
                        }
                    window.decorView.findViewById<View>(R.id.tvCancel)
                        .setOnClickListener(TimingTypeCancelListener(b))
                }
            })
    }

    /**
     * Offered when a new server timer has no router. Button 1 opens a store page in CategoryPage,
     * passing its URL under the "url" key.
     */
    private fun showBuyGatewayDialog() {
        val a = activity
        if (a != null) {
            DialogBuilder(a)
                .setTitle(R.string.cozy_tips)
                .setMsg(R.string.no_reay_gateway)
                .setCancelable(true)
                .setButtonText(R.string.buy_now, 1)
                .setButtonText(R.string.cancel, 0)
                .setButtonListener(object : DialogInterface.OnClickListener {
                    override fun onClick(p1: DialogInterface, which: Int) {
                        p1.dismiss()
                        if (which == 1) {
                            val a = Bundle()
                            val url = MallUrls.mallPageUrl("#/main/prodDetail?pId=5b7c0357882a3d07a44b82ab")
                            a.putString("url", url)
                            openPageKeepBack(CategoryPage::class.java, a)
                        }
                    }
                }).show()
        }
    }

    /**
     * Built on App.mainActivity instead of this fragment's activity. It cannot be cancelled, so it
     * closes only through its button.
     */
    private fun showNoInternetDialog() {
        val a = App.mainActivity
        if (a != null) {
            DialogBuilder(a)
                .setTitle(R.string.cozy_tips)
                .setMsg(R.string.online_timer_action_need_internet)
                .setCancelable(false)
                .setButtonListener(DialogInterface.OnClickListener { di, _ -> di.dismiss() }).show()
        }
    }

    /**
     * The dialog and its listeners are built only on the first call. Later calls show the same
     * dialog again, so the weekday choices made last time stay selected.
     */
    private fun showDatePicker() {
        if (dateDialog == null) dateDialog = AppHelper.showBottomDialog(
            activity,
            R.layout.dialog_pick_date,
            object : AppHelper.DialogCreateListener {
                override fun onDialogCreate(d: Dialog, w: Window) {
                    val tvSave = w.findViewById<View>(R.id.tv_save) as TextView
                    val tvCancel = w.findViewById<View>(R.id.tv_cancel) as TextView
                    val tvDay = w.findViewById<View>(R.id.tv_date) as TextView
                    val tvWeekly = w.findViewById<View>(R.id.tv_weekly) as TextView
                    val vgWeekly = w.findViewById<View>(R.id.ll_weekly) as LinearLayout
                    // Buttons are listed Monday to Sunday, and their index matches the `weekly`
                    // array index.
                    val days = arrayOf<TextView>(
                        w.findViewById<View>(R.id.tv_mon) as TextView,
                        w.findViewById<View>(R.id.tv_tue) as TextView,
                        w.findViewById<View>(R.id.tv_wed) as TextView,
                        w.findViewById<View>(R.id.tv_thu) as TextView,
                        w.findViewById<View>(R.id.tv_fri) as TextView,
                        w.findViewById<View>(R.id.tv_sat) as TextView,
                        w.findViewById<View>(R.id.tv_sun) as TextView
                    )
                    val picker = w.findViewById<View>(R.id.picker) as DatePicker
                    AppHelper.adjustDatePickerLayout(picker)
                    // Dates before now cannot be picked.
                    picker.minDate = System.currentTimeMillis() - 1000
                    // Date.year counts years from 1900, so 1900 is added back. Both Date and
                    // DatePicker count months from zero.
                    picker.updateDate(time.year + 1900, time.month, time.date)
                    val onDayClickListener: View.OnClickListener = object : View.OnClickListener {
                        override fun onClick(p1: View?) {
                            applyDayStyle(p1!!, !p1.isSelected())
                        }
                    }
                    // Each day button starts selected or not according to the timer's current
                    // weekly flags.
                    val weeks = timingItem.weekly
                    var i = 0
                    val length = days.size
                    while (i < length) {
                        days[i].setOnClickListener(onDayClickListener)
                        days[i].setSelected(weeks[i])
                        applyDayStyle(days[i], weeks[i])
                        ++i
                    }
                    val modeSwitchListener: View.OnClickListener = ToggleModeClickListener(
                        tvWeekly,
                        picker,
                        vgWeekly,
                        tvDay
                    )
                    tvWeekly.setOnClickListener(modeSwitchListener)
                    tvDay.setOnClickListener(modeSwitchListener)
                    // Opens on the tab that matches the timer's current type.
                    if (timingItem.getType() == TimerType.ONCE) tvDay.callOnClick() else tvWeekly.callOnClick()
                    tvCancel.setOnClickListener(DatePickerCancelListener(d))
                    tvSave.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val parent = requireView()
                            // A weekly save needs at least one day. With none selected, a toast is
                            // shown and the dialog stays open.
                            if (tvWeekly.isSelected) {
                                val weeks = BooleanArray(7)
                                var noneSelected = true
                                var i = 0
                                val length = days.size
                                while (i < length) {
                                    weeks[i] = days[i].isSelected
                                    if (weeks[i]) noneSelected = false
                                    ++i
                                }
                                if (noneSelected) {
                                    AppHelper.showShortToastRes(R.string.atleast_one_weekday)
                                    return
                                }
                                d.dismiss()
                                val tvDate = parent.findViewById<TextView>(ResourceIds.ViewIds.tvDate)
                                // Weekday lists use 13sp text and dates use 15sp.
                                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                                tvDate.text = AppHelper.formatWeekdays(weeks)
                                val delta =
                                    (parent.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).value * 60 + parent.findViewById<NumberPicker>(
                                        ResourceIds.ViewIds.pickerMinute
                                    ).value) * 60 * 1000L
                                // The offset since midnight comes from the time pickers, as in the
                                // picker listener.
                                timingItem.setWeekly(weeks, delta)
                                weekFlags = weeks
                            } else {
                                d.dismiss()
                                val year = picker.year
                                val month = picker.month
                                val day = picker.dayOfMonth
                                // The deprecated constructor takes the year minus 1900 and gives
                                // local midnight. The pickers' hour and minute are then applied,
                                // with seconds set to zero.
                                time = Date(year - 1900, month, day)
                                time.setHours(parent.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerHour).value)
                                time.setMinutes(parent.findViewById<NumberPicker>(ResourceIds.ViewIds.pickerMinute).value)
                                time.setSeconds(0)
                                timingItem.setOnce(time.time)
                                val tvDate = parent.findViewById<TextView>(ResourceIds.ViewIds.tvDate)
                                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                                tvDate.text = AppHelper.formatDate(time.time)
                                // Setting this to null switches the time picker listener to
                                // one-shot updates.
                                weekFlags = null
                            }
                        }
                    })
                }
            })
        else dateDialog!!.show()
    }

    /**
     * The colour dialog is built once and reused. Each change rewrites `timingItem.action` and
     * refreshes the action row. Type -1 is ignored. Type 2 makes a colour from three values. Type
     * 3 makes cool/warm from two values, and its first value also sets the icon's brightness tint.
     * Any other type is on/off, with 0 meaning on.
     */
    private fun showColorPicker() {
        if (colorPicker == null) {
            colorPicker = TimerDialog(activity, colorMode)
            colorPicker!!.setOnChangeListener(object : TimerDialog.OnChangeListener {
                override fun onChange(type: Int, values: DoubleArray?) {
                    if (type == -1) return
                    var visibility = View.GONE
                    val tintColor: Int
                    val reset: Int
                    when (type) {
                        2 -> {
                            val color = Util.UIColor(
                                values!![0],
                                values[1], values[2]
                            )
                            val context: RGBCWContext = RGBCWContext(
                                color
                            )
                            context.packet.nodes[0].getColor()
                            timingItem.action = ActionSpec.ColorTrigger(context)
                            tintColor = color.toArgb()
                            reset = R.string.color_light
                            visibility = View.VISIBLE
                        }
                        3 -> {
                            val custom = Util.ColorXY(values!![0], values[1])
                            val context = RGBCWContext(custom)
                            timingItem.action = ActionSpec.ColorTrigger(context)
                            tintColor = ThemeUtils.toBrightnessColor(values[0])
                            reset = if (NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(
                                    colorMode
                                )
                            ) R.string.cool_warm_light else R.string.adjust_brightness
                            if (reset == R.string.cool_warm_light) visibility = View.VISIBLE
                        }
                        else -> {
                            timingItem.action = ActionSpec.OnOffTrigger(type == 0)
                            reset = if (type == 0) R.string.on else R.string.off
                            tintColor = 0
                        }
                    }
                    requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFun)
                        .setText(reset)
                    requireView().findViewById<View>(ResourceIds.ViewIds.ivFun).visibility = visibility
                    requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivFun).setTintColor(tintColor)
                }
            })
        }
        colorPicker!!.show()
    }

    /**
     * mutate gives each day button its own drawable, so tinting a selected button does not tint
     * the shared resource used by the others.
     */
    private fun applyDayStyle(v: View, b: Boolean) {
        v.setSelected(b)
        val drawable = getResources().getDrawable(R.drawable.bg_circle).mutate()
        if (v.isSelected) AppHelper.tintDrawable(ThemeUtils.primaryColor(), drawable)
        v.setBackground(drawable)
    }

    /**
     * Uses the same rules as the colour dialog's change listener, but reads the action the timer
     * already has. A null action, or any context that is not a colour, shows on or off.
     */
    private fun updateFunctionView() {
        var tipId = 0
        var tintColor = 0
        var visibility = View.GONE
        val action = timingItem.action?.toContext()
        if (action is RGBCWContext) {
            val nodes = action.packet.nodes
            if (nodes.isNotEmpty()) {
                val node0 = nodes[0]
                if (node0.hasCoolWarm()) {
                    tintColor = ThemeUtils.toBrightnessColor(node0.getCoolWarm().brightness)
                    tipId = if (NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(
                            colorMode
                        )
                    ) R.string.cool_warm_light else R.string.adjust_brightness
                    if (tipId == R.string.cool_warm_light) visibility = View.VISIBLE
                } else {
                    tintColor = node0.getColor().toArgb()
                    tipId = R.string.color_light
                    visibility = View.VISIBLE
                }
            }
        } else {
            tipId =
                if (action is SwitchContext && action.payload.isOn()) R.string.on else R.string.off
            tintColor = 0
        }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFun).setText(tipId)
        requireView().findViewById<View>(ResourceIds.ViewIds.ivFun).visibility = visibility
        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivFun).setTintColor(tintColor)
    }

    /**
     * The KEY_ values are the AppConfig keys read in onContentCreated. The MODE_ values are the
     * states of `mode`. The public getters let callers use them.
     */
    companion object {
        private val MODE_DEFAULT = 0
        private var KEY_TIMER_ITEM = 103
        val itemKey: Int
            get() = KEY_TIMER_ITEM
        private var MODE_BY_ITEM = 1
        private var MODE_ADD = 2
        private var MODE_EDIT = 3
        val targetKey: Int
            get() = KEY_TARGET
        private var KEY_TARGET = 105
        val editKey: Int
            get() = KEY_TIMER_EDIT
        private var KEY_TIMER_EDIT = 106
        val defaultMode: Int
            get() = MODE_DEFAULT
        val addMode: Int
            get() = MODE_ADD
    }
}
