/*
 * Shows the timers of one device, found by the shortId argument, in a single MultiTypeAdapter list
 * fed by two sources. loadTimers fetches HistoryQuery entries from the network. The TimerManager
 * listener receives TimerItem results after load(device). Each source removes only its own earlier
 * entries, plus the placeholder Target and the counter. It appends its new entries, adds the
 * counter if the list is empty, and puts placeholderTarget last. The listener is added in
 * onViewCreated and removed in onDestroyViewHook. tvTry re-requests a load after an error.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.TimerManager
import com.oe.platform.android.styles.sim.adapter.OnlineTimerAdapter
import com.oe.platform.android.styles.sim.adapter.TimerGroupItemBinder
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.ThemeUtils
import com.wang.avi.AVLoadingIndicatorView
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.UniId
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.atomic.AtomicInteger

class SimDeviceTimerFragment : BaseFragment() {

    /**
     * Resolved once from the shortId argument; a view created again keeps it and skips the lookup.
     */
    private var device: BaseDevice? = null

    private val TAG = SimDeviceTimerFragment::class.java.simpleName
    /**
     * Stays -1 when the argument is missing, and then no device is looked up.
     */
    private var deviceShortId: Int = -1
    private val eventManager = TimerManager.getInstance()
    private val items = ArrayList<Any>()
    /**
     * These two lists record which entries in items came from each source, so one source's update
     * leaves the other's entries in place.
     */
    private val timerList = ArrayList<NetworkModels.HistoryQuery>()
    private val timerDetails = ArrayList<TimerManager.TimerItem>()
    /**
     * Stable ids are enabled in init, before the adapter is attached to a RecyclerView, because
     * RecyclerView rejects this call once observers are registered.
     */
    private val adapter = MultiTypeAdapter()
    /**
     * Starts as a Target for a random-id DeviceInfo and is replaced by the real device info when
     * the device is found. It is always the last item, bound by SubTimerBinder.
     */
    private var placeholderTarget = Target(DeviceInfo(UniId.randomUUID()))
    // Shown as the empty-list item
    private val counter = AtomicInteger(0)

    init {
        adapter.setHasStableIds(true)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_device_timer, container, false) as LinearLayout
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // Pairs with the addListener call in onViewCreated so results stop reaching a destroyed
        // view.
        eventManager.removeListener(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (network == null)
            network = getGlobalNetwork()

        // Without any network the fragment shows a toast and returns before the listener is added
        // or the adapter is attached.
        if (network == null) {
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + "1004")
            return
        }

        if (device == null) {
            // Throws if the fragment was created without arguments.
            val args = arguments!!
            deviceShortId = args.getInt("shortId", -1)
            if (deviceShortId != -1) {
                device = network!!.getDeviceByShortId(deviceShortId)
                if (device != null) {
                    placeholderTarget = Target(network!!.getDeviceInfoByShortId(deviceShortId))
                }
            }
        }

        // The listener is registered before the load is requested, so the result of that load can
        // reach it.
        eventManager.addListener(listener)
        device?.let { eventManager.load(it) }

        val themeColor = ThemeUtils.getThemeColor()

        // mutate gives this view its own drawable state, so tinting does not change other views
        // that share the same background.
        var drawable = requireView().findViewById<TextView>(ViewIds.tvTry).background.mutate()
        drawable = AppHelper.tintDrawable(themeColor, drawable)
        requireView().findViewById<TextView>(ViewIds.tvTry).background = drawable
        requireView().findViewById<TextView>(ViewIds.tvTry).setOnClickListener {
            showLoading()
        }
        requireView().findViewById<AVLoadingIndicatorView>(ViewIds.loading).setIndicatorColor(ThemeUtils.getThemeColor())
        requireView().findViewById<AVLoadingIndicatorView>(ViewIds.loading).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llError).visibility = View.GONE

        adapter.register(NetworkModels.HistoryQuery::class.java, OnlineTimerAdapter())

        adapter.register(TimerManager.TimerItem::class.java, TimerGroupItemBinder())
        adapter.register(Target::class.java, SubTimerBinder())
        adapter.register(AtomicInteger::class.java, NoTimerViewBinder())

        // The adapter keeps this same list instance, so later changes to items followed by
        // notifyDataSetChanged update what is shown.
        adapter.setItems(items)

        requireView().findViewById<RecyclerView>(ViewIds.recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.recycler).addItemDecoration(AppHelper.createHorizontalDivider(context))

        loadTimers()
    }

    private val listener = object : TimerManager.EmptyListener() {
        override fun onResult(result: TimerManager.Result?) {
            super.onResult(result)
            // Ignores null results, single-item results and results for any other device, compared
            // with !=.
            result ?: return

            if (result.single)
                return
            if (result.device != device)
                return

            // The Runnable runs at once on the calling thread; the UI work itself is handed to
            // runOnMainThread.
            Runnable {
                runOnMainThread {
                    requireView().findViewById<AVLoadingIndicatorView>(ViewIds.loading).visibility = View.GONE

                    // Example: items [h1, h2, placeholder] and a result with t1..t3 become [h1,
                    // h2] and then [h1, h2, t1, t2, t3, placeholder]. If both sources are empty,
                    // the list becomes [counter, placeholder].
                    items.removeAll(timerDetails)
                    items.remove(placeholderTarget)
                    items.remove(counter)

                    timerDetails.clear()
                    timerDetails.addAll(result.items)
                    items.addAll(timerDetails)
                    // This checks the whole list, so the counter appears only when neither source
                    // has entries.
                    if (items.isEmpty()) {
                        items.add(counter)
                    }
                    items.add(placeholderTarget)

                    // On failure the loading indicator is already hidden, and rlLoad stays visible
                    // with the reason and the error row, where tvTry can retry.
                    if (result.code != ProcCodes.SUCC) {
                        requireView().findViewById<RelativeLayout>(ViewIds.rlLoad).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(ViewIds.tvError).text = result.reason
                        requireView().findViewById<LinearLayout>(ViewIds.llError).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(ViewIds.rlLoad).visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }
            }.run()
        }
    }

    /**
     * Returns the view to its loading state and asks TimerManager again; the new result arrives
     * through the listener.
     */
    private fun showLoading() {
        requireView().findViewById<RelativeLayout>(ViewIds.rlLoad).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llError).visibility = View.GONE
        requireView().findViewById<AVLoadingIndicatorView>(ViewIds.loading).visibility = View.VISIBLE
        device?.let { eventManager.load(it) }
    }

    private fun loadTimers() {
        // With no device, no network timers are fetched.
        device ?: return

        postBackgroundTask {
            val timers = network?.getTimers(device!!.uniId, "dev")
            postRunnable {
                // A null result leaves the list as it was.
                if (timers != null) {
                    items.removeAll(timerList)
                    items.remove(placeholderTarget)
                    items.remove(counter)

                    timerList.clear()
                    timerList.addAll(timers)
                    items.addAll(timerList)
                    if (items.isEmpty()) {
                        items.add(counter)
                    }
                    items.add(placeholderTarget)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
