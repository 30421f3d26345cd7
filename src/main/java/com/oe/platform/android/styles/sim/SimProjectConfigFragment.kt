/*
 * Shows the project configuration menu with back, parameter, power and quit rows, each wired in
 * onViewCreated. The title bar is found inside the fragment's own inflated view. The parameter row
 * checks only that the fragment's network is set. The power and quit rows fall back to the global
 * network and check a permission flag on it before opening their pages.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView

class SimProjectConfigFragment: TitleBarFragment() {

    override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    /**
     * Returns null while the fragment has no view, so createTitleBar returns null as well.
     */
    protected fun updateDivider(): LinearLayout? {
        return view?.findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        val frag_sim_project_config =
            inflater.inflate(R.layout.frag_sim_project_config, parent, false)
        return frag_sim_project_config as LinearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack)
            .setOnClickListener { popBack() }

        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llParameter).setOnClickListener {
            var num: Int? = null

            if (network != null) {
                num = network!!.deviceCount
            }
            // num stays null only when network is null; a network with 0 devices still opens the
            // page.
            if (num != null && num >= 0) {
                openPage(SensorLightFragment::class.java)
            } else {
                AppHelper.showShortToastRes(R.string.nework_is_empty)
            }
        }


        // When both this fragment's network and the global network are null, the click does
        // nothing and shows no toast.
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llPower).setOnClickListener {
            var localNetwork = this@SimProjectConfigFragment.network
            if (localNetwork == null) {
                localNetwork = getGlobalNetwork()
            }
            if (localNetwork != null) {
                if (!localNetwork.isLocalOwnerOrAdmin) {
                    AppHelper.showShortToastRes(R.string.admin_permission_req)
                    return@setOnClickListener
                }
                openPage(PowerConfigFragment::class.java)
            }
        }


        // Needs isLocalHost, not the owner-or-admin flag used by the power row, but shows the same
        // permission toast when refused.
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llQuit).setOnClickListener {
            var localNetwork = this@SimProjectConfigFragment.network
            if (localNetwork == null) {
                localNetwork = getGlobalNetwork()
            }
            if (localNetwork != null) {
                if (!localNetwork.isLocalHost) {
                    AppHelper.showShortToastRes(R.string.admin_permission_req)
                    return@setOnClickListener
                }
                openPage(ResetNetworkFragment::class.java)
            }
        }
    }
}
