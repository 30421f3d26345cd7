/*
 * Builds a full-screen login page around a SimLoginView and adds a translucent strip the height of
 * the status bar above it. It hides the back button when there is no back stack. It sends the
 * forgot and register links to PasswordFragment in different modes, and passes the fragment's
 * pause, resume and destroy events on to the view. When the view runs the Runnable it was given,
 * LoadUserDataFragment opens.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.styles.sim.history.SimLoginView
import com.oe.platform.android.util.AppHelper
import com.dalvetec.utils.ColorUtils

class SimAccountFragment : BaseFragment() {

    /**
     * Set only in createContentView, so any lifecycle hook that runs before it would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var page: SimLoginView
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        // The view decides when to run this Runnable; running it replaces this page with
        // LoadUserDataFragment.
        page = SimLoginView(inflater.context, childFragmentManager, Runnable {
            openPageFull(LoadUserDataFragment::class.java, null, false, true)
        }, container)

        // Because isFullscreen returns true, content would otherwise sit under the status bar; the
        // spacer is inserted at index 0 so it sits above all page content.
        val statusBarHeight = AppSettings.getStatusBarHeight()
        (page.rootView as LinearLayout).addView(
                View(context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
                    setBackgroundColor(ColorUtils.parseColor("#99000000"))
                }, 0)
        // This is null when the fragment has no manager; the check below treats null as 0, so the
        // back button is hidden.
        val backStackEntry = fragmentManager?.backStackEntryCount
        // Without a back stack there is nothing to go back to, so the back button is hidden
        page.rootView.findViewById<ImageView>(ResourceIds.ViewIds.ivBack)?.visibility = if ((backStackEntry ?: 0) < 1) {
            // Without the back icon, the title gets a 16dp left padding so it does not sit against
            // the screen edge.
            page.rootView.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)?.setPadding(AppHelper.dpToPx(16f), 0, 0, 0)
            View.GONE
        } else View.VISIBLE

        page.rootView.findViewById<ImageView>(ResourceIds.ViewIds.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
            }
        })
        page.rootView.findViewById<TextView>(ResourceIds.ViewIds.tvForget)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // Both links open the same PasswordFragment and differ only in the "mode" int
                // taken from its companion.
                bundle.putInt("mode", (PasswordFragment.Companion as PasswordFragment.Companion).resetMode)
                openPageKeepBack(PasswordFragment::class.java, bundle)
            }
        })
        page.rootView.findViewById<TextView>(ResourceIds.ViewIds.tvRegister)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("mode", (PasswordFragment.Companion as PasswordFragment.Companion).registerMode)
                openPageKeepBack(PasswordFragment::class.java, bundle)
            }
        })
        // The cast assumes SimLoginView's root is a LinearLayout; any other root type throws
        // ClassCastException here and at the addView above.
        return page.rootView as LinearLayout
    }

    override fun onPauseHook() {
        super.onPauseHook()
        page.onPause()
    }

    override fun onResumeHook() {
        super.onResumeHook()
        page.onResume()
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is stopped only when the fragment itself is destroyed, not when its view is.
        page.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
