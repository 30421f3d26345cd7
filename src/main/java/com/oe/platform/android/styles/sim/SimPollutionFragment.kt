/*
 * Shows the tag entries of one device, picked by the shortId argument, as a list in a
 * RecyclerView. onViewCreated resolves the network and device, registers tagListener with
 * CoreData's network observers, sets up the adapter, and schedules linkStatusTask;
 * onDestroyViewHook removes both again. When a phone-code event arrives for this device, the
 * adapter rebuilds its rows from the device status payload in a posted runnable, toggles the error
 * hint and stamps the last-update time. Looked-up views are kept in viewCache, which
 * refreshNetwork clears when the view is destroyed.
 */
package com.oe.platform.android.styles.sim

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.entity.TagInfo
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.TagInfoViewHolder
import com.oe.platform.android.styles.sim.adapter.TargetAdapterHelper
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.frame.CoreData
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels
import com.dalvetec.utils.TaskScheduler

class SimPollutionFragment : BaseFragment() {

    private val tag = SimPollutionFragment::class.java.simpleName

    /**
     * Payload handed to the adapter when it is built; later updates use the device status instead.
     */
    private val tlvs = NetworkModels.BinaryPayload()

    /**
     * Short id read from the arguments; 0 when absent.
     */
    private var shortId: Int = 0

    private var device: BaseDevice? = null

    private val linkStatusTask = Runnable {
        device?.getLinkStatus(true)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_pollution, container, false) as LinearLayout
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Creates the cache on first use, then returns the cached view or looks it up in the
     * fragment's view and stores it. It returns null without caching when the fragment has no
     * view. Entries only hold for the current view, which is why refreshNetwork clears them.
     */
    fun findCachedView(id: Int): View? {
        val viewCache = this@SimPollutionFragment.viewCache ?: run {
            val viewCache = HashMap<Int, View>()
            this@SimPollutionFragment.viewCache = viewCache
            viewCache
        }
        return viewCache[id] ?: run {
            val view = view ?: return null
            view.findViewById<View>(id)
                .also { viewCache[id] = it }
        }
    }

    override fun isFullscreen() = true

    override fun hasNavBarPadding() = false

    private val tagListener = object : NetworkDispatcher.NoOpListener() {
        override fun onPhoneCodeChanged(
                net: GlobalNetwork,
                info: NetworkModels.DeviceInfo?,
                what: Int) {
            // Only events for this fragment's device update the list, and the data used is the
            // device status rather than the event. When device and info are both null the check
            // passes, but updateTags(null) returns at once.
            if (info == device?.info)
                findCachedView(ResourceIds.ViewIds.recycler)
                        .run { this as RecyclerView }
                        .adapter
                        .run { this as TagInfoAdapter }
                        .updateTags(device?.status)
        } //onPhoneCodeChanged
    }

    /**
     * Unregisters the listener added in onViewCreated and cancels its link status task, so later
     * network events do not reach a fragment whose views are gone.
     */
    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        CoreData.getInstance()
                .networkEventObservers.remove(tagListener)
        TaskScheduler.getInstance().cancel(linkStatusTask)
    } //onDestroyViewHook

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache after the view is gone stops old views from being returned for the
        // next view.
        refreshNetwork()
    } //onDestroyView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        shortId = arguments?.getInt("shortId", 0) ?: 0

        // Falls back to the global network. Without any network the fragment shows error 1004 and
        // skips all setup, so no listener or task is registered.
        if (network == null)
            network = globalNetwork

        if (network == null) {
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + "1004")
            return
        } //if

        device = network?.getDeviceByShortId(shortId)

        CoreData.getInstance()
                .networkEventObservers.add(tagListener)

        findCachedView(ResourceIds.ViewIds.recycler)
                .run { this as RecyclerView }
                .adapter = TagInfoAdapter(tlvs)

        findCachedView(ResourceIds.ViewIds.recycler)
                .run { this as RecyclerView }
                .layoutManager = LinearLayoutManager(context)

        findCachedView(ResourceIds.ViewIds.recycler)
                .run { this as RecyclerView }
                .addItemDecoration(TagItemDecoration())

        //refresh component now
        tagListener.onPhoneCodeChanged(network!!, device?.info, 0)

        // Requests link status repeatedly with delay 15000 and 200 passed to the scheduler; the
        // task is cancelled in onDestroyViewHook.
        TaskScheduler.getInstance().schedule(linkStatusTask, 15000, 200)
    } //onViewCreated

    inner class TagInfoAdapter constructor(tlvs: NetworkModels.BinaryPayload)
        : RecyclerView.Adapter<TagInfoViewHolder>() {

        /**
         * Current rows, replaced as a whole on each update inside the posted runnable.
         */
        private val items = ArrayList<TagInfo>()

        init {
            // Stable ids come from getItemId, which is keyed on the tag number.
            setHasStableIds(true)
            updateTags(tlvs)
        } //init

        fun createHolder(viewGroup: ViewGroup, viewType: Int)
                = TagInfoViewHolder(LayoutInflater.from(activity)
                .inflate(TagInfoViewHolder.getLayoutId(), viewGroup, false))

        fun bindHolder(viewHolder: TagInfoViewHolder, pos: Int)
                = TargetAdapterHelper.bindTagInfo(viewHolder, items[pos])

        @Suppress("SameParameterValue")
        fun updateTags(tlvs: NetworkModels.BinaryPayload?) {
            // A null payload leaves the list as it is.
            tlvs ?: return

            // The rebuild runs through postRunnable, so items and the hint and time views change
            // together there, not on the caller's thread. Entries whose keys TagInfo rejects are
            // dropped, and the rest are sorted by tag number, with null tags first because
            // compareValues orders null lowest.
            postRunnable(Runnable {
                val tmpItems = tlvs.payload.entries
                        .entries.filter { (TagInfo.Companion as TagInfo.Companion).valid(it.key) }
                        .map { (TagInfo.Companion as TagInfo.Companion).getTagInfo(it.value) }
                        .sortedWith(Comparator<TagInfo> { a, b -> compareValues(a.tag?.tag, b.tag?.tag) })
                items.clear()
                items.addAll(tmpItems)

                //show the error hint when the payload reports 0
                findCachedView(ResourceIds.ViewIds.tvError)
                        .run { this as TextView }
                        .visibility = if (tlvs.payload.size() == 0)
                    View.VISIBLE
                else
                    View.GONE

                //update last fetch time
                findCachedView(ResourceIds.ViewIds.tvLast)
                        .run { this as TextView }
                        .text = getString(
                        R.string.last_update,
                        AppHelper.formatDateTimeWithRelative(System.currentTimeMillis()))

                //call data set changed always
                notifyDataSetChanged()
            })
        } //updateTags

        //adapter part
        override fun getItemCount() = items.size

        /**
         * Uses the tag number as the id, or the row position when the tag is null.
         */
        override fun getItemId(position: Int)
                = items[position].tag?.run { this.tag.toLong() } ?: position.toLong()

        override fun onBindViewHolder(viewHolder: TagInfoViewHolder, position: Int)
                = bindHolder(viewHolder, position)

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int)
                = createHolder(viewGroup, viewType)
    } //TagInfoAdapter

    private class TagItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Adds 8 dp on the left, right and bottom of every item, but on top only for the first
         * item. Between two rows this gives 8 dp, not 16.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            AppHelper.dpToPx(8f).also {
                outRect.left = it
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.top = it
                outRect.bottom = it
                outRect.right = it
            } //also
        } //getItemOffsets
    } //TagItemDecoration

    fun refreshNetwork() {
        viewCache?.clear()
    } //refreshNetwork

} //SimPollutionFragment
