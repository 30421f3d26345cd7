/*
 * Shows a remote-control screen for one sweeper device, looked up by the short id in the fragment
 * arguments. Buttons send fixed SweeperProtocol byte commands through sendCommand and update their
 * own icons and labels straight away. A network listener, added in onViewCreated and removed in
 * onDestroyViewHook, triggers statusUpdater when this device's phone code changes. That callback
 * posts a UI task that reads the device status and redraws the voice, fan, mode, charge and power
 * views. A background task requests the link status once each time the view is created.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.entity.Target
import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.callback.StringCallback
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.dalvetec.utils.ColorUtils
import com.dalvetec.utils.Util
import com.ws.up.frame.CoreData
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.SweeperProtocol
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels

class SweeperFragment : BaseFragment() {
    /**
     * The layout root must be a LinearLayout, or the cast throws.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        return inflater.inflate(R.layout.frag_sim_sweeper, container, false) as LinearLayout
    }
    private val tag = SweeperFragment::class.java.simpleName
    /**
     * Set in onViewCreated and null when network is null or the lookup returns null. While it is
     * null, sendCommand does nothing.
     */
    private var device:BaseDevice? = null

    /**
     * Each field refers to a SweeperProtocol array. updateSelectedMode compares the three mode
     * arrays by identity, so callers must pass these same objects.
     */
    private val autoSweepCmd = SweeperProtocol.CMD_ACK_A
    private val partialSweepCmd = SweeperProtocol.CMD_ACK_B
    private val edgeSweepCmd = SweeperProtocol.CMD_PING
    private val chargeCmd = SweeperProtocol.CMD_ACK_D
    private val leftCmd = SweeperProtocol.CMD_SET_P
    private val rightCmd = SweeperProtocol.CMD_SET_O
    private val upCmd = SweeperProtocol.CMD_SET_R
    private val downCmd = SweeperProtocol.CMD_SET_Q
    private val voiceOnCmd = SweeperProtocol.CMD_MODE_ON
    private val voiceOffCmd = SweeperProtocol.CMD_MODE_OFF
    private val fanOnCmd = SweeperProtocol.CMD_FAN_ON
    private val fanOffCmd = SweeperProtocol.CMD_FAN_OFF
    private val onOffCmd = SweeperProtocol.CMD_QUERY

    /**
     * Only returns the cached device and does no lookup, so the result stays null until
     * onViewCreated has resolved it.
     */
    fun refreshNetwork(): BaseDevice? {
        return device
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "shortId" argument must be present, because arguments!! throws when no
        // arguments were set.
        device = network?.getDeviceByShortId(arguments!!.getInt("shortId"))
        // The title falls back to an empty string when no "name" argument is set.
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTitle)?.text = arguments!!.getString("name","")

        // modeCommands, modeLayouts and modeLabels share indexes: 0 is auto, 1 is partial and 2 is
        // edge. ModeClickListener picks by that index.
        val modeCommands = arrayOf(autoSweepCmd, partialSweepCmd, edgeSweepCmd)
        val modeLayouts = arrayOf(
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llAuto),
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llPartial),
            requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llEdge)
        )
        val modeLabels = arrayOf(R.string.auto_sweep, R.string.partial_sweep, R.string.edge_sweep)

        modeLayouts.forEachIndexed { index, layout ->
            layout.setOnClickListener(
                ModeClickListener(layout, index, this, modeCommands, modeLabels)
            )
        }

        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llVoice)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppHelper.pulseView(view)
                    // The icon's selected state is read before it is flipped. A selected icon
                    // sends voiceOffCmd and shows the mute label; an unselected one sends
                    // voiceOnCmd and shows the voice-mode label. statusUpdater later overwrites
                    // the icon from the device status.
                    val isSelected = requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivVoice).isSelected
                    requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivVoice).isSelected = !isSelected
                    val command = if (isSelected) voiceOffCmd else voiceOnCmd
                    sendCommand(command)
                    requireView().findViewById<TextView>(ResourceIds.ViewIds.tvVoice).setText(if (isSelected) R.string.mute else R.string.voice_mode)
                }
            })

        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llFan)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppHelper.pulseView(view)
                    // Uses the same toggle pattern as voice: a selected icon sends fanOffCmd with
                    // the fan-off label, and an unselected one sends fanOnCmd with the fan-on
                    // label.
                    val isSelected = requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivFan).isSelected
                    requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivFan).isSelected = !isSelected
                    val command = if (isSelected) fanOffCmd else fanOnCmd
                    sendCommand(command)
                    requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFan).setText(if (isSelected) R.string.fan_off else R.string.fan_on)
                }
            })

        // Shares indexes with directionLayouts: 0 is left, 1 right, 2 up and 3 down.
        val directionCommands = arrayOf(leftCmd, rightCmd, upCmd, downCmd)
        val directionLayouts = arrayOf(
            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivLeft),
            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivRight),
            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivUp),
            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivDown)
        )
        for(k in directionLayouts.indices){
            directionLayouts[k].setOnClickListener(
                DirectionClickListener(directionLayouts[k], k, this, directionCommands)
            )
        }

        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvOnOff)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppHelper.pulseView(view)
                    // Sends the same command on every tap and changes no local icon or label.
                    sendCommand(onOffCmd)
                }
            })

        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llCharge)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppHelper.pulseView(view)
                    sendCommand(chargeCmd)
                    // An array that is not one of the three mode commands clears all mode
                    // highlights.
                    updateSelectedMode(byteArrayOf(0))
                }
            })

        requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popBack()
            }
        })

        requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Does nothing when no device has been resolved.
                refreshNetwork()?.let {
                    val target = Target(it.info)

                    // The rename callback goes through postRunnable and uses the nullable view, so
                    // a callback that arrives after the view is destroyed leaves the title
                    // untouched.
                    NetworkUiHelper.showTargetMore(this@SweeperFragment, target, false, EmptyIntResponseListener, object : StringCallback {
                        override fun onResponse(value: String?) {
                            value?.let {
                                postRunnable(object : Runnable {
                                    override fun run() {
                                       this@SweeperFragment.view?.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)?.text = it
                                    }
                                })
                            }
                        }
                    }, object : BoolCallback {
                        override fun onResponse(value: Boolean) {
                            // A true result leaves this screen.
                            if (value) popBack()
                        }
                    }, null)
                }
            }
        })

        // 注册网络事件监听器
        CoreData.getInstance().networkEventObservers.add(networkListener)

        // Runs getLinkStatus off the view setup path as a background task. It is skipped when
        // there is no device.
        postBackgroundTask(object : Runnable {
            override fun run() {
                refreshNetwork()?.getLinkStatus(true)
            }
        })
    }



    /**
     * Passes the raw bytes with a null second argument. Nothing is sent while device is null.
     */
    fun sendCommand(order:ByteArray) {
        device?.sendCommand(order,null)
    }

    /**
     * Held in a field so that the same instance is both added in onViewCreated and removed in
     * onDestroyViewHook.
     */
    private val networkListener = object : NetworkDispatcher.NoOpListener() {

        override fun onPhoneCodeChanged(
            globalNetwork: GlobalNetwork?,
            deviceInfo: NetworkModels.DeviceInfo?,
            position: Int
        ) {
            // Reacts only to events for this fragment's network and device: the network ids must
            // match and the event's devId must equal the device's uniId. Because refreshNetwork()
            // is checked non-null here, tick's later !! holds for events that pass this check.
            if(globalNetwork!=null && network!=null && deviceInfo!=null && refreshNetwork()!=null && network?.networkId==globalNetwork.networkId && deviceInfo.devId== refreshNetwork()?.uniId){
                statusUpdater.send(0)
            }
        }
    }

    /**
     * Each value sent to this CommandSender reaches exec, which hands it to tick and returns
     * tick's result.
     */
    val statusUpdater: Util.CommandSender<Int> =
        Util.CommandSender<Int>(object : Util.ExecCallback<Any?> {
            override fun exec(sendId: Long, v: Any?): Long {
                return tick(sendId, v as Int?)
            }

            private fun tick(sendId: Long, value: Int?): Long {
                // The view work runs inside the posted runnable, not directly in the sender
                // callback.
                postRunnable(object : Runnable {
                    override fun run() {
                        val network = refreshNetwork()!!

                        // When the device has no status yet, nothing is redrawn.
                        network.status?.let{
                            // Long.MIN_VALUE is the default for a missing field 190 and serves as
                            // the no-data marker. The return exits run(), because let is inline,
                            // so the whole redraw is skipped, including power.
                            var rSta = it.readLong(190,Long.MIN_VALUE)
                            if(rSta == Long.MIN_VALUE) return

                            var status =  SweeperProtocol.parseStatus(rSta)

                            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivVoice).isSelected = status.voiceOn
                            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivFan).isSelected = status.fanOn
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvVoice).setText(if (status.voiceOn) R.string.mute else R.string.voice_mode)
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFan).setText(if (status.fanOn) R.string.fan_off else R.string.fan_on)

                            // A non-zero error takes precedence over the mode. The text turns red
                            // and shows the error label: codes 1, 2, 3 and 5 have their own
                            // labels, and any other non-zero code, such as 4, shows wheel failure.
                            // With error 0 the text turns teal and shows the mode label, and mode
                            // 9 or any unlisted mode falls to the edge-sweep label.
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStatus).setText(if(status.error != 0) {
                                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStatus).setTextColor(AppHelper.getColor(R.color.red))
                                when ( status.error) {
                                1 -> { R.string.land_survey_failure }
                                2 -> { R.string.sweep_failure }
                                3 -> { R.string.low_power_warning }
                                5 -> { R.string.dust_box_failure }
                                else -> { R.string.wheel_failure }
                            }} else {
                                requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStatus).setTextColor(ColorUtils.parseColor("#47A09C"))
                                when (status.mode) {
                                    0 -> R.string.standby_mode
                                    1 -> R.string.auto_sweep
                                    2 -> R.string.partial_sweep
                                    3 -> R.string.remote_control_mode
                                    4 -> R.string.looking_for_charger
                                    5 -> R.string.charging
                                    6 -> R.string.sleep_mode
                                    7 -> R.string.error_occur
                                    8 -> R.string.time_set
                                    else -> R.string.edge_sweep
                                }
                            })

                            // Mode 5 means charging: it selects the charge icon and changes its
                            // label to charging.
                            requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivCharge).isSelected = status.mode == 5
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvCharge).setText(if ( 5 != status.mode)  R.string.charge else R.string.charging  )

                            // Maps reported modes back to the same command arrays so the identity
                            // check in updateSelectedMode matches: mode 1 is auto, 2 partial and 9
                            // edge. Any other mode, such as 5, gets a fresh array and clears every
                            // highlight.
                            var commandByte = when(status.mode) {
                                1 -> autoSweepCmd
                                2 -> partialSweepCmd
                                9 -> edgeSweepCmd
                                else -> byteArrayOf(0)
                            }
                            updateSelectedMode(commandByte)

                            // Field 16 defaults to 100, so a missing reading shows "100%".
                            val power = it.readLong(16,100)
                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvPower).setText(power.toString()+"%")
                        }
                    }
                })
                // Always returns 5000 to the CommandSender, whether or not the posted redraw found
                // data.
                return 5 * 1000
            }
        })

    fun updateSelectedMode(mode:ByteArray) {
        // The icon order must match modes: auto, partial, edge.
        val modeImgs = arrayOf(requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivAuto), requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivPartial), requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivEdge))
        val modes = arrayOf(autoSweepCmd, partialSweepCmd, edgeSweepCmd)
        var index = 0

        // 按引用比较当前模式指令
        for(iv in modeImgs) {
            // Exactly one icon is selected when mode is one of the three arrays; any other array
            // deselects all three.
            iv.isSelected = mode == modes[index++]
        }
    }

    override fun onResumeHook() {
        super.onResumeHook()
        // The status bar is colored only when the base fragment provides one.
        var color = ColorUtils.parseColor("#48A09D")
        val layoutBar = statusBarView
        if (layoutBar != null) {
            layoutBar.setBackgroundColor(color)
        }
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // Matches the add in onViewCreated. Without this removal, later events would post redraws
        // that call requireView, which throws once the fragment has no view.
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
