/*
 * Shows a switch device's SwitchParams in a form and writes edited values back to one device or to
 * every device of a group. onViewCreated resolves the device off the UI thread, asks it for its
 * current values through message type 5, then binds listeners, fills the views and sets the
 * enabled state on the UI thread. The selected flag of tvConfigure is the edit mode: the first tap
 * unlocks the form, and the next tap validates the fields, copies them into params, sends them and
 * locks the form again. params and the saved values are shared by the switch listeners, the
 * dialog, the save handler and the device reply, and the reply replaces params only while the form
 * is locked.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.base.protocol.BufProcessor
import com.ws.up.frame.devices.sender.ActionSender
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.group.GroupManager

/**
 * Edits the sensing parameters of a sensor switch device or group.
 */
class SensorSwitchParamFragment : TitleBarFragment() {
    /* 设置参数 */
    private var params: ProtocolMessages.MessageBase.SwitchParams =
        ProtocolMessages.MessageBase.SwitchParams()
    // Last non-zero values, restored when the matching switch is turned back on
    private var savedSensitivity: Byte = 0
    /**
     * refreshSensorViews overwrites both with the values in params, so if the device reports 0,
     * the restore value is also 0 and turning the switch back on keeps the sensitivity at 0 until
     * a value is typed and saved.
     */
    private var savedLightSensitivity: Byte = 0

    /**
     * 显示传感触发动作对话框
     */
    private fun showTriggerActionDialog() {
        // Only params.triggerAction and its label change here (1 for on, 0 for off); nothing is
        // sent until the save tap on tvConfigure.
        AppHelper.showBottomDialog(activity,
            R.layout.dialog_select_sensor_switch_trigger_action,
            object : AppHelper.DialogCreateListener {
                override fun onDialogCreate(dialog: Dialog, window: Window?) {
                    window?.findViewById<View>(R.id.tvOn)?.setOnClickListener {
                        dialog.dismiss()
                        params.triggerAction = 1
                        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTriggerAction)
                            .apply { setText(R.string.on) }
                    }
                    window?.findViewById<View>(R.id.tvOff)?.setOnClickListener {
                        dialog.dismiss()
                        params.triggerAction = 0
                        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTriggerAction)
                            .apply { setText(R.string.off) }
                    }
                    window?.findViewById<View>(R.id.tvCancel)
                        ?.setOnClickListener(DialogDismissListener(dialog))
                }
            })
    }

    /**
     * 刷新传感器显示
     */
    private fun refreshSensorViews() {
        // The saved values must be set before the switches are updated below, because
        // bindListeners runs first and the check listener fires on a state change; turning a
        // switch on then restores exactly the value just read, for example 30 stays 30.
        savedSensitivity = params.sensitivity
        savedLightSensitivity = params.lightSensitivity
        val sensingEnabled = params.sensitivity != 0.toByte()
        requireView().findViewById<Switch>(ResourceIds.ViewIds.swSensing)?.isChecked = sensingEnabled
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvSensing)
            ?.setText(if (sensingEnabled) R.string.function_enable else R.string.function_disable)
        if (sensingEnabled) {
            // The byte is read as unsigned, so a stored -56 shows as 200; when sensing is off the
            // field keeps whatever text it already had.
            requireView().findViewById<EditText>(ResourceIds.ViewIds.etSensing)
                ?.setText(Math.abs(params.sensitivity.toUByte().toInt()).toString(10))
        }
        requireView().findViewById<EditText>(ResourceIds.ViewIds.etSensing)
            ?.setSelection(requireView().findViewById<EditText>(ResourceIds.ViewIds.etSensing).text.length)
        // Follows the switch state just set rather than params, which gives the same answer
        // because the listener keeps them in step.
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSetting)?.visibility =
            if (requireView().findViewById<Switch>(ResourceIds.ViewIds.swSensing).isChecked) {
                View.VISIBLE
            } else {
                View.GONE
            }
        val lightEnabled = params.lightSensitivity != 0.toByte()
        requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing)?.isChecked = lightEnabled
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvLightSensing)
            ?.setText(if (lightEnabled) R.string.function_enable else R.string.function_disable)
        if (lightEnabled) {
            requireView().findViewById<EditText>(ResourceIds.ViewIds.etLightSensing)
                ?.setText(Math.abs(params.lightSensitivity.toUByte().toInt()).toString(10))
        }
        requireView().findViewById<EditText>(ResourceIds.ViewIds.etLightSensing)
            ?.setSelection(requireView().findViewById<EditText>(ResourceIds.ViewIds.etLightSensing).text.length)
        // The row follows the light switch alone, but its children also need edit mode, so they
        // stay disabled while the form is locked.
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing)?.isEnabled =
            requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing).isChecked
        for (i in 0 until requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing).childCount) {
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing)?.getChildAt(i)
                ?.isEnabled =
                requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing).isChecked && requireView().findViewById<TextView>(
                    ResourceIds.ViewIds.tvConfigure
                ).isSelected
        }
        // 0 shows as off and any other value, not only 1, shows as on.
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTriggerAction).setText(
            if (params.triggerAction == 0.toByte()) {
                R.string.off
            } else {
                R.string.on
            }
        )
        // A trigger time of 0 leaves the field's current text in place.
        if (params.triggerTime != 0.toByte()) {
            requireView().findViewById<EditText>(ResourceIds.ViewIds.etTriggerTime)
                ?.setText(Math.abs(params.triggerTime.toUByte().toInt()).toString(10))
        }
        requireView().findViewById<EditText>(ResourceIds.ViewIds.etTriggerTime)
            ?.setSelection(requireView().findViewById<EditText>(ResourceIds.ViewIds.etTriggerTime).text.length)
    }

    /**
     * sender is the target of the save tap and is matched later only as GroupManager or
     * BaseDevice; any other type leaves the values unsent.
     */
    private fun bindListeners(sender: ActionSender) {
        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack)
            .setOnClickListener { popBack() }
        requireView().findViewById<Switch>(ResourceIds.ViewIds.swSensing)
            ?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                params.sensitivity = if (isChecked) savedSensitivity else {
                    savedSensitivity = params.sensitivity
                    0
                }
                requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSetting).visibility =
                    if (!isChecked) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvSensing)
                    .setText(if (isChecked) R.string.function_enable else R.string.function_disable)
            }
        // Unlike refreshSensorViews, this enables the light row and its children by switch state
        // alone, without looking at edit mode.
        requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing)
            ?.setOnCheckedChangeListener { _, isChecked ->
                params.lightSensitivity = if (isChecked) savedLightSensitivity else {
                    savedLightSensitivity = params.lightSensitivity
                    0
                }
                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvLightSensing)
                    .setText(if (isChecked) R.string.function_enable else R.string.function_disable)
                requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing).isEnabled =
                    isChecked
                for (j in 0 until requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing).childCount) {
                    requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing)
                        .getChildAt(j).isEnabled = isChecked
                }
            }
        // Tapping a row only moves focus to its field through the keyboard helper; values are read
        // from the fields at save time.
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSensing).setOnClickListener {
            AppHelper.showKeyboard(requireView().findViewById<EditText>(ResourceIds.ViewIds.etSensing))
        }
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing)
            .setOnClickListener {
                AppHelper.showKeyboard(requireView().findViewById<EditText>(ResourceIds.ViewIds.etLightSensing))
            }
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTriggerAction)
            .setOnClickListener { showTriggerActionDialog() }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTriggerAction)
            .setOnClickListener { showTriggerActionDialog() }
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTriggerTime)
            .setOnClickListener {
                AppHelper.showKeyboard(requireView().findViewById<EditText>(ResourceIds.ViewIds.etTriggerTime))
            }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure)
            .setOnClickListener {
                // Only in edit mode are the fields checked and sent; from the locked state the tap
                // just falls through to the mode flip below.
                if (requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure).isSelected) {
                    if (requireView().findViewById<Switch>(ResourceIds.ViewIds.swSensing).isChecked) {
                        var value =
                            requireView().findViewById<EditText>(ResourceIds.ViewIds.etSensing).text.toString()
                                .replace(" ", "")
                        // Spaces are stripped first. Anything that does not parse as an Int,
                        // including values beyond the Int range, is refused.
                        if (value.isEmpty()) {
                            AppHelper.showShortToastRes(R.string.input_sensitivity)
                            return@setOnClickListener
                        }
                        var sensing = value.toIntOrNull() ?: run {
                            AppHelper.showShortToastRes(R.string.input_valid_sensitivity)
                            return@setOnClickListener
                        }
                        // Magnitudes 1 through 255 pass, and 0 is refused because 0 means sensing
                        // is off. A value such as 200 is stored as the byte -56 and reads back as
                        // 200.
                        if (Math.abs(sensing) > 255 || (Math.abs(sensing) == 0)) {
                            AppHelper.showShortToastRes(R.string.input_valid_sensitivity)
                            return@setOnClickListener
                        }
                        params.sensitivity = sensing.toByte()
                        // Light sensitivity is read only when its switch is on, otherwise it is
                        // forced to 0 so the device sees it as off.
                        if (requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing).isChecked) {
                            value =
                                requireView().findViewById<EditText>(ResourceIds.ViewIds.etLightSensing).text.toString()
                                    .replace(" ", "")
                            if (value.isEmpty()) {
                                AppHelper.showShortToastRes(R.string.input_light_sensitivity)
                                return@setOnClickListener
                            }
                            sensing = value.toIntOrNull() ?: run {
                                AppHelper.showShortToastRes(R.string.input_valid_light_sensitivity)
                                return@setOnClickListener
                            }
                            if (Math.abs(sensing) > 255 || (Math.abs(sensing) == 0)) {
                                AppHelper.showShortToastRes(R.string.input_valid_light_sensitivity)
                                return@setOnClickListener
                            }
                            params.lightSensitivity = sensing.toByte()
                        } else {
                            params.lightSensitivity = 0
                        }
                        // The trigger time is required whenever sensing is on, even if the light
                        // switch is off.
                        value =
                            requireView().findViewById<EditText>(ResourceIds.ViewIds.etTriggerTime).text.toString()
                                .replace(" ", "")
                        if (value.isEmpty()) {
                            AppHelper.showShortToastRes(R.string.input_trigger_time)
                            return@setOnClickListener
                        }
                        sensing = value.toIntOrNull() ?: run {
                            AppHelper.showShortToastRes(R.string.input_valid_light_trigger_time)
                            return@setOnClickListener
                        }
                        // Unlike the sensitivities, a trigger time of 0 passes this check. Values
                        // 128..255 wrap to negative bytes, which refreshSensorViews reads back
                        // through toUByte, so 200 comes back as 200.
                        if (Math.abs(sensing) > 255) {
                            AppHelper.showShortToastRes(R.string.input_valid_light_trigger_time)
                            return@setOnClickListener
                        }
                        params.triggerTime = sensing.toByte()
                    } else {
                        // With sensing off only the sensitivity is zeroed; the light sensitivity,
                        // trigger action and trigger time keep their current values in params and
                        // go out unchanged.
                        params.sensitivity = 0
                    }
                    // The result callbacks are empty, so the user gets no feedback on failure and
                    // the form locks as soon as the send is issued.
                    when (sender) {
                        is GroupManager -> {
                            // A group fans out to each member from a background task, while a
                            // single device is sent to directly on the current thread.
                            postBackgroundTask {
                                sender.forEachDevice { device ->
                                    device.sendWithCallback(
                                        5,
                                        params,
                                        { _, _ -> }
                                    )
                                }
                            }
                        }

                        is BaseDevice -> {
                            sender.sendWithCallback(
                                5,
                                params,
                                { _, _ -> }
                            )
                        }
                    }
                }
                // Each validation failure returns before this point, so the form stays in edit
                // mode and the user can correct the field.
                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure)
                    .setSelected(!requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure).isSelected)
                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure).setText(
                    if (requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure).isSelected) {
                        R.string.save_settings
                    } else R.string.configure_parameters
                )
                // Applied with the new mode, so a successful save locks the rows and the first tap
                // unlocks them.
                applyEnabledState(requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure).isSelected)
            }
    }

    /**
     * In edit mode the rows are enabled and the switches shown in place of the status texts, and
     * when locked it is the other way round; the light row also needs its switch on.
     */
    private fun applyEnabledState(enable: Boolean) {
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing).isEnabled =
            requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing).isChecked && enable
        for (i in 0 until requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing).childCount) {
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llLightSensing).getChildAt(i)
                .isEnabled = requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing).isChecked && enable
        }
        arrayOf(
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSensing),
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTriggerAction),
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTriggerTime)
        ).forEach {
            it.isEnabled = enable
            for (i in 0 until it.childCount) {
                it.getChildAt(i).isEnabled = enable
            }
        }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvSensing).visibility =
            if (enable) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvLightSensing).visibility =
            if (enable) {
                View.GONE
            } else {
                View.VISIBLE
            }
        requireView().findViewById<Switch>(ResourceIds.ViewIds.swSensing).visibility =
            if (enable) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<Switch>(ResourceIds.ViewIds.swLightSensing).visibility =
            if (enable) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * The title bar is looked up with requireView, so it can only be built once the content view
     * exists.
     */
    override fun createTitleBar(): ViewGroup = updateDivider()

    protected fun updateDivider(): LinearLayout = requireView().findViewById(ResourceIds.ViewIds.llTitle)

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        // The cast needs the layout's root to be a LinearLayout, otherwise it throws
        // ClassCastException; attachToRoot is false, so the container does not get the view here.
        return inflater.inflate(R.layout.frag_sim_switch_param, container, false) as LinearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment has no arguments, and getInt gives 0 when the key is
        // missing.
        val shortId = arguments!!.getInt("shortId")
        // If neither network is set, nothing loads and no listeners are bound, so the form stays
        // inert.
        val network = network ?: globalNetwork
        network?.let { net ->
            postBackgroundTask {
                // The short id is mapped to a unique id before the lookup, and a null result also
                // leaves the form unbound.
                val device = net.getDevice(net.getUniIdByShortId(shortId))
                if (device != null) {
                    // Only a BaseDevice is asked for its values, so a group shows the default
                    // SwitchParams until the user edits them.
                    if (device is BaseDevice) {
                        // At this point params is still the default instance, and its encoded form
                        // goes out with the type 5 request.
                        device.sendProtocolEx(
                            5,
                            params, false, true,
                            object : BaseDevice.ProtocolCallback {
                                override fun ProtRecved(
                                    originalFrame: ProtocolMessages.SegmentFrame?,
                                    flag: ProtocolMessages.ConditionalFlag?,
                                    buf: BufProcessor?,
                                    result: Int
                                ) {
                                    // Only a zero result with a body is decoded; any other reply
                                    // is ignored and the form keeps what it shows.
                                    if (result == 0 && buf != null) {
                                        val temp =
                                            ProtocolMessages.MessageBase.SwitchParams().decodeBody(buf)
                                        // The view is read as nullable, so a reply that arrives
                                        // after the view is gone compares null with false and is
                                        // dropped.
                                        postRunnable {
                                            // Keep the values the user is editing
                                            if (this@SensorSwitchParamFragment.view
                                                    ?.findViewById<TextView>(ResourceIds.ViewIds.tvConfigure)
                                                    ?.isSelected == false
                                            ) {
                                                params = temp
                                                refreshSensorViews()
                                            }
                                        }
                                    }
                                }
                            }
                        )
                    }
                    // This can run before the reply arrives; a later reply fills the views a
                    // second time through refreshSensorViews.
                    postRunnable {
                        when (device) {
                            is GroupManager -> requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTitle)
                                ?.apply { text = device.getName() }

                            is BaseDevice -> requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTitle)
                                ?.apply { text = device.getName() }
                        }
                        // Listeners are bound before the first refresh, which is why
                        // refreshSensorViews sets the saved values before it touches the switches.
                        bindListeners(device)
                        refreshSensorViews()
                        // The initial mode comes from whatever selected state tvConfigure has in
                        // the layout, so the form normally starts locked.
                        applyEnabledState(requireView().findViewById<TextView>(ResourceIds.ViewIds.tvConfigure).isSelected)
                    }
                }
            }
        }
    }
}
