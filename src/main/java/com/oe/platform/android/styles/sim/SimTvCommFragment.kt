/*
 * This device page for a TV remote shows a title bar with the device name and a more menu for
 * renaming and deleting the device. It also has two tabs, the remote keys and the channel list,
 * and both are built for the same device shortId. The name and shortId come from the page
 * arguments, and each tab page receives them again in its own arguments. On every resume, the
 * status bar and the title row are set to the same fixed colour.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.callback.StringCallback
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.UiUtils
import com.oe.platform.android.widget.replace.ReplacePagerAdapter
import com.dalvetec.utils.ColorUtils

class SimTvCommFragment : TitleBarFragment() {

    /**
     * Reuses the llTitle row from the inflated layout as the title bar and tags it true.
     * requireView throws if the fragment view does not exist yet, so this works only after the
     * view is created.
     */
    override fun createTitleBar(): ViewGroup {
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle).tag = true
        return requireView().findViewById(ResourceIds.ViewIds.llTitle)
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_tv_comm, parent, false) as LinearLayout
    }

    override fun onContentCreated(view: View?, savedState: Bundle?) {
        super.onContentCreated(view, savedState)
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener { v: View -> popBack() }
        // A missing key gives an empty title, while missing arguments give a null name, which is
        // passed on unchanged to both tabs.
        val name = arguments?.getString("name", "")
        val nameView = requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTitle)
        nameView.text = name
        val shortId = arguments?.getInt("shortId", 0) ?: 0
        // The device is looked up once, here. If nothing is found, the more button does nothing
        // when tapped.
        val et = network?.getDeviceInfoByShortId(shortId)
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivMore)
                .setOnClickListener { v: View? ->
                    if (et != null)
                        NetworkUiHelper.showTargetMore(this@SimTvCommFragment, Target(et), false, NoopIntResponse, object : StringCallback {
                            override fun onResponse(newName: String?) {
                                if (newName != null)
                                    // The new name is applied in a posted runnable through the
                                    // fragment's current view, and the update is skipped if the
                                    // view is gone by then.
                                    postRunnable(Runnable {
                                        val nv = this@SimTvCommFragment.view?.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)
                                        nv?.text = newName
                                    })
                            }
                        }, object : BoolCallback {
                            override fun onResponse(deleted: Boolean) {
                                // Deleting the device closes this page.
                                if (deleted) popBack()
                            }
                        }, null)
                }
        val viewPager: ViewPager = requireView().findViewById(ResourceIds.ViewIds.pager)
        viewPager.adapter = object : ReplacePagerAdapter(childFragmentManager) {
            override fun getItem(i: Int): BaseFragment {
                // Page 0 is the remote control and every other position is the channel list; each
                // page gets shortId and name.
                val fragment = if (i == 0) IrTvControlFragment() else SimChannelsFragment()
                val args = Bundle()
                args.putInt("shortId", shortId)
                args.putString("name", name)
                fragment.arguments = args
                return fragment
            }

            override fun getCount(): Int {
                return 2
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return UiUtils.getString(if (position == 0) R.string.remote else R.string.channels)
            }
        }
        val tabLayout: TabLayout = requireView().findViewById(ResourceIds.ViewIds.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(ThemeUtils.getThemeColor())
        // Child 0 of the tab layout is treated as the tab strip. Dividers are added only when it
        // is a LinearLayout, and the drawable is set only when a context is present.
        val tabStrip = tabLayout.getChildAt(0)

        if (tabStrip is LinearLayout) {
            tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            context?.let {
                tabStrip.dividerDrawable = ContextCompat.getDrawable(it, R.drawable.tab_divider)
            }
        }
    }

    override fun onResumeHook() {
        super.onResumeHook()
        // This runs on every resume, so the colour is applied again whenever the page comes back
        // into view.
        val myColor = ColorUtils.parseColor("#4E9378")
        statusBarView?.setBackgroundColor(myColor)
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle).setBackgroundColor(myColor)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
