/*
 * Shows targets in a letter-indexed RecyclerView list with no long-press actions, letting
 * TargetAdapterHelper choose, create and bind a holder type for each target. Letter rows span a
 * full grid row through isFullSpan, and getItemId supplies the stable ids.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.TargetAdapterHelper
import com.peldebex.widget.recycler.IndexedAdapter
import com.peldebex.widget.recycler.IndexedAdapter.LetterEntity
import com.peldebex.widget.recycler.ListEntity
import com.ws.up.frame.network.GlobalNetwork

/**
 * 目标列表适配器。
 */
class TargetSimpleAdapter(
        private val fragment: BaseFragment, private val network: GlobalNetwork, targets: ArrayList<Target>
) : IndexedAdapter<RecyclerView.ViewHolder>(targets), FullSpanChecker {

    private val inflater: LayoutInflater

    init {
        // Needs getItemId below to return a fixed value for each row.
        setHasStableIds(true)   // 唯一标识

        // Throws NullPointerException here if the fragment has no inflater yet.
        inflater = fragment.layoutInflater!!
    }

    /**
     * 获取数据所属的ViewHolder类型。
     */
    override fun getItemType(item: ListEntity, position: Int): Int {
        // Targets get their type from TargetAdapterHelper.getViewType; letter rows keep the base
        // class's type.
        return if (item is Target) {
            TargetAdapterHelper.getViewType(item)
        } else {
            super.getItemType(item, position)
        }
    }

    /**
     * 创建首字母ViewHolder。
     */
    override fun onCreateLetterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_letter, parent, false)
        return TextHolder(view)
    }

    /**
     * 执行首字母ViewHolder的数据绑定。
     */
    override fun onBindLetterViewHolder(holder: RecyclerView.ViewHolder, entity: LetterEntity, position: Int) {
        // 显示首字母
        (holder as TextHolder).textView.text = entity.letter.uppercase()
    }

    /**
     * 创建目标ViewHolder。
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the value getItemType produced, so the helper's getViewType and
        // createViewHolder must agree on the types.
        return TargetAdapterHelper.createViewHolder(inflater, parent, viewType)
    }

    /**
     * 执行目标ViewHolder的数据绑定。
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, entity: ListEntity, position: Int) {
        // The cast throws ClassCastException if a non-Target entity reaches this method.
        val target = entity as Target

        // 显示目标信息
        TargetAdapterHelper.bindViewHolder(target, holder)
    }

    /** Letter rows take the whole grid row. */
    override fun isFullSpan(position: Int): Boolean = items[position] is LetterEntity

    /**
     * 目标ID。
     */
    override fun getItemId(position: Int): Long {
        val item = items[position]
        // Uses the same id scheme as TargetListAdapter: a Target's hashCode goes through
        // longHashCode, and other rows use their hashCode widened to Long.
        return when (item) {
            is Target -> item.longHashCode(item.hashCode().toLong()) // 长整形哈希
            else -> item.hashCode().toLong()
        }
    }
}
