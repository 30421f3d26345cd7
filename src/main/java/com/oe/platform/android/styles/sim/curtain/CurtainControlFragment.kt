/*
 * Drives a two-track curtain panel. Each tap pulses the button, updates a preview image and sends
 * a SwitchContext carrying an event byte to the device's netId. Track 1 buttons resize ivCurtain,
 * track 2 buttons resize ivScreen, and the all-buttons act on both. Opening sets an image's width
 * to 0, and closing restores a width cached on the first resize. onViewCreated resolves the device
 * from the shortId argument, hides the per-track bars for the CURTAIN type, binds every button,
 * and makes tvCorrect open CurtainCorrectFragment.
 */
package com.oe.platform.android.styles.sim.curtain

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetworkModels

class CurtainControlFragment : BaseFragment(), View.OnClickListener {

    private var device: BaseDevice? = null
    /**
     * A value of -1 means no width has been measured yet. One cache serves both images: whichever
     * of reload or resizeScreen runs first stores its own image's current width, and both then
     * restore to that value.
     */
    private var imgWidthCache = -1

    private fun reload(open: Boolean) {
        // The width is read before it is first changed, so a close before any open leaves the
        // image at its current width.
        if (imgWidthCache == -1) {
            imgWidthCache = requireView().findViewById<ImageView>(ViewIds.ivCurtain).width
        }
        val lp = requireView().findViewById<ImageView>(ViewIds.ivCurtain).layoutParams
        // 打开时宽度置为0
        lp.width = if (open) 0 else imgWidthCache
        // Reassigning the layout params applies the changed width to the view.
        requireView().findViewById<ImageView>(ViewIds.ivCurtain).layoutParams = lp
    }

    /**
     * Works like reload but on ivScreen, and shares the same cached width.
     */
    private fun resizeScreen(open: Boolean) {
        if (imgWidthCache == -1) {
            imgWidthCache = requireView().findViewById<ImageView>(ViewIds.ivScreen).width
        }
        val lp = requireView().findViewById<ImageView>(ViewIds.ivScreen).layoutParams
        lp.width = if (open) 0 else imgWidthCache
        requireView().findViewById<ImageView>(ViewIds.ivScreen).layoutParams = lp
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_curtain_controller, container, false) as LinearLayout
    }

    override fun isFullscreen(): Boolean  = true
    override fun hasNavBarPadding(): Boolean = false

    override fun onClick(v: View) {
        v.apply {
            UiUtils.pulseView(this)
        }
        // Each button maps to one event byte, and the all-buttons also update both previews. For
        // example, tvAllOpen collapses both images and sends 1.
        val event: Byte = when {
            v == requireView().findViewById<ImageView>(ViewIds.ivClose1) -> {
                reload(false)
                16
            }
            v == requireView().findViewById<ImageView>(ViewIds.ivOpen1) -> {
                reload(true)
                17
            }
            v == requireView().findViewById<ImageView>(ViewIds.ivPause1) -> {
                19
            }
            v == requireView().findViewById<ImageView>(ViewIds.ivClose2) -> {
                resizeScreen(false)
                32
            }
            v == requireView().findViewById<ImageView>(ViewIds.ivOpen2) -> {
                resizeScreen(true)
                33
            }
            v == requireView().findViewById<ImageView>(ViewIds.ivPause2) -> {
                35
            }
            v == requireView().findViewById<TextView>(ViewIds.tvAllClose) -> {
                resizeScreen(false)
                reload(false)
                0
            }
            v == requireView().findViewById<TextView>(ViewIds.tvAllOpen) -> {
                resizeScreen(true)
                reload(true)
                1
            }
            v == requireView().findViewById<ImageView>(ViewIds.ivAllPause) -> {
                3
            }
            else -> {
                // Any view bound to this listener but not matched above throws here, before
                // anything is sent.
                throw IllegalAccessException("Bind click event but not implement!")
            }
        }
        val context = ActContext.SwitchContext(event)
        // With no resolved device the preview still changes, but nothing is sent.
        device?.apply {
            NetworkUiHelper.sendContext(this.netId, context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a network or without arguments, the method returns before any listener is bound,
        // so the buttons stay inert.
        val network = network ?: getGlobalNetwork() ?: return
        val shortId = arguments?.getInt("shortId", 0) ?: return
        // A missing shortId reads as 0, and an unknown shortId leaves device null.
        device = network.getDeviceByShortId(shortId)

        device?.apply {
            val info = this.info
            // Only a device whose info value is CURTAIN loses the two per-track bars. The
            // all-buttons stay visible.
            if (info != null && info.value == NetworkModels.DeviceCatalog.CurtainType.CURTAIN) {
                // 此类型下隐藏开合控制条
                requireView().findViewById<LinearLayout>(ViewIds.llControl1)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.llControl2)?.visibility = View.GONE
            }
        }
        requireView().findViewById<ImageView>(ViewIds.ivOpen1).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivOpen2).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivClose1).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivClose2).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivPause1).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivPause2).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvAllOpen).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvAllClose).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivAllPause).setOnClickListener(this)
        // Passes the same shortId on to the correction screen.
        requireView().findViewById<TextView>(ViewIds.tvCorrect).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val b = Bundle()
                b.putInt("shortId", shortId)
                openPageKeepBack(CurtainCorrectFragment::class.java, b)
            }
        })
    }

}
