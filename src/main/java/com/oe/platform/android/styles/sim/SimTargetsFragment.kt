/*
 * Shows a network's targets (devices, groups, scenes, rooms or a mix, by the subclass's
 * getTargetType) in a RecyclerView with a search box, filter selections, an optional letter index
 * and connection-state icons. onContentCreated picks the layout and adapter, wires the controls
 * and starts onReadyHook, which loads getTargetList off the main path and posts it into the shared
 * targets list. networkListener keeps that list in step with network events, by editing it in
 * place or by asking refreshTask for a throttled redraw. The flags paused, resumed, dataLoaded and
 * scrollPending decide when updateDivider is scheduled once entry, resume and loading have all
 * happened.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.status.UpdateConnStatus
import com.oe.platform.android.util.FilterHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.UiUtils
import com.oe.platform.android.widget.GridSpacingDecoration
import com.oe.platform.android.widget.replace.GridLayoutManager
import com.peldebex.widget.SearchView
import com.peldebex.widget.dialog.DialogBuilder
import com.peldebex.widget.recycler.IndexedAdapter
import com.peldebex.widget.recycler.SideBar
import com.ws.up.frame.CoreData
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkDispatcher
import com.dalvetec.utils.Util
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.oe.platform.android.widget.TintImageView

abstract class SimTargetsFragment : TitleBarFragment() {

    // View lookups (were kotlinx.android.synthetic).
    private val rvDevice: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.rvDevice)!!
    /**
     * Each getter here runs findViewById again on every access and throws through !! when the
     * fragment has no view or the id is missing. They are only usable while the view exists, so
     * code that may run later uses view?.findViewById instead.
     */
    private val ivBack: View get() = view!!.findViewById<View>(R.id.ivBack)!!
    private val side: SideBar get() = view!!.findViewById<SideBar>(R.id.side)!!
    private val tvLetter: TextView get() = view!!.findViewById<TextView>(R.id.tvLetter)!!
    private val spinner: Spinner get() = view!!.findViewById<Spinner>(R.id.spinner)!!
    private val search: SearchView get() = view!!.findViewById<SearchView>(R.id.search)!!
    private val etWord: EditText get() = view!!.findViewById<EditText>(R.id.etWord)!!
    private val llCategory: View get() = view!!.findViewById<View>(R.id.llCategory)!!
    private val llFind: View get() = view!!.findViewById<View>(R.id.llFind)!!
    private val tvAdd: TextView get() = view!!.findViewById<TextView>(R.id.tvAdd)!!
    private val tvView: TextView get() = view!!.findViewById<TextView>(R.id.tvView)!!
    private val tvSort: TextView get() = view!!.findViewById<TextView>(R.id.tvSort)!!
    private val ivSort: TintImageView get() = view!!.findViewById<TintImageView>(R.id.ivSort)!!
    private val ivBleState: TintImageView get() = view!!.findViewById<TintImageView>(R.id.ivBleState)!!
    private val ivWifiState: TintImageView get() = view!!.findViewById<TintImageView>(R.id.ivWifiState)!!
    private val tvBleState: TextView get() = view!!.findViewById<TextView>(R.id.tvBleState)!!
    private val llAdd: View get() = view!!.findViewById<View>(R.id.llAdd)!!
    private val coor: View get() = view!!.findViewById<View>(R.id.coor)!!

    /**
     * Only ever set true, by onResumeHook. Despite its name it means that hook has run at least
     * once.
     */
    private var paused = false
    /**
     * True between onEnterHook and onLeaveHook.
     */
    private var resumed = false
    /**
     * Set once the first posted load in onReadyHook has filled targets.
     */
    private var dataLoaded = false
    /**
     * Set by updateDivider and cleared only in onLeaveHook, so the delayed updateDivider pair is
     * scheduled at most once per entry from the resume and enter hooks.
     */
    private var scrollPending = false

    private val tag = SimTargetsFragment::class.java.simpleName

    private lateinit var onScrollListener: RecyclerView.OnScrollListener

    /**
     * Built once per fragment and kept across view re-creation. Every send(...) ends in a posted
     * notifyDataSetChanged, and exec's return value of 500 spaces repeated sends. exec ignores the
     * argument, so send(0) and send(618) redraw alike.
     */
    private var refreshTask: Util.CommandSender<Any>? = null

    /**
     * Eleven selections handed to the SearchView. filterAll is the one that, with an empty
     * keyword, shows targets unfiltered.
     */
    val filters: ArrayList<SearchView.SearchItem<Int>> = arrayListOf(
        FilterHelper.filterAll, FilterHelper.filter1, FilterHelper.filter2, FilterHelper.filter3,
        FilterHelper.filter4, FilterHelper.filter5, FilterHelper.filter6, FilterHelper.filter7,
        FilterHelper.filter8, FilterHelper.filter9, FilterHelper.filter10
    )

    /**
     * One list instance owned by this fragment and passed to the adapter at construction.
     * onReadyHook clears and refills it rather than replacing it, and the network handlers edit it
     * in place.
     */
    private val targets = ArrayList<Target>()

    /**
     * Stopped in onLeaveHook and onDestroyViewHook. Its finish callback, set in onContentCreated,
     * redraws the list 500 ms later.
     */
    private val update = UpdateConnStatus()

    /**
     * Seeded from AppConfig at construction. It is compared in onNetworkLoaded so that only a
     * change from disconnected to connected triggers updateDivider.
     */
    private var wasConnected = AppConfig.connected || AppConfig.syncing

    /**
     * Replays an idle scroll state into the listener from UpdateConnStatus.setRecyclerView, as if
     * the user had just stopped scrolling. It returns at once when onContentCreated stopped early
     * for lack of a network and the listener was never set.
     */
    private fun updateDivider() {
        if (!::onScrollListener.isInitialized)
            return

        scrollPending = true
        onScrollListener.onScrollStateChanged(rvDevice, RecyclerView.SCROLL_STATE_IDLE)
    }

    /**
     * Uses the layout's rlTitle as the title bar and marks its tag true before returning it.
     */
    override fun createTitleBar(): ViewGroup {
        val titleBar = view!!.findViewById<View>(R.id.rlTitle) as RelativeLayout
        titleBar.tag = true

        return titleBar
    }

    /**
     * Called from onReadyHook inside postBackgroundTask. Its result replaces the contents of
     * targets.
     */
    abstract fun getTargetList(): List<Target>

    /**
     * Read repeatedly: it names the index preference key, sets which bars are shown and decides
     * which network events change the list.
     */
    abstract fun getTargetType(): Target.Type

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.frag_sim_targets, container, false) as LinearLayout

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)

        ivBack.setOnClickListener {
            popBack()
        }

        // Without a network nothing below is set up: no adapter, no listeners, no data load. The
        // other hooks then must skip the scroll listener, which was never initialised.
        if (network == null)
            network = getGlobalNetwork()

        if (network == null)
            return

        // Preference key built from the target type's string form, so each type remembers its own
        // letter-index setting.
        val showIndex = "showIndex${getTargetType()}"

        val showIndexFlag = UiUtils.getPrefBoolean("config", showIndex, false)

        // Home style 1 gives a grid whose column count is AppSettings.getDefaultStyle() with
        // TargetSimpleAdapter. Otherwise TargetListAdapter is used, in a two-column grid when
        // AppSettings.enabled, or else in a plain list with a horizontal divider.
        val layoutManager: RecyclerView.LayoutManager = if (AppSettings.getHomeStyle() == 1) {
            val count = AppSettings.getDefaultStyle()
            val localLayout = GridLayoutManager(context, count)

            val localAdapter = TargetSimpleAdapter(this, network, targets)

            rvDevice.adapter = localAdapter

            localLayout.spanSizeLookup = GridSpanSizeLookup(localAdapter, count)

            rvDevice.addItemDecoration(GridSpacingDecoration(2, count))

            localLayout
        } else {
            val localAdapter = TargetListAdapter(this, network, targets)

            // The replace GridLayoutManager is assigned to a LinearLayoutManager here, so both
            // branches yield a LinearLayoutManager subtype. That is what lets the side-bar handler
            // cast layoutManager and call scrollToPositionWithOffset.
            val localLayout: LinearLayoutManager = if (AppSettings.enabled) {
                GridLayoutManager(context, 2).apply {
                    spanSizeLookup = HeaderSpanSizeLookup(localAdapter)
                }
            } else
                com.oe.platform.android.widget.replace.LinearLayoutManager(context)

            rvDevice.adapter = localAdapter

            val decoration: RecyclerView.ItemDecoration = if (AppSettings.enabled)
                GridSpacingDecoration(2, 2)
            else
                UiUtils.createHorizontalDivider(context)

            rvDevice.addItemDecoration(decoration)

            localLayout
        }

        rvDevice.layoutManager = layoutManager


        // The adapter's entityList is passed only when the adapter is an IndexedAdapter, and is
        // null otherwise. The returned listener is what updateDivider and onReadyHook fire.
        onScrollListener = UpdateConnStatus.setRecyclerView(
            rvDevice,
            (rvDevice.adapter as? IndexedAdapter<RecyclerView.ViewHolder>)?.entityList,
            update
        )

        // Registered for the life of the view. onDestroyViewHook removes it before the getters
        // above stop working.
        CoreData.getInstance().networkEventObservers.add(networkListener)

        if (refreshTask == null) {
            refreshTask = Util.CommandSender(object : Util.ExecCallback<Any?> {
                override fun exec(time: Long, arg: Any?): Long {
                    postRunnable {
                        rvDevice.adapter?.notifyDataSetChanged()
                    }

                    // delay before the next refresh may run
                    return 500
                }
            })
        }

        // Appends "#" after the side bar's existing letters.
        side.addLetter("#", side.letters.size)

        side.setOnLetterChangeListener(object : SideBar.OnLetterChangeListener {
            override fun onReleased() {
                tvLetter.visibility = View.GONE
            }

            override fun onLetterChanged(letter: String) {
                tvLetter.visibility = View.VISIBLE
                tvLetter.text = letter

                val adapter = rvDevice.adapter as? IndexedAdapter<*>

                if (adapter != null) {
                    // getLetterPosition returns -1 when no item has that letter. Then a toast
                    // names the letter instead of scrolling; otherwise the matching item is
                    // scrolled to the top with zero offset and any toast is cancelled.
                    val idx = adapter.getLetterPosition(letter)

                    if (idx != -1) {
                        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(idx, 0)

                        UiUtils.cancelToast()
                    } else {
                        UiUtils.showToast(getString(R.string.not_result_for_keyword, letter))
                    }
                }
            }
        })

        // Empty adapter: the spinner gets only its item layout here.
        spinner.adapter = ArrayAdapter<String>(context, R.layout.spinner_text)

        val selections = filters
        search.setSelections(selections)

        val listener = object : SearchView.TextSearchListener<Int> {
            override fun onTextSearch(curSelection: SearchView.SearchItem<Int>?, index: Int, keyword: String) {
                var filterResults: MutableList<Target> = ArrayList()

                // The filterAll case with no keyword hands the adapter targets itself, not a copy.
                // A null selection never takes this path, because null differs from filterAll's
                // value.
                if (keyword.isEmpty() && curSelection?.value == FilterHelper.filterAll.value)
                    filterResults = targets
                else {
                    targets.forEach {
                        val name = it.name()

                        // Case-insensitive substring match on name or pinyin. An empty keyword is
                        // contained in every string, so with keyword "" and filter3 all targets
                        // pass this step and only FilterHelper.filter narrows them.
                        if (name.lowercase().contains(keyword.lowercase()) || it.pinyin.lowercase().contains(keyword.lowercase()))
                            filterResults.add(it)
                    }

                    if (curSelection != null) {
                        filterResults = FilterHelper.filter(filterResults, curSelection.value)
                    }
                }

                (rvDevice.adapter as? IndexedAdapter<*>)?.setData(filterResults)
            }
        }

        search.textSearchListener = listener

        // Re-applies a selection the SearchView already holds, using whatever text is in etWord,
        // so the list opens filtered as before.
        val lastFilter = search.getSelection<Int>()

        if (lastFilter != null) {
            val index = selections.indexOf(lastFilter)
            listener.onTextSearch(lastFilter, index, etWord.text.toString())
        }

        // Only the search action is consumed, and it just hides the keyboard; the filtering itself
        // comes from the SearchView listener.
        etWord.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiUtils.hideKeyboard(etWord.windowToken)
                true
            } else
                false
        }

        // The category bar is shown for mixed and device lists only.
        llCategory.visibility =
            if (getTargetType() == Target.Type.TYPE_MIX || getTargetType() == Target.Type.TYPE_DEVICE)
                View.VISIBLE
            else
                View.GONE

        llFind.visibility = if (getTargetType() == Target.Type.TYPE_DEVICE) View.VISIBLE else View.GONE

        // The dialog cannot be cancelled by back or outside touch; SimDismissListener closes it on
        // any button.
        llFind.setOnClickListener {
            activity?.let { ctx ->
                DialogBuilder(ctx)
                    .setTitle(UiUtils.getString(R.string.cozy_tips))
                    .setMsg(UiUtils.getString(R.string.find_panel_tips))
                    .setCancelable(false)
                    .setButtonListener(SimDismissListener)
                    .show()
            }
        }

        // Started after all listeners exist, so the posted load can call onScrollListener and the
        // search listener.
        onReadyHook()

        // mutate() gives this view its own drawable state, so tinting it with the theme color does
        // not change other users of the same drawable.
        val bgDrawable = UiUtils.getTintedDrawable(R.drawable.round_rect_red, ThemeUtils.getThemeColor()).mutate()

        tvAdd.background = bgDrawable
        tvView.setTextColor(ThemeUtils.getThemeColor())

        // view?.findViewById is used instead of the rvDevice getter because this runs 500 ms
        // later, when the view may be gone.
        update.setOnFinished {
            postRunnableDelayed({
                view?.findViewById<RecyclerView>(R.id.rvDevice)?.adapter?.notifyDataSetChanged()
            }, 500L)
        }

        // States are matched in order: enabled and selected gives the theme color, enabled alone
        // gives subTextColor.
        val colors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(ThemeUtils.getThemeColor(), UiUtils.getColor(R.color.subTextColor))
        )

        tvSort.setTextColor(colors)

        // Shared by the label and the icon. Each tap flips the selection, saves it under
        // showIndex, and shows or hides both the adapter's letters and the side bar to match.
        val onSort = View.OnClickListener {
            tvSort.isSelected = !tvSort.isSelected

            ivSort.setTintColor(if (tvSort.isSelected) ThemeUtils.getThemeColor() else UiUtils.getColor(R.color.simIconDefaultColor))

            if (tvSort.isSelected) {
                UiUtils.putPrefBoolean("config", showIndex, true)

                (rvDevice.adapter as? IndexedAdapter<*>)?.showLetters()
                side.visibility = View.VISIBLE
            } else {
                UiUtils.putPrefBoolean("config", showIndex, false)

                (rvDevice.adapter as? IndexedAdapter<*>)?.hideLetters()
                side.visibility = View.GONE
            }
        }

        tvSort.setOnClickListener(onSort)
        ivSort.setOnClickListener(onSort)

        // Restores the saved setting without writing the preference back.
        tvSort.isSelected = showIndexFlag

        ivSort.setTintColor(if (tvSort.isSelected) ThemeUtils.getThemeColor() else UiUtils.getColor(R.color.simIconDefaultColor))

        if (tvSort.isSelected) {
            (rvDevice.adapter as? IndexedAdapter<*>)?.showLetters()
            side.visibility = View.VISIBLE
        } else {
            (rvDevice.adapter as? IndexedAdapter<*>)?.hideLetters()
            side.visibility = View.GONE
        }


        ivBleState.setOnClickListener {
            UiUtils.pulseView(it)

            // Each status tap sets the network manager timer's timeout to 3000 ms before checking
            // the link.
            CoreData.getInstance().networkManager.timer.setTimeout(3000L)

            if (fromCache())
                showToast(R.string.bluetooth_already_connected)
            else
                showBluetoothDisconnectedDialog()
        }

        ivWifiState.setOnClickListener {
            UiUtils.pulseView(it)

            CoreData.getInstance().networkManager.timer.setTimeout(3000L)

            if (fromRemote())
                showToast(R.string.gateway_already_connected)
            else
                showGatewayDialog()
        }
    }

    /**
     * Updates the BLE and gateway icons from the load flags and redraws the list when either link
     * is up. The view lookups are checked first because the throwing getters cannot be used
     * without a view.
     */
    override fun onNetworkLoaded(network: GlobalNetwork?, fromCache: Boolean, fromRemote: Boolean, openedS: Boolean) {
        super.onNetworkLoaded(network, fromCache, fromRemote, openedS)

        if (view?.findViewById<View>(R.id.tvBleState) != null && view?.findViewById<View>(R.id.ivBleState) != null) {
            // The BLE text label is hidden when BLE is connected (fromCache) and shown otherwise.
            tvBleState.visibility = if (fromCache) View.GONE else View.VISIBLE

            ivBleState.setTint(false)
            ivWifiState.setTint(false)

            if (TitleBarFragment.isUseCustomBar()) {
                ivBleState.setImageResource(if (fromCache) R.drawable.ble_connected_white else R.drawable.ble_disconnected_white)
                ivWifiState.setImageResource(if (fromRemote) R.drawable.wifi_connected_white else R.drawable.wifi_disconnected_white)
            } else {
                ivBleState.setImageResource(if (fromCache) R.drawable.ble_connected else R.drawable.ble_disconnected)
                ivWifiState.setImageResource(if (fromRemote) R.drawable.wifi_connected else R.drawable.wifi_disconnected)
            }
        }

        // Example: wasConnected false and fromRemote true sends a redraw and calls updateDivider;
        // a second load while still connected only sends the redraw.
        val connected = fromCache || fromRemote

        if (connected) {
            refreshTask?.send(618)

            if (!wasConnected)
                updateDivider()
        }

        wasConnected = connected
    }

    /**
     * Marks that resume has happened and schedules updateDivider at 500 ms and 10 s, but only when
     * entry and the first load already happened and this entry has not scheduled it yet.
     */
    override fun onResumeHook() {
        super.onResumeHook()

        paused = true

        if (resumed && dataLoaded && !scrollPending) {
            postRunnableDelayed({
                updateDivider()
            }, 500L)

            postRunnableDelayed({
                updateDivider()
            }, 10 * 1000L)
        }
    }

    /**
     * Stops updates and unregisters the listener before the base class tears the view down.
     */
    override fun onDestroyViewHook() {
        update.stop()

        CoreData.getInstance().networkEventObservers.remove(networkListener)

        super.onDestroyViewHook()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Re-runs the current search so the list reflects it again on entry, then schedules
     * updateDivider if loading and resume are already done. Whichever of onResumeHook, onEnterHook
     * and onReadyHook's load completes last does the scheduling.
     */
    override fun onEnterHook() {
        super.onEnterHook()

        val lastFilter = view?.findViewById<SearchView>(R.id.search)?.getSelection<Int>()

        if (lastFilter != null) {
            val index = filters.indexOf(lastFilter)
            view?.findViewById<SearchView>(R.id.search)?.textSearchListener?.onTextSearch(lastFilter, index, etWord.text.toString())
        }

        resumed = true

        if (dataLoaded && paused && !scrollPending) {
            postRunnableDelayed({
                updateDivider()
            }, 500L)

            postRunnableDelayed({
                updateDivider()
            }, 10 * 1000L)
        }
    }

    /**
     * Clearing scrollPending and resumed lets the next entry schedule updateDivider again.
     */
    override fun onLeaveHook() {
        super.onLeaveHook()

        scrollPending = false
        resumed = false
        update.stop()
    }

    /**
     * Can run again at any time (gateway changes, a newly connected device). Each run reloads the
     * whole list and reapplies the current search on top of it.
     */
    override fun onReadyHook() {
        postBackgroundTask {
            val finalTargets = getTargetList()

            postRunnable {
                // The list is refilled in place, so adapters created with this same instance keep
                // seeing it.
                targets.clear()
                targets.addAll(finalTargets)

                (rvDevice.adapter as? IndexedAdapter<*>)?.setData(targets)

                val lastFilter = search.getSelection<Int>()

                if (lastFilter != null) {
                    val index = filters.indexOf(lastFilter)
                    search?.textSearchListener?.onTextSearch(lastFilter, index, etWord.text.toString())
                }

                rvDevice.adapter?.notifyDataSetChanged()
                // Needs onScrollListener to be set; every call made in this class comes after
                // onContentCreated has set it.
                onScrollListener.onScrollStateChanged(rvDevice, RecyclerView.SCROLL_STATE_IDLE)

                // An empty result shows the add hint instead of the list.
                if (finalTargets.isEmpty()) {
                    llAdd.visibility = View.VISIBLE
                    coor.visibility = View.GONE
                } else {
                    llAdd.visibility = View.GONE
                    coor.visibility = View.VISIBLE
                }

                llFind.visibility = if (getTargetType() == Target.Type.TYPE_DEVICE && finalTargets.isNotEmpty())
                    View.VISIBLE
                else
                    View.GONE

                dataLoaded = true

                // Unlike the hook paths, this check ignores scrollPending, so each reload while
                // entered and resumed schedules another updateDivider pair.
                if (resumed && paused) {
                    postRunnableDelayed({
                        updateDivider()
                    }, 500L)

                    postRunnableDelayed({
                        updateDivider()
                    }, 10 * 1000L)
                }
            }
        }
    }

    /**
     * Each handler acts only when the event's networkId equals this fragment's network. The
     * handlers either edit targets in place and push it to the adapter, or just send to
     * refreshTask for a redraw.
     */
    private val networkListener = object : NetworkDispatcher.NoOpListener() {
        // On a gateway change for the current network, the fragment switches to globalNetwork and
        // reloads the list.
        override fun onGatewayChanged(network: GlobalNetwork?) {
            if (network != null && this@SimTargetsFragment.network != null && network.networkId == this@SimTargetsFragment.network?.networkId) {
                this@SimTargetsFragment.network = globalNetwork
                onReadyHook()
            }
        }

        // Adopts the new network when it differs from the old one or there was none. This does not
        // check the current network first.
        override fun onGatewayReplaced(old: GlobalNetwork?, new: GlobalNetwork?) {
            super.onGatewayReplaced(old, new)

            if (new != null && (old == null || new.networkId != old.networkId)) {
                this@SimTargetsFragment.network = new
                onReadyHook()
            }
        }

        // Target(record) is found in targets by equality, so the removal only happens when a
        // listed target equals one built from the same record.
        override fun onORemoved(network: GlobalNetwork?, record: NetworkModels.GroupItem?) {
            val targetType = getTargetType()

            // A removed (disbanded) group leaves the list.
            if ((targetType == Target.Type.TYPE_GROUP || targetType == Target.Type.TYPE_MIX) && this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                postRunnable {
                    val target = Target(record)

                    if (targets.contains(target)) {
                        targets.remove(target)
                        (rvDevice.adapter as? IndexedAdapter<*>)?.setData(targets)
                    }
                }
            }
        }

        override fun onOReceived(network: GlobalNetwork?, record: NetworkModels.GroupItem?) {
            val targetType = getTargetType()

            // A saved group: a listed one shows what was saved (a rename), a new one is added. A
            // TYPE_MIX screen never gets a group added here.
            if ((targetType == Target.Type.TYPE_GROUP || targetType == Target.Type.TYPE_MIX) && network != null && this@SimTargetsFragment.network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                postRunnable {
                    val target = Target(record)

                    if (targets.contains(target))
                        targets[targets.indexOf(target)] = target
                    else if (targetType == Target.Type.TYPE_GROUP)
                        targets.add(target)

                    (rvDevice.adapter as? IndexedAdapter<*>)?.setData(targets)
                }
            }
        }

        // Only redraws; the list itself is not changed.
        override fun onPRemoved(network: GlobalNetwork?, record: NetworkModels.GroupItemConf?) {
            val targetType = getTargetType()

            if ((targetType == Target.Type.TYPE_GROUP || targetType == Target.Type.TYPE_MIX) && this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId) {
                refreshTask?.send(0)
            }
        }

        // Redraws only when the group is listed. The membership test runs in the posted runnable
        // with the other list accesses.
        override fun onOCodeReceived(network: GlobalNetwork?, record: NetworkModels.GroupItem?, code: Int) {
            val targetType = getTargetType()

            if ((targetType == Target.Type.TYPE_GROUP || targetType == Target.Type.TYPE_MIX) && this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                postRunnable {
                    if (targets.contains(Target(record)))
                        refreshTask?.send(0)
                }
            }
        }

        override fun onPReceived(network: GlobalNetwork?, record: NetworkModels.GroupItemConf?) {
            val targetType = getTargetType()

            if ((targetType == Target.Type.TYPE_GROUP || targetType == Target.Type.TYPE_MIX) && this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId)
                refreshTask?.send(0)
        }

        // Scene and mixed lists only redraw on this event.
        override fun onCaReceived(network: GlobalNetwork?, record: NetworkModels.ChannelRecord?, code: Int) {
            val targetType = getTargetType()

            if (targetType == Target.Type.TYPE_SCENE || targetType == Target.Type.TYPE_MIX) {
                if (this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null)
                    refreshTask?.send(0)
            }
        }

        // Room and mixed lists: code 2 renames a listed target (an unlisted one ends the runnable
        // without a redraw), code 1 removes it, and code 0 adds it once, to room lists only.
        override fun onCeReceived(network: GlobalNetwork?, record: NetworkModels.ConditionRecord?, code: Int) {
            val targetType = getTargetType()

            if (targetType == Target.Type.TYPE_ROOM || targetType == Target.Type.TYPE_MIX) {
                if (this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                    postRunnable {
                        val target = Target(record)

                        if (2 == code) {
                            if (!targets.contains(target))
                                return@postRunnable

                            targets[targets.indexOf(target)].rename(record.name)
                        } else if (1 == code)
                            targets.remove(target)
                        else if (code == 0 && targetType == Target.Type.TYPE_ROOM) {
                            if (!targets.contains(target))
                                targets.add(target)
                        }

                        refreshTask?.send(0)
                    }
                }
            }
        }

        // Room and mixed lists only redraw on this event.
        override fun onCfReceived(network: GlobalNetwork?, record: NetworkModels.TagItem?, code: Int) {
            val targetType = getTargetType()

            if (targetType == Target.Type.TYPE_ROOM || targetType == Target.Type.TYPE_MIX) {
                if (this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null)
                    refreshTask?.send(0)
            }
        }

        // Scene and mixed lists: code 1 removes the target and code 2 renames a listed one. A
        // rename of an unlisted one ends without a redraw.
        override fun onCodeReceived(network: GlobalNetwork?, record: NetworkModels.BatchRecord?, code: Int) {
            val targetType = getTargetType()

            if (targetType == Target.Type.TYPE_SCENE || targetType == Target.Type.TYPE_MIX) {
                if (this@SimTargetsFragment.network != null && network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                    postRunnable {
                        val target = Target(record)

                        if (1 == code)
                            targets.remove(target)
                        else if (2 == code) {
                            if (!targets.contains(target))
                                return@postRunnable

                            targets[targets.indexOf(target)].rename(record.name)
                        } else if (code == 0 && targetType == Target.Type.TYPE_ROOM) {
                            if (!targets.contains(target))
                                targets.add(target)
                        }

                        refreshTask?.send(0)
                    }
                }
            }
        }

        // The membership test runs here, before posting; the reload itself is posted.
        override fun onPhoneConnected(network: GlobalNetwork?, record: NetworkModels.DeviceInfo?) {
            if (network != null && this@SimTargetsFragment.network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                // A device in the network is listed: the list is loaded again, which also shows it
                // in place of the add hint when it is the network's first device.
                if (!targets.contains(Target(record)))
                    postRunnable { onReadyHook() }
            }
        }

        // A listed device gets the record's name and custom icon copied onto its stored
        // DeviceInfo, and then the list is redrawn.
        override fun onPhoneCodeChanged(network: GlobalNetwork?, record: NetworkModels.DeviceInfo?, code: Int) {
            if (network != null && this@SimTargetsFragment.network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                postRunnable {
                    val target = Target(record)

                    if (targets.contains(target)) {
                        // The stored subject is cast to DeviceInfo; device targets built from a
                        // DeviceInfo record carry one.
                        val device = targets[targets.indexOf(target)].subject as NetworkModels.DeviceInfo

                        device.name = record.name
                        device.custIcon = record.custIcon

                        val targetType = getTargetType()

                        // Only device lists, excluded types and code 19 get the toast and pulse.
                        if (targetType == Target.Type.TYPE_DEVICE && NetworkUiHelper.isExcludedType(target.rawType()) && code == 19) {
                            // -1 is the default when no value is read, and then no battery text is
                            // added. A read of 85 yields ", " followed by the battery string
                            // formatted with "85%".
                            val battery = record.getTimer().readLong(16, -1L)
                            var batteryText: String? = null

                            if (battery != -1L)
                                batteryText = ", " + UiUtils.getFormattedString(R.string.battery, "$battery%")

                            UiUtils.showToastFlag(UiUtils.getFormattedString(R.string.device_being_operated, record.name) + (batteryText
                                ?: ""), true)

                            val adapter = view?.findViewById<RecyclerView>(R.id.rvDevice)?.adapter

                            if (adapter != null && adapter is IndexedAdapter<*>) {
                                val layoutManager = view?.findViewById<RecyclerView>(R.id.rvDevice)?.layoutManager

                                // findViewByPosition gives null for an item that is not laid out
                                // on screen, so only a visible row pulses.
                                val layoutView = layoutManager?.findViewByPosition(adapter.positionOf(target))

                                if (layoutView != null) {
                                    UiUtils.pulseView(layoutView)
                                }
                            }
                        }

                        refreshTask?.send(0)
                    }
                }
            }
        }

        // The membership test runs before posting; the removal and setData run in the posted
        // runnable.
        override fun onPhoneDisconnected(network: GlobalNetwork?, record: NetworkModels.DeviceInfo?) {
            if (network != null && this@SimTargetsFragment.network != null && network.networkId == this@SimTargetsFragment.network?.networkId && record != null) {
                val target = Target(record)

                if (targets.contains(target)) {
                    postRunnable {
                        targets.remove(target)

                        (rvDevice.adapter as? IndexedAdapter<*>)?.setData(targets)
                    }
                }
            }
        }
    }

    /**
     * Stateless singleton shared by every dialog it is given to. It dismisses on whichever button
     * is pressed.
     */
    object SimDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
            dialogInterface?.dismiss()
        }
    }
}
