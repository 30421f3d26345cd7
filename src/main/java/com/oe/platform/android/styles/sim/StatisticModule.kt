/*
 * Shows a data-center menu page with a back button in its title bar and three entries: real-time
 * monitoring, history and maintenance. createTitleBar hands the base class the rlTitle layout,
 * found through updateDivider. onContentCreated wires each entry to open its page.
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
import com.oe.platform.android.main.R
import com.oe.platform.android.widget.TintImageView

class StatisticModule : TitleBarFragment() {
    override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }

    /**
     * Only looks up and returns the rlTitle layout; it changes nothing on it.
     */
    protected fun updateDivider(): RelativeLayout {
        val mTitle = requireView().findViewById<RelativeLayout>(ViewIds.rlTitle)
        return mTitle
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(
            R.layout.frag_sim_data_center,
            container,
            false
        ) as LinearLayout
    }

    override fun onContentCreated(root: View, savedInstanceState: Bundle?) {
        super.onContentCreated(root, savedInstanceState)
        requireView().findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener {
            popBack()
        }
        requireView().findViewById<LinearLayout>(ViewIds.llRealTime).setOnClickListener {
            val b = Bundle()
            b.putInt("shortId", 0)
            b.putBoolean("isGroup", true)
            // Opens the monitor page for shortId 0 with isGroup set, passing a delay of 80 to
            // openPageWithArgsDelayed.
            openPageWithArgsDelayed(SimMonitorCenterFragment::class.java, b, 80)
        }
        requireView().findViewById<LinearLayout>(ViewIds.llHistory).setOnClickListener {
            // The history and maintenance entries open their pages without arguments.
            openPage(WebMainDataFragment::class.java)
        }
        requireView().findViewById<LinearLayout>(ViewIds.llMaintain).setOnClickListener {
            openPage(SimMaintainFragment::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
