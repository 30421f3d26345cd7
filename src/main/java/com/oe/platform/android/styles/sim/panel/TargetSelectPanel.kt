/*
 * Keeps two lists of targets, members and candidates, and shows one of them in a RecyclerView
 * through an indexed adapter, letting an admin move entries between them with add and remove
 * network requests that a subclass builds. bind must be called first: it wires the adapter, side
 * bar, search, mode tabs and sort toggle, loads both lists in the background, registers a network
 * listener and starts a repeating scan restart, and release undoes the listener and the handler
 * callbacks. While the sort toggle is unselected the panel is "listening": lists are re-sorted
 * with network comparators and phone-code events redraw the list, while selecting it shows the
 * letter index and stops scanning. Background results and request callbacks reach the main thread
 * through a weakly held fragment, so they are dropped once the fragment is gone. selectedIds marks
 * targets with a request in flight so their rows show a progress bar.
 */
package com.oe.platform.android.styles.sim.panel

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.TextHolder
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.FilterHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.SearchView
import com.peldebex.widget.recycler.IndexedAdapter
import com.peldebex.widget.recycler.ListEntity
import com.peldebex.widget.recycler.SideBar
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkDispatcher
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet

/**A panel to manage devices and groups as candidates or members.*/
abstract class TargetSelectPanel(frag: BaseFragment, private val rootView: View) {
    /**
     * Targets not yet in the subject; filled by reloadLists or setTargets, shown in candidates
     * mode, and an entry moves to members when its add request succeeds.
     */
    private val candidates = ArrayList<Target>()
    /**
     * Targets already in the subject; shown in members mode, and an entry leaves this list when
     * its remove request succeeds.
     */
    private val members = ArrayList<Target>()
    /**
     * Read once at construction and may be null if the fragment was not attached; used to inflate
     * rows and build the spinner adapter.
     */
    private val activity: FragmentActivity? = frag.activity
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Held weakly so the panel does not keep the fragment alive; postToFragment and
     * postToFragmentDelayed do nothing after the fragment is collected.
     */
    private val fragment = WeakReference(frag)
    private val memberLayout: RelativeLayout  = rootView.findViewById(R.id.rlMember)
    private val memberCountText: TextView     = rootView.findViewById(R.id.tvMemberCount)
    private val memberIndicator: View         = rootView.findViewById(R.id.memberIndicator)
    private val candidateLayout: RelativeLayout = rootView.findViewById(R.id.rlCandidate)
    private val candidateCountText: TextView  = rootView.findViewById(R.id.tvCandidateCount)
    private val candidateIndicator: View      = rootView.findViewById(R.id.candidateIndicator)
    private val sortSpinner: Spinner          = rootView.findViewById(R.id.spinner)
    private val targetList: RecyclerView      = rootView.findViewById(R.id.rvTarget)
    private val searchView: SearchView        = rootView.findViewById(R.id.search)
    private val searchEdit: EditText          = rootView.findViewById(R.id.etWord)
    private val sideBar: SideBar              = rootView.findViewById(R.id.side)
    private val letterText: TextView          = rootView.findViewById(R.id.tvLetter)
    private val sortText: TextView            = rootView.findViewById(R.id.tvSort)
    private val sortIcon: TintImageView       = rootView.findViewById(R.id.ivSort)

    /**
     * True while the list follows network order (sort toggle unselected); controls re-sorting,
     * whether phone-code events are handled, and which submit path the search uses.
     */
    private var listening = true
    /**
     * Chooses the list the adapter shows and which row icon is offered: delete in members mode,
     * add in candidates mode.
     */
    private var membersMode = true
    /**
     * Ids whose add or remove request is pending; any row bound while its id is here shows the
     * progress bar and neither icon, and the id is removed in the request callback on the main
     * thread.
     */
    private val selectedIds = HashSet<UniId>()

    // Restarts the signal scan every 6 seconds.
    private val refreshTask = object : Runnable {
        override fun run() {
            // stop followed by startDelayed with the same 6000 ms as the repost.
            CoreData.getInstance().networkManager.commState.stop()
            CoreData.getInstance().networkManager.commState.startDelayed(6000)
            // Removing before reposting keeps a single pending chain even when run() is called
            // directly from bind or the sort toggle while a post is still queued.
            handler.removeCallbacks(this)
            handler.postDelayed(this, 6000)
        }
    }

    /**
     * Redraws the list when a phone code changes for a device of the network currently shown by
     * NetworkUiHelper.
     */
    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        override fun onPhoneCodeChanged(network: GlobalNetwork?, deviceInfo: NetworkModels.DeviceInfo?, code: Int) {
            // The current network is read before anything else; events from a network with a
            // different id, or with no device info, are ignored.
            val curr = NetworkUiHelper.getNetwork()
            super.onPhoneCodeChanged(network, deviceInfo, code)
            // When the alphabetical sort is active, events are ignored so the letter order is not
            // disturbed.
            if (!listening) return
            if (network == null || network.getNetworkId() != curr?.getNetworkId()) return
            if (deviceInfo == null) return

            // A fresh wrapper is built from the event's device info, so the contains checks below
            // rely on Target's equality to match an entry already in either list.
            val target = Target(deviceInfo)
            // The lists and the adapter are touched on the main thread through the fragment; if
            // the fragment is gone the refresh is silently skipped.
            postToFragment(Runnable {
                if (candidates.contains(target) || members.contains(target)) {
                    // Only code 20 re-sorts both lists; any other code for a listed device just
                    // redraws the rows.
                    if (code == 20) {
                        sortByNetwork(network)
                    }
                    val adapter = targetList.adapter
                    if (adapter != null) {
                        adapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    /**
     * Sorts both lists in place, each with its own comparator built from the given network.
     */
    private fun sortByNetwork(network: GlobalNetwork) {
        candidates.sortWith(CandidateComparator(network))
        members.sortWith(MemberComparator(network))
    }

    /**
     * Runs the task through the fragment's runOnMainThread; if the fragment has been collected the
     * task is silently discarded.
     */
    private fun postToFragment(task: Runnable) {
        fragment.get()?.runOnMainThread(task)
    }

    /**
     * Same as postToFragment but delayed; the delay is lost with the task if the fragment is gone.
     */
    private fun postToFragmentDelayed(task: Runnable, delayMillis: Long) {
        fragment.get()?.postRunnableDelayed(task, delayMillis)
    }

    /**
     * loadMembers and loadCandidates run on a background thread, so subclass implementations must
     * not touch views. The lists are cleared and refilled in place on the main thread, keeping the
     * same list instances that the adapter and other code refer to. The loaded order is kept as
     * given, with no network sort applied here.
     */
    private fun reloadLists() {
        AppHelper.runInBackground {
            val loadedMembers = loadMembers()
            val loadedCandidates = loadCandidates()
            postToFragment(Runnable {
                members.clear()
                candidates.clear()
                members.addAll(loadedMembers)
                candidates.addAll(loadedCandidates)
                updateCounts()
                val adapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
                adapter?.setData(if (membersMode) members else candidates)
            })
        }
    }

    /**
     * With 3 members and 12 candidates the labels read "(3)" and "(12)".
     */
    @SuppressLint("SetTextI18n")
    private fun updateCounts() {
        memberCountText.text = "(" + members.size + ")"
        candidateCountText.text = "(" + candidates.size + ")"
    }

    /**
     * Sets up every view of the panel and starts the background load, the network listener and the
     * scan chain. The adapter starts on members, matching the default membersMode. The lists
     * loaded here replace whatever the initial sort ordered.
     */
    fun bind(currNet: GlobalNetwork, uniId: UniId) {
        // An empty click listener makes the root clickable, so taps on the panel are consumed
        // instead of reaching views beneath it.
        rootView.setOnClickListener { }
        memberIndicator.setBackgroundColor(ThemeUtils.getPrimaryColor())
        candidateIndicator.setBackgroundColor(ThemeUtils.getPrimaryColor())
        // Sorts whatever the lists hold at this point; reloadLists below replaces their contents
        // later.
        sortByNetwork(currNet)

        val adapter = TargetAdapter(currNet, uniId, members)
        // Letters start hidden; the sort toggle state checked at the end of bind decides whether
        // they are shown.
        adapter.hideLetters()
        targetList.setAdapter(adapter)

        val layoutManager = LinearLayoutManager(activity)
        targetList.setLayoutManager(layoutManager)

        // Initialize side bar letters.
        sideBar.addLetter("#", sideBar.letters.size)
        sideBar.setOnLetterChangeListener(object : SideBar.OnLetterChangeListener {
            override fun onLetterChanged(letter: String) {
                letterText.visibility = View.VISIBLE
                letterText.text = letter
                val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
                if (listAdapter != null) {
                    // getLetterPosition gives -1 when no section exists for the letter; then a
                    // toast reports no result for that letter instead of scrolling.
                    val position = listAdapter.getLetterPosition(letter)
                    if (position != -1) {
                        (layoutManager as android.support.v7.widget.LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                        AppHelper.cancelToast()
                    } else {
                        AppHelper.showToast(AppHelper.getFormattedString(R.string.not_result_for_keyword, letter))
                    }
                }
            }

            override fun onReleased() {
                letterText.visibility = View.GONE
            }
        })

        // Initialize search bar.
        val selections = getSelections()
        // The spinner gets an adapter with no items; the panel only reads its selectedItemPosition
        // when re-running the search.
        sortSpinner.setAdapter(ArrayAdapter<String>(activity, R.layout.spinner_text))
        searchView.setSelections(selections)
        // Re-sorts when listening, keeps targets whose lowercased name or pinyin contains the
        // lowercased word (e.g. "Lam" matches "Desk lamp"), narrows the result with FilterHelper
        // by the selection's value, then submits it. The position argument is not used. When
        // listening, entries replace the adapter items directly; otherwise they go through the
        // base setData.
        val searchListener = object : SearchView.TextSearchListener<Int> {
            override fun onTextSearch(selection: SearchView.SearchItem<Int>?, position: Int, word: String) {
                if (listening) sortByNetwork(currNet)
                val filtered = ArrayList<Target>()
                val filterList = if (membersMode) members else candidates
                for (target in filterList) {
                    if (target.name().lowercase().contains(word.lowercase())
                        || target.getPinyin().lowercase().contains(word.lowercase())) {
                        filtered.add(target)
                    }
                }
                var result: List<Target> = filtered
                if (selection != null) {
                    result = FilterHelper.filter(result, selection.value)
                }
                val listAdapter = targetList.adapter as? TargetAdapter
                listAdapter?.submitEntities(result, !listening)
            }
        }
        searchView.textSearchListener = searchListener

        // The initial filter runs only when the search view already has a selection; otherwise the
        // unfiltered lists from reloadLists are shown.
        val selection = searchView.getSelection<Int>()
        if (selection != null) {
            searchListener.onTextSearch(selection, selections.indexOf(selection), searchEdit.text.toString())
        }

        // The IME search action only hides the keyboard and reports it handled; filtering itself
        // comes from the text search listener.
        searchEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppHelper.hideKeyboard(searchEdit.windowToken)
                    return true
                }
                return false
            }
        })

        // Initialize members/candidates layouts.
        memberLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The mode is set before setData so rebound rows already offer the delete icon;
                // the search is then re-applied so the current word and selection also filter the
                // newly shown list.
                membersMode = true
                val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
                listAdapter?.let {
                    it.setData(members)
                    onMembersModeChanged(true)
                    memberIndicator.visibility = View.VISIBLE
                    candidateIndicator.visibility = View.GONE
                    searchListener.onTextSearch(
                        searchView.getSelection<Int>(),
                        sortSpinner.selectedItemPosition,
                        searchEdit.text.toString()
                    )
                }
            }
        })
        candidateLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Mirrors the members tab: flags candidates mode first, shows the candidates,
                // swaps the indicators and re-applies the current search.
                membersMode = false
                val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
                listAdapter?.let {
                    it.setData(candidates)
                    onMembersModeChanged(false)
                    memberIndicator.visibility = View.GONE
                    candidateIndicator.visibility = View.VISIBLE
                    searchListener.onTextSearch(
                        searchView.getSelection<Int>(),
                        sortSpinner.selectedItemPosition,
                        searchEdit.text.toString()
                    )
                }
            }
        })

        // Initialize list data.
        reloadLists()

        // Initialize network listener.
        CoreData.getInstance().networkEventObservers.add(networkListener)

        // Initialize sort text and sort icon.
        sortText.setTextColor(ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_enabled)
        ), intArrayOf(ThemeUtils.getPrimaryColor(), AppHelper.getColor(R.color.subTextColor))))

        // Initialize sort toggle listener.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Selected means alphabetical mode: letters and side bar are shown, the pending
                // scan restart is cancelled and the scan stopped. Unselected calls
                // refreshTask.run, which restarts the scan at once and reschedules the chain.
                sortText.isSelected = !sortText.isSelected
                sortIcon.setTintColor(if (sortText.isSelected) ThemeUtils.getPrimaryColor() else AppHelper.getColor(R.color.simIconDefaultColor))
                if (sortText.isSelected) {
                    val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
                    listAdapter?.showLetters()
                    sideBar.visibility = View.VISIBLE
                    handler.removeCallbacks(refreshTask)
                    CoreData.getInstance().networkManager.commState.stop()
                } else {
                    refreshTask.run()
                    val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
                    listAdapter?.hideLetters()
                    sideBar.visibility = View.GONE
                }
                // listening is always the inverse of the toggle; lists are re-sorted by network
                // only when returning to network order.
                listening = !sortText.isSelected
                if (listening) {
                    sortByNetwork(currNet)
                }
                // The list is re-filtered and resubmitted only when the search view has a
                // selection, so without one the displayed order stays as it was.
                val s = searchView.getSelection<Int>()
                if (s != null) {
                    val pos = selections.indexOf(s)
                    searchListener.onTextSearch(s, pos, searchEdit.text.toString())
                }
            }
        }
        sortText.setOnClickListener(listener)
        sortIcon.setOnClickListener(listener)

        // Icon tint, letters and side bar follow the sort text's current selected state, which the
        // view may already hold when bind runs.
        sortIcon.setTintColor(if (sortText.isSelected) ThemeUtils.getPrimaryColor() else AppHelper.getColor(R.color.simIconDefaultColor))
        if (sortText.isSelected) {
            val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
            listAdapter?.showLetters()
            sideBar.visibility = View.VISIBLE
        } else {
            val listAdapter = targetList.adapter as? IndexedAdapter<RecyclerView.ViewHolder>
            listAdapter?.hideLetters()
            sideBar.visibility = View.GONE
        }
        // Starts the repeating scan restart; it keeps going until release clears the handler.
        refreshTask.run()
    }

    /**
     * Caches the row views of one target item so binding does not look them up again.
     */
    private inner class EditRoomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        val nameText: TextView = itemView.findViewById(R.id.tv_name)
        val rssiText: TextView = itemView.findViewById(R.id.tvRssi)
        val locateIcon: ImageView = itemView.findViewById(R.id.iv_locate)
        val addIcon: TintImageView = itemView.findViewById(R.id.iv_add)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb)
        val deleteIcon: ImageView = itemView.findViewById(R.id.iv_delete)
        val divider: View = itemView.findViewById(R.id.line)
    }

    /**
     * Shows one list in sections through IndexedAdapter; network supplies signal values and short
     * ids, and uniId is the subject passed to every add and remove request.
     */
    private inner class TargetAdapter(
        private val network: GlobalNetwork,
        private val uniId: UniId,
        targets: ArrayList<Target>
    ) : IndexedAdapter<RecyclerView.ViewHolder>(targets) {

        override fun onCreateItemViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createEditRoomHolder(group, viewType)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, entity: ListEntity, position: Int) {
            // Rows are bound only for devices and groups; any other target returns before its
            // name, icons or listeners are set.
            val h = holder as EditRoomHolder
            val target = entity as Target
            val name: String
            val targetId: UniId
            if (target.isDevice()) {
                val dev = target.getSubject() as NetworkModels.DeviceInfo
                name = dev.name
                targetId = dev.devId
                // Devices show the locate button and its divider only when their catalog value is
                // a light; groups always show them.
                val visibility = if (NetworkModels.DeviceCatalog.LightTypes.isLight(dev.getValue()))
                    View.VISIBLE else View.GONE
                h.divider.visibility = visibility
                h.locateIcon.visibility = visibility
                AppConfig.imageCache.setDeviceIcon(dev, h.icon)
            } else if (target.isGroup()) {
                val group = target.getSubject() as NetworkModels.GroupItem
                name = group.name
                targetId = group.groupId
                AppConfig.imageCache.setGroupIcon(group, h.icon)
                h.divider.visibility = View.VISIBLE
                h.locateIcon.visibility = View.VISIBLE
            } else return

            val isLoading = selectedIds.contains(targetId)
            h.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // Outside loading, members mode shows only delete and candidates mode only add; while
            // loading, both icons are hidden.
            h.addIcon.visibility = if (membersMode || isLoading) View.GONE else View.VISIBLE
            h.deleteIcon.visibility = if (!membersMode || isLoading) View.GONE else View.VISIBLE
            h.nameText.text = name

            val rssi = network.getSignal(targetId)
            // A signal of -127 or lower hides the text; a signal of -60 shows "Rssi: -60".
            h.rssiText.visibility = if (rssi <= -127) View.GONE else View.VISIBLE
            h.rssiText.text = String.format("Rssi: %d", rssi)

            // In candidates mode the listener is set to null, so a recycled row cannot keep a
            // delete action from members mode.
            h.deleteIcon.setOnClickListener(if (membersMode) object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The admin check runs first, then the subclass's canSelectMember; either
                    // refusal leaves the row unchanged.
                    if (!NetworkUiHelper.checkAdmin(true)) return
                    if (!canSelectMember(target)) return
                    // Marked pending before dispatch, so a rebind while the request runs keeps the
                    // progress bar instead of the icon.
                    selectedIds.add(targetId)
                    h.progressBar.visibility = View.VISIBLE
                    v.visibility = View.GONE
                    val trans: NetTrans = createRemoveRequest(uniId, targetId)
                    trans.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                        override fun TransProcessed(req: NetTrans?, result: Int, msg: String?) {
                            // Success maps to operate_success and timeout to timeout; every other
                            // result, including RESULT_FAILED, shows unknown_error followed by ":"
                            // and the raw code.
                            var textRes = 0
                            if (result == TransDispatcher.RESULT_SUCCESS) textRes = R.string.operate_success
                            else if (result == TransDispatcher.RESULT_TIMEOUT) textRes = R.string.timeout
                            else if (result == TransDispatcher.RESULT_FAILED) {}
                            if (textRes == 0) AppHelper.showToast(AppHelper.getString(R.string.unknown_error) + ":" + result)
                            else AppHelper.showToastRes(textRes, false)
                            postToFragment(Runnable {
                                // The pending mark is always cleared, whatever the result, before
                                // the lists are touched on the main thread.
                                selectedIds.remove(targetId)
                                if (result == TransDispatcher.RESULT_SUCCESS) {
                                    // isRetainedAfterDelete is asked before the removal; when true
                                    // the target is appended to the end of candidates, without
                                    // re-sorting.
                                    val retain = isRetainedAfterDelete(target)
                                    members.remove(target)
                                    if (retain) candidates.add(target)
                                    updateCounts()
                                    // setData here is the adapter's override, so the refreshed
                                    // list always goes through the base setData path.
                                    setData(if (membersMode) members else candidates)
                                } else {
                                    h.deleteIcon.visibility = View.VISIBLE
                                    h.progressBar.visibility = View.GONE
                                }
                            })
                        }
                    })
                    NetworkUiHelper.dispatchTrans(trans)
                }
            } else null)

            // Only candidates mode gets an add action; null clears a listener left on a recycled
            // row.
            h.addIcon.setOnClickListener(if (!membersMode) object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!NetworkUiHelper.checkAdmin(true)) return
                    // The admin check runs first, then the subclass's canSelectCandidate; either
                    // refusal leaves the row unchanged.
                    if (!canSelectCandidate(target)) return
                    selectedIds.add(targetId)
                    h.progressBar.visibility = View.VISIBLE
                    v.visibility = View.GONE
                    val trans: NetTrans = createAddRequest(uniId, targetId)
                    trans.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                        override fun TransProcessed(req: NetTrans?, result: Int, msg: String?) {
                            var textRes = 0
                            if (result == TransDispatcher.RESULT_SUCCESS) textRes = R.string.operate_success
                            else if (result == TransDispatcher.RESULT_TIMEOUT) textRes = R.string.timeout
                            else if (result == TransDispatcher.RESULT_FAILED) {}
                            if (textRes == 0) AppHelper.showToast(AppHelper.getString(R.string.unknown_error) + ":" + result)
                            else AppHelper.showToastRes(textRes, false)
                            postToFragment(Runnable {
                                // The pending mark is cleared whatever the result; on success the
                                // target moves from candidates to the end of members and
                                // onTargetAdded runs before the counts and rows refresh.
                                selectedIds.remove(targetId)
                                if (result == TransDispatcher.RESULT_SUCCESS) {
                                    candidates.remove(target)
                                    members.add(target)
                                    onTargetAdded(target)
                                    updateCounts()
                                    setData(if (membersMode) members else candidates)
                                } else {
                                    // On failure the add icon and progress bar are restored on
                                    // this holder rather than through a rebind.
                                    v.visibility = View.VISIBLE
                                    h.progressBar.visibility = View.GONE
                                }
                            })
                        }
                    })
                    NetworkUiHelper.dispatchTrans(trans)
                }
            } else null)

            h.locateIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Sends power on, off after 500 ms and on again after 1000 ms; the delayed
                    // steps are dropped if the fragment is gone.
                    AppHelper.pulseView(v)
                    NetworkUiHelper.setPower(network.getShortId(targetId), true)
                    postToFragmentDelayed(Runnable {
                        NetworkUiHelper.setPower(network.getShortId(targetId), false)
                    }, 500)
                    postToFragmentDelayed(Runnable {
                        NetworkUiHelper.setPower(network.getShortId(targetId), true)
                    }, 1000)
                }
            })
        }

        /**
         * force uses the base class setData; otherwise the items list is replaced in place and the
         * whole list redrawn.
         */
        fun submitEntities(entities: List<ListEntity>, force: Boolean) {
            if (force) super.setData(entities)
            else {
                items.clear()
                items.addAll(entities)
                notifyDataSetChanged()
            }
        }

        /**
         * Every setData call, including those from the panel, is routed through the forced path of
         * submitEntities.
         */
        override fun setData(entities: List<ListEntity>) {
            submitEntities(entities, true)
        }

        fun createLetterHolder(group: ViewGroup, viewType: Int): TextHolder {
            // Inflates the letter header row without attaching it, leaving the RecyclerView to
            // attach it.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_letter, group, false)
            return TextHolder(view)
        }

        override fun onBindLetterViewHolder(holder: RecyclerView.ViewHolder, entity: IndexedAdapter.LetterEntity, position: Int) {
            val textView = (holder as TextHolder).textView
            val letter = entity.letter
            // Letters are shown uppercase, so "a" is displayed as "A".
            textView.text = letter.uppercase()
        }

        override fun onCreateLetterViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createLetterHolder(group, viewType)
        }

        fun createEditRoomHolder(group: ViewGroup, viewType: Int): EditRoomHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_sim_edit_room, group, false)
            return EditRoomHolder(view)
        }

        override fun getItemId(position: Int): Long {
            // Letter headers use their hashCode, targets their longHashCode seeded with the
            // position, and any other entity its position.
            val entity = items[position]
            return when {
                entity is IndexedAdapter.LetterEntity -> items[position].hashCode().toLong()
                entity is Target -> (items[position] as Target).longHashCode(position.toLong())
                else -> position.toLong()
            }
        }
    }

    /**Replaces the candidates of this panel.*/
    fun setTargets(targets: MutableList<Target>) {
        // Replaces the candidates in place. The adapter is refreshed only in candidates mode, and
        // counts update only after bind has set the adapter. A pending reloadLists from bind
        // clears and refills candidates when it finishes.
        candidates.clear()
        candidates.addAll(targets)
        val listAdapter = targetList.adapter as? TargetAdapter
        if (listAdapter != null) {
            if (!membersMode) listAdapter.setData(candidates)
            updateCounts()
        }
    }

    /**Called when users switch between members mode and candidates mode.*/
    open fun onMembersModeChanged(membersMode: Boolean) {}

    /**Whether a member that was removed becomes a candidate again. true for default.*/
    open fun isRetainedAfterDelete(target: Target): Boolean { return true }

    /**Called when a target added.*/
    open fun onTargetAdded(target: Target) {}

    /**Creates the request that removes the member tid from uid.*/
    abstract fun createRemoveRequest(uid: UniId, tid: UniId): NetTrans

    /**Creates the request that adds the candidate tid to uid.*/
    abstract fun createAddRequest(uid: UniId, tid: UniId): NetTrans

    /**Provides the selections of the search view.*/
    abstract fun getSelections(): MutableList<SearchView.SearchItem<Int>>

    /**Whether a candidate may be added. true for default.*/
    protected open fun canSelectCandidate(target: Target): Boolean { return true }

    /**Whether a member may be removed. true for default.*/
    protected open fun canSelectMember(target: Target): Boolean { return true }

    /**Gives out all members that hope to be handled by this panel.*/
    abstract fun loadMembers(): MutableList<Target>

    /**Gives out all candidates that hope to be handled by this panel.*/
    abstract fun loadCandidates(): MutableList<Target>

    /**Don't forget to release listeners.*/
    fun release() {
        // Clearing every message removes the scan restart chain, and the listener and scan are
        // stopped.
        handler.removeCallbacksAndMessages(null)
        CoreData.getInstance().networkEventObservers.remove(networkListener)
        CoreData.getInstance().networkManager.commState.stop()
    }
}
