package com.oe.platform.android.styles.sim.webcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.videogo.errorlayer.ErrorInfo
import com.videogo.exception.BaseException
import com.dalvetec.utils.ColorUtils

/**
 * First page of adding a Wi-Fi camera: reads the serial and verify code from the scanned QR text
 * ("result" argument), asks the camera cloud about the serial, and opens AddWebcamFragment. A
 * camera the cloud sees online is added at once; any other answer opens it in configure mode
 * ("toConfig"), which leads through the Wi-Fi setup pages first.
 */
class WebcamSearchFragment : BaseFragment() {

    /** The cloud's answer for a camera that is online but not added to any account yet. */
    private val ONLINE_NOT_ADDED = 120021

    private var serial = ""
    private var veryCode = ""

    override fun createContentView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        return inflater.inflate(R.layout.frag_sim_webcam_search, group, false) as LinearLayout
    }

    override fun onResumeHook() {
        super.onResumeHook()
        statusBarView?.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivBack).setOnClickListener { popBack() }
        // The QR text holds one field per line: a site, the serial, the verify code and the model.
        // A bare serial is accepted too and leaves the code to be asked for later.
        val lines = (arguments?.getString("result") ?: "").split('\r', '\n').map { it.trim() }.filter { it.isNotEmpty() }
        when {
            lines.size >= 3 -> {
                serial = lines[1]
                veryCode = lines[2]
            }
            lines.size == 1 -> serial = lines[0]
            else -> {
                AppHelper.showToastRes(R.string.invalid_qr, true)
                popBack()
                return
            }
        }
        view.findViewById<TextView>(R.id.tvSerial).text = serial
        view.findViewById<TextView>(R.id.tvStatus).setText(R.string.searching_device)
        AppHelper.runInBackground(Runnable {
            val code = probeDevice(serial)
            postRunnable(Runnable { openAddPage(code == 0 || code == ONLINE_NOT_ADDED) })
        })
    }

    /**
     * Returns 0 when the cloud knows the camera, 1 when it answers nothing, or else its error code.
     * It blocks on the SDK, so it runs in the background.
     */
    private fun probeDevice(deviceSerial: String): Int {
        return try {
            if (App.getOpenSdk().probeDeviceInfo(deviceSerial) != null) 0 else 1
        } catch (e: BaseException) {
            (e.`object` as ErrorInfo).errorCode
        }
    }

    private fun openAddPage(online: Boolean) {
        val bundle = Bundle()
        bundle.putString("serial", serial)
        if (veryCode.isNotEmpty()) {
            bundle.putString("veryCode", veryCode)
        }
        bundle.putBoolean("toConfig", !online)
        openPageKeepBack(AddWebcamFragment::class.java, bundle)
    }
}
