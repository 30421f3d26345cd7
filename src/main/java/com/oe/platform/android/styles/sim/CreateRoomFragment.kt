/*
 * Shows a full-screen create-room page whose add button opens RoomEditFragment and whose view row
 * opens CategoryPage with a url argument, both styled with the theme color. createContentView runs
 * first and picks the background. onViewCreated then calls setupButtons, which needs the inflated
 * view from requireView().
 */
package com.oe.platform.android.styles.sim

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.UiUtils

class CreateRoomFragment : BaseFragment() {
    private fun setupButtons() {
        // The rounded red shape is tinted with the theme color, so the add button follows the
        // theme rather than staying red.
        val addBackground: Drawable = UiUtils.getTintedDrawable(R.drawable.round_rect_red, ThemeUtils.getThemeColor())
        requireView().findViewById<TextView>(ViewIds.tvAdd)?.background = addBackground
        requireView().findViewById<TextView>(ViewIds.tvAdd)?.also { item->
            item.setOnClickListener {
                openPage(RoomEditFragment::class.java)
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.llView)?.also { item->
            item.setOnClickListener {
                val args = Bundle()
                args.putString("url", "https://v.qq.com/x/page/k0511u0n9ws.html")
                // The row uses openPageKeepBack while the add button uses openPage, and the url
                // travels under the key "url".
                openPageKeepBack(CategoryPage::class.java, args)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tvView)?.setTextColor(ThemeUtils.getThemeColor())
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        val contentView =  inflater.inflate(R.layout.frag_sim_create_room, container, false) as LinearLayout
        // The rounded background is replaced with a flat color unless the arguments hold corner =
        // true: with no arguments, null ?: true gives flat, and with corner false, false.not() =
        // true also gives flat.
        if(arguments?.getBoolean("corner", false)?.not() ?: true) {
            contentView.background = null
            contentView.setBackgroundColor(UiUtils.getColor2(R.color.simplicityBackground))
        }
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        setupButtons()
    }
}
