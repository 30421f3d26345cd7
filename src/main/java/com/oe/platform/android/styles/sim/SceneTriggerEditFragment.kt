/*
 * Edits one device-triggered schedule record: either a new one that links a device state to a
 * scene, or an existing record handed in for change. onContentCreated reads the handoff objects
 * from AppConfig. A BatchRecord switches to scene mode and seeds the target fields, while a
 * ScheduleRecord loads the source device, the action and the time window. The device then arrives
 * through onDeviceSelected, the condition range from a bottom-sheet list, and the enabled window
 * from a period picker, and each is kept in triggerConfig or the start and end fields. The confirm
 * button checks these, copies the source and window into triggerConfig, then hands off to a shared
 * listener that dispatches a network transaction and reports its outcome.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import com.oe.platform.android.App
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.constant.MallUrls
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.Callback
import com.oe.platform.android.styles.sim.adapter.ConditionAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.TimeFormatter
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.frame.ProcMessages
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.utils.http.HttpResponse
import com.ws.utils.http.ResponseListener

class SceneTriggerEditFragment : TitleBarFragment(), OnDeviceSelectedListener {

    /**
     * The record sent on save; it is replaced whole when an existing record is handed in, and
     * otherwise filled in field by field.
     */
    private var triggerConfig = NetworkModels.ScheduleRecord()
    /**
     * deviceId and pendingValue stay null until a device is picked or loaded; the confirm path
     * refuses to save while either is null and only then copies them into triggerConfig.
     */
    private var deviceId: UniId? = null
    private var pendingValue: Int? = null
    private var device: BaseDevice? = null
    // 用户配置时间开始时间
    private var startTime: Long = 0

    /**
     * One day is 86,400,000 ms; this serves as the default end and as the value that is printed as
     * "24:00".
     */
    private val dayMillis = 1000L * 60 * 60 * 24
    // 用户配置时间结束时间
    private var endTime = dayMillis
    // 是否全天
    private var fullDay = false
    /**
     * True only after a BatchRecord handoff; it selects AreaRequestTrans over AreaSessionTrans,
     * demands a router, and hides the second button.
     */
    private var isSceneMode = false

    /**
     * Holds random ids and an empty name until onContentCreated swaps in a handed-in BatchRecord,
     * whose networkId and sceneId are then copied into triggerConfig.
     */
    private var sceneTrigger = NetworkModels.BatchRecord(UniId.randomUUID(), UniId.randomUUID(), "")

    /**
     * Shown when scene mode finds no router; button index 1 opens the store page and keeps this
     * page on the back stack, while index 0 only dismisses.
     */
    private fun showBuyGatewayDialog() {
        activity?.let {
            DialogBuilder(it)
                    .setTitle(R.string.cozy_tips)
                    .setMsg(R.string.no_reay_gateway)
                    .setCancelable(true).setButtonText(R.string.buy_now, 1).setButtonText(R.string.cancel, 0)
                    .setButtonListener { dialog, which ->
                        dialog.dismiss()
                        if (which == 1) {
                            val args = Bundle()
                            args.putString("url", MallUrls.mallPageUrl("#/main/prodDetail?pId=5b7c0357882a3d07a44b82ab"))
                            openPageKeepBack(CategoryPage::class.java, args)
                        }
                    }.show()
        }
    }


    /**
     * Fills the selected-device row from device.info and makes it visible; it runs after an
     * existing record loads and after each device selection.
     */
    private fun refreshDeviceView() {
        val info = device?.info
        AppConfig.imageCache.setDeviceIcon(info, requireView().findViewById<ImageView>(R.id.ivIcon))
        requireView().findViewById<TextView>(R.id.tvName).text = info?.name
        requireView().findViewById<LinearLayout>(R.id.llSelected).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvChange).setText(R.string.click_to_change)
    }


    /**
     * Does nothing when App.mainActivity is null, because run is skipped on a null receiver.
     */
    private fun showNeedInternetDialog() {
        App.mainActivity?.run {
            DialogBuilder(this).setTitle(R.string.cozy_tips).setMsg(R.string.online_timer_action_need_internet)
                    .setCancelable(false).setButtonListener { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }

    private fun showTimePicker() {
        context?.let {
            val dialog = AlertDialog.Builder(it).setView(R.layout.dialog_linkage_period).create()
            dialog.setOnShowListener(DialogInterface.OnShowListener {
                // Views are looked up inside the show listener, once the dialog has inflated the
                // layout passed to setView.
                val pickerStart = dialog.window.findViewById(R.id.pickerStart) as NumberPicker
                val pickerEnd = dialog.window.findViewById(R.id.pickerEnd) as NumberPicker
                val tvOk = dialog.window.findViewById(R.id.tvOk) as TextView
                val tvCancel = dialog.window.findViewById(R.id.tvCancel) as TextView
                val llFullDay = dialog.window.findViewById(R.id.llFullDay) as LinearLayout
                val ivFullDay = dialog.window.findViewById(R.id.ivFullDay) as ImageView

                //禁止可编辑自动获取焦点
                pickerStart.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                pickerEnd.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

                // Both pickers count whole hours from 0 to 24, so picking 24 yields exactly
                // dayMillis.
                pickerStart.minValue = 0
                pickerStart.maxValue = 24
                pickerEnd.minValue = 0
                pickerEnd.maxValue = 24

                tvOk.setOnClickListener {
                    // Full day wins over the picker values and always stores the 0 to dayMillis
                    // window.
                    if (ivFullDay.isSelected) {
                        fullDay = true
                        startTime = 0
                        endTime = dayMillis
                        dialog.dismiss()
                        return@setOnClickListener
                    }
                    // An empty or reversed span is refused, e.g. start 9 and end 9, and the dialog
                    // stays open.
                    if (pickerStart.value >= pickerEnd.value) {
                        AppHelper.showShortToastRes(R.string.start_must_min_than_end)
                        return@setOnClickListener
                    }

                    fullDay = false
                    // Hours become milliseconds: 8 gives 28,800,000, and an end of 24 gives
                    // 86,400,000, which updateTimeText prints as 24:00.
                    startTime = pickerStart.value * 60 * 60 * 1000L
                    endTime = pickerEnd.value * 60 * 60 * 1000L
                    dialog.dismiss()
                }

                tvCancel.setOnClickListener { dialog.dismiss() }
                llFullDay.setOnClickListener {
                    // Toggling full day locks both pickers so they can't contradict it.
                    ivFullDay.isSelected = !ivFullDay.isSelected
                    pickerStart.isEnabled = !ivFullDay.isSelected
                    pickerEnd.isEnabled = !ivFullDay.isSelected
                }
            })
            // The dismiss listener fires for OK, cancel and outside taps alike, so the label is
            // always redrawn from the fields.
            dialog.setOnDismissListener { updateTimeText() }
            dialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        val start = TimeFormatter.formatDurationHm(startTime)
        // The full-day end is written out as 24:00 instead of going through the formatter.
        val end = if (endTime == dayMillis) "24:00" else TimeFormatter.formatDurationHm(endTime)
        requireView().findViewById<TextView>(R.id.tvTime).text = "$start ~ $end"
    }

    override fun createTitleBar(): LinearLayout = requireView().findViewById<LinearLayout>(R.id.llTitle)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout
            = inflater.inflate(R.layout.frag_sim_edit_scene_trigger, container, false) as LinearLayout

    override fun onContentCreated(contentView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)

        requireView().findViewById<View>(R.id.ivBack).setOnClickListener { popBack() }
        requireView().findViewById<LinearLayout>(R.id.llTime).setOnClickListener { showTimePicker() }

        val targetObj = AppConfig.removeObject(SceneDetailFragment.actionKey)
        // A BatchRecord under actionKey starts a new trigger for that scene, aimed at the scene
        // with target type scene and source type dev.
        if (targetObj is NetworkModels.BatchRecord) {
            isSceneMode = true
            sceneTrigger = targetObj
            triggerConfig.networkId = sceneTrigger.networkId
            triggerConfig.targetId = sceneTrigger.sceneId
            triggerConfig.targetType = "scene"
            triggerConfig.srcType = "dev"
            requireView().findViewById<TextView>(R.id.tvChange).setText(R.string.click_to_select)
        }


        val source = AppConfig.removeObject(SceneDetailFragment.triggerKey)
        // This is checked second, so if both keys hold objects the ScheduleRecord wins and
        // isSceneMode goes back to false.
        if  (source is NetworkModels.ScheduleRecord) {
            isSceneMode = false
            triggerConfig = source
            deviceId = triggerConfig.srcId
            pendingValue = triggerConfig.srcShortId
            // With no network the device stays null and the row shows no name.
            device = network?.getDeviceHandler(triggerConfig.srcId)
            startTime = source.enableStart
            endTime = source.enableEnd
            // The action label is rebuilt from the stored tagId and lower bound.
            requireView().findViewById<TextView>(R.id.tvAction).setText(NetworkUiHelper.getStatusText(source.trigger.tagId, source.trigger.min))

            refreshDeviceView()
        }

        updateTimeText()

        // The shared send step, used by tvOk after its own checks and directly by tvDelete; it
        // repeats the admin and connectivity checks for the direct path.
        val okayListener = View.OnClickListener { v ->
            if (!NetworkUiHelper.checkAdmin(true)) {
                return@OnClickListener
            }

            if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                showNeedInternetDialog()
                return@OnClickListener
            }

            // The progress dialog can't be cancelled until the transaction callback finishes.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setMessage(AppHelper.getString(R.string.saving_settings))
            progressDialog.setCancelable(false)
            progressDialog.show()
            val timeStart = System.currentTimeMillis()
            // The clicked view picks the transaction: tvOk sends the whole record, as a request in
            // scene mode or a session otherwise, while any other view sends SeqSessionTrans keyed
            // only by createUtc.
            val trans: NetTrans = if (v == requireView().findViewById<TextView>(R.id.tvOk)) {
                if (isSceneMode) {
                    NetTrans.AreaRequestTrans(triggerConfig)
                } else {
                    NetTrans.AreaSessionTrans(triggerConfig)
                }
            } else {
                NetTrans.SeqSessionTrans(triggerConfig.createUtc)
            }

            trans.callback = object : TransDispatcher.TransListener<NetTrans> {
                override fun TransProcessed(tran: NetTrans, result: Int, trace: String?) {
                    val elapsedMs = System.currentTimeMillis() - timeStart
                    // Handling is delayed so the progress dialog shows for at least one second: a
                    // reply at 300 ms waits 700 ms, and one at 1500 ms runs at once.
                    postRunnableDelayed({
                        if (result == TransDispatcher.CODE_1) {
                            AppHelper.showShortToastRes(R.string.operate_success)
                        } else {
                            // On failure a reachability probe decides the message: 200 or 304
                            // means the network is up, so the transaction's own message and code
                            // are shown; otherwise a network error appears if the fragment is
                            // still attached.
                            AppHelper.probeReachability(object : ResponseListener {
                                override fun onResponse(response: HttpResponse) {
                                    if (response.code == 200 || response.code == 304) {
                                        AppHelper.showToast("${ProcMessages.getMessage(result)}(code: $result)")
                                    } else {
                                        val activity2 = activity ?: return
                                        postRunnable { AppHelper.showNetworkError(activity2, response, result) }
                                    }
                                }
                            })
                        }
                        progressDialog.setCancelable(true)
                        progressDialog.dismiss()
                        // Only success leaves the page; on failure the editor stays open with the
                        // dialog closed.
                        if (result == TransDispatcher.CODE_1) {
                            popBack()
                        }
                    }, if (elapsedMs > 1000) 0 else 1000 - elapsedMs)
                }
            }

            NetworkUiHelper.dispatchTrans(trans)
        }

        requireView().findViewById<TextView>(R.id.tvOk).background = AppHelper.getTintedDrawable(R.drawable.round_rect_orange, ThemeUtils.getThemeColor())
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener { v: View ->
            if (!NetworkUiHelper.checkAdmin(true)) {
                return@setOnClickListener
            }
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                showNeedInternetDialog()
                return@setOnClickListener
            }

            // Only an explicit false blocks the save; a null network passes this check.
            if (isSceneMode && network?.hasRouter() == false) {
                // 场景联动，需要网关
                showBuyGatewayDialog()
                return@setOnClickListener
            }

            val id = deviceId
            val value = pendingValue

            if (id == null || value == null) {
                AppHelper.showShortToastRes(R.string.select_device_trigger_first)
                return@setOnClickListener
            }

            // Min at Int.MIN_VALUE together with max at Int.MAX_VALUE is the unset range that
            // onDeviceSelected writes when the tag changes.
            if (triggerConfig.trigger.min == Int.MIN_VALUE && triggerConfig.trigger.max == Int.MAX_VALUE) {
                // 未设置触发状态
                AppHelper.showShortToastRes(R.string.select_trigger_action_first)
                return@setOnClickListener
            }

            triggerConfig.srcId = id
            triggerConfig.srcShortId = value

            // The window set in the picker reaches triggerConfig only here, at save time.
            triggerConfig.setEnableWindow(startTime, endTime)

            okayListener.onClick(v)
        }

        // The second button appears only when an existing record is being edited.
        requireView().findViewById<TextView>(R.id.tvDelete).visibility = if (isSceneMode) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDelete).setOnClickListener(okayListener)

        requireView().findViewById<LinearLayout>(R.id.llLinkage).setOnClickListener {
            // This fragment is passed through AppConfig so the source picker can call
            // onDeviceSelected back on it.
            AppConfig.putObject(SelectTriggerSourceFragment.KEY, this)
            val bundle = Bundle().apply { putBoolean("containsPanel", true) }
            openPageWithArgs(SelectTriggerSourceFragment::class.java, bundle)
        }

        requireView().findViewById<LinearLayout>(R.id.llCondition).setOnClickListener { v ->
            if (deviceId == null) {
                AppHelper.showShortToastRes(R.string.select_device_trigger_first)
                return@setOnClickListener
            }
            AppHelper.showBottomDialog(activity, R.layout.dialog_trigger_condition, object : AppHelper.DialogCreateListener {
                override fun onDialogCreate(dialog: Dialog, window: Window) {
                    // The condition list comes from the current tagId, so it follows the last
                    // device chosen.
                    var items = NetworkUiHelper.getStatusItems(triggerConfig.trigger.tagId)

                    // 如果是多键开关只显示对应路数的状态
                    val driverType = device?.mode
                    // Panel devices keep only their channel count of items, e.g. a channelOf
                    // result of 2 keeps items 0 and 1.
                    if (driverType != null && NetworkModels.DeviceCatalog.RemoteTypes.isPanel(driverType)) {
                        val result = ArrayList<NetworkUiHelper.StatusItem>()
                        val channel = NetworkModels.DeviceCatalog.RemoteTypes.channelOf(driverType)
                        for (i in 0 until channel) {
                            result.add(items[i])
                        }
                        items = result
                    }


                    val rv = window.decorView?.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv)
                    rv?.adapter = ConditionAdapter(items, object : Callback {
                        override fun onResult(condition: NetworkUiHelper.StatusItem) {
                            // The chosen item's bounds replace the unset range, which lets the
                            // confirm check pass.
                            triggerConfig.trigger.min = condition.condition.from
                            triggerConfig.trigger.max = condition.condition.to
                            requireView().findViewById<TextView>(R.id.tvAction).setText(condition.textRes)
                            dialog.dismiss()
                        }
                    })
                    rv?.layoutManager = LinearLayoutManager(context)
                    rv?.addItemDecoration(AppHelper.createHorizontalDivider(context))
                    // A tap on the sheet's root view closes it without choosing.
                    window.decorView?.setOnClickListener { dialog.dismiss() }
                }
            })
        }
    }

    // Selecting a device replaces the source and its action type, and keeps the previously chosen
    // min/max range only while the action type stays the same.
    override fun onDeviceSelected(device: BaseDevice?) {
        // A null device is ignored, so the earlier selection stays.
        if (device is BaseDevice) {
            this.device = device
            this.deviceId = device.uniId
            this.pendingValue = device.netId
            val oldTagId = triggerConfig.trigger.tagId

            // trigger action code by sensor type
            when(device.info.value) {
                // The tag follows device.info.value; any value other than the two sensor constants
                // falls to 34.
                NetworkModels.DeviceCatalog.SensorTypes2.doorSensor -> triggerConfig.trigger.tagId = 33
                NetworkModels.DeviceCatalog.SensorTypes2.motionDetector -> triggerConfig.trigger.tagId = 32
                else -> triggerConfig.trigger.tagId = 34
            }
            // E.g. switching from a door sensor (33) to a motion detector (32) clears the range
            // and the label, while choosing another door sensor keeps them.
            if (triggerConfig.trigger.tagId != oldTagId) {
                triggerConfig.trigger.min = Int.MIN_VALUE
                triggerConfig.trigger.max = Int.MAX_VALUE
                requireView().findViewById<TextView>(R.id.tvAction).text = ""
            }

            refreshDeviceView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
