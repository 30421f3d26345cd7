/*
 * Shows the webcam reset page with a dark status bar. Done opens WebcamConfigFragment with a copy
 * of this page's arguments, and the back icon pops the page.
 */
package com.oe.platform.android.styles.sim.webcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.dalvetec.utils.ColorUtils

class WebcamResetFragment : BaseFragment() {

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_webcam_reset, parent, false) as LinearLayout
    }

    override fun onResumeHook() {
        super.onResumeHook()
        statusBarView?.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.findViewById<android.widget.TextView>(R.id.tvDone)?.setOnClickListener {
            // Passing a copy lets the config page add its own keys without changing this page's
            // Bundle.
            openPageKeepBack(WebcamConfigFragment::class.java, Bundle(arguments))
        }
        // Unlike tvDone, which uses safe calls and is silently skipped if absent, a missing ivBack
        // makes this line throw.
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener {
            popBack()
        }
    }
}
