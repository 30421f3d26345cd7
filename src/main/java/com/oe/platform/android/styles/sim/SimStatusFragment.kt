/*
 * Shows the scene status screen, whose whole layout, title bar included, comes from a ScenePage
 * built in createContentView. The page's back, add, Bluetooth and Wi-Fi buttons are wired there.
 * onNetworkLoaded later swaps the connection icons, and pause, resume and view destruction are
 * forwarded to the page. createTitleBar reads its bar from that page, so it finds the real bar
 * only after createContentView has run.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.history.ScenePage
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.TintImageView
import com.ws.up.frame.CoreData
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels

class SimStatusFragment : TitleBarFragment() {

    private var statusPanel: ScenePage? = null

    override fun createTitleBar(): ViewGroup {
        val v: View? = statusPanel?.view
        // Falls back to an empty LinearLayout when the page does not exist yet or has no
        // RelativeLayout with rlTitle.
        return (v?.findViewById<View>(R.id.rlTitle) as? RelativeLayout)
                ?: LinearLayout(context)
    }

    override fun createContentView(inf: LayoutInflater, parent: ViewGroup?, saved: Bundle?): LinearLayout {
        // The page's root view is returned below as the content view, so it must be a
        // LinearLayout, or the cast throws.
        statusPanel = ScenePage(inf, parent)
        val p: ScenePage = statusPanel!!

        p.view.findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener { popBack() }
        //Add button
        p.view.findViewById<TintImageView>(ViewIds.ivAdd).setOnClickListener {
            // A null response leaves the screen as it is. Otherwise the new scene's id is passed
            // as text under "uniId", the whole record is parked with AppConfig.setPendingData, and
            // SimStyleFragment opens with this screen kept to go back to.
            NetworkUiHelper.showCreateSceneDialog(network, object : NetworkUiHelper.GroupCallback {
                override fun onResponse(body: NetworkModels.BatchRecord?) {
                    if (body == null) return
                    val args = Bundle()
                    args.putString("uniId", body.sceneId.toString())
                    AppConfig.setPendingData(body)
                    openPageKeepBack(SimStyleFragment::class.java, args)
                }
            })
        }

        //Click the Bluetooth button
        p.view.findViewById<TintImageView>(ViewIds.ivBleState).setOnClickListener { v ->
            AppHelper.pulseView(v)
            // Each tap sets the timer timeout to 3000, then the inherited fromCache() chooses
            // between the toast and the dialog.
            CoreData.getInstance().networkManager.timer.setTimeout(3000)
            if (fromCache()) {
                showToast(R.string.bluetooth_already_connected)
            } else {
                showBluetoothDisconnectedDialog()
            }
        }
        //Click the WI-FI button
        p.view.findViewById<TintImageView>(ViewIds.ivWifiState).setOnClickListener { v ->
            AppHelper.pulseView(v)
            CoreData.getInstance().networkManager.timer.setTimeout(3000)
            // fromRemote() decides whether the gateway counts as already connected.
            if (fromRemote()) {
                showToast(R.string.gateway_already_connected)
            } else {
                showGatewayDialog()
            }
        }

        return p.view as LinearLayout
    }

    override fun onNetworkLoaded(net: GlobalNetwork, isBtReady: Boolean, isWifiReady: Boolean, fromCache: Boolean) {
        super.onNetworkLoaded(net, isBtReady, isWifiReady, fromCache)
        // Nothing changes until the page exists, and the icons change only when the page has an
        // ivBleState view.
        val v: View = statusPanel?.view ?: return
        v.findViewById<TintImageView>(ViewIds.ivBleState)
                ?.also {
                    it.setTint(false)
                    statusPanel!!.view.findViewById<TintImageView>(ViewIds.ivWifiState).setTint(false)

                    // The custom bar uses the white drawable set, otherwise the plain one; each
                    // readiness flag picks connected or disconnected for its own icon.
                    if (isUseCustomBar()) {
                        it.setImageResource(if (isBtReady) R.drawable.ble_connected_white else R.drawable.ble_disconnected_white)
                        statusPanel!!.view.findViewById<TintImageView>(ViewIds.ivWifiState).setImageResource(if (isWifiReady) R.drawable.wifi_connected_white else R.drawable.wifi_disconnected_white)

                    } else {
                        it.setImageResource(if (isBtReady) R.drawable.ble_connected else R.drawable.ble_disconnected)
                        statusPanel!!.view.findViewById<TintImageView>(ViewIds.ivWifiState).setImageResource(if (isWifiReady) R.drawable.wifi_connected else R.drawable.wifi_disconnected)
                    }
                }
    }

    override fun onPauseHook() {
        super.onPauseHook()
        // Passes the fragment's pause to the page so it can follow the lifecycle.
        statusPanel?.onPause()
    }

    override fun onResumeHook() {
        super.onResumeHook()
        statusPanel?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the page once the view is gone; the page object itself stays referenced in
        // statusPanel.
        statusPanel?.stop()
    }
}
