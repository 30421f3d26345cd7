package com.oe.platform.android.styles.sim.webcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.videogo.exception.BaseException

/**
 * Video tab of the control page for a camera, found by the "shortId" argument. It shows the
 * camera's name and serial number and asks the camera cloud whether the camera is online.
 */
class WebcamControlFragment : BaseFragment() {
    private var shortId = 0

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        val layout = inflater.inflate(R.layout.frag_sim_webcam_control, container, false) as LinearLayout
        shortId = arguments?.getInt("shortId", 0) ?: 0
        postBackgroundTask { loadCamera() }
        return layout
    }

    /**
     * The probe is a network call, so it runs on a background task; only the labels are set on
     * the main thread. A camera without a serial number is shown as offline.
     */
    private fun loadCamera() {
        val network = network ?: globalNetwork ?: return
        val device = network.getDeviceInfoByShortId(shortId) ?: return
        val serial = device.prop.getIpcConfig(null)?.serialNo
        var online = false
        if (!serial.isNullOrEmpty()) {
            try {
                online = App.getOpenSdk().probeDeviceInfo(serial) != null
            } catch (e: BaseException) {
                e.printStackTrace()
            }
        }
        postRunnable {
            val v = view ?: return@postRunnable
            v.findViewById<TextView>(R.id.tv_name)?.text = device.name
            v.findViewById<TextView>(R.id.tv_serial)?.text = serial ?: ""
            v.findViewById<TextView>(R.id.tv_state)?.setText(if (online) R.string.online else R.string.offline)
        }
    }
}
