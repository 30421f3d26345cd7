/*
 * Collects the Wi-Fi password for webcam setup. It reads the phone's current SSID, shows it in
 * tvWifi, and on Next sends this page's arguments plus "ssid" and "password" to
 * WebcamConnectFragment. The ssid field is shared by resume, child events, the click handler and
 * proceedWithPassword. If no SSID can be read, a dialog offers to open the system Wi-Fi settings.
 */
package com.oe.platform.android.styles.sim.webcam

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.UiUtils
import com.peldebex.widget.dialog.DialogBuilder
import com.dalvetec.utils.ColorUtils

class WebcamConfigFragment : BaseFragment() {

    /**
     * The last SSID read, with null meaning none was found. The Next handler makes sure it is
     * non-null before proceedWithPassword copies it into the outgoing bundle.
     */
    private var ssid: String? = null

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_webcam_two, parent, false) as LinearLayout
    }

    override fun dispatchChildEvent(eventType: Int) {
        super.dispatchChildEvent(eventType)
        // Every child event reads the SSID again. The label update is posted, and the safe calls
        // skip it if the view is gone by then.
        ssid = UiUtils.getWifiSsid()
        postRunnable {
            view?.findViewById<android.widget.TextView>(R.id.tvWifi)?.text = "${getString(R.string.phone_currently_connected_wifi)}:$ssid"
        }
    }

    override fun onResumeHook() {
        super.onResumeHook()
        statusBarView?.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
        // Reading the SSID on each resume picks up a network the user joined in the settings
        // screen. With no network, the dialog appears after 300 ms instead of the label being
        // updated.
        ssid = UiUtils.getWifiSsid()
        if (ssid == null) {
            postRunnableDelayed({
                showNoWifiDialog()
            }, 300)
        } else {
            view?.findViewById<android.widget.TextView>(R.id.tvWifi)?.text = "${getString(R.string.phone_currently_connected_wifi)}:$ssid"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.findViewById<android.widget.TextView>(R.id.tvNext)?.setOnClickListener {
            // A cached SSID is reused as is, and only a null one is read again, so a network
            // change that neither resume nor a child event noticed is not seen here.
            ssid = ssid ?: UiUtils.getWifiSsid()
            if (ssid == null) {
                showNoWifiDialog()
                return@setOnClickListener
            }
            val password = requireView().findViewById<android.widget.EditText>(R.id.etPassword).text.toString()
            // An empty password is only accepted after confirmation. Only the callback with which
            // equal to 1 proceeds, passing the empty string on, and any other button just closes
            // the dialog.
            if (TextUtils.isEmpty(password)) {
                activity?.let {
                    DialogBuilder(it).setTitle(UiUtils.getString(R.string.cozy_tips))
                            .setMsg(UiUtils.getString(R.string.confirm_empty_password))
                            .setButtonListener(DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                if (which == 1) {
                                    proceedWithPassword(password)
                                }
                            }).show()
                }
            } else {
                proceedWithPassword(password)
            }
        }
    }

    private fun proceedWithPassword(password: String) {
        // The copy carries over the caller's arguments, and the two puts overwrite any "ssid" or
        // "password" keys already in them.
        val cfg = Bundle(arguments)
        cfg.putString("ssid", ssid)
        cfg.putString("password", password)
        openPageKeepBack(WebcamConnectFragment::class.java, cfg)
    }

    private fun showNoWifiDialog() {
        activity?.let {
            DialogBuilder(it).setTitle(UiUtils.getString(R.string.cozy_tips))
                    .setMsg(UiUtils.getString(R.string.phone_not_connect_wifi))
                    .setButtonListener(DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // Only the callback with which equal to 1 opens the system Wi-Fi settings;
                        // resuming afterwards runs onResumeHook, which reads the SSID again.
                        if (which == 1) {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        }
                    }).show()
        }
    }
}
