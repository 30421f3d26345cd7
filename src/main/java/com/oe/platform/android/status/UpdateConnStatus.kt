package com.oe.platform.android.status

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.oe.platform.android.entity.Target
import com.oe.platform.android.util.NetworkUiHelper
import com.peldebex.widget.recycler.ListEntity
import com.ws.up.frame.ProcCodes
import java.util.concurrent.atomic.AtomicInteger

/**
 * Refreshes the connection status of the devices shown in a list: each time the list comes to
 * rest, the visible device rows ask their devices for status; onFinished runs once all answered.
 */
class UpdateConnStatus {
    private var onFinished: (() -> Unit)? = null
    @Volatile
    private var stopped = false

    fun setOnFinished(action: () -> Unit) {
        onFinished = action
    }

    fun stop() {
        stopped = true
    }

    internal fun update(targets: List<Target>) {
        if (stopped) return
        val devices = targets.filter { it.isDevice }.mapNotNull { NetworkUiHelper.getDeviceInstance(it.shortId()) }
        if (devices.isEmpty()) return
        val left = AtomicInteger(devices.size)
        devices.forEach {
            it.refreshStatus(true, ProcCodes.ResultCallback { _, _ ->
                if (left.decrementAndGet() == 0 && !stopped) onFinished?.invoke()
            })
        }
    }

    companion object {
        /** Listens to rv's scrolling; entities is the adapter's row list (letters included). */
        fun setRecyclerView(rv: RecyclerView, entities: List<ListEntity>?, update: UpdateConnStatus): RecyclerView.OnScrollListener {
            val listener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE || entities == null) return
                    val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val first = lm.findFirstVisibleItemPosition()
                    val last = minOf(lm.findLastVisibleItemPosition(), entities.size - 1)
                    if (first < 0 || last < first) return
                    update.update((first..last).mapNotNull { entities[it] as? Target })
                }
            }
            rv.addOnScrollListener(listener)
            return listener
        }
    }
}
