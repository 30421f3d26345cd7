/*
 * Shows the common blocks as a draggable list and saves the user's chosen order. onCreate builds
 * moduleKeys as the show label, the current blocks, the hide label, then the remaining default
 * blocks. The adapter displays moduleKeys directly, so drag moves reorder that list in place.
 * saveAndRefresh keeps the keys between the two labels, stores them through AppSettings and
 * broadcasts a change. The modules map turns each key into the CommonModule its row binder
 * displays.
 */
package com.oe.platform.android.styles.sim

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.entity.CommonModule
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.recycler.ItemTouchCallback
import com.peldebex.widget.recycler.RecyclerItemClickListener
import me.drakeet.multitype.MultiTypeAdapter
import java.util.Collections

class CommonSettingFragment : TitleBarFragment(), ItemTouchCallback.OnDragFinishListener {
    companion object {

    }

    /**
     * The title bar is the rlTitle view found inside the fragment's own view, so this works only
     * once that view exists; requireView throws before then.
     */
    override fun createTitleBar(): ViewGroup = updateDivider()

    protected fun updateDivider() = requireView().findViewById<RelativeLayout>(ViewIds.rlTitle)

    private inner class ModuleAdapter(items: MutableList<String>): MultiTypeAdapter(items), ItemTouchCallback.ItemMoveListener {
        override fun onItemMove(from: Int, to: Int) {
            // Position 0 holds the show label, so no row may be dropped above it.
            if (to == 0) {
                return
            }
            // A drag is applied as a chain of adjacent swaps. For example, moving from 1 to 3
            // swaps 1 and 2, then 2 and 3, so the dragged key lands at 3 and the keys in between
            // shift up by one.
            if (from < to) {
                for (i in from until to) {
                    Collections.swap(moduleKeys, i, i + 1)
                }
            } else if (from >= to + 1) {
                for (i in from downTo to + 1) {
                    Collections.swap(moduleKeys, i, i - 1)
                }
            }
            notifyItemMoved(from, to)
        }

        override fun onItemDismiss(pos: Int) {
        }
    }

    /**
     * Holds block keys plus the two label strings, which act as section headers.
     */
    private val moduleKeys = mutableListOf<String>()
    /**
     * Maps each block key to its CommonModule and is shared with CommonModuleBinder.
     */
    private val modules = hashMapOf<String, CommonModule>()
    /**
     * moduleKeys is the same list the adapter shows, so the swaps in onItemMove reorder the
     * visible rows directly.
     */
    private val adapter = ModuleAdapter(moduleKeys).apply {
        register(String::class.java).to(CategoryBinder(),
                        CommonModuleBinder(modules))
                .withClassLinker { pos, key ->
                    if (key == showLabel || key == hideLabel) {
                        CategoryBinder::class.java
                    } else {
                        CommonModuleBinder::class.java
                    }
                }
        setHasStableIds(true)
    }

    /**
     * 常用设置保存方法
     */
    override fun saveAndRefresh() {
        adapter.notifyDataSetChanged()
        val set = arrayListOf<String>()
        // Only keys strictly between the labels are saved. For example, [show, msg, device, hide,
        // room] gives start 1 and end 3, which saves msg and device.
        val start = moduleKeys.indexOf(showLabel) + 1
        val end = moduleKeys.indexOf(hideLabel)
        for (i in start until end) {
            set.add(moduleKeys[i])
        }
        AppSettings.setCommonBlocks(set);
        AppSettings.saveCommonBlocks(set)
        // Tells other listeners that the common block selection changed.
        context?.sendBroadcast(Intent("com.peldebex.common_change"))
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_common_setting, parent, false) as LinearLayout
    }

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        requireView().findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener { popBack() }
        requireView().findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.recycler).adapter = this.adapter

        // The touch helper passes moves to the adapter's onItemMove and reports drag completion to
        // this fragment.
        val helper = ItemTouchHelper(
                ItemTouchCallback(adapter)
                        .withListener(this)
        )
        helper.attachToRecyclerView(requireView().findViewById(ViewIds.recycler))
        requireView().findViewById<RecyclerView>(ViewIds.recycler).addOnItemTouchListener(object : RecyclerItemClickListener(requireView().findViewById(ViewIds.recycler)) {
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // The label rows cannot be picked up. They can still shift position when other
                // rows are dragged across them, and that is how a block moves between the shown
                // and hidden sections.
                val indexes = arrayOf(moduleKeys.indexOf(showLabel), moduleKeys.indexOf(hideLabel))
                if (!indexes.contains(vh.adapterPosition)) {
                    helper.startDrag(vh)
                }
            }
        })
        requireView().findViewById<RecyclerView>(ViewIds.recycler).addItemDecoration(
                AppHelper.createHorizontalDivider(requireView().findViewById<RecyclerView>(ViewIds.recycler).context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys here must match the keys returned by AppSettings, or CommonModuleBinder finds no
        // entry in the map.
        modules["service"] = CommonModule("service", R.string.all_functions, R.drawable.icon_all_service)
        modules["msg"] = CommonModule("msg", R.string.message, R.drawable.icon_common_msg)
        modules["device"] = CommonModule("device", R.string.devices, R.drawable.icon_block_device)
        modules["group"] = CommonModule("group", R.string.groups, R.drawable.icon_block_group)
        modules["room"] = CommonModule("room", R.string.room, R.drawable.icon_block_room)
        modules["scene"] = CommonModule("scene", R.string.scene, R.drawable.icon_block_scene)
        modules["security"] = CommonModule("security", R.string.security, R.drawable.icon_block_security)
        modules["timer"] = CommonModule("timer", R.string.timer, R.drawable.icon_block_timer)
        modules["music"] = CommonModule("music", R.string.music, R.drawable.icon_block_music)
        modules["env"] = CommonModule("env", R.string.real_time_data, R.drawable.icon_block_real_time_data)

        val all = AppSettings.getDefaultCommonBlocks()
        val cur = AppSettings.getCommonBlocks()
        // The list layout is show header, current blocks, hide header, then the rest. saveAndRefresh
        // depends on this order to find the visible range.
        moduleKeys.add(showLabel)
        moduleKeys.addAll(cur)
        moduleKeys.add(hideLabel)
        // After this removal, the hidden section holds only default blocks that are not currently
        // shown. The list returned by getDefaultCommonBlocks is changed in place.
        all.removeAll(cur)
        moduleKeys.addAll(all)
    }

    /**
     * Both labels are read when the fragment is constructed, before onCreate uses them to build
     * the list.
     */
    private val showLabel = AppHelper.getString(R.string.module_to_show)
    private val hideLabel = AppHelper.getString(R.string.module_to_hide)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
