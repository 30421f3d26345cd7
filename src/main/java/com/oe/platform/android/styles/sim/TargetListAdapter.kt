/*
 * Shows targets in a letter-indexed RecyclerView list: letter header rows plus one
 * DeviceViewHolder row per target, drawn by TargetAdapterHelper.bindTarget. A long press opens the
 * target's more-info UI, whose callbacks set the custom icon or rename the target and rebuild the
 * rows. getItemId gives stable ids, and isHeader marks the letter rows for HeaderChecker.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.callback.IntCallback
import com.oe.platform.android.callback.StringCallback
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.TargetAdapterHelper
import com.oe.platform.android.styles.sim.adapter.DeviceViewHolder
import com.oe.platform.android.util.NetworkUiHelper
import com.peldebex.widget.recycler.IndexedAdapter
import com.peldebex.widget.recycler.IndexedAdapter.LetterEntity
import com.peldebex.widget.recycler.ListEntity
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels
import java.lang.ref.WeakReference

/**
 * 目标列表适配器。
 */
class TargetListAdapter(val fragment: BaseFragment, private val network: GlobalNetwork, targets: ArrayList<Target>) : IndexedAdapter<RecyclerView.ViewHolder>(targets), HeaderChecker {

    private val inflater: LayoutInflater

    init {
        // Stable ids need getItemId below to give each row a fixed value, letting RecyclerView
        // match rows across setData.
        setHasStableIds(true)   // 唯一标识

        // The !! throws NullPointerException if the fragment has no inflater when the adapter is
        // built.
        inflater = fragment.layoutInflater!!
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
    override fun onCreateItemViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_common_target_g, group, false)
        // viewType is ignored here: every target row uses the same layout and DeviceViewHolder,
        // unlike TargetSimpleAdapter.
        return DeviceViewHolder(view)
    }

    /**
     * 执行目标ViewHolder的数据绑定。
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, entity: ListEntity, position: Int) {
        val target = entity as Target
        // Both casts throw if another entity or holder type arrives; after this line, holder is
        // smart-cast to DeviceViewHolder.
        holder as DeviceViewHolder

        // 显示目标
        TargetAdapterHelper.bindTarget(fragment, network, target, holder)
        // 长按事件
        holder.itemView.setOnLongClickListener {
            val fragmentWeak = WeakReference(fragment)  // 弱引用
            val callback = object : IntCallback {   // 回调
                // Stores iconId as a Long custIcon on the subject type that matches the target's
                // kind; with no match nothing is stored, yet the icon is still redrawn.
                override fun onResponse(iconId: Int) {
                    // 设置自定义图标ID
                    if (target.isDevice) {
                        (target.subject as NetworkModels.DeviceInfo).custIcon = iconId.toLong()
                    } else if (target.isGroup) {
                        (target.subject as NetworkModels.GroupItem).custIcon = iconId.toLong()
                    } else if (target.isTag) {
                        (target.subject as NetworkModels.ConditionRecord).custIcon = iconId.toLong()
                    }

                    // 重新显示图标
                    AppConfig.imageCache.setTargetIcon(target, holder.icon)
                }
            }
            val resultCallback = object : StringCallback {  // 结果回调
                override fun onResponse(name: String?) {
                    // Posts the work through the fragment; if the fragment was already collected,
                    // get() is null and the result is dropped.
                    fragmentWeak.get()?.postRunnable(object : Runnable {
                        override fun run() {
                            if (name != null) { // 重命名
                                target.rename(name)
                                // 更新列表项
                                val newItems = ArrayList<ListEntity>()
                                newItems.addAll(items)
                                // Letter rows are removed so that setData gets only target
                                // entities, the same form as the constructor's list.
                                newItems.removeAll { it is LetterEntity }
                                setData(newItems)
                            }
                        }
                    })
                }
            }
            // 显示更多信息
            NetworkUiHelper.showTargetMore(
                    fragment, target, holder.icon.isSelected, callback, resultCallback, null,
                    when {
                        // Devices and groups name the fragment class to return from after editing;
                        // other targets, such as tags, pass null.
                        target.isDevice -> AboutDeviceFragment::class.java
                        target.isGroup -> SimEditGroupFragment::class.java
                        else -> null
                    }    // 编辑信息后返回的类型
            )
            // Returning true consumes the long press, so it is not also handled as a click.
            true
        }
    }

    /** Letter rows are the headers. */
    override fun isHeader(position: Int): Boolean = items[position] is LetterEntity

    /**
     * 目标ID。
     */
    override fun getItemId(position: Int): Long {
        val item = items[position]
        // Targets pass their hashCode, widened to Long, into longHashCode; letter rows use their
        // hashCode widened to Long. Ids therefore hold only while these hashes stay the same.
        return when (item) {
            is Target -> item.longHashCode(item.hashCode().toLong()) // 长整形哈希
            else -> item.hashCode().toLong()
        }
    }
}
