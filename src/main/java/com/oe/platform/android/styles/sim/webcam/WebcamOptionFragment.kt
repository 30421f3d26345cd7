/*
 * Shows the webcam option page, whose two entries open the configure page and the reset page. Each
 * entry passes a copy of this page's arguments and keeps this page on the back stack. The back
 * icon pops this page.
 */
package com.oe.platform.android.styles.sim.webcam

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
import com.dalvetec.utils.ColorUtils

class WebcamOptionFragment : BaseFragment() {

    private val TAG = WebcamOptionFragment::class.java.simpleName

    /**
     * The layout root must be a LinearLayout, or the cast throws.
     */
    override fun createContentView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        return inflater.inflate(R.layout.frag_sim_webcam_one, group, false) as LinearLayout
    }

    override fun onResumeHook() {
        super.onResumeHook()
        val view = statusBarView
        if (view != null) {
            view.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val tv1 = requireView().findViewById<TextView>(ViewIds.tvConfigure)
        tv1?.run {
            tv1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Bundle(arguments) copies this page's arguments, so the configure page gets
                    // its own bundle with the same keys.
                    openPageKeepBack(WebcamConfigFragment::class.java as Class<out BaseFragment?>, Bundle(arguments))
                }
            })
        }
        val tv2 = requireView().findViewById<TextView>(ViewIds.tvReset)
        tv2?.run {
            tv2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The reset page gets its own copy of the same arguments.
                    openPageKeepBack(WebcamResetFragment::class.java as Class<out BaseFragment?>, Bundle(arguments))
                }
            })
        }
        val ivBack = requireView().findViewById<ImageView?>(ViewIds.ivBack)
        ivBack?.run {
            ivBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // popBack leaves this page and returns to the one below it.
                    popBack()
                }
            })
        }
    }
}
