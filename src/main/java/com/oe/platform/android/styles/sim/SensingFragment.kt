/*
 * Edits the sensing parameters of one device or group, kept in a MwParams message, and writes them
 * back with protocol code 5. onViewCreated finds the device on a background task. It then wires
 * listeners, fills the form from params and applies the current mode on the UI thread. For a
 * BaseDevice it also reads the parameters with code 5 and swaps in the decoded reply. The selected
 * state of the configure label is the mode flag that every method shares: selected means editing.
 * Saving copies the checked inputs into params and sends it to the device or to each group member.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.base.protocol.ProtocolMessages.ConditionalFlag
import com.ws.up.base.protocol.ProtocolMessages.MessageBase
import com.ws.up.base.protocol.ProtocolMessages.SegmentFrame
import com.ws.up.base.protocol.BufProcessor
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.BaseDevice.ProtocolCallback
import com.ws.up.frame.devices.sender.AbstractActionSender
import com.ws.up.frame.devices.sender.ActionSender
import com.ws.up.frame.group.GroupManager
import kotlin.math.abs
import kotlin.math.ceil

class SensingFragment : TitleBarFragment() {

    /**
     * Holds the last sensitivity while its switch is off. Turning the switch off stashes the value
     * here, and turning it back on writes it into params again, so a toggle keeps the number.
     */
    private var sensing: Byte = 0
    /**
     * Same stash as sensing, for the light sensitivity switch.
     */
    private var lightSensing: Byte = 0
    /**
     * Parameter message that the form shows and that save sends. Save and the switch listeners
     * change it in place, while a device reply replaces the whole object.
     */
    private var params = MessageBase.MwParams()

    /**
     * Fills the form from params. A zero sensitivity byte means the feature is off. Any zero value
     * leaves its text field as it was instead of writing 0.
     */
    private fun updateViews() {
        // The stashes are refreshed before the switches are set. Setting isChecked below fires the
        // listeners from setupListeners, and a switch turned on copies sensing into
        // params.sensitivity, so the stash must already hold the current value.
        sensing = params.sensitivity
        lightSensing = params.lightSensitivity
        val openSensing = params.sensitivity != 0.toByte()
        requireView().findViewById<Switch>(ViewIds.swSensing)?.isChecked = openSensing
        requireView().findViewById<TextView>(ViewIds.tvSensing)?.setText(if (openSensing) R.string.function_enable else R.string.function_disable)
        if (openSensing) {
            // The "and 0xFF" reads the byte as unsigned, so a stored byte of -56 shows as 200.
            requireView().findViewById<EditText>(ViewIds.etSensing)?.setText(Integer.toString(
                abs(params.sensitivity.toInt() and 0xFF), 10))
        }
        // Puts the cursor after the text that was just written.
        requireView().findViewById<EditText>(ViewIds.etSensing)
            ?.setSelection(requireView().findViewById<EditText>(ViewIds.etSensing).text.length)
        // The sensitivity settings block is shown only while the sensitivity switch is on.
        requireView().findViewById<LinearLayout>(ViewIds.llSetting)?.visibility = (if (requireView().findViewById<Switch>(ViewIds.swSensing).isChecked) View.VISIBLE else View.GONE)

        val openLightSensing = params.lightSensitivity != 0.toByte()
        requireView().findViewById<Switch>(ViewIds.swLightSensing)?.isChecked = openLightSensing
        requireView().findViewById<TextView>(ViewIds.tvLightSensing)?.setText(if (openLightSensing) R.string.function_enable else R.string.function_disable)
        if (openLightSensing) {
            requireView().findViewById<EditText>(ViewIds.etLightSensing)?.setText(Integer.toString(
                abs(params.lightSensitivity.toInt() and 0xFF), 10))
        }
        requireView().findViewById<EditText>(ViewIds.etLightSensing)
            ?.setSelection(requireView().findViewById<EditText>(ViewIds.etLightSensing).text.length)


        // The light sensitivity row is enabled only when its switch is on. Its children also need
        // edit mode (configure label selected), so outside edit mode they stay disabled.
        requireView().findViewById<LinearLayout>(ViewIds.llLightSensing)?.isEnabled = requireView().findViewById<Switch>(
            ViewIds.swLightSensing
        ).isChecked
        val childCount: Int =
            requireView().findViewById<LinearLayout>(ViewIds.llLightSensing).childCount
        for (i in 0 until childCount) {
            val child =
                requireView().findViewById<LinearLayout>(ViewIds.llLightSensing)?.getChildAt(i)
            child?.isEnabled = (requireView().findViewById<Switch>(ViewIds.swLightSensing).isChecked && requireView().findViewById<TextView>(ViewIds.tvConfigure).isSelected)
        }
        if (params.triggerBrt != 0.toByte()) {
            // Brightness is stored as 0–255 and shown as a percent rounded up. A stored 127 gives
            // 127/255*100 = 49.8, shown as 50. Saving reverses this with ×2.55.
            requireView().findViewById<EditText>(ViewIds.etTriggerBright)?.setText(ceil(abs(params.triggerBrt.toInt() and 0xFF) / 255.0 * 100).toInt().toString())
        }
        // Times are shown as the raw unsigned byte value.
        if (params.triggerTime != 0.toByte()) {
            requireView().findViewById<EditText>(ViewIds.etTriggerTime)?.setText(Integer.toString(
                abs(params.triggerTime.toInt() and 0xFF), 10))
        }
        requireView().findViewById<EditText>(ViewIds.etTriggerBright)
            ?.setSelection(requireView().findViewById<EditText>(ViewIds.etTriggerBright).text.length)
        requireView().findViewById<EditText>(ViewIds.etTriggerTime)
            ?.setSelection(requireView().findViewById<EditText>(ViewIds.etTriggerTime).text.length)


        // Uses the same percent conversion as trigger brightness.
        if (params.holdBrt != 0.toByte()) {
            requireView().findViewById<EditText>(ViewIds.etHoldBright)?.setText(ceil(abs(params.holdBrt.toInt() and 0xFF) / 255.0 * 100).toInt().toString())
        }
        if (params.holdTime != 0.toByte()) {
            requireView().findViewById<EditText>(ViewIds.etHoldTime)?.setText(Integer.toString(
                abs(params.holdTime.toInt() and 0xFF), 10))
        }
        requireView().findViewById<EditText>(ViewIds.etHoldBright)
            ?.setSelection(requireView().findViewById<EditText>(ViewIds.etHoldBright).text.length)
        requireView().findViewById<EditText>(ViewIds.etHoldTime)
            ?.setSelection(requireView().findViewById<EditText>(ViewIds.etHoldTime).text.length)
    }

    /**
     * Wires every control once the device is known. The device argument decides whether save
     * broadcasts to a group or sends to one device.
     */
    private fun setupListeners(device: ActionSender) {
        this.requireView().findViewById<TintImageView>(ViewIds.ivBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    popBack()
                }
            })

        // Switching off stashes params.sensitivity in sensing and then zeroes it. Switching on
        // writes the stash back. The listener also shows or hides the settings block and sets the
        // enabled/disabled label.
        requireView().findViewById<Switch>(ViewIds.swSensing)
            ?.setOnCheckedChangeListener { buttonView, isChecked ->
                params.sensitivity = when (isChecked) {
                    true -> sensing
                    false -> {
                        sensing = params.sensitivity
                        0.toByte()
                    }
                }
                requireView().findViewById<LinearLayout>(ViewIds.llSetting).visibility = if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(ViewIds.tvSensing).setText(if (isChecked) R.string.function_enable else R.string.function_disable)
            }
        // Same stash-and-restore as the sensitivity switch. Instead of hiding anything, it enables
        // or disables the light sensitivity row and each of its children.
        requireView().findViewById<Switch>(ViewIds.swLightSensing)
            ?.setOnCheckedChangeListener { buttonView, isChecked ->
                params.lightSensitivity = when (isChecked) {
                    true -> lightSensing
                    false -> {
                        lightSensing = params.lightSensitivity
                        0.toByte()
                    }
                }
                requireView().findViewById<TextView>(ViewIds.tvLightSensing).setText(if (isChecked) R.string.function_enable else R.string.function_disable)
                requireView().findViewById<LinearLayout>(ViewIds.llLightSensing).isEnabled = isChecked
                val childCount: Int =
                    requireView().findViewById<LinearLayout>(ViewIds.llLightSensing).childCount
                for (i in 0 until childCount) {
                    val child: View =
                        requireView().findViewById<LinearLayout>(ViewIds.llLightSensing)
                            .getChildAt(i)
                    child.isEnabled = isChecked
                }
            }
        // Only the label follows this switch. Save reads its checked state to set standbyBrt.
        requireView().findViewById<Switch>(ViewIds.swLinkage)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                requireView().findViewById<TextView>(ViewIds.tvLinkage).setText(if (isChecked) R.string.function_enable else R.string.function_disable)
            }

        // Tapping an input row opens the keyboard on that row's text field.
        requireView().findViewById<LinearLayout>(ViewIds.llSensing)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppHelper.showKeyboard(requireView().findViewById<EditText>(ViewIds.etSensing))
                }
            })
        requireView().findViewById<LinearLayout>(ViewIds.llLightSensing)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppHelper.showKeyboard(requireView().findViewById<EditText>(ViewIds.etLightSensing))
                }
            })
        requireView().findViewById<LinearLayout>(ViewIds.llTriggerBright)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppHelper.showKeyboard(requireView().findViewById<EditText>(ViewIds.etTriggerBright))
                }
            })
        requireView().findViewById<LinearLayout>(ViewIds.llTriggerTime)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppHelper.showKeyboard(requireView().findViewById<EditText>(ViewIds.etTriggerTime))
                }
            })
        requireView().findViewById<LinearLayout>(ViewIds.llHoldBright)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppHelper.showKeyboard(requireView().findViewById<EditText>(ViewIds.etHoldBright))
                }
            })
        requireView().findViewById<LinearLayout>(ViewIds.llHoldTime)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppHelper.showKeyboard(requireView().findViewById<EditText>(ViewIds.etHoldTime))
                }
            })
        // The linkage row appears only for a group.
        requireView().findViewById<LinearLayout>(ViewIds.llLinkage).visibility = if (device is GroupManager) View.VISIBLE else View.GONE
        // Clicking toggles edit mode. In edit mode the click first checks and saves the inputs.
        // Each failing check shows a toast and returns before the toggle, so the form stays in
        // edit mode for correction. Outside edit mode the click only enters edit mode.
        requireView().findViewById<TextView>(ViewIds.tvConfigure)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (requireView().findViewById<TextView>(ViewIds.tvConfigure).isSelected) {
                        // Inputs are checked and stored one at a time in this order. Values stored
                        // before a failing check stay changed in params until something later
                        // overwrites them.
                        if (requireView().findViewById<Switch>(ViewIds.swSensing).isChecked) {

                            // Spaces are removed before parsing. An empty field stops the save
                            // with a prompt.
                            var input = requireView().findViewById<EditText>(ViewIds.etSensing).text.toString().replace(" ", "")
                            if (input.isEmpty()) {
                                AppHelper.showShortToastRes(
                                    R.string.input_sensitivity
                                )
                                return
                            }
                            var simSensing = Integer.parseInt(input)
                            // Sensitivity must be 1 to 255 in magnitude. Zero is refused because
                            // zero stands for off.
                            if (abs(simSensing) > 0xFF || abs(simSensing) == 0) {
                                AppHelper.showShortToastRes(
                                    R.string.input_valid_sensitivity
                                )
                                return
                            }
                            // toByte keeps the low eight bits, so 200 is stored as the byte -56
                            // and updateViews shows it as 200 again.
                            params.sensitivity = simSensing.toByte()

                            if (requireView().findViewById<Switch>(ViewIds.swLightSensing).isChecked) {
                                input = requireView().findViewById<EditText>(ViewIds.etLightSensing).text.toString().replace(" ", "")
                                if (input.isEmpty()) {
                                    AppHelper.showShortToastRes(
                                        R.string.input_light_sensitivity
                                    )
                                    return
                                }
                                simSensing = Integer.parseInt(input)
                                if (abs(simSensing) > 0xFF || abs(simSensing) == 0) {
                                    AppHelper.showShortToastRes(
                                        R.string.input_valid_light_sensitivity
                                    )
                                    return
                                }
                                params.lightSensitivity = simSensing.toByte()
                            } else {
                                // With the light switch off, zero is stored, which updateViews
                                // reads as off.
                                params.lightSensitivity = 0
                            }

                            input = requireView().findViewById<EditText>(ViewIds.etTriggerBright).text.toString().replace(" ", "")
                            if (input.isEmpty()) {
                                AppHelper.showShortToastRes(
                                    R.string.input_trigger_brt
                                )
                                return
                            }
                            var simBrt = Integer.parseInt(input)
                            // Brightness is entered as a percent, and any value up to 100 in
                            // magnitude passes.
                            if (abs(simBrt) > 100) {
                                AppHelper.showShortToastRes(
                                    R.string.input_valid_light_trigger_brt
                                )
                                return
                            }
                            // Converts the percent to 0–255 with truncation: 50 × 2.55 = 127.49…,
                            // stored as 127.
                            params.triggerBrt = (simBrt * 2.55).toInt().toByte()

                            input = requireView().findViewById<EditText>(ViewIds.etTriggerTime).text.toString().replace(" ", "")
                            if (input.isEmpty()) {
                                AppHelper.showShortToastRes(
                                    R.string.input_trigger_time
                                )
                                return
                            }
                            val simTriggerTime = Integer.parseInt(input)
                            // Times accept up to 255 and, unlike sensitivity, they accept zero.
                            if (abs(simTriggerTime) > 0xFF) {
                                AppHelper.showShortToastRes(
                                    R.string.input_valid_light_trigger_time
                                )
                                return
                            }
                            params.triggerTime = simTriggerTime.toByte()

                            input = requireView().findViewById<EditText>(ViewIds.etHoldBright).text.toString().replace(" ", "")
                            if (input.isEmpty()) {
                                AppHelper.showShortToastRes(
                                    R.string.input_hold_brt
                                )
                                return
                            }
                            simBrt = Integer.parseInt(input)
                            if (abs(simBrt) > 100) {
                                AppHelper.showShortToastRes(
                                    R.string.input_valid_light_hold_brt
                                )
                                return
                            }
                            // Uses the same percent conversion as trigger brightness.
                            params.holdBrt = (simBrt * 2.55).toInt().toByte()

                            input = requireView().findViewById<EditText>(ViewIds.etHoldTime).text.toString().replace(" ", "")
                            if (input.isEmpty()) {
                                AppHelper.showShortToastRes(
                                    R.string.input_hold_time
                                )
                                return
                            }
                            val simHoldTime = Integer.parseInt(input)
                            if (abs(simHoldTime) > 0xFF) {
                                AppHelper.showShortToastRes(
                                    R.string.input_valid_light_hold_time
                                )
                                return
                            }
                            params.holdTime = simHoldTime.toByte()

                        } else {
                            // With sensitivity off, only this field is zeroed. The light, trigger
                            // and hold fields keep whatever params already held and are sent
                            // unchanged.
                            params.sensitivity = 0
                        }
                        // The linkage switch sets a standby brightness of 90 or 0. This applies
                        // whether or not sensing is on.
                        params.standbyBrt =
                            (if (requireView().findViewById<Switch>(ViewIds.swLinkage).isChecked) 90 else 0).toByte()

                        // A group gets the message on a background task, once per member through
                        // forEachDevice. A single BaseDevice gets it directly. Both sends use code
                        // 5 and a callback that does nothing.
                        if (device is GroupManager)
                            this@SensingFragment.postBackgroundTask(object : Runnable {
                                override fun run() {
                                    (device as GroupManager).forEachDevice(object : GroupManager.ItemVisitor {
                                        override fun visit(sender: AbstractActionSender) {
                                            sender.sendWithCallback(
                                                5,
                                                params as ProtocolMessages,
                                                ProcCodes.ResultCallback { _, _ -> }
                                            )
                                        }
                                    })
                                }
                            })
                        else if (device is BaseDevice)
                            device.sendWithCallback(5, params, ProcCodes.ResultCallback { _, _ -> })
                    }
                    // Runs both when entering and when leaving edit mode. The label reads save
                    // while editing and configure otherwise, and setDividerVisible applies the new
                    // mode to the rows.
                    requireView().findViewById<TextView>(ViewIds.tvConfigure)
                        .setSelected(!requireView().findViewById<TextView>(ViewIds.tvConfigure).isSelected)
                    requireView().findViewById<TextView>(ViewIds.tvConfigure)
                        .setText(if (requireView().findViewById<TextView>(ViewIds.tvConfigure).isSelected) R.string.save_settings else R.string.configure_parameters)
                    setDividerVisible(requireView().findViewById<TextView>(ViewIds.tvConfigure).isSelected)
                }
            })
    }

    /**
     * Applies edit mode to the form. When visible is true, the input rows and their children are
     * enabled and the switches replace the static enabled/disabled labels. When it is false, the
     * rows are disabled and the labels replace the switches.
     */
    private fun setDividerVisible(visible: Boolean) {
        // The light sensitivity row also needs its switch on, as in updateViews.
        requireView().findViewById<LinearLayout>(ViewIds.llLightSensing).isEnabled = visible && requireView().findViewById<Switch>(
            ViewIds.swLightSensing
        ).isChecked
        val childCount: Int =
            requireView().findViewById<LinearLayout>(ViewIds.llLightSensing).childCount
        for (i in 0 until childCount) {
            val child = requireView().findViewById<LinearLayout>(ViewIds.llLightSensing)
                .getChildAt(i)
            child.isEnabled = requireView().findViewById<Switch>(ViewIds.swLightSensing).isChecked && visible
        }
        arrayOf(
            requireView().findViewById<LinearLayout>(ViewIds.llSensing),
            requireView().findViewById<LinearLayout>(ViewIds.llTriggerBright),
            requireView().findViewById<LinearLayout>(ViewIds.llTriggerTime),
            requireView().findViewById<LinearLayout>(ViewIds.llHoldBright),
            requireView().findViewById<LinearLayout>(ViewIds.llHoldTime)
        ).forEach {
            view-> run {
                view.isEnabled = visible
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    child.isEnabled = visible
                }
            }
        }
        // This shadows the Boolean parameter with a visibility constant, so in edit mode the
        // labels get GONE.
        val visible = if (visible) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tvSensing).visibility = visible
        requireView().findViewById<TextView>(ViewIds.tvLightSensing).visibility = visible
        requireView().findViewById<TextView>(ViewIds.tvLinkage).visibility = visible

        // The switches get the opposite visibility of the labels.
        val visible2 = if (visible == View.GONE) View.VISIBLE else View.GONE
        requireView().findViewById<Switch>(ViewIds.swSensing).visibility = visible2
        requireView().findViewById<Switch>(ViewIds.swLightSensing).visibility = visible2
        requireView().findViewById<Switch>(ViewIds.swLinkage).visibility = visible2
    }

    override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    /**
     * Looks up the title layout in the fragment's view, and returns null while that view is not
     * set.
     */
    protected fun updateDivider(): LinearLayout? {
        return view?.findViewById<LinearLayout>(ViewIds.llTitle)
    }

    /**
     * Inflates the parameter layout without attaching it to container. The root must be a
     * LinearLayout or the cast throws.
     */
    protected override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout? {

        val view: LinearLayout =
            inflater.inflate(R.layout.frag_sim_mw_param, container, false) as LinearLayout

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The device short id must be in the arguments; the !! throws if the fragment has no
        // arguments.
        val shortId = arguments!!.getInt("shortId")
        // The fragment's own network is preferred, with globalNetwork as the fallback. With
        // neither, nothing loads and the form stays unwired.
        val globalNetwork = if (network != null) network else this.globalNetwork
        if (globalNetwork != null)
            this.postBackgroundTask(object : Runnable {
                override fun run() {
                    // Off the UI thread, the short id is resolved to the unique id and then to the
                    // device. An unknown id leaves the form untouched.
                    val device = globalNetwork.getDevice(globalNetwork.getUniIdByShortId(shortId))
                    if (device != null) {
                        // The UI work is posted back in a fixed order. Listeners are wired first
                        // so that the switch changes made by updateViews reach them, and the
                        // current mode is applied last. Until a reply arrives, the form shows a
                        // fresh MwParams.
                        this@SensingFragment.postRunnable(object : Runnable {
                            override fun run() {
                                if (device is GroupManager) {
                                    requireView().findViewById<TextView>(ViewIds.tvTitle)
                                        ?.setText(device.name)
                                } else if (device is BaseDevice) {
                                    requireView().findViewById<TextView>(ViewIds.tvTitle)
                                        ?.setText(device.name)
                                }
                                this@SensingFragment.setupListeners(device)
                                this@SensingFragment.updateViews()
                                this@SensingFragment.setDividerVisible(requireView().findViewById<TextView>(ViewIds.tvConfigure).isSelected)
                            }
                        })
                        // Only a single device is asked for its stored parameters. A group shows
                        // the defaults of a new MwParams.
                        if (device is BaseDevice) {
                            device.sendProtocolEx(
                                5,
                                params as ProtocolMessages,
                                false,
                                true,
                                object : ProtocolCallback {
                                    override fun ProtRecved(
                                        frame: SegmentFrame?,
                                        flag: ConditionalFlag?,
                                        buf: BufProcessor?,
                                        result: Int
                                    ) {
                                        // A non-zero result or a missing buffer leaves params
                                        // unchanged.
                                        if (result == 0 && buf != null) {
                                            // The reply is decoded into a new object, so params is
                                            // not touched until it is swapped in on the UI thread.
                                            val params = MessageBase.MwParams().decodeBody(buf)
                                            this@SensingFragment.postRunnable(object : Runnable {
                                                override fun run() {
                                                    // While the user is editing, the device reply is
                                                    // dropped so that it cannot overwrite their input. A
                                                    // null view, after the fragment's view is gone, also
                                                    // drops the reply.
                                                    if (this@SensingFragment.view?.findViewById<TextView>(ViewIds.tvConfigure)
                                                            ?.isSelected == false
                                                    ) {
                                                        this@SensingFragment.params = params
                                                        this@SensingFragment.updateViews()
                                                    }
                                                }
                                            })
                                        }
                                    }
                                })
                        }
                    }
                }
            })
    }

}
