/*
 * Full-screen screen with a single bell icon that sends a switch-on command to one target. The
 * target id comes from the fragment arguments and is read in onViewCreated, before the click
 * handler can run. Each tap pulses the icon and sends SwitchContext(true) to that id. The colours
 * depend on AppSettings: a light background with the default icon colour, or the title colour with
 * a white icon.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.ws.up.frame.actions.ActContext

class BellFragment : BaseFragment() {
    /**
     * Stays 0 unless the arguments give a value, so a bell opened without arguments sends to id 0.
     */
    private var shortId = 0
    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    /**
     * 创建内容视图
     *
     * @param inflate       layout inflater
     * @param parent        parent
     * @param savedInstance save instance
     * @return view group
     */
    override fun createContentView(
        inflate: LayoutInflater, parent: ViewGroup?, savedInstance: Bundle?
    ): LinearLayout {
        return inflate.inflate(R.layout.frag_sim_bell, parent, false) as LinearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)
        val bundle = arguments
        // With null arguments the current value is kept; with arguments that lack the key,
        // Bundle.getInt returns 0.
        this.shortId = bundle?.getInt("shortId") ?: this.shortId
        requireView().findViewById<ImageView>(ViewIds.ivBell).setOnClickListener {
            AppHelper.pulseView(it)
            // The id is read at tap time through sendTargetId, so it always uses the value set
            // above.
            NetworkUiHelper.sendContext(sendTargetId(), ActContext.SwitchContext(true))
        }
        // The icon image and its background are tinted separately, so both pick up the same colour
        // in each branch.
        if (AppSettings.isWhiteStatusBg()) {
            view.setBackgroundColor(AppHelper.getColor2(R.color.simplicityBackground))
            requireView().findViewById<ImageView>(ViewIds.ivBell)
                .setImageDrawable(
                    AppHelper.tintDrawable(
                        AppHelper.getColor2(R.color.simIconDefaultColor),
                        requireView().findViewById<ImageView>(ViewIds.ivBell).drawable
                    )
                )
            // The background drawable is tinted as well as the image, so the circle behind the
            // bell matches the icon colour.
            requireView().findViewById<ImageView>(ViewIds.ivBell).background =
                AppHelper.tintDrawable(
                    AppHelper.getColor2(R.color.simIconDefaultColor),
                    requireView().findViewById<ImageView>(ViewIds.ivBell).background
                )
        } else {
            // On a coloured background, white is used so the icon contrasts with the title colour.
            view.setBackgroundColor(AppSettings.getTitleColor())
            requireView().findViewById<ImageView>(ViewIds.ivBell)
                .setImageDrawable(
                    AppHelper.tintDrawable(
                        AppHelper.getColor2(com.just.agentweb.R.color.white),
                        requireView().findViewById<ImageView>(ViewIds.ivBell).drawable
                    )
                )
            requireView().findViewById<ImageView>(ViewIds.ivBell).background =
                AppHelper.tintDrawable(
                    AppHelper.getColor2(com.just.agentweb.R.color.white),
                    requireView().findViewById<ImageView>(ViewIds.ivBell).background
                )
        }
    }

    /**
     * Returns the target read from the arguments, or 0 if none was given.
     */
    fun sendTargetId(): Int {
        return shortId
    }

}
