/*
 * Shows a three-column grid of selectable home-page background images and remembers the chosen
 * one. The inner adapter picks its image list and preference key from AppSettings.enabled, and
 * reads the saved index once when it is built. On a tap it writes the new index back and redraws
 * the old and new cells, so only one check mark shows. The view holder looks up each cell's image
 * and mark views once.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.ResourceIds.DrawableIds
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.peldebex.widget.rclayout.RCImageView

/**
 * 首页背景图选择
 */
class BackgroundPageFragment : TitleBarFragment() {

    override fun isNetworkCheckEnabled(): Boolean = false

    override fun createTitleBar(): ViewGroup {
        requireView().findViewById<RelativeLayout>(ViewIds.rlTitle).tag = true
        return requireView().findViewById(ViewIds.rlTitle)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_home_bg, container, false) as LinearLayout
    }

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        requireView().findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popBack()
            }
        })
        // Stable ids come from the drawable ids in getItemId, so they are unique only while each
        // image id appears once in the list.
        val adapter = HomeBgAdapter()
        adapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(ViewIds.rvImgs).adapter = adapter
        // Three columns here match SpacingDecoration, which adds a left inset only to positions
        // divisible by 3.
        requireView().findViewById<RecyclerView>(ViewIds.rvImgs).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(ViewIds.rvImgs).addItemDecoration(SpacingDecoration())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class HomeBgAdapter : RecyclerView.Adapter<BgViewHolder>() {
        /**
         * The image list and the key switch together, so each setting keeps its own saved index.
         */
        private val imageIds = if (AppSettings.enabled) DrawableIds.badgeIcons else DrawableIds.sceneIcons
        val prefKey = if (AppSettings.enabled) "homePageBackgroundForPad" else "homePageBackground"
        /**
         * Default 0 selects the first image when nothing is saved; a saved index past the end of
         * the list leaves no cell marked.
         */
        var selectedIndex = AppHelper.getPrefInt("acc", prefKey, 0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgViewHolder {
            val view = layoutInflater.inflate(R.layout.item_home_bg, parent, false)
            return BgViewHolder(view)
        }

        override fun getItemCount(): Int = imageIds.size

        override fun getItemId(position: Int): Long = imageIds[position].toLong()

        override fun onBindViewHolder(holder: BgViewHolder, position: Int) {
            loadImageRes(holder.image, imageIds[position])
            // Only the cell whose position equals selectedIndex shows its mark.
            holder.mark.visibility = if (selectedIndex == position) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Tapping the cell that is already selected writes nothing and redraws
                    // nothing.
                    if (selectedIndex == position) {
                        return
                    }
                    val previousPosition = selectedIndex
                    selectedIndex = position
                    AppHelper.putPrefInt("acc", prefKey, selectedIndex)
                    // Both positions are refreshed, the old one to hide its mark and the new one
                    // to show it. For example, moving from 0 to 4 rebinds only cells 0 and 4.
                    notifyItemChanged(previousPosition)
                    notifyItemChanged(selectedIndex)
                }
            })
        }
    }

    class BgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<RCImageView>(ViewIds.ivImg) as ImageView
        val mark: ImageView = itemView.findViewById<TintImageView>(ViewIds.ivMark) as ImageView
    }
}
