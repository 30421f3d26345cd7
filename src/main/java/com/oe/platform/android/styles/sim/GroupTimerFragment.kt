/*
 * Lists the timers of one device group. The group is looked up from the "shortId" argument, its
 * timers are fetched on a background task, and the list is rebuilt on the main thread. One
 * MultiTypeAdapter renders each entry by its class: timer records go through OnlineTimerAdapter,
 * an AtomicInteger placeholder goes through NoTimerViewBinder when there are no timers, and the
 * group's Target, always last, goes through SubTimerBinder.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.OnlineTimerAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.frame.network.NetworkModels.GroupItem
import com.ws.up.frame.network.NetworkModels.HistoryQuery
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.atomic.AtomicInteger

/**
 * 组定时
 */
class GroupTimerFragment : BaseFragment() {
    private var target: Target? = null
    private var group: GroupItem? = null
    /**
     * Backing list handed to the adapter; loadGroups changes it only on the main thread.
     */
    private val items = ArrayList<Any>()
    private val groups = ArrayList<HistoryQuery>()
    private var shortId = -1

    private val adapter = MultiTypeAdapter()
    /**
     * Used only as a placeholder entry whose class selects the empty-state row; its count is never
     * changed.
     */
    private val idCounter = AtomicInteger(0)

    init {
        // Set at construction, before the adapter is attached to any RecyclerView, because
        // RecyclerView adapters reject this call once observers are registered.
        adapter.setHasStableIds(true)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_group_timer, container, false) as LinearLayout
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (network == null) network = globalNetwork
        // The group is resolved only the first time, and a recreated view reuses the earlier group
        // and target. If the lookup returns null, target stays null and loadGroups does nothing.
        if (group == null) {
            shortId = arguments!!.getInt("shortId")
            group = network?.getNodeByShortId(shortId)
            if (group != null) {
                target = Target(group!!)
            }
        }

        adapter.setItems(items)

        // Each class placed in items needs a registered binder before rows are bound, or
        // MultiTypeAdapter cannot render it.
        adapter.register(HistoryQuery::class.java, OnlineTimerAdapter())
        adapter.register(Target::class.java, SubTimerBinder())
        adapter.register(AtomicInteger::class.java, NoTimerViewBinder())
        requireView().findViewById<RecyclerView>(ViewIds.recycler).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(ViewIds.recycler).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(ViewIds.recycler).addItemDecoration(AppHelper.createHorizontalDivider(context))

        loadGroups()
    }

    private fun loadGroups() {
        if (group != null) {
            val uniId = group!!.groupId
            // A group without a groupId starts no load, so the list stays empty.
            if (null != uniId) {
                postBackgroundTask(object : Runnable {
                    override fun run() {
                        // Timers are fetched by group id with the "group" type; a null result
                        // leaves only the placeholder and the target.
                        val list = network?.getTimers(uniId, "group")
                        runOnMainThread(object : Runnable {
                            override fun run() {
                                items.clear()
                                groups.clear()
                                if (list != null) {
                                    items.addAll(list)
                                }
                                items.addAll(groups)
                                // Example: zero timers gives items = [idCounter, target], and
                                // three timers gives the three records followed by target.
                                if (items.isEmpty()) {
                                    items.add(idCounter)
                                }
                                // Non-null here, because target is set whenever group is, and this
                                // code runs only with a non-null group.
                                items.add(target!!)
                                adapter.notifyDataSetChanged()
                            }
                        })
                    }
                })
            }
        }
    }
}
