/*
 * Drives an infrared TV remote screen: it finds the sending device from the "shortId" argument,
 * derives a default TV code and index from that device's properties, and turns each button press
 * into an IR key sent through the device. onContentCreated must run first, because it fills
 * controller, defaultTarget, code, codeIndex and remoteInfo, which dispatchKey and sendKeyDirect
 * read later. Taps arrive through onClick, while the four arrow images go through touchListener,
 * which hit-tests pixels and then calls onClick itself. When a remote payload config exists, a
 * spinner sets mode, and dispatchKey uses it to pick the default TV code, the payload config or
 * the sendKeyDirect path.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.callback.IntCallback
import com.oe.platform.android.callback.StringCallback
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.ir.RemoteKeyMaps
import com.ws.up.frame.network.NetworkModels.DeviceCatalog
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceConfig.RemoteConfig
import com.dalvetec.utils.ColorUtils

open class IrTvControlFragment: TitleBarFragment(), View.OnClickListener {

    /**
     * Info of the controlling device, read once from controller in onContentCreated; null when no
     * device matches the shortId.
     */
    private var device: DeviceInfo? = null
    /**
     * Device that emits the IR keys; every send is a null-checked call on it, so a null controller
     * drops the key without error.
     */
    var controller: BaseDevice? = null

    /**
     * Code index of the default TV target, copied from defaultTarget.index; the senders fall back
     * to 0 when it is null.
     */
    var codeIndex: Int? = null
    /**
     * Remote payload config from the device props; when null, the selector row is hidden and keys
     * go out with code and codeIndex.
     */
    private var remoteInfo: RemoteConfig? = null

    private val tag: String = IrTvControlFragment::class.java.simpleName

    /**
     * These values match spinner positions 0, 1 and 2 (auto, TV, second remote type), because
     * onItemSelected stores the position directly as mode.
     */
    private val modeDevice = 1
    private val modeGroup = 2
    private val modeAuto = 0
    /**
     * Starts empty and is filled in onContentCreated: index from the irCodeIndex prop, type TV,
     * then possibly replaced by a matching remote config.
     */
    private var defaultTarget: RemoteConfig = RemoteConfig()
    /**
     * Internal code of the default target; this first value is recomputed in onContentCreated once
     * the target type is settled.
     */
    var code = RemoteKeyMaps.KeyCodeMapper.toInternalCode(defaultTarget.type)

    /**
     * Defaults to auto, so without a spinner selection dispatchKey takes the sendKeyDirect path.
     */
    var mode: Int = modeAuto

    override fun createTitleBar(): ViewGroup? {
        requireView().findViewById<LinearLayout>(R.id.llTitle).tag = true
        return requireView().findViewById(R.id.llTitle)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_tv_control, container, false) as LinearLayout
    }

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).text = arguments?.getString("name", "")
        // A missing shortId becomes 0, and a null network leaves controller null.
        controller = network?.getDeviceByShortId(arguments?.getInt("shortId", 0) ?: 0)
        device = controller?.info
        defaultTarget.index = device?.getProp("irCodeIndex", 0) ?: 0
        defaultTarget.type = DeviceCatalog.RemoteType.TV
        // matchRemoteConfig may return a different config; if device or its props are null, the
        // hand-built TV target is kept.
        defaultTarget = device?.prop?.matchRemoteConfig(defaultTarget) ?: defaultTarget
        codeIndex = defaultTarget.index
        // Must come after the match above, because the matched config decides the type the code is
        // derived from.
        code = RemoteKeyMaps.KeyCodeMapper.toInternalCode(defaultTarget.type)
        remoteInfo = device?.prop?.getRmPayloadConf(null)
        requireView().findViewById<ImageView>(R.id.ivMore).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivChanelMin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivChanelPlus).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivVolMin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivVolPlus).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSilence).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivNumber).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivControlBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvPower).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTip).setOnClickListener(this)
        // The drawing cache is turned on so touchListener can read pixels from v.drawingCache.
        requireView().findViewById<ImageView>(R.id.ivUp).isDrawingCacheEnabled = true
        requireView().findViewById<ImageView>(R.id.ivUp).setOnTouchListener(touchListener)
        requireView().findViewById<ImageView>(R.id.ivLeft).isDrawingCacheEnabled = true
        requireView().findViewById<ImageView>(R.id.ivLeft).setOnTouchListener(touchListener)
        requireView().findViewById<ImageView>(R.id.ivDown).isDrawingCacheEnabled = true
        requireView().findViewById<ImageView>(R.id.ivDown).setOnTouchListener(touchListener)
        requireView().findViewById<ImageView>(R.id.ivRight).isDrawingCacheEnabled = true
        requireView().findViewById<ImageView>(R.id.ivRight).setOnTouchListener(touchListener)
        // The auto/TV/other selector is shown only when a payload config exists.
        requireView().findViewById<LinearLayout>(R.id.llSelect).visibility = if (remoteInfo == null) View.GONE else View.VISIBLE
        if (remoteInfo != null) {
            val adapter = ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.spinner).adapter = adapter
            adapter.add(AppHelper.getString(R.string.auto_choose))
            adapter.add(AppHelper.getString(R.string.tv))
            // The third entry's label follows remoteInfo's type: IPTV for an IPTV remote, TV box
            // otherwise.
            adapter.add(AppHelper.getString(if(remoteInfo!!.type == DeviceCatalog.RemoteType.IPTV) R.string.iptv else R.string.tv_box))
            requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The position is stored as mode unchanged, relying on the order of the
                    // adapter entries added above.
                    this@IrTvControlFragment.mode = position
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // With nothing selected, keys go back to the automatic path.
                    this@IrTvControlFragment.mode = this@IrTvControlFragment.modeAuto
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

    override fun isNetworkCheckEnabled(): Boolean {
        return false
    }

    override fun onResumeHook() {
        super.onResumeHook()
        val color = ColorUtils.parseColor("#4E9378")
        statusBarView?.setBackgroundColor(color)
        requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(color)
        // The channel row is hidden when remoteInfo maps to internal code 2. Otherwise let yields
        // null and the default code decides: for example, remoteInfo mapping to 3 with a default
        // code of 1 gives VISIBLE, and no remoteInfo with a default code of 2 gives GONE.
        val codeAvTv = remoteInfo?.let { if(RemoteKeyMaps.KeyCodeMapper.toInternalCode(it.type) == 2) View.GONE else null } ?: if (code != 2) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.llChanel).visibility = codeAvTv
        requireView().findViewById<Space>(R.id.space1).visibility = codeAvTv
        requireView().findViewById<Space>(R.id.space2).visibility = codeAvTv
        requireView().findViewById<View>(R.id.line).visibility = codeAvTv
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against fresh lookups in the fragment's view.
        if (v == view?.findViewById<ImageView>(R.id.ivBack)) {
            this.popBack()
        } else if (v == view?.findViewById<ImageView>(R.id.ivMore)) {
            // Nothing happens when device is null. The string callback retitles the screen on a
            // posted runnable, and a true boolean result closes the screen.
            if (device != null) NetworkUiHelper.showTargetMore(this,
                Target(device!!), false, NoopTvIntResponse,
                object : StringCallback {
                    override fun onResponse(result: String?) {
                        result?.let {
                            postRunnable(Runnable {
                                view?.findViewById<TextView>(R.id.tvTitle)?.text = it
                            })
                        }
                    }
                },
                object : BoolCallback {
                    override fun onResponse(result: Boolean) {
                        if (result) popBack()
                    }
                }, null)
        } else if (v == view?.findViewById<ImageView>(R.id.ivNumber)) {
            showNumberDialog()
        } else if (v == view?.findViewById<TextView>(R.id.tvTip)) {
            // Bails out if the fragment is no longer attached to an activity.
            val act = activity ?: return
            val dialog = AlertDialog.Builder(act)
                .setView(R.layout.dialog_ac_response_tip).create()
            dialog.setOnShowListener(TipDialogShowListener(dialog))
            dialog.show()
        } else {
            // Any view not listed here, including ivControlBack, sends BACK.
            dispatchKey(when (v) {
                view?.findViewById<View>(R.id.ivUp) -> RemoteKeyMaps.Key.UP
                view?.findViewById<View>(R.id.ivDown) -> RemoteKeyMaps.Key.DOWN
                view?.findViewById<View>(R.id.ivLeft) -> RemoteKeyMaps.Key.LEFT
                view?.findViewById<View>(R.id.ivRight) -> RemoteKeyMaps.Key.RIGHT
                view?.findViewById<View>(R.id.tvPower) -> RemoteKeyMaps.Key.POWER
                view?.findViewById<View>(R.id.ivChanelMin) -> RemoteKeyMaps.Key.CH_MIN
                view?.findViewById<View>(R.id.ivChanelPlus) -> RemoteKeyMaps.Key.CH_PLUS
                view?.findViewById<View>(R.id.ivVolMin) -> RemoteKeyMaps.Key.VOL_MIN
                view?.findViewById<View>(R.id.ivVolPlus) -> RemoteKeyMaps.Key.VOL_PLUS
                view?.findViewById<View>(R.id.ivMenu) -> RemoteKeyMaps.Key.MENU
                view?.findViewById<View>(R.id.ivSilence) -> RemoteKeyMaps.Key.SILENCE
                view?.findViewById<View>(R.id.tvOk) -> RemoteKeyMaps.Key.OK
                else -> RemoteKeyMaps.Key.BACK
            })
            // the arrow keys give their own touch feedback through touchListener
            if (!arrayOf<View?>(
                    view?.findViewById(R.id.ivUp),
                    view?.findViewById(R.id.ivDown),
                    view?.findViewById(R.id.ivLeft),
                    view?.findViewById(R.id.ivRight))
                    .contains(v)) AppHelper.pulseView(v)
        }
    }


    private fun showNumberDialog() {
        AppHelper.showBottomDialog(activity, R.layout.dialog_number, object : AppHelper.DialogCreateListener {
            override fun onDialogCreate(dialog: Dialog, contentWindow: Window) {
                // Array order defines the key: index 0 to 9 are the digits, 10 is KEY__ and 11 is
                // AV_TV.
                val views = arrayOf<TextView>(
                    contentWindow.decorView.findViewById(R.id.tv0),
                    contentWindow.decorView.findViewById(R.id.tv1),
                    contentWindow.decorView.findViewById(R.id.tv2),
                    contentWindow.decorView.findViewById(R.id.tv3),
                    contentWindow.decorView.findViewById(R.id.tv4),
                    contentWindow.decorView.findViewById(R.id.tv5),
                    contentWindow.decorView.findViewById(R.id.tv6),
                    contentWindow.decorView.findViewById(R.id.tv7),
                    contentWindow.decorView.findViewById(R.id.tv8),
                    contentWindow.decorView.findViewById(R.id.tv9),
                    contentWindow.decorView.findViewById(R.id.tv_),
                    contentWindow.decorView.findViewById(R.id.tvAvTv)
                )

                // The close button only dismisses the dialog; it sends no key.
                contentWindow.decorView.findViewById<ImageView>(R.id.ivClose).setOnClickListener(DismissClickListener(dialog))
                val listener = object : View.OnClickListener {
                    override fun onClick(it: View?) {
                        AppHelper.pulseView(it)
                        // Position 11 (tvAvTv) falls to the else branch and sends AV_TV.
                        dispatchKey (when(views.indexOf(it)) {
                            0 -> RemoteKeyMaps.Key.KEY_0
                            1 -> RemoteKeyMaps.Key.KEY_1
                            2 -> RemoteKeyMaps.Key.KEY_2
                            3 -> RemoteKeyMaps.Key.KEY_3
                            4 -> RemoteKeyMaps.Key.KEY_4
                            5 -> RemoteKeyMaps.Key.KEY_5
                            6 -> RemoteKeyMaps.Key.KEY_6
                            7 -> RemoteKeyMaps.Key.KEY_7
                            8 -> RemoteKeyMaps.Key.KEY_8
                            9 -> RemoteKeyMaps.Key.KEY_9
                            10 -> RemoteKeyMaps.Key.KEY__
                            else -> RemoteKeyMaps.Key.AV_TV
                        })
                    }
                }
                views.forEach{
                    it.setOnClickListener(listener)
                }
            }
        })
    }

    // only touches on non-transparent pixels of the arrow image count as presses
    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // A fresh copy of the cache is made for every touch event and recycled before
            // returning.
            val bitmap = Bitmap.createBitmap(v.drawingCache)
            val x = Math.abs(event.x.toInt())
            val y = Math.abs(event.y.toInt())
            var edge = false
            if(x < bitmap.width && y < bitmap.height) {
                val pixel = bitmap.getPixel(x, y)
                // Any non-zero ARGB value counts as a hit, so only fully transparent black pixels,
                // whose value is 0, are ignored.
                edge = pixel != 0
                // The arrow dims to half alpha while pressed over an opaque pixel, and returns to
                // full on release or when the finger slides onto a transparent pixel.
                v.alpha = if(!edge || event.action == MotionEvent.ACTION_UP){
                    1F
                } else {
                   0.5F
                }
                // A release over an opaque pixel acts as a tap, so the arrow goes through the same
                // key mapping as the buttons.
                if (edge && event.action == MotionEvent.ACTION_UP) {
                    onClick(v)
                }
            }
            bitmap.recycle()
            // A false return on ACTION_DOWN means the view gets no more events from that gesture,
            // so presses that start on transparent pixels or outside the bitmap are ignored
            // entirely.
            return edge
        }
    }

    private fun dispatchKey(key: RemoteKeyMaps.Key) {
        // Subclasses skip the mode selection and always send through sendKeyDirect.
        if (javaClass != IrTvControlFragment::class.java) {
            sendKeyDirect(key)
            return
        }
        when (mode) {
            modeAuto -> {
                sendKeyDirect(key)
            }
            // Device mode always uses the default TV target, recomputing its code from
            // defaultTarget rather than reading the code field.
            modeDevice -> {
                val deviceMode = controller ?: return
                val code = RemoteKeyMaps.KeyCodeMapper.toInternalCode(defaultTarget.type)
                val codeIndex = defaultTarget.index
                deviceMode.sendIrKey(code, codeIndex, key)
            }
            else -> {
                val remote = remoteInfo ?: return
                val code = RemoteKeyMaps.KeyCodeMapper.toInternalCode(remote.type)
                if (!RemoteKeyMaps.KeyCodeMapper.isMiddleRange(code)) return
                if (remote.index < 0) return
                // For internal code 3, SILENCE is sent with the default TV code and index instead
                // of the payload config.
                if(code == 3 && key == RemoteKeyMaps.Key.SILENCE) {
                    controller?.sendIrKey(this.code, codeIndex ?: 0, key)
                } else {
                    controller?.sendIrKey(code, remote.index, key)
                }
            }
        }
    }

    /**
     * Same routing as group mode, but it also repeats POWER on the default target. Without
     * remoteInfo, every key goes to the default code and index.
     */
    private fun sendKeyDirect(key: RemoteKeyMaps.Key) {
        val remote = remoteInfo
        if (remote != null) {
            val code = RemoteKeyMaps.KeyCodeMapper.toInternalCode(remote.type)
            if (RemoteKeyMaps.KeyCodeMapper.isMiddleRange(code)) {
                if (remote.index < 0) return
                if(code == 3 && key == RemoteKeyMaps.Key.SILENCE) {
                    controller?.sendIrKey(this.code, codeIndex ?: 0, key)
                } else {
                    controller?.sendIrKey(code, remote.index, key)
                }
                // The delayed runnable reads controller, code and codeIndex when it runs 700 ms
                // later, so changes made in between are used.
                if (key == RemoteKeyMaps.Key.POWER) {
                    // power is sent a second time with the default code after a short delay
                    postBackgroundDelayed(Runnable {
                        val controller = this.controller
                        if (controller != null) {
                            val code = this.code
                            val index = this.codeIndex
                            controller.sendIrKey(code, index ?: 0, key)
                        }
                    }, 700L)
                }
            }
        } else {
            // With no payload config, codeIndex may still be null before onContentCreated, in
            // which case index 0 is sent.
            controller?.sendIrKey(code, codeIndex ?: 0, key)
        }
    }

    /**
     * Integer callback for showTargetMore whose result is ignored.
     */
    object NoopTvIntResponse: IntCallback {
        override fun onResponse(result: Int) {}
    }
}
