/*
 * Drives the settings page of one light sensor device, found through the "shortId" argument, by
 * reading and writing its LightSensor protocol message and showing the light it is linked to. Two
 * copies of the message are kept: brightnessProt mirrors what the device last reported, and
 * modeProt holds what the page would send, and the Set button is enabled only while the two
 * compare unequal. Device reports arrive through lightSensorListener, read requests through
 * refreshTask and sendCommand, and live brightness through networkListener, and each of these
 * switches to the main thread before touching views. Writes go through pushSettings, preceded by
 * queryTarget in mode 1, under one progress dialog that beginCommunication guards.
 */
package com.oe.platform.android.styles.sim

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.SdkUtil
import com.oe.platform.android.widget.CustomSeeker
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.base.protocol.BufProcessor
import com.ws.up.frame.CoreData
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels
import com.dalvetec.utils.TaskScheduler
import com.dalvetec.utils.Util

class SimLightSensorFragment : BaseFragment() {
    /**
     * Settings the device last reported, or the defaults from createDefaultProtocol;
     * refreshNetwork compares it against modeProt.
     */
    private val brightnessProt = ProtocolMessages.MessageBase.LightSensor()
    /**
     * Settings being edited on the page; incoming reports overwrite it only while targetEdited is
     * still false.
     */
    private val modeProt = ProtocolMessages.MessageBase.LightSensor()
    private var device: BaseDevice? = null
    /**
     * -1 is the "no reading yet" marker that updateCurrentText and the set-to-current button both
     * test for.
     */
    private var currentBrightness: Short = -1
    /**
     * Set to true by every user edit path and never reset in this class, so after the first edit
     * later reports stop overwriting modeProt.
     */
    private var targetEdited = false
    private var progressDialog: ProgressDialog? = null
    private var target: Target? = null
    /**
     * Created lazily by findView and emptied by clearViews when the view is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Handles replies to subscribeSensor and, forwarded by pushSettings, to writes: it decodes the
     * body, refreshes brightnessProt and the target label, and caches the decoded message per
     * device.
     */
    private val lightSensorListener = object : BaseDevice.ProtocolCallback {
        override fun ProtRecved(frame: ProtocolMessages.SegmentFrame?, cause: ProtocolMessages.ConditionalFlag?, buffer: BufProcessor?, error: Int) {
            if (error == 0 && buffer != null) {
                val newModeProt = ProtocolMessages.MessageBase.LightSensor().decodeBody(buffer)
                runOnMainThread {
                    newModeProt.copyTo(brightnessProt)
                    this@SimLightSensorFragment.findView<TextView>(ResourceIds.ViewIds.tvTarget)?.text = AppHelper.getFormattedString(R.string.target_brightness_value, brightnessProt.hold)
                    if (!targetEdited) {
                        newModeProt.copyTo(modeProt)
                        // Only redrawn when the user has not edited, so typed values are not
                        // replaced by a report.
                        updateControls()
                    }
                    refreshNetwork()
                    // Keyed by netId; onViewCreated reads this map with its shortId argument to
                    // seed both messages when the page opens again.
                    val devId = device?.netId ?: return@runOnMainThread
                    SdkUtil.lightSensorProts[devId] = newModeProt
                }
            }
        }
    }

    /**
     * Passes no callback, so only sendCommand's own handling of a mode-3 reply updates
     * currentBrightness.
     */
    private val refreshTask = Runnable { sendCommand(null as BaseDevice.ProtocolCallback?) }

    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        override fun onPhoneCodeChanged(globalNetwork: GlobalNetwork?, deviceInfo: NetworkModels.DeviceInfo?, completeCount: Int) {
            super.onPhoneCodeChanged(globalNetwork, deviceInfo, completeCount)
            // Events for other networks are ignored, as are events arriving while this fragment
            // has no network.
            if (globalNetwork == null || globalNetwork.networkId != network?.networkId) {
                return
            }

            if (deviceInfo != null && deviceInfo.devId == device?.uniId) {
                // The status field is read with -1 as the default, so a missing device, status or
                // value all leave the current label unchanged.
                val brightness = device?.status?.readLong(80, -1) ?: -1L
                if (brightness != -1L) {
                    postRunnable {
                        currentBrightness = brightness.toShort()
                        updateCurrentText()
                    }
                }
            }
        }
    }

    private fun updateCurrentText() {
        // For example, with currentBrightness 350 the formatted current-brightness string is
        // shown; with -1 the "reading" text is shown instead.
        findView<TextView>(ResourceIds.ViewIds.tvNow)?.text = if (currentBrightness != (-1).toShort()) {
            AppHelper.getFormattedString(R.string.current_brightness, currentBrightness)
        } else {
            AppHelper.getString2(R.string.reading_current_brightness)
        }
    }

    fun refreshNetwork() {
        // Uses != on the two LightSensor messages, which calls their equals; the button stays
        // usable while the edited settings differ from the reported ones.
        findView<TextView>(ResourceIds.ViewIds.tvSet)?.isEnabled = modeProt != brightnessProt
    }

    /**
     * Sends a read-mode request to the device and wraps the reply handler: the caller's callback
     * runs first with the buffer wrapped in a new BufProcessor, then a reply in mode 3 updates
     * currentBrightness on the UI thread. Nothing is sent when device is null.
     */
    fun sendCommand(callback: BaseDevice.ProtocolCallback?) {
        val lightSensor = ProtocolMessages.MessageBase.LightSensor().apply {
            setReadMode()
        }
        device?.sendProtocolEx(15, lightSensor, false, true, object : BaseDevice.ProtocolCallback {
            override fun ProtRecved(frame: ProtocolMessages.SegmentFrame?, cause: ProtocolMessages.ConditionalFlag?, buffer: BufProcessor?, error: Int) {
                // Call the original callback first
                callback?.ProtRecved(frame, cause, buffer?.let { BufProcessor(it) }, error)

                if (error == 0 && buffer != null) {
                    val responseStatus = ProtocolMessages.MessageBase.LightSensor().decodeBody(buffer)
                    // Only mode 3 replies carry a brightness reading in readBright; other modes
                    // are ignored here.
                    if (responseStatus.mode.toInt() == 3) {
                        postRunnable {
                            currentBrightness = responseStatus.readBright
                            updateCurrentText()
                        }
                    }
                }
            }
        })
    }

    /**
     * Looks up the first sorted member linked to this device on a background task, then shows
     * either the linked light with an edit action or the "not associated" row with a bind action.
     * Returns at once if the device has no uniId or netId.
     */
    private fun bindAssociation() {
        val uniId = device?.uniId ?: return
        val shortId = device?.netId ?: return

        postBackgroundTask {
            // The page network is used when set, otherwise the global one; each of the three
            // lookups re-evaluates this choice.
            val sortedMembers = (network ?: getGlobalNetwork())?.getSortedMembers(uniId)
            var foundTarget: Target? = null

            if (!sortedMembers.isNullOrEmpty()) {
                val firstMember = sortedMembers[0]
                val info = (network ?: getGlobalNetwork())?.getDeviceInfoByShortId(firstMember.shortId)
                val member = (network ?: getGlobalNetwork())?.getNodeByShortId(firstMember.shortId)

                // The entry from getDeviceInfoByShortId takes priority; the node lookup is used only when that
                // entry is missing.
                if (info != null) {
                    foundTarget = Target(info)
                } else if (member != null) {
                    foundTarget = Target(member)
                }
            }

            runOnMainThread {
                target = foundTarget
                if (foundTarget != null) {
                    findView<TextView>(ResourceIds.ViewIds.tvName)?.text = foundTarget.name()
                    AppConfig.imageCache.setTargetIcon(foundTarget, findView<ImageView>(ResourceIds.ViewIds.ivIcon))

                    // Opens SensorBindFragment at position 0, limited to lightW devices, in modify
                    // mode.
                    findView<LinearLayout>(ResourceIds.ViewIds.llAssociate)?.setOnClickListener {
                        val args = Bundle().apply {
                            putInt("shortId", shortId)
                            putInt("position", 0)
                            putString("name", device?.name ?: "")
                            // "old" carries the current association so that SensorBindFragment can
                            // replace it; isModify is true only on this path.
                            putString("old", foundTarget.uniId().toString())
                            putBoolean("isModify", true)
                            putIntArray("limit", intArrayOf(NetworkModels.DeviceCatalog.LightTypes.lightW))
                        }
                        openPageKeepBack(SensorBindFragment::class.java, args)
                    }

                    findView<LinearLayout>(ResourceIds.ViewIds.llNotAssociate)?.visibility = View.GONE
                    findView<LinearLayout>(ResourceIds.ViewIds.llAssociate)?.visibility = View.VISIBLE
                } else {
                    findView<LinearLayout>(ResourceIds.ViewIds.llNotAssociate)?.visibility = View.VISIBLE
                    findView<LinearLayout>(ResourceIds.ViewIds.llAssociate)?.visibility = View.GONE

                    // Opens the same bind page without "old" and with isModify false, for a first
                    // association.
                    findView<TextView>(ResourceIds.ViewIds.tvAssociate)?.setOnClickListener {
                        val args = Bundle().apply {
                            putInt("shortId", shortId)
                            putInt("position", 0)
                            putString("name", device?.name ?: "")
                            putBoolean("isModify", false)
                            putIntArray("limit", intArrayOf(NetworkModels.DeviceCatalog.LightTypes.lightW))
                        }
                        openPageKeepBack(SensorBindFragment::class.java, args)
                    }
                }
            }
        }
    }

    /**
     * Redraws every control from modeProt: mode spinner, the visible panel, the two brightness
     * fields, the target label, and the Set button state.
     */
    private fun updateControls() {
        val spinner = findView<Spinner>(ResourceIds.ViewIds.spMode)
        if (spinner?.adapter == null) {
            // With no context the method returns before anything else is redrawn, not only the
            // adapter.
            val ctx = context ?: return
            findView<Spinner>(ResourceIds.ViewIds.spMode)?.adapter =
                ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf(
                    AppHelper.getString2(R.string.hold_brightness_mode),
                    AppHelper.getString2(R.string.on_off_mode),
                    AppHelper.getString2(R.string.off_mode)
                ))
        }

        updateCurrentText()
        // Maps protocol mode to spinner position, which is not the same order: mode 0 selects
        // position 2 (off), mode 1 selects position 0 (hold), and any other mode, such as 2,
        // selects position 1.
        findView<Spinner>(ResourceIds.ViewIds.spMode)?.setSelection(
            when (modeProt.mode.toInt()) {
                0 -> 2 // off
                1 -> 0 // hold brightness
                else -> 1 // on/off
            }
        )

        // Re-applies the selected mode to modeProt using the values it already holds, then shows
        // the target-brightness panel for hold, the on/off panel for position 1, and neither for
        // off.
        when (findView<Spinner>(ResourceIds.ViewIds.spMode)?.selectedItemPosition) {
            0 -> {
                modeProt.setHold(modeProt.hold)
                findView<LinearLayout>(ResourceIds.ViewIds.llTargetBrt)?.visibility = View.VISIBLE
                findView<LinearLayout>(ResourceIds.ViewIds.llSwitch)?.visibility = View.GONE
            }
            1 -> {
                modeProt.setBrightness(
                    modeProt.onBrt,
                    modeProt.offBrt
                )
                findView<LinearLayout>(ResourceIds.ViewIds.llTargetBrt)?.visibility = View.GONE
                findView<LinearLayout>(ResourceIds.ViewIds.llSwitch)?.visibility = View.VISIBLE
            }
            else -> {
                modeProt.setOff()
                findView<LinearLayout>(ResourceIds.ViewIds.llTargetBrt)?.visibility = View.GONE
                findView<LinearLayout>(ResourceIds.ViewIds.llSwitch)?.visibility = View.GONE
            }
        }

        // Writing the fields here also fires any BrightnessTextWatcher already attached; its
        // lastText and equal-value checks keep such writes from counting as edits.
        findView<EditText>(ResourceIds.ViewIds.etOn)?.setText(modeProt.onBrt.toString())
        findView<EditText>(ResourceIds.ViewIds.etOff)?.setText(modeProt.offBrt.toString())
        
        // Moves the cursor to the end of each field after the text is replaced.
        findView<EditText>(ResourceIds.ViewIds.etOn)?.setSelection(findView<EditText>(ResourceIds.ViewIds.etOn)?.text?.length ?: 0)
        findView<EditText>(ResourceIds.ViewIds.etOff)?.setSelection(findView<EditText>(ResourceIds.ViewIds.etOff)?.text?.length ?: 0)
        findView<TextView>(ResourceIds.ViewIds.tvTarget)?.text = AppHelper.getFormattedString(R.string.target_brightness_value, brightnessProt.hold)

        refreshNetwork()
    }

    private fun bindListeners() {
        findView<Spinner>(ResourceIds.ViewIds.spMode)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Same panel logic as updateControls, but when switching to on/off mode it fills in
            // defaults for zero thresholds and rewrites both fields.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        modeProt.setHold(modeProt.hold)
                        findView<LinearLayout>(ResourceIds.ViewIds.llTargetBrt)?.visibility = View.VISIBLE
                        findView<LinearLayout>(ResourceIds.ViewIds.llSwitch)?.visibility = View.GONE
                    }
                    1 -> {
                        // Zero thresholds are replaced by defaults: onBrt 0 and offBrt 0 become 10
                        // and 100, while onBrt 30 and offBrt 0 become 30 and 100.
                        val onBrightness: Short = if (modeProt.onBrt == 0.toShort()) 10 else modeProt.onBrt
                        val offBrightness: Short = if (modeProt.offBrt == 0.toShort()) 100 else modeProt.offBrt
                        modeProt.setBrightness(
                            onBrightness,
                            offBrightness
                        )
                        findView<EditText>(ResourceIds.ViewIds.etOn)?.setText(modeProt.onBrt.toString())
                        findView<EditText>(ResourceIds.ViewIds.etOff)?.setText(modeProt.offBrt.toString())
                        findView<EditText>(ResourceIds.ViewIds.etOn)?.setSelection(
                            findView<EditText>(ResourceIds.ViewIds.etOn)?.text?.length ?: 0
                        )
                        findView<EditText>(ResourceIds.ViewIds.etOff)?.setSelection(
                            findView<EditText>(ResourceIds.ViewIds.etOff)?.text?.length ?: 0
                        )
                        findView<LinearLayout>(ResourceIds.ViewIds.llTargetBrt)?.visibility = View.GONE
                        findView<LinearLayout>(ResourceIds.ViewIds.llSwitch)?.visibility = View.VISIBLE
                    }
                    else -> {
                        modeProt.setOff()
                        findView<LinearLayout>(ResourceIds.ViewIds.llTargetBrt)?.visibility = View.GONE
                        findView<LinearLayout>(ResourceIds.ViewIds.llSwitch)?.visibility = View.GONE
                    }
                }
                refreshNetwork()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Copies the live reading into the hold target; without a reading yet it only shows a
        // toast and marks nothing as edited.
        findView<TextView>(ResourceIds.ViewIds.tvSetToCurrent)?.setOnClickListener {
            if (currentBrightness == (-1).toShort()) {
                AppHelper.showShortToastRes(R.string.reading_current_brightness)
            } else {
                targetEdited = true
                modeProt.setHold(currentBrightness)
                findView<TextView>(ResourceIds.ViewIds.tvTarget)?.text = AppHelper.getFormattedString(R.string.target_brightness_value, currentBrightness)
                refreshNetwork()
            }
        }

        // In mode 1 (hold) the live reading is queried first and used as the hold value before
        // sending; other modes send modeProt as it is.
        findView<TextView>(ResourceIds.ViewIds.tvSet)?.setOnClickListener {
            targetEdited = true
            if (modeProt.mode.toInt() == 1) {
                queryTarget()
            } else {
                pushSettings()
            }
        }

        // Attached after updateControls in onViewCreated, so each watcher's lastText starts as the
        // value updateControls wrote.
        findView<EditText>(ResourceIds.ViewIds.etOn)?.addTextChangedListener(
            BrightnessTextWatcher(findView<EditText>(ResourceIds.ViewIds.etOn)!!)
        )
        findView<EditText>(ResourceIds.ViewIds.etOff)?.addTextChangedListener(
            BrightnessTextWatcher(findView<EditText>(ResourceIds.ViewIds.etOff)!!)
        )

        // Each seek movement sends a color context with the progress as the second ColorXY
        // component to the linked light; nothing is sent while no target is bound.
        findView<CustomSeeker>(ResourceIds.ViewIds.seeker)?.setOnSeekBarChangeListener(object : CustomSeeker.OnProgressChangedListener {
            override fun onProgressChanged(progress: Double, fromUser: Boolean) {
                val targetShortId = target?.shortId() ?: return
                NetworkUiHelper.sendContext(targetShortId, ActContext.RGBCWContext(Util.ColorXY(0.0, progress)))
            }
        })
    }

    /**
     * Reads the sensor's current brightness, puts it into modeProt as the hold value, then calls
     * pushSettings. The progress dialog is dismissed before pushSettings so that
     * beginCommunication does not reject the second step as busy.
     */
    private fun queryTarget() {
        if (beginCommunication()) {
            return
        }

        sendCommand(object : BaseDevice.ProtocolCallback {
            // Belongs to this one callback object, so retries of one Set press share the count.
            private var attempts = 0

            override fun ProtRecved(frame: ProtocolMessages.SegmentFrame?, cause: ProtocolMessages.ConditionalFlag?, buffer: BufProcessor?, error: Int) {
                var shouldRetry = true

                if (error == 0 && buffer != null) {
                    val responseStatus = ProtocolMessages.MessageBase.LightSensor().decodeBody(buffer)
                    if (responseStatus.mode.toInt() == 3) {
                        val brightness = responseStatus.readBright
                        postRunnable {
                            modeProt.setHold(brightness)
                            progressDialog?.dismiss()
                            pushSettings()
                        }
                        shouldRetry = false
                    }
                }

                if (shouldRetry) {
                    // Three failed replies in total end the attempt: failures 1 and 2 resend with
                    // the same callback, failure 3 shows the error dialog.
                    attempts++
                    if (attempts < 3) {
                        sendCommand(this)
                    } else {
                        showCommFailed()
                    }
                }
            }
        })
    }

    /**
     * Returns true when the caller must stop, either because a dialog is already showing or the
     * fragment has no context; otherwise shows the non-cancelable progress dialog and returns
     * false.
     */
    private fun beginCommunication(): Boolean {
        val isShowing = progressDialog?.isShowing ?: false
        if (isShowing) {
            return true
        }
        val ctx = context ?: return true

        // One dialog is created per fragment and reused for later operations.
        val dialog = progressDialog ?: ProgressDialog(ctx).also {
            progressDialog = it
        }
        dialog.setMessage(AppHelper.getString2(R.string.communicating_with_device))
        dialog.setCancelable(false)
        dialog.show()
        return false
    }

    /**
     * Sends an empty LightSensor message with lightSensorListener as the reply handler; this is
     * the first request made once onViewCreated has set up the controls.
     */
    private fun subscribeSensor() {
        device?.sendProtocolEx(15, ProtocolMessages.MessageBase.LightSensor(), false, true, lightSensorListener)
    }

    /**
     * Safe to call from any thread because it posts its work; it also closes the progress dialog
     * before showing the failure message.
     */
    private fun showCommFailed() {
        postRunnable {
            progressDialog?.dismiss()
            context?.let { ctx ->
                DialogBuilder(ctx).setTitle(R.string.cozy_tips)
                    .setMsg(R.string.communicate_failed)
                    .setCancelable(false)
                    .setButtonListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show()
            }
        }
    }

    /**
     * Sends a copy of modeProt, so edits made while the write is pending do not change the message
     * being sent. The third sendProtocolEx argument is true here, unlike the read requests.
     */
    private fun pushSettings() {
        if (beginCommunication()) {
            return
        }

        val lightSensor = ProtocolMessages.MessageBase.LightSensor()
        modeProt.copyTo(lightSensor)
        device?.sendProtocolEx(
            15,
            lightSensor,
            true,
            true,
            object : BaseDevice.ProtocolCallback {
                override fun ProtRecved(frame: ProtocolMessages.SegmentFrame?, cause: ProtocolMessages.ConditionalFlag?, buffer: BufProcessor?, error: Int) {
                    // The reply is also passed to lightSensorListener, so brightnessProt takes the
                    // device's answer and the Set button state is recomputed.
                    lightSensorListener.ProtRecved(frame, cause, buffer, error)
                    if (error != 0) {
                        showCommFailed()
                    } else {
                        runOnMainThread {
                            progressDialog?.dismiss()
                            AppHelper.showShortToastRes(R.string.operate_success)
                        }
                    }
                }
            }
        )
    }

    /**
     * Parses user input in one brightness field into modeProt, keeping the other threshold, and
     * reverts the field to the last accepted text on parse failure.
     */
    inner class BrightnessTextWatcher(private val view: TextView) : TextWatcher {
        private var lastText = view.text.toString()

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // A text that matches lastText or the value already held in modeProt comes from setText
            // in updateControls or onItemSelected, so a redraw does not mark the target as edited.
            if (s?.isNullOrEmpty() == false && s.toString() != lastText) {
                try {
                    // Try to parse the change
                    val changeVal = s.toString().toShort()
                    // The field is identified by comparing against the current etOn view; any
                    // other view is treated as the off field.
                    val currentVal = if (view == findView<EditText>(ResourceIds.ViewIds.etOn)) modeProt.onBrt else modeProt.offBrt
                    if (changeVal == currentVal) {
                        lastText = s.toString()
                        return
                    }

                    // Try to apply change
                    if (view == findView<EditText>(ResourceIds.ViewIds.etOn)) {
                        modeProt.setBrightness(changeVal, modeProt.offBrt)
                    } else {
                        modeProt.setBrightness(modeProt.onBrt, changeVal)
                    }

                    // Refresh UI
                    targetEdited = true
                    refreshNetwork()
                    lastText = s.toString()
                } catch (e: Exception) {
                    // For example, "70000" or "abc" cannot be parsed as a Short, so the text falls
                    // back to lastText and an error toast is shown.
                    view.text = lastText
                    AppHelper.showShortToastRes(R.string.input_0_65535)
                }
            }
        }
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_light_sensor, container, false) as LinearLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields -1, which is then looked up like any other id.
        val shortId = arguments?.getInt("shortId", -1) ?: -1
        device = (network ?: getGlobalNetwork())?.getDeviceByShortId(shortId)

        // Without a device the page shows a blocking notice and skips all setup, so no listeners
        // or observers are registered.
        if (device == null) {
            activity?.let { act ->
                DialogBuilder(act).setTitle(R.string.cozy_tips)
                    .setMsg(R.string.device_not_found)
                    .setCancelable(false)
                    .setButtonListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show()
                    .getDialog()
                    .setCancelable(false)
            }
            return
        }

        // A cached report seeds both messages identically, which leaves the Set button disabled
        // until something changes.
        SdkUtil.lightSensorProts.get(shortId)?.let {
            it.copyTo(modeProt)
            it.copyTo(brightnessProt)
        } ?: createDefaultProtocol()

        // Order matters: the messages must be seeded before updateControls reads them, and the
        // controls must be filled before listeners and watchers are attached.
        bindAssociation()
        updateControls()
        bindListeners()
        subscribeSensor()
        // Removed again in onDestroyViewHook.
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    /**
     * Defaults are onBrt 20, offBrt 200 and hold 100, written into brightnessProt and then copied
     * into modeProt so the two start equal.
     */
    private fun createDefaultProtocol() {
        brightnessProt.setBrightness(20.toShort(), 200.toShort())
        brightnessProt.setHold(100.toShort())
        brightnessProt.copyTo(modeProt)
    }

    override fun onPauseHook() {
        super.onPauseHook()
        // Stops the read requests scheduled in onResumeHook.
        TaskScheduler.getInstance().cancel(refreshTask)
    }

    override fun onResumeHook() {
        super.onResumeHook()
        // Asks the sensor once, 1000 ms after the page is resumed, for the current brightness
        // reading; a query still waiting is cancelled again in onPauseHook.
        TaskScheduler.getInstance().schedule(refreshTask, 0, 1000)
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so findView looks them up again in the next view instead of returning
        // ones from the destroyed view.
        clearViews()
    }

    // Looks up a view of the content layout, caching the result per id
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T? {
        // A null lookup is stored but treated as a miss, so a view that was absent is searched for
        // again on the next call.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cached = cache[id]
        if (cached == null) {
            // Before the view exists or after it is destroyed, returns null without caching.
            val root = view ?: return null
            cached = root.findViewById(id)
            cache[id] = cached
        }
        return cached as T?
    }

    fun clearViews() {
        viewCache?.clear()
    }
}
