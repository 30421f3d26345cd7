/*
 * Shows and controls a switch or socket device with up to four slot images in a full-screen
 * fragment; the device is picked by the "shortId" argument. onViewCreated finds the network and
 * the parent device info and hides slots beyond the device's channel count. It then wires the
 * on/off buttons and slot clicks to commands sent through NetworkUiHelper, each followed by a
 * status refresh request. Slot highlighting is set only by statusListener, which reads the
 * device's timeStamp as a per-channel bitmask. It runs once at setup and again from
 * deviceListener, which is added to CoreData's observers at the end of onViewCreated and removed
 * in onDestroyViewHook. showRenameDialog lets an admin name a slot and pick an icon, either
 * linking a new socket sub-device to the slot or updating an existing one.
 */
package com.oe.platform.android.styles.sim

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.callback.IntCallback
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.constant.ResourceIds.DrawableIds
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.replace.GridLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.dalvetec.utils.TaskScheduler
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkDispatcher.NoOpListener
import com.ws.up.frame.network.NetworkModels.DeviceConfig
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.AudioDevices
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.ClimateDevices
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.HomeAppliances
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.LightDevices
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.MiscDevices
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SwitchTypes
import java.util.concurrent.atomic.AtomicInteger

class SimPlugsFragment : BaseFragment() {
    /**
     * Drawable ids that line up by position with iconTypes; both arrays hold 15 entries, so index
     * i in one matches index i in the other.
     */
    internal val iconResIds = intArrayOf(R.drawable.air_conditioning,R.drawable.coffee_machine, R.drawable.electric_kettle,
            R.drawable.exhaust_fan, R.drawable.fan, R.drawable.heater,R.drawable.humidifier, R.drawable.icon_light,
            R.drawable.oven, R.drawable.rice_cooker,R.drawable.tv, R.drawable.water_heater,R.drawable.projector,
            R.drawable.speaker, R.drawable.drinking_fountains)
    private val iconTypes = intArrayOf(ClimateDevices.airCondition, MiscDevices.coffeeMachine, MiscDevices.electricKettle,
            ClimateDevices.exhaustFan, ClimateDevices.efan, ClimateDevices.warmer, ClimateDevices.humidifier, LightDevices.lightW,
            MiscDevices.oven, MiscDevices.riceCooker, HomeAppliances.tv, HomeAppliances.waterHeater, HomeAppliances.projector,
            AudioDevices.speaker, MiscDevices.drinkingFountain)

    /**
     * Sub-devices keyed by slot index (0 to 3); an entry is written when a new socket is linked to
     * that slot successfully.
     */
    internal val slotDevices = HashMap<Int, DeviceInfo>()
    internal val slotStates = HashMap<Int, DeviceConfig.SlotConfig>()

    /**
     * Created on first use in the link callback and then reused for later results.
     */
    internal var alertDialog: DialogBuilder? = null
    /**
     * Assigned in onViewCreated only after a network is found, so it stays null if setup returns
     * early with the 1004 toast.
     */
    internal var statusListener: RefreshListener? = null
    /**
     * Info for the parent device whose slots this screen shows; its value decides the relay images
     * and the channel count.
     */
    internal var slotDevice: DeviceInfo? = null
    /**
     * Read from the "shortId" argument and stays 0 when the fragment has no arguments; every
     * command and lookup here uses it.
     */
    internal var shortId = 0
    private val tag = SimPlugsFragment::class.java.simpleName
    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_plugs, container, false) as LinearLayout
    }

    override fun onResumeHook() {
        super.onResumeHook()
        // Asks for fresh device status 200 ms after each resume, so the slots catch up with
        // changes made while the screen was away.
        refreshDeviceDelayed(200)
    }
    internal var progressDialog: ProgressDialog? = null

    /**
     * Ignores events for other devices, and events for a device the network no longer holds; the
     * refresh is posted because the UI must be updated from the fragment's runnable queue rather
     * than the observer's thread.
     */
    private val deviceListener = object : NoOpListener() {
        override fun onPhoneCodeChanged(net: GlobalNetwork, device: DeviceInfo?, code: Int) {
            if (device != null && shortId == device.shortId && network?.getDeviceByShortId(shortId) != null)
                postRunnable { statusListener?.refresh(true) }
        }
    }
    override fun onDestroyViewHook() {
        // Unregisters the observer added at the end of onViewCreated, so events after the view is
        // gone no longer reach statusListener.
        CoreData.getInstance().networkEventObservers.remove(deviceListener)
        super.onDestroyViewHook()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sends the wanted open state for one channel; the slot's highlight is not changed here but
     * only when statusListener.refresh runs later.
     */
    internal fun sendState(openState: Boolean, index: Int) {
        NetworkUiHelper.sendContext(shortId, ActContext.IndexedModeContext(index, openState))
        refreshDeviceDelayed(0)
    }

    /** 延迟后刷新设备状态 */
    private fun refreshDeviceDelayed(delay: Long) {
        // When NetworkUiHelper has no device instance for shortId, the posted task does nothing.
        TaskScheduler.getInstance().postDelayed({ NetworkUiHelper.getDeviceInstance(shortId)?.refreshStatus(true, null) }, delay)
    }

    private fun refreshStatusLater() {
        // Hands this fragment to LoadTagsTask on the shared TaskScheduler instead of doing that
        // work on the caller's thread.
        TaskScheduler.getInstance().execute(LoadTagsTask(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is absent.
        arguments?.let { shortId = arguments!!.getInt("shortId") }
        // Falls back to the global network when none was set on the fragment.
        if (network == null) network = globalNetwork
        // Without a network nothing can be looked up or sent, so the screen stops here with error
        // code 1004 and wires no listeners.
        if (network == null) {
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004")
            return
        }
        slotDevice = network!!.getDeviceInfoByShortId(shortId)

        val slots = arrayOf<ImageView>(
            view.findViewById(R.id.slot_1),
            view.findViewById(R.id.slot_2),
            view.findViewById(R.id.slot_3),
            view.findViewById(R.id.slot_4))


        // Row containers that line up by index with slots; a row is hidden when its slot is beyond
        // the channel count.
        val caps = arrayOf<LinearLayout>(
            view.findViewById(R.id.line1),
            view.findViewById(R.id.line2),
            view.findViewById(R.id.line3),
            view.findViewById(R.id.line4))

        val line1 = arrayOf<ImageView>(
                view.findViewById(R.id.dash1),
                view.findViewById(R.id.dash2),
                view.findViewById(R.id.dash3),
                view.findViewById(R.id.dash4))

        // Draws the dash images with a software layer instead of the hardware-accelerated path.
        for (b in line1) {
            b.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // isRelay gets 0 when the device info is missing, and then the default slot images stay.
        if (SwitchTypes.isRelay(slotDevice?.value ?: 0)) {
            for (s in slots) {
                s.setImageResource(R.drawable.relay_switch)
            }
        }

        refreshStatusLater()
        view.findViewById<ImageView>(R.id.ivOn).setOnClickListener {
            // The on button sends index 255 with value 255, and the off button below sends 255
            // with 0. Both buttons flip their highlight at once instead of waiting for a status
            // refresh.
            sendPower(255, 255)
            view.findViewById<ImageView>(R.id.ivOff).isSelected = false
            view.findViewById<ImageView>(R.id.ivOn).isSelected = true
            animatePress(it)
        }
        view.findViewById<ImageView>(R.id.ivOff).setOnClickListener {
            sendPower(255, 0)
            view.findViewById<ImageView>(R.id.ivOff).isSelected = true
            view.findViewById<ImageView>(R.id.ivOn).isSelected = false
            animatePress(it)
        }

        // A missing device info is treated as value 1 when asking for the channel count.
        val channelCount = SwitchTypes.channelOf(slotDevice?.value ?: 1)
        for (index in slots.indices) {
            val slot = slots[index]
            if (index < channelCount) {
                slot.setOnClickListener {
                    animatePress(it)
                    // Toggles from what the slot shows now. A one-channel device is switched with
                    // a plain power command, while others send the indexed open state for that
                    // slot.
                    val curListState = slots[index].isSelected
                    if (channelCount == 1) NetworkUiHelper.setPower(shortId, !curListState)
                    else sendState(!curListState, index)
                }
            } else {
                val cap = caps[index]
                cap.visibility = View.GONE
            }
        }
        // The row of all-slot controls only makes sense with more than one channel, so it is
        // hidden and the root content is centred for a single-channel device.
        view.findViewById<LinearLayout>(R.id.llAll).visibility = if (channelCount == 1) View.GONE else View.VISIBLE
        view.findViewById<RelativeLayout>(R.id.root).gravity = if (channelCount == 1) Gravity.CENTER else Gravity.CENTER_HORIZONTAL

        statusListener = object : RefreshListener {
            override fun refresh(onlyRefresh: Boolean) {
                if (channelCount > 0) {
                    val timeStamp: Long
                    val lastOnline: Boolean
                    val device = network?.getDeviceByShortId(shortId)
                    // When the device is not found, timeStamp becomes -1 and lastOnline true. The
                    // on button then lights, but the slot loop below leaves every slot untouched.
                    if (device != null) {
                        timeStamp = device.timeStamp
                        lastOnline = device.checkLink()
                    } else {
                        timeStamp = -1
                        lastOnline = true
                    }
                    view.findViewById<ImageView>(R.id.ivOff).isSelected = !lastOnline
                    view.findViewById<ImageView>(R.id.ivOn).isSelected = lastOnline
                    for ((index, slot) in slots.withIndex()) {
                        // Example: with 3 channels, timeStamp 5 (binary 101) and an online device,
                        // slots 0 and 2 are selected and slot 1 is not. A single channel follows
                        // lastOnline alone, and an offline device clears every slot.
                        if (index < channelCount && timeStamp != -1L) {
                            // one bit of the state mask per channel
                            val selected = when {
                                channelCount == 1 -> lastOnline
                                (timeStamp and (1 shl index).toLong()) != 0L && lastOnline -> true
                                else -> false
                            }
                            slot.isSelected = selected
                        }
                    }
                }
            }

        }
        // Paints the current state once before any network event arrives.
        statusListener!!.refresh(true)
        // Added last, after statusListener exists, so deviceListener never fires before there is a
        // listener to call.
        CoreData.getInstance().networkEventObservers.add(deviceListener)
    }
    /**
     * Sends an indexed context with raw integer values, unlike sendState's boolean form, and then
     * requests a status refresh at once.
     */
    fun sendPower(st: Int, state: Int) {
        NetworkUiHelper.sendContext(shortId, ActContext.IndexedModeContext(st, state))
        refreshDeviceDelayed(0)
    }

    internal fun showRenameDialog(slot: Int, model: DeviceInfo?, config: DeviceConfig.SlotConfig?) {

        // Icon and name views by slot index. They are null when the fragment has no view, and slot
        // must be 0 to 3 for the indexing below.
        val ivs = arrayOf<ImageView?>(
                view?.findViewById<ImageView>(R.id.ivIcon1),
                view?.findViewById<ImageView>(R.id.ivIcon2),
                view?.findViewById<ImageView>(R.id.ivIcon3),
                view?.findViewById<ImageView>(R.id.ivIcon4))
        val names = arrayOf<TextView?>(
                view?.findViewById<TextView>(R.id.tvName1),
                view?.findViewById<TextView>(R.id.tvName2),
                view?.findViewById<TextView>(R.id.tvName3),
                view?.findViewById<TextView>(R.id.tvName4))

        // Non-admins get nothing more than what checkAdmin(true) itself does.
        if (!NetworkUiHelper.checkAdmin(true)) {
            return
        } else {
            val activity = activity
            if (activity != null) {
                val dialog = android.support.v7.app.AlertDialog.Builder(activity).setView(R.layout.dialog_rename_and_select_icon).create()
                dialog.setOnShowListener {
                    // Holds the chosen menu icon index, shared between the icon grid callback and
                    // the confirm button; it starts at 0, the first menu icon.
                    val selectedIcon = AtomicInteger(0)
                    // An existing sub-device shows its current icon, and a new link starts from
                    // the first menu icon.
                    if (model != null) AppConfig.imageCache.setDeviceIcon(model, dialog.findViewById(R.id.iv_icon))
                    else dialog.findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(DrawableIds.menuIcons[0])
                    dialog.findViewById<TextView>(R.id.tv_title)!!.text = getString(R.string.set_name_and_icon)
                    dialog.findViewById<RecyclerView>(R.id.rv_icon)!!.adapter = NetworkUiHelper.IconAdapter(DrawableIds.menuIcons, object : IntCallback {
                        override fun onResponse(index: Int) {
                            selectedIcon.set(index)
                            dialog.findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(DrawableIds.menuIcons[index])
                        }
                    })
                    dialog.findViewById<RecyclerView>(R.id.rv_icon)!!.layoutManager = GridLayoutManager(context, 4)
                    dialog.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dialog.dismiss() }
                    dialog.findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
                        val editText = dialog.findViewById<EditText>(R.id.et_name)!!
                        val newName = editText.text.toString()
                        // An empty name is refused and the dialog stays open.
                        if (TextUtils.isEmpty(newName)) {
                            AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                            return@setOnClickListener
                        }
                        // When the parent device info or the network is missing, nothing is sent
                        // and the dialog is not dismissed, because the dismiss call sits inside
                        // this block.
                        slotDevice?.let {
                            val network = network ?: return@let
                            // The progress dialog is kept in the field and created only when none
                            // exists yet.
                            progressDialog = progressDialog ?: ProgressDialog.show(activity, null, AppHelper.getString(R.string.processing))
                            progressDialog?.setCancelable(false)
                            if (model == null) {
                                /**
                                 * 关联插座
                                 * 参数model为null表示创建新插座关联
                                 */
                                val d = NetTrans.AddUnitDeviceTrans(it.devId, SwitchTypes.socket, selectedIcon.get(), newName, HashMap<String, Any>(), slot, network)
                                d.setCallback({ andTrans, responseCode, responseMsg ->
                                    postRunnable {
                                        progressDialog?.dismiss()
                                        // The alert is shown for both outcomes; only its title and
                                        // message change with the response code.
                                        alertDialog = alertDialog ?: DialogBuilder(activity)
                                        alertDialog?.setTitle(if (responseCode == TransDispatcher.CODE_SUCCESS) R.string.operate_success
                                        else R.string.operate_failed)?.setMsg(if (responseCode == TransDispatcher.CODE_SUCCESS)
                                            R.string.associate_sub_device_success else R.string.associate_failed_check_device)?.setCancelable(false)
                                            ?.setButtonListener(DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })?.show()
                                        if (responseCode == TransDispatcher.CODE_SUCCESS) {
                                            // On success the new device is kept for this slot and
                                            // its icon and name are shown. When a slot config
                                            // exists, that slot's field is deleted from the
                                            // parent device's config.
                                            d.devConf?.let { newModel ->
                                                slotDevices[slot] = newModel
                                                AppConfig.imageCache.setDeviceIcon(newModel, ivs[slot])
                                                names[slot]!!.text = newModel.name
                                                /** 如果新创建子类,需要更新配置文件 */
                                                if (config != null) {
                                                    val fields = HashSet<String>()
                                                    // The config field is named after the slot, so slot
                                                    // 2 gives "slot2".
                                                    fields.add("slot" + slot)
                                                    val updateNetTrans = NetTrans.UpdateDeviceConfTrans(it.devId, null, fields)
                                                    sendCommand(updateNetTrans)
                                                }
                                            }
                                        }
                                    }
                                })
                                sendCommand(d)
                            } else {
                                // Renames an existing sub-device and sets its icon, passing the
                                // icon index as a Long.
                                val d = NetTrans.UpdateDeviceConfTrans(model.devId, newName, selectedIcon.get().toLong())
                                d.setCallback({ andTrans, responseCode, responseMsg ->
                                    postRunnable {
                                        progressDialog?.dismiss()
                                        // Here the result is only a toast, and the slot views are
                                        // not rolled back on failure.
                                        AppHelper.showShortToastRes(if (responseCode == TransDispatcher.CODE_SUCCESS) R.string.operate_success else R.string.operate_failed)
                                    }
                                })
                                sendCommand(d)
                                // The slot's name and icon change right away, before any response
                                // arrives.
                                names[slot]!!.text = newName
                                ivs[slot]!!.setImageResource(DrawableIds.menuIcons[selectedIcon.get()])
                            }
                            // Closes the input dialog as soon as the request is sent; the outcome
                            // is reported by the callbacks.
                            dialog.dismiss()
                        }
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * Lets the status redraw be run from setup and from network events alike; both callers pass
     * true.
     */
    interface RefreshListener {
        fun refresh(onlyRefresh: Boolean)
    }
}
