/*
 * Runs curtain calibration for the device whose shortId comes from the arguments, or 0 when there
 * are none. Back and finish both pop the page. The two correction buttons post a task that looks
 * the device up through the network and sends a SwitchContext with byte 4 or 5. Open and close
 * send a boolean SwitchContext through NetworkUiHelper keyed by shortId. Taps on any other view
 * are ignored.
 */
package com.oe.platform.android.styles.sim.curtain

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.TintImageView
import com.dalvetec.utils.TaskScheduler
import com.ws.up.frame.actions.ActContext

class CurtainCorrectFragment: TitleBarFragment(), View.OnClickListener {

    private var shortId = 0

    override fun createTitleBar(): ViewGroup {
        // The title view is tagged true before it is returned as the title bar.
        requireView().findViewById<RelativeLayout>(ViewIds.rlTitle).tag = true
        return requireView().findViewById(ViewIds.rlTitle)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_curtain_correct, container, false) as LinearLayout
    }

    override fun onContentCreated(v: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(v, savedInstanceState)
        if (arguments != null) {
            shortId = arguments!!.getInt("shortId", 0)
        }
        requireView().findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvSwitchCorrect).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvPositionCorrect).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivOpen).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvFinish).setOnClickListener(this)
    }

    override fun onClick(b: View?) {
        when {
            b == requireView().findViewById<TintImageView>(ViewIds.ivBack) ||
                    b == requireView().findViewById<TextView>(ViewIds.tvFinish) -> {
                popBack()
            }
            b == requireView().findViewById<TextView>(ViewIds.tvSwitchCorrect) ||
                    b == requireView().findViewById<TextView>(ViewIds.tvPositionCorrect) -> {
                animatePress(b)
                // Sending happens in a TaskScheduler task, not inside the click handler. A missing
                // network or an unknown shortId sends nothing.
                TaskScheduler.getInstance().post(object: Runnable{
                    override fun run() {
                        network?.apply {
                            val device = getDeviceInfoByShortId(shortId) ?: return
                            // True for tvSwitchCorrect, giving byte 4, while tvPositionCorrect
                            // gives 5. The lookup goes through view?., so if the view is gone when
                            // the task runs, the comparison is false and 5 is sent.
                            val idx = b == view?.findViewById<TextView>(ViewIds.tvSwitchCorrect)
                            getDevice(device.devId)?.send(ActContext.SwitchContext(if(idx) 4.toByte() else 5.toByte()), null)
                        }
                    }

                })
            }
            b == requireView().findViewById<ImageView>(ViewIds.ivOpen) ||
                    b == requireView().findViewById<ImageView>(ViewIds.ivClose) -> {
                // The context carries true for ivOpen and false for ivClose.
                NetworkUiHelper.sendContext(shortId, ActContext.SwitchContext(
                        b == requireView().findViewById<ImageView>(ViewIds.ivOpen)
                ))
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
