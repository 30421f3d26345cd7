/*
 * Creates or edits a linkage record for one of three tags (temperature, humidity or light) and
 * sends it to the network. onContentCreated reads a pending EnvLinkageParam. A stored
 * ScheduleRecord puts the page in edit mode and refills the fields; otherwise a new record is
 * seeded from the parameter's device (deviceMode). The fragment registers itself with
 * SelectTriggerSourceFragment, and the pick comes back through onDeviceSelected, which sets uniId
 * and subId; the period picker sets startTime and endTime. The OK handler validates input, writes
 * thresholds, target and window into the shared linkage, then calls the same listener as Cancel,
 * which builds a NetTrans and holds a progress dialog for at least one second.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.EnvLinkageParam
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.DayRangeUtil
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.TimeFormatter
import com.oe.platform.android.widget.TintImageView
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.frame.ProcMessages
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.ActionSpec.AcTempTrigger
import com.ws.up.frame.network.NetworkModels.ActionSpec.DeltaTrigger
import com.ws.up.frame.network.NetworkModels.ActionSpec.OnOffTrigger
import com.ws.up.frame.network.NetworkModels.ScheduleRecord
import com.ws.utils.http.ResponseListener
import java.net.HttpURLConnection

/**
 * 联动设置 - 触发设备、条件、动作、时间段
 */
class LinkageSettingsFragment : TitleBarFragment(), OnDeviceSelectedListener {

    /**
     * Milliseconds in one day (24 × 3,600,000). It is the default end of the enable window and the
     * value that refreshTimeText shows as 24:00.
     */
    private val dayMillis = 86400000L
    /**
     * The record being saved. Edit mode replaces it with the loaded record; create mode fills this
     * instance in place. The save listener sends it as it stands.
     */
    private var linkage = ScheduleRecord()
    private var fullDay = false
    /**
     * The enable window as milliseconds from midnight. The defaults cover the whole day, and both
     * values are passed to setEnableWindow on save.
     */
    private var startTime = 0L
    private var endTime = dayMillis
    private var device: BaseDevice? = null
    /**
     * Target identifiers copied to linkage.targetId and targetShortId on save. They stay null
     * until a record is loaded or a device is picked, and saving is refused while either is null.
     */
    private var uniId: UniId? = null
    private var subId: Int? = null
    /**
     * True when a new linkage is built from the parameter's device. It selects AreaRequestTrans
     * over AreaSessionTrans, hides Cancel and enables the gateway check.
     */
    private var deviceMode = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createTitleBar(): ViewGroup = updateDivider()

    /**
     * Looks up the title bar inside the fragment's root view for createTitleBar. requireView
     * throws if the view does not exist yet.
     */
    protected fun updateDivider(): RelativeLayout = requireView().findViewById(ViewIds.rlTitle)

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_temp_linkage, parent, false) as LinearLayout
    }

    override fun onContentCreated(contentView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)
        requireView().findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener { popBack() }
        requireView().findViewById<LinearLayout>(ViewIds.llTime).setOnClickListener { showPeriodPicker() }
        // Stops without further setup when neither network is available; pending data has not been
        // read at this point.
        val network = network ?: globalNetwork ?: return
        val data = AppConfig.takePendingData()
        if (data !is EnvLinkageParam) {
            popBack()
            return
        }
        // Edit mode: the stored record supplies the target ids, the device handler and the window,
        // and the input fields are refilled according to its tag.
        if (data.item is ScheduleRecord) {
            deviceMode = false
            linkage = data.item as ScheduleRecord
            uniId = linkage.targetId
            subId = linkage.targetShortId
            device = this.network?.getDeviceHandler(uniId)
            startTime = linkage.enableStart
            endTime = linkage.enableEnd
            refreshDeviceView()
            when (linkage.tag) {
                "tempLinkage" -> {
                    // For temperature, the trigger field shows trigger.min, which the OK handler
                    // saves as the threshold; the target field shows the AcTempTrigger value, or
                    // stays empty for any other action type.
                    requireView().findViewById<EditText>(ViewIds.etTrigger).setText(linkage.trigger.min.toString())
                    val action = linkage.action
                    var target = ""
                    if (action is AcTempTrigger) {
                        target = action.target.toString()
                    }
                    requireView().findViewById<EditText>(ViewIds.etTarget).setText(target)
                }
                "humidityLinkage" -> {
                    // Humidity and light show trigger.target, the middle of the band that the OK
                    // handler writes, rather than min or max.
                    linkage.trigger?.target?.also { requireView().findViewById<EditText>(ViewIds.etTriggerHum).setText(it.toString()) }
                }
                "lightLinkage" -> {
                    linkage.trigger?.target?.also { requireView().findViewById<EditText>(ViewIds.etTargetLight).setText(it.toString()) }
                }
            }
        }else{
            // Create mode: the parameter's device becomes the source of a "control" record. No
            // target exists yet, so tvChange prompts the user to select one.
            linkage.srcId = data.device.devId
            linkage.srcShortId = data.device.shortId
            linkage.srcType = "dev"
            deviceMode = true
            linkage.networkId = network.networkId
            linkage.tag = data.tag
            linkage.type = "control"
            linkage.srcType = "dev"
            requireView().findViewById<TextView>(ViewIds.tvChange).setText(R.string.click_to_select)
        }

        // Only the input group for data.tag is shown; an unknown tag leaves every group hidden.
        when (data.tag) {
            "tempLinkage" -> requireView().findViewById<LinearLayout>(ViewIds.llTemp).visibility = View.VISIBLE
            "humidityLinkage" -> requireView().findViewById<LinearLayout>(ViewIds.llHumidity).visibility = View.VISIBLE
            "lightLinkage" -> requireView().findViewById<LinearLayout>(ViewIds.llLight).visibility = View.VISIBLE
        }
        refreshTimeText()
        // Shared by Cancel and, once the OK handler has filled linkage, by OK itself. The clicked
        // view decides which transaction is sent.
        val disableListener = View.OnClickListener {
            if (!NetworkUiHelper.checkAdmin(true))
                return@OnClickListener
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                showNeedInternetDialog()
                return@OnClickListener
            }
            val saveDia = ProgressDialog(activity)
            saveDia.setMessage(AppHelper.getString(R.string.saving_settings))
            saveDia.setCancelable(false)
            saveDia.show()
            val saveTime = System.currentTimeMillis()

            // OK sends the whole record, as a request transaction when creating and a session
            // transaction when editing. Cancel sends SeqSessionTrans keyed by linkage.createUtc.
            val trans: NetTrans = if (it == requireView().findViewById<TextView?>(ViewIds.tvOk)) {
                if (deviceMode) NetTrans.AreaRequestTrans(linkage) else NetTrans.AreaSessionTrans(linkage)
            } else {
                NetTrans.SeqSessionTrans(linkage.createUtc)
            }
            trans.setCallback(TransDispatcher.TransListener<NetTrans> { _, code: Int, _ ->
                val passedTime = System.currentTimeMillis() - saveTime
                // The result is handled no sooner than one second after the save began. If it
                // arrives after 300 ms, it waits 700 ms more; after 1500 ms, it runs at once.
                postRunnableDelayed(Runnable {
                    if (code == TransDispatcher.CODE_SUCCESS) {
                        AppHelper.showShortToastRes(R.string.operate_success)
                    } else {
                        // On failure, reachability is probed. A response other than 200 or 304
                        // shows a network error, but only while the activity still exists;
                        // otherwise a toast shows the message for the code.
                        AppHelper.probeReachability(ResponseListener { response ->
                            if (response.code != HttpURLConnection.HTTP_OK && response.code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                                val activity = activity ?: return@ResponseListener
                                postRunnable { AppHelper.showNetworkError(activity, response, code) }
                            } else {
                                AppHelper.showToast("${ProcMessages.getMessage(code)}(code: $code)")
                            }
                        })
                    }

                    saveDia.setCancelable(true)
                    saveDia.dismiss()
                    // The page closes only on success, so the user's input stays available for
                    // another try.
                    if (code == TransDispatcher.CODE_SUCCESS) popBack()
                },if (passedTime > 1000) 0L else 1000 - passedTime)
            })

            NetworkUiHelper.dispatchTrans(trans)


        }
        val okBtn = requireView().findViewById<TextView>(ViewIds.tvOk)
        okBtn.background = AppHelper.getTintedDrawable(R.drawable.round_rect_orange, ThemeUtils.getThemeColor())
        okBtn.setOnClickListener {
            if (!NetworkUiHelper.checkAdmin(true)) return@setOnClickListener
            if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                showNeedInternetDialog()
                return@setOnClickListener
            }
            // The gateway check applies only to new linkages. It blocks only when hasRouter()
            // returns false, so a null network passes.
            if(deviceMode && (this.network?.hasRouter() == false)){
                showNoGatewayDialog()
                return@setOnClickListener
            }
            // Both ids are set together in onDeviceSelected or from a loaded record. Saving stops until a
            // trigger device exists.
            if (uniId == null || subId == null) {
                AppHelper.showShortToastRes(R.string.select_device_trigger_first)
                return@setOnClickListener
            }
            when(data.tag){
                "lightLinkage" ->{
                    // Light uses a ±15% band around the target, truncated to Int: 100 gives min 85
                    // and max 115, and 33 gives 28 and 37. The upAction and lowAction
                    // DeltaTriggers differ only in their first argument.
                    val target = requireView().findViewById<EditText>(ViewIds.etTargetLight).text.toString().toIntOrNull()
                    if (target == null) {
                        AppHelper.showShortToastRes(R.string.please_setup_perfect_brightness)
                        return@setOnClickListener
                    }
                    linkage.trigger.tagId = 80
                    linkage.trigger.min = (target * 0.85).toInt()
                    linkage.trigger.target = target
                    linkage.trigger.max = (target * 1.15).toInt()
                    linkage.upAction = DeltaTrigger(false, 30, 8, 0)
                    linkage.lowAction = DeltaTrigger(true, 30, 8, 0)

                }
                "tempLinkage" ->{
                    // Temperature triggers from min = value up to a fixed max of 10000, and its
                    // action carries the target as an AcTempTrigger.
                    val value = requireView().findViewById<EditText>(ViewIds.etTrigger).text.toString().toIntOrNull()
                    val target = requireView().findViewById<EditText>(ViewIds.etTarget).text.toString().toIntOrNull()
                    if (value == null || target == null) {
                        AppHelper.showShortToastRes(R.string.please_setup_trigger_and_target)
                        return@setOnClickListener
                    }
                    linkage.trigger.tagId = 35
                    linkage.trigger.min = value
                    linkage.trigger.max = 10000
                    linkage.action = AcTempTrigger(target)

                }
                "humidityLinkage" ->{
                    // Humidity uses the same ±15% band, so 60 gives min 51 and max 69. lowAction
                    // carries OnOffTrigger(true) and upAction OnOffTrigger(false).
                    val target = requireView().findViewById<EditText>(ViewIds.etTriggerHum).text.toString().toIntOrNull()
                    if (target == null) {
                        AppHelper.showShortToastRes(R.string.please_setup_trigger_humidity)
                        return@setOnClickListener
                    }
                    linkage.trigger.tagId = 36
                    linkage.trigger.min = (target * 0.85).toInt()
                    linkage.trigger.target = target
                    linkage.trigger.max = (target * 1.15).toInt()
                    linkage.lowAction = OnOffTrigger(true)
                    linkage.upAction = OnOffTrigger(false)
                }
            }


            linkage.targetId = uniId
            linkage.targetShortId = subId ?: -1
            // The window comes from the period picker, or from the loaded record if the picker was
            // never confirmed.
            linkage.setEnableWindow(startTime, endTime)
            // Passes the OK view to the shared listener so the full-record transaction is chosen.
            // The listener repeats the admin and network checks before sending.
            disableListener.onClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.tvCancel).apply {
            // Cancel is shown only when an existing record is being edited.
            visibility = if(deviceMode) View.GONE else View.VISIBLE
        }.setOnClickListener(disableListener)
        requireView().findViewById<LinearLayout>(ViewIds.llLinkage).setOnClickListener {
            // This fragment is stored under the selector's key so that the selector can hand back
            // its pick through onDeviceSelected.
            AppConfig.putObject(SelectTriggerSourceFragment.KEY, this)
            val bundle = Bundle()
            // The selector gets both sensor flags turned off and a type filter that depends on the
            // tag. An unknown tag sends a single Int.MIN_VALUE entry.
            bundle.putBoolean("containsSpecialSensor", false)
            bundle.putBoolean("containsNormalSensor", false)
            val types = when(data.tag){
                "lightLinkage" -> intArrayOf(
                    NetworkModels.DeviceCatalog.LightTypes.lightRgbcw,
                    NetworkModels.DeviceCatalog.LightTypes.lightRgbw,
                    NetworkModels.DeviceCatalog.LightTypes.lightRgb,
                    NetworkModels.DeviceCatalog.LightTypes.lightCw,
                    NetworkModels.DeviceCatalog.LightTypes.lightW)
                "tempLinkage" -> intArrayOf(NetworkModels.DeviceCatalog.ControllerTypes.airConditioner)
                "humidityLinkage" -> intArrayOf(NetworkModels.DeviceCatalog.SwitchTypes.socket)
                else -> intArrayOf(Int.MIN_VALUE)
            }
            bundle.putIntArray("types", types)
            openPageWithArgs(SelectTriggerSourceFragment::class.java, bundle)
        }
    }

    private fun refreshDeviceView(){
        // Runs in edit mode and after each pick. A null device leaves the name text null.
        AppConfig.imageCache.setDeviceIcon(device?.info, requireView().findViewById(ViewIds.ivIcon))
        requireView().findViewById<TextView>(ViewIds.tvName).text = device?.info?.name
        requireView().findViewById<LinearLayout>(ViewIds.llSelected).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tvChange).setText(R.string.click_to_change)
    }

    private fun showNeedInternetDialog() {
        val mainActivity = App.mainActivity
        if (mainActivity != null) {
            DialogBuilder(mainActivity)
                    .setTitle(R.string.cozy_tips)
                    .setMsg(R.string.online_timer_action_need_internet)
                    .setCancelable(false)
                    .setButtonListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show()
        }
    }

    private fun showNoGatewayDialog() {
        activity?.also {
            DialogBuilder(it)
                    .setTitle(R.string.cozy_tips)
                    .setMsg(R.string.no_reay_gateway)
                    .setCancelable(false)
                    .setButtonListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show()
        }
    }

    private fun showPeriodPicker() {
        val context = context ?: return
        val dia = AlertDialog.Builder(context)
                .setView(R.layout.dialog_linkage_period)
                .create()
        dia.setOnShowListener {
            // Both pickers hold whole hours from 0 to 24, so 24 can mark the end of the day.
            var pickerStart = dia.window!!.findViewById<NumberPicker>(R.id.pickerStart)
            var pickerEnd = dia.window!!.findViewById<NumberPicker>(R.id.pickerEnd)
            val okBtn = dia.window!!.findViewById<TextView>(R.id.tvOk)
            val cancelBtn = dia.window!!.findViewById<TextView>(R.id.tvCancel)
            val fullLayout = dia.window!!.findViewById<LinearLayout>(R.id.llFullDay)
            val fullCheck = dia.window!!.findViewById<ImageView>(R.id.ivFullDay)
            // Blocks focus on the pickers' inner fields, so values change only by scrolling and
            // never by typed text.
            pickerStart.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            pickerEnd.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            pickerStart.minValue = 0
            pickerStart.maxValue = 24
            pickerEnd.minValue = 0
            pickerEnd.maxValue = 24
            okBtn.setOnClickListener {
                // A checked full-day box takes precedence over the picker values and resets the
                // window to the whole day.
                if (fullCheck.isSelected) {
                    fullDay = true
                    startTime = 0L
                    endTime = dayMillis
                    dia.dismiss()
                } else {
                    // Equal hours are rejected and the dialog stays open. A start later than the
                    // end is accepted, so 22 → 6 gives 79,200,000 and 21,600,000.
                    if(pickerStart.value == pickerEnd.value){
                        AppHelper.showShortToastRes(R.string.start_time_cannot_be_equal_to_end_time)
                    }else{
                        fullDay = false
                        // Hours are converted with Int multiplication. The largest value, 24 ×
                        // 3,600,000 = 86,400,000, fits in an Int, and 8 gives 28,800,000.
                        startTime = (pickerStart.value * 3600_000).toLong()
                        endTime = (pickerEnd.value * 3600_000).toLong()
                        dia.dismiss()
                    }
                }
            }
            cancelBtn.setOnClickListener {
                dia.dismiss()
            }
            // Taps on the full-day row go to FullDayToggleListener along with the check image and
            // both pickers.
            fullLayout.setOnClickListener(FullDayToggleListener(fullCheck, pickerStart, pickerEnd))
        }
        // The label is refreshed on every close, including Cancel, which leaves the times as they
        // were.
        dia.setOnDismissListener {
            refreshTimeText()
        }
        dia.show()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshTimeText() {
        // When the end equals dayMillis, the text is set to 24:00 directly instead of being
        // formatted.
        val endHourText =  if (endTime == dayMillis) "24:00" else TimeFormatter.formatDurationHm(endTime)
        requireView().findViewById<TextView>(ViewIds.tvTime).text = TimeFormatter.formatDurationHm(startTime) + " ~ " + endHourText
    }

    override fun onDeviceSelected(device: BaseDevice?) {
        // A null pick is ignored. The tagId derived here is overwritten on save by each of the
        // three known tags.
        if (device is BaseDevice) {
            this.device = device
            uniId = device.uniId
            // The device's netId becomes the target short id saved with the record.
            subId = device.netId
            linkage.trigger.tagId = DayRangeUtil.CommonUtils.toSceneCode(device.info.value)
            refreshDeviceView()
        }
    }


}
