/*
 * Drives an air conditioner through IR codes from a screen built around one seven-byte order
 * array, laid out as the index list below says. onContentCreated fills the array from stored
 * device args (or defaults) and draws the screen from it. Each click handler or bottom-dialog
 * choice changes one field and calls sendOrder, which stamps a change code into order[5] and sends
 * the whole array with the current irCodeIndex. When the view is destroyed, the array is packed
 * into a device config update that is dispatched only for a local owner or admin. order is
 * lateinit, so no click, refresh or save may run before onContentCreated has assigned it.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.callback.IntCallback
import com.oe.platform.android.callback.StringCallback
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.SignalView
import com.peldebex.widget.wave.WaveAnimator
import com.peldebex.widget.wave.WaveView
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetTrans.UpdateDeviceConfTrans
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceConfig.RemoteConfig
import com.dalvetec.utils.ColorUtils

/**
 * One onClick serves every registered view by comparing the clicked view with views looked up by
 * id on each call.
 */
open class AcControlFragment : TitleBarFragment(), View.OnClickListener
{
    // Created in onContentCreated; onPauseHook and onResumeHook dereference it with !!, so they
    // rely on that having run first.
    private var waveAnimator: WaveAnimator? = null

    // onContentCreated reassigns this from the network by short id, replacing anything passed to
    // setDevice earlier.
    private var device: BaseDevice? = null
    // Resolved in onContentCreated from the device prop "irCodeIndex", else from a matched remote
    // config, else 1; sendOrder falls back to 0 only if it is still null.
    private var irCodeIndex: Int? = null
    // Stays null when no device was found; saving on view destruction and the More menu are then
    // skipped.
    private var deviceInfo: DeviceInfo? = null

    /**
     * order[0] => temperature
     * order[1] => airVolume
     * order[2] =>  windDirection
     * order[3] =>  sweep
     * order[4] => on/off
     * order[5] => sendOrder
     * order[6] => model
     **/
    lateinit var order: ByteArray

    private val tag = AcControlFragment::class.java.simpleName

    @SuppressLint("SetTextI18n")
    private fun refreshAirVolume()
    {
        // Volume codes 1..4 map to signal levels 0..3, e.g. code 3 (common) draws level 2.
        requireView().findViewById<SignalView>(ViewIds.airVolume).setSignal(order[1] - 1)
        // Codes other than 1..3 all read as strong, so a stored value out of range shows the same
        // label as 4.
        requireView().findViewById<TextView>(ViewIds.tvAirVolume).text = "${getString(R.string.air_volume)}:${
            when
            {
                order[1].toInt() == 1 -> R.string.automatic
                order[1].toInt() == 2 -> R.string.weak
                order[1].toInt() == 3 -> R.string.common
                else -> R.string.strong
            }.run { getString(this) }
        }"
    }

    private fun getWindDirectionText(): String
    {
        // A sweep flag of 1 wins over the direction byte, so the label reads automatic whatever
        // order[2] holds; otherwise 1 is up, 2 center and any other value down.
        val resId = if (order[3].toInt() == 1)
            R.string.automatic
        else
            when
            {
                order[2].toInt() == 1 -> R.string.up
                order[2].toInt() == 2 -> R.string.center
                else -> R.string.down
            }
        return getString(resId)
    }

    private fun sendOrder(changedField: Byte)
    {
        // Change codes used in this class: 1 power, 2 mode, 3 air volume, 4 fixed direction, 5
        // auto sweep, 6 temperature up, 7 temperature down.
        order[5] = changedField
        // The whole array goes out, not just the changed byte; with no device nothing is sent,
        // though order has already been changed.
        device?.sendIrCode(irCodeIndex ?: 0, order)
    }

    // Takes effect only until onContentCreated assigns device again.
    fun setDevice(d: BaseDevice?)
    {
        device = d
    }

    fun getIrCodeIndex(): Int? = irCodeIndex

    // onContentCreated overwrites this value as well.
    fun setIrCodeIndex(i: Int?)
    {
        irCodeIndex = i
    }

    override fun onPauseHook()
    {
        super.onPauseHook()
        // Throws if a pause comes before onContentCreated created the animator.
        waveAnimator!!.stop()
    }

    override fun onResumeHook()
    {
        super.onResumeHook()
        waveAnimator!!.start()
        // The title and status bars are recoloured on every resume.
        val primaryColor = ColorUtils.parseColor("#333E4A")
        statusBarView?.setBackgroundColor(primaryColor)
        requireView().findViewById<LinearLayout>(ViewIds.llTitle).setBackgroundColor(primaryColor)
    }

    override fun onDestroyViewHook()
    {
        super.onDestroyViewHook()
        // Without device info there is no devId to store the config under.
        if (deviceInfo == null) return
        // The config starts from empty JSON and carries only the current order as AC args.
        val remoteConf = com.ws.up.frame.network.NetworkModels.DeviceConfig("{}").apply { setAcArgs(order) }
        val trans = UpdateDeviceConfTrans(deviceInfo!!.devId, remoteConf.toMap()).apply {
            // The result of the update is ignored.
            setCallback(object : TransDispatcher.TransListener<NetTrans>
            {
                override fun TransProcessed(d: NetTrans?, code: Int, extra: String?)
                {
                }
            })
        }
        // For other users the commands already sent stay in effect, but the array is not stored
        // here.
        if (network?.isLocalOwnerOrAdmin == true)
        {
            NetworkUiHelper.dispatchTrans(trans)
        }
    }

    override fun onClick(v: View)
    {
        when (v)
        {
            // Branches are checked top to bottom; the first view equal to v wins.
            requireView().findViewById<ImageView>(ViewIds.ivBack) -> popBack()

            requireView().findViewById<ImageView>(ViewIds.ivMore) ->
            {
                // The More menu needs device info to build its Target.
                if (deviceInfo == null) return

                NetworkUiHelper.showTargetMore(this@AcControlFragment,
                    Target(deviceInfo!!),
                    false,
                    IntCallback { },
                    object : StringCallback
                    {
                        override fun onResponse(newName: String?)
                        {
                            newName?.let {
                                // The rename is posted, and view?. skips it if the view is already
                                // gone.
                                postRunnable(Runnable {
                                    view?.findViewById<TextView>(ViewIds.tvTitle)?.text = it
                                })
                            }
                        }
                    },
                    object : BoolCallback
                    {
                        override fun onResponse(deleted: Boolean)
                        {
                            // A deleted device leaves this screen.
                            if (deleted)
                            {
                                popBack()
                            }
                        }
                    },
                    null)
            }

            requireView().findViewById<LinearLayout>(ViewIds.llSweep) ->
            {
                showWindDirectionDialog()
            }
            requireView().findViewById<LinearLayout>(ViewIds.llAuto) ->
            {
                // Mode codes: auto 1, cool 2, dry 3, air 4, heat 5, matching the view order in
                // updateModeSelection.
                updateModeSelection(1, true)
            }
            requireView().findViewById<LinearLayout>(ViewIds.llCool) ->
            {
                updateModeSelection(2, true)
            }
            requireView().findViewById<LinearLayout>(ViewIds.llHeat) ->
            {
                updateModeSelection(5, true)
            }
            requireView().findViewById<LinearLayout>(ViewIds.llDry) ->
            {
                updateModeSelection(3, true)
            }
            requireView().findViewById<LinearLayout>(ViewIds.llAir) ->
            {
                updateModeSelection(4, true)
            }
            requireView().findViewById<LinearLayout>(ViewIds.llAirVolume) ->
            {
                showAirVolumeDialog()
            }
            requireView().findViewById<ImageView>(ViewIds.ivMinus), requireView().findViewById<ImageView>(ViewIds.ivPlus) ->
            {
                AppHelper.pulseView(v)
                if (v === requireView().findViewById<ImageView>(ViewIds.ivMinus))
                {
                    // Steps the byte first, then clamps it to 19..30: at 30, plus gives 31, which
                    // is reset to 30 with the maximum toast.
                    order[0]--
                } else
                {
                    order[0]++
                }
                if (order[0] > 30)
                {
                    order[0] = 30
                    AppHelper.showToast(getString(R.string.max_30c))
                } else if (order[0] < 19)
                {
                    order[0] = 19
                    AppHelper.showToast(getString(R.string.minimal_19c))
                }
                showTemperature()
                // The order is sent even when clamping left the temperature unchanged; minus sends
                // 7, plus 6.
                sendOrder(if (v === requireView().findViewById<ImageView>(ViewIds.ivMinus)) 7 else 6)
            }
            requireView().findViewById<TextView>(ViewIds.tvOn), requireView().findViewById<TextView>(ViewIds.tvOff) ->
            {
                AppHelper.pulseView(v)
                // On stores 1, off stores 0; both send change code 1.
                order[4] = (if (v == requireView().findViewById<TextView>(ViewIds.tvOn)) 1.toByte() else 0.toByte())
                sendOrder(1)
            }
            requireView().findViewById<TextView>(ViewIds.tvTip) ->
            {
                activity?.let {
                    // Shows the response tip layout in a dialog whose show listener is
                    // TransparentDialogListener.
                    AlertDialog.Builder(it).setView(
                        R.layout.dialog_ac_response_tip
                    ).create().also { d ->
                        d.setOnShowListener(TransparentDialogListener(d))
                        d.show()
                    }
                }
            }
        }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    private fun showTemperature()
    {
        // The byte is printed as a signed decimal followed by the Celsius sign.
        requireView().findViewById<TextView>(ViewIds.tvTempValue).text = "${order[0]}℃"
    }

    // Reuses the sweep layout and relabels its last three rows weak, common and strong; rows map
    // to volume codes auto 1, up 2, center 3, down 4.
    private fun showAirVolumeDialog()
    {
        AppHelper.showBottomDialog(activity,
            R.layout.dialog_sweep,
            object : AppHelper.DialogCreateListener {
                override fun onDialogCreate(dialog: Dialog, window: Window)
            {
                val tvAuto =  window.decorView.findViewById<TextView>(ViewIds.tvAuto)
                val tvUp =  window.decorView.findViewById<TextView>(ViewIds.tvUp)
                val tvCenter =  window.decorView.findViewById<TextView>(ViewIds.tvCenter)
                val tvDown =  window.decorView.findViewById<TextView>(ViewIds.tvDown)
                val cancel =  window.decorView.findViewById<TextView>(ViewIds.tvCancel);

                tvUp.text = getString(R.string.weak)
                tvCenter.text = getString(R.string.common)
                tvDown.text = getString(R.string.strong)

                val listener = View.OnClickListener { v ->
                    dialog.dismiss()
                    // Cancel only dismisses; order and device are untouched.
                    if (v === cancel) return@OnClickListener
                    order[1] =
                        (if (v === tvAuto) 1 else if (v === tvUp) 2 else if (v === tvCenter) 3 else 4).toByte()
                    // The label is redrawn before the order is sent with change code 3.
                    refreshAirVolume()
                    sendOrder(3)
                }

                tvAuto.setOnClickListener(listener)
                tvUp.setOnClickListener(listener)
                tvCenter.setOnClickListener(listener)
                tvDown.setOnClickListener(listener)
                cancel.setOnClickListener(listener)
            }
            })
    }

    // Same layout with its own labels; the rows map auto to the sweep flag and up, center, down to
    // directions 1, 2, 3.
    private fun showWindDirectionDialog()
    {
        AppHelper.showBottomDialog(activity,
            R.layout.dialog_sweep
        ) { dialog, window ->
                val tvAuto =  window.decorView.findViewById<TextView>(ViewIds.tvAuto)
                val tvUp =  window.decorView.findViewById<TextView>(ViewIds.tvUp)
                val tvCenter =  window.decorView.findViewById<TextView>(ViewIds.tvCenter)
                val tvDown =  window.decorView.findViewById<TextView>(ViewIds.tvDown)
                val cancel =  window.decorView.findViewById<TextView>(ViewIds.tvCancel);

                val listener = View.OnClickListener { v ->
                    dialog.dismiss()
                    if (v === cancel) return@OnClickListener
                    // dialog content item sequence!
                    if (v === tvAuto)
                    {
                        // order[2] is kept but ignored for the label while the sweep flag is 1.
                        order[3] = 1.toByte() // auto
                        sendOrder(5.toByte())
                    }
                    else
                    {
                        // A fixed direction clears the sweep flag, so the label shows the
                        // direction again.
                        order[3] = 0.toByte()
                        order[2] =
                            (if (v === tvUp) 1 else if (v === tvCenter) 2 else 3).toByte()
                        sendOrder(4.toByte())
                    }
                    // The label is refreshed after the order is sent.
                    requireView().findViewById<TextView>(ViewIds.tvWindDirection).text =
                        "${getString(R.string.wind_direction)}:${getWindDirectionText()}"
                }

                tvAuto.setOnClickListener(listener)
                tvUp.setOnClickListener(listener)
                tvCenter.setOnClickListener(listener)
                tvDown.setOnClickListener(listener)
                cancel.setOnClickListener(listener)

        }
    }

    // Tints one of five mode views with the theme primary colour and the rest grey, then stores
    // the mode in order[6]; send decides whether the device is told.
    private fun updateModeSelection(model: Byte, send: Boolean)
    {
        // The array order auto, cool, dry, air, heat must match mode codes 1..5, because the
        // selected view is the one where i + 1 equals model.
        val views = arrayOf(
            requireView().findViewById<LinearLayout>(ViewIds.llAuto),
            requireView().findViewById(ViewIds.llCool),
            requireView().findViewById(ViewIds.llDry),
            requireView().findViewById(ViewIds.llAir),
            requireView().findViewById(ViewIds.llHeat)
        )

        val selectedColor = ThemeUtils.getPrimaryColor()
        val normalColor = ColorUtils.parseColor("#949494")

        // For heat (5) only index 4, llHeat, is tinted; a model outside 1..5 leaves every view
        // grey.
        for ((i, modeView) in views.withIndex())
        {
            // Each mode layout must have its ImageView as first child and TextView as second, or
            // the casts fail.
            val imageView = modeView.getChildAt(0) as ImageView
            val textView = modeView.getChildAt(1) as TextView
            // modes are numbered from 1 in the order of the views above
            val newColor = if (i + 1 == model.toInt()) selectedColor else normalColor

            textView.setTextColor(newColor)

            // The drawable is wrapped, tinted, then set back on the image.
            val newDrawable = DrawableCompat.wrap(imageView.drawable)
            DrawableCompat.setTint(newDrawable, newColor)
            imageView.setImageDrawable(newDrawable)
        }
        // Stored even when send is false, as in the first drawing from onContentCreated.
        order[6] = model
        if (send)
        {
            sendOrder(2)
        }
    }

    override fun createTitleBar(): ViewGroup = requireView().findViewById<LinearLayout>(
        ViewIds.llTitle).also {
        it.tag = true
    }

    override fun isNetworkCheckEnabled() = false

    // The layout root must be a LinearLayout for this cast.
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout = inflater.inflate(R.layout.frag_sim_ac_control, container, false) as LinearLayout

    override fun onContentCreated(content: View, savedInstanceState: Bundle?)
    {
        super.onContentCreated(content, savedInstanceState)

        // Only created here; onResumeHook starts it.
        waveAnimator = WaveAnimator(requireView().findViewById<WaveView>(ViewIds.wave))
        requireView().findViewById<WaveView>(ViewIds.wave).setShapeType(WaveView.ShapeType.SQUARE)
        requireView().findViewById<WaveView>(ViewIds.wave).setWaveColor(ColorUtils.parseColor("#2A6B9F"), ColorUtils.parseColor("#802A6B9F"))

        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(this)
        // The title comes from the "name" argument and is null if that is absent.
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = arguments?.getString("name")
        val shortId = arguments?.getInt("shortId")
        // A missing "shortId" argument looks up short id 0.
        device = network?.getDeviceByShortId(shortId ?: 0)
        deviceInfo = device?.getInfo()

        irCodeIndex = deviceInfo?.getProp("irCodeIndex", null) as Int?
        if (irCodeIndex == null)
        {
            // Default index 1, replaced by the config matched from the device props when there is
            // one.
            var rc = RemoteConfig.IndexConfig().apply {
                        index = 1
                    }
            device?.getInfo()?.prop?.matchRemoteConfig(rc)?.let {
                rc = it
            }
            irCodeIndex = rc.index
        }
        // Every view registered here must have a matching branch in onClick.
        requireView().findViewById<ImageView>(ViewIds.ivMore).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivMinus).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivPlus).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llSweep).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llAuto).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llCool).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llHeat).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llDry).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llAir).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.llAirVolume).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvOn).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvOff).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvTip).setOnClickListener(this)

        /**
         * order[0] => temperature
         * order[1] => airVolume
         * order[2] =>  windDirection
         * order[3] =>  sweep
         * order[4] => on/off
         * order[5] => sendOrder
         * order[6] => model
         */
        order = byteArrayOf(25, 2, 2, 0, 1, -1, 2)
        // Defaults are 25 degrees, volume 2 (weak), direction 2 (center), sweep off, power on,
        // change code -1 and mode 2 (cool); stored args replace them only when exactly seven bytes
        // long.
        device?.getInfo()?.prop?.getAcArgs(null)?.let {
            if (it.size == 7)
            {
                order = it
            }
        }

        requireView().findViewById<SignalView>(ViewIds.airVolume).setSignalColor(ThemeUtils.getPrimaryColor())
        // The initial labels and tints are all drawn from order.
        requireView().findViewById<TextView>(ViewIds.tvWindDirection).text = "${getString(R.string.wind_direction)}:${getWindDirectionText()}"

        showTemperature()



        refreshAirVolume()
        // send is false so opening the screen transmits nothing.
        updateModeSelection(order[6], false)
    }
}
