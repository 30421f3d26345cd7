/*
 * Shows one scene's detail page as a single RecyclerView: a header row with execute and edit
 * buttons, then a timer section and a trigger section, each ending in an add row. The scene
 * arrives through AppConfig under sceneKey when the content view is first created. refreshItems
 * reads the scene's timers and triggers from network and rebuilds one flat items list. A
 * MultiTypeAdapter routes that list to binders by element type, and Int markers by value. Edit and
 * add actions hand their record to the next page through AppConfig keys, while timer toggles and
 * deletions go through executeWithProgress, which callers must reach only after setting their own
 * transaction callback.
 */
package com.oe.platform.android.styles.sim

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.styles.sim.adapter.SpaceSceneAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.TimeFormatter
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.ProcCodes.ResultCallback
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkModels.BatchRecord
import com.ws.up.frame.network.NetworkModels.HistoryQuery
import com.ws.up.frame.network.NetworkModels.ScheduleRecord
import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * SceneDetailFragment.kt
 *
 * 场景详情页：展示场景的操作、定时规则和触发规则。
 * 支持定时器的开关、编辑和删除，触发器的编辑和删除。
 * 顶部提供场景的执行和编辑入口。
 */
class SceneDetailFragment : TitleBarFragment() {

    /**
     * Keys for passing objects between pages through AppConfig: sceneKey is read here on first
     * load, while actionKey, timerKey and triggerKey are written just before opening the trigger
     * or timer editors.
     */
    companion object {
        val sceneKey = 101
        val actionKey = 102
        val timerKey = 103
        val triggerKey = 104
    }

    private val TAG = SceneDetailFragment::class.java.simpleName

    // 列表中 Int 项的类型：头部、添加定时、添加触发、间隔
    private val zeroKind = 0
    /**
     * The ClassLinker routes these markers by value: 0 goes to HeaderBinder, 3 to
     * SpaceSceneAdapter and any other value to AddItemBinder. AddItemBinder then shows the
     * add-timer text for 1 and the add-trigger text otherwise.
     */
    private val headerKind = 1
    private val addKind = 2
    private val dividerKind = 3
    private val timerTitle = AppHelper.getString(R.string.scene_timer_actions)
    private val triggerTitle = AppHelper.getString(R.string.scene_trigger_actions)
    /**
     * Flat list handed to the adapter; refreshItems fixes its order, so a record's position alone
     * decides which section it appears under.
     */
    private val items = ArrayList<Any>()
    /**
     * Hold the latest timer and trigger results; both are cleared and refilled on every refresh,
     * so repeated refreshes never duplicate entries.
     */
    private val timerItems = ArrayList<HistoryQuery>()
    private val triggerItems = ArrayList<ScheduleRecord>()
    private val adapter = MultiTypeAdapter()
    /**
     * Placeholder until onContentCreated replaces it with the BatchRecord taken from AppConfig;
     * the binders and editor launchers all read this field.
     */
    private var scene = BatchRecord(UniId(0L, 0L), UniId(0L, 0L), "")
    /**
     * Stays true until the scene has been taken, so a recreated view reuses the stored scene
     * instead of calling removeObject for sceneKey a second time.
     */
    private var firstLoad = true

    /**
     * The title bar is the rlTitle layout inside this fragment's own content view, so this returns
     * null while no view exists.
     */
    override fun createTitleBar(): ViewGroup? = updateDivider()

    protected fun updateDivider(): RelativeLayout? = view?.findViewById<RelativeLayout>(R.id.rlTitle)

    /**
     * 刷新场景详情列表项：包括头部、定时器分区和触发器分区。
     */
    fun refreshItems() {
        // Both queries run on the calling thread before the post, and only the list rebuild is
        // posted. A null result, or a null network, leaves that section with just its title and
        // add row.
        val timers = network?.getTimers(scene.sceneId, "scene")
        val triggers = network?.getTriggers(scene.sceneId, null, "scene")
        postRunnable {
            this.items.clear()
            this.timerItems.clear()
            this.triggerItems.clear()
            // Example: with two timers and one trigger the list becomes 0, 3, timer title, timer
            // A, timer B, 1, 3, trigger title, trigger X, 2, which is ten entries.
            this.items.add(zeroKind)
            this.items.add(dividerKind)
            this.items.add(timerTitle)
            if (timers != null) {
                this.timerItems.addAll(timers)
            }
            this.items.addAll(this.timerItems)
            // Here headerKind marks the add-timer row, not the scene header; the scene header is
            // the zeroKind entry at the top.
            this.items.add(headerKind)
            this.items.add(dividerKind)
            this.items.add(triggerTitle)
            if (triggers != null) {
                this.triggerItems.addAll(triggers)
            }
            this.items.addAll(this.triggerItems)
            this.items.add(addKind)
            // A full reload; the stable ids from each binder's getItemId let RecyclerView match
            // rows across it.
            this.adapter.setItems(this.items)
            this.adapter.notifyDataSetChanged()
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        saveBundle: Bundle?
    ): LinearLayout? =
        inflater.inflate(R.layout.frag_sim_scene_detail, container, false) as LinearLayout

    override fun onContentCreated(content: View?, saveBundle: Bundle?) {
        super.onContentCreated(content, saveBundle)
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener { popBack() }
        if (firstLoad) {
            // If the key yields anything other than a BatchRecord, the page closes and the rest of
            // the setup is skipped.
            val data = AppConfig.removeObject(sceneKey)
            if (data !is BatchRecord) {
                popBack()
                return
            }
            scene = data
            firstLoad = false
            // This runs only on the first pass because RecyclerView.Adapter refuses
            // setHasStableIds once it has observers, which it gains when attached to a
            // RecyclerView.
            adapter.setHasStableIds(true)
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = scene.name

        val rv = requireView().findViewById<android.support.v7.widget.RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(AppHelper.createHorizontalDivider(context))
        // Int items use a one-to-many registration. The linker picks the binder from the marker
        // value, and any value it does not map falls through to AddItemBinder.
        adapter.register(Int::class.javaObjectType)
            .to(HeaderBinder(),
                SpaceSceneAdapter(), AddItemBinder())
            .withClassLinker(object : ClassLinker<Int> {
                override fun index(position: Int, t: Int): Class<out ItemViewBinder<Int, *>> {
                    return when (t) {
                        zeroKind -> HeaderBinder::class.java
                        dividerKind -> SpaceSceneAdapter::class.java
                        else -> AddItemBinder::class.java
                    }
                }
            })
        // The only Strings placed in items are the two section titles, so every String row goes to
        // CategoryBinder.
        adapter.register(String::class.java, CategoryBinder())
        adapter.register(HistoryQuery::class.java, TimerBinder())
        adapter.register(ScheduleRecord::class.java, TriggerBinder())
        rv.adapter = adapter
        refreshItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class AddItemBinder : ItemViewBinder<Int, AddViewHolder>() {
        /**
         * The id is this binder instance's hash plus the marker value, e.g. hash+1 for the
         * add-timer row and hash+2 for the add-trigger row, so the two add rows get distinct ids.
         */
        override fun getItemId(item: Int): Long {
            return hashCode().toLong() + item
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AddViewHolder {
            val view = inflater.inflate(R.layout.item_scene_action_add, parent, false)
            return AddViewHolder(view)
        }

        override fun onBindViewHolder(holder: AddViewHolder, item: Int) {
            bindHolder(holder, item)
        }

        private fun bindHolder(holder: AddViewHolder, kind: Int) {
            holder.addText.setText(
                if (kind == headerKind) R.string.add_timer
                else R.string.add_linkage_triggering
            )
            holder.itemView.setOnClickListener {
                // Adding needs connectivity; without it the row shows the notice dialog and opens
                // nothing.
                if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                    showNeedInternetDialog()
                    return@setOnClickListener
                }
                val fragment = App.mainActivity?.getCurrentFragment() ?: return@setOnClickListener
                // Adding a timer hands TimerEditFragment a Target wrapping the scene under its
                // targetKey, while adding a trigger hands the scene itself under actionKey.
                // Editing an existing record uses timerKey or triggerKey instead.
                if (kind == headerKind) {
                    AppConfig.putObject(TimerEditFragment.targetKey, Target(scene))
                    fragment.openPage(TimerEditFragment::class.java)
                } else {
                    AppConfig.putObject(actionKey, scene)
                    fragment.openPage(SceneTriggerEditFragment::class.java)
                }
            }
        }
    }

    inner class HeaderBinder : ItemViewBinder<Int, ActionHolder>() {
        /**
         * Uses the same id scheme as AddItemBinder but with this binder's own hash; the id is also
         * stored as the holder's tag.
         */
        override fun getItemId(item: Int): Long {
            return hashCode().toLong() + item
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ActionHolder {
            val view = inflater.inflate(R.layout.header_scene_detail, parent, false)
            return ActionHolder(view)
        }

        override fun onBindViewHolder(holder: ActionHolder, item: Int) {
            bindHolder(holder, item)
        }

        private fun bindHolder(holder: ActionHolder, kind: Int) {
            AppConfig.imageCache.setSceneIcon(scene, holder.iconView)
            val itemId = getItemId(kind)
            // The tag lets the run callback tell whether this holder still shows the same row when
            // the result arrives.
            holder.itemView.tag = itemId
            holder.nameView.text = scene.name
            holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            holder.executeView.setOnClickListener {
                val v = it
                AppHelper.pulseView(v)
                // Without a network, nothing is disabled and the scene is not run. Past this point
                // the button stays disabled until the run callback answers.
                network ?: return@setOnClickListener
                holder.executeView.isEnabled = false
                holder.executeView.setText(R.string.executing)
                // The controller is looked up and run inside runOnMainThread; if the scene has no
                // controller, no callback is registered.
                AppHelper.runOnMainThread {
                    val sceneController = network.getSceneController(scene.sceneId)
                    if (sceneController != null) {
                        sceneController.run(object : ResultCallback {
                            override fun Ret(code: Int, message: String?) {
                                postRunnable {
                                    AppHelper.showShortToastRes(R.string.execution_finish)
                                    val tag = holder.itemView.tag
                                    // A rebound holder carries a different tag, so the button is
                                    // restored only while it still shows this header; the toast
                                    // appears either way.
                                    if (tag == null || tag !is Long || tag != itemId) {
                                        return@postRunnable
                                    }
                                    holder.executeView.isEnabled = true
                                    holder.executeView.setText(R.string.execute)
                                }
                            }
                        })
                    }
                }
                // Called right after the run is queued, whatever its outcome.
                RecentStore.loadWeightAsync(Target(scene), null)
            }
            holder.editView.setOnClickListener {
                val v = it
                AppHelper.pulseView(v)
                val fragment = App.mainActivity?.getCurrentFragment() ?: return@setOnClickListener
                // The edit page receives the scene through setPendingData rather than through an
                // AppConfig key.
                AppConfig.setPendingData(scene)
                fragment.openPageFull(SimStyleFragment::class.java, null, true, false)
            }
        }
    }

    inner class TimerBinder : ItemViewBinder<HistoryQuery, ScheduleHolder>() {
        override fun getItemId(item: HistoryQuery): Long {
            // createUtc serves as the stable id, as the holder tag and, in confirmDeleteTimer, as
            // the key of the delete transaction.
            return item.createUtc
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ScheduleHolder {
            val view = inflater.inflate(R.layout.item_scene_timer, parent, false)
            return ScheduleHolder(view)
        }

        override fun onBindViewHolder(holder: ScheduleHolder, item: HistoryQuery) {
            bindHolder(holder, item)
        }

        /**
         * One formatter per binder instance, used only for timers that are not weekly.
         */
        private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        private fun bindHolder(holder: ScheduleHolder, timer: HistoryQuery) {
            holder.itemView.tag = getItemId(timer)
            // Weekly timers pass nextInvokeUtc to formatDurationHm, the formatter also used for
            // trigger time bounds, and show weekday names. Other timers show nextInvokeUtc as an
            // HH:mm clock time plus a date.
            if (timer.type == NetworkModels.TimerType.WEEKLY) {
                holder.timeView.text = TimeFormatter.formatDurationHm(timer.nextInvokeUtc)
                holder.dateView.text = AppHelper.formatWeekdays(timer.weekly)
            } else {
                holder.timeView.text = dateFormat.format(timer.nextInvokeUtc)
                holder.dateView.text = AppHelper.formatDate(timer.nextInvokeUtc)
            }
            // The old listener is removed and the checked state is set before the new listener is
            // attached, so binding a view does not send a request.
            holder.switchView.setOnCheckedChangeListener(null)
            holder.switchView.isChecked = !timer.disable
            holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked == !timer.disable) {
                    return@setOnCheckedChangeListener
                }
                if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                    showNeedInternetDialog()
                    holder.switchView.isChecked = !isChecked
                    return@setOnCheckedChangeListener
                }
                // The flag is flipped before sending so the model matches the switch at once; a
                // failed result flips it back.
                timer.disable = !timer.disable
                val t = NetTrans.AreaItemSessionTrans(timer)
                t.setCallback { _, code, _ ->
                    postRunnable {
                        // On failure, the switch is reset only if the holder still shows this
                        // timer, and that programmatic reset hits the early return above.
                        if (code != TransDispatcher.CODE_1) {
                            timer.disable = !timer.disable
                            val tag = holder.itemView.tag
                            if (tag == getItemId(timer)) {
                                holder.switchView.isChecked = !timer.disable
                            }
                        }
                    }
                }
                // The callback is set before this call because executeWithProgress wraps whatever
                // callback the transaction already has.
                executeWithProgress(t)
            }
            holder.itemView.setOnClickListener {
                openTimerEditor(timer)
            }
            holder.itemView.setOnLongClickListener {
                // With no main activity, no menu is shown, but the long press is still consumed by
                // returning true.
                App.mainActivity?.let {
                    AppHelper.showBottomDialog(
                        it as Activity, R.layout.munu_timer,
                        object : AppHelper.DialogCreateListener {
                            override fun onDialogCreate(dialog: Dialog, window: Window) {

                                window.findViewById<View>(R.id.tvEdit)
                                    .setOnClickListener {
                                        dialog.dismiss()
                                        openTimerEditor(timer)
                                    }
                                window.findViewById<View>(R.id.tvDelete)
                                    .setOnClickListener {
                                        dialog.dismiss()
                                        // Deletion checks connectivity here; the edit entry relies
                                        // on the check inside openTimerEditor.
                                        if (!BluetoothLocationHelper.isNetworkAvailable(
                                                AppHelper.getContext()
                                            )
                                        ) {
                                            showNeedInternetDialog()
                                            return@setOnClickListener
                                        }
                                        confirmDeleteTimer(timer)
                                    }
                            }
                        })
                }
                true
            }
        }
    }

    inner class TriggerBinder : ItemViewBinder<ScheduleRecord, TriggerHolder>() {
        override fun getItemId(item: ScheduleRecord): Long {
            return item.createUtc
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TriggerHolder {
            val view = inflater.inflate(R.layout.item_scene_trigger, parent, false)
            return TriggerHolder(view)
        }

        override fun onBindViewHolder(holder: TriggerHolder, item: ScheduleRecord) {
            val trigger = item
            bindHolder(holder, trigger)
        }

        private fun bindHolder(holder: TriggerHolder, trigger: ScheduleRecord) {
            // The row describes the trigger's source device. If no handler or info exists for
            // srcId, the name is set to null and the icon call receives null.
            val handler = network?.getDeviceHandler(trigger.srcId)
            val info = handler?.info
            holder.nameView.text = info?.name
            AppConfig.imageCache.setDeviceIcon(info, holder.iconView)
            // enableStart and enableEnd are formatted as hours and minutes to fill the
            // effective-period text.
            holder.periodView.text = AppHelper.getFormattedString(
                R.string.effective_period,
                TimeFormatter.formatDurationHm(trigger.enableStart),
                TimeFormatter.formatDurationHm(trigger.enableEnd)
            )
            // The condition text is derived from the trigger's tagId together with its min value.
            val cond = NetworkUiHelper.getStatusText(trigger.trigger.tagId, trigger.trigger.min)
            holder.triggerView.text = AppHelper.getFormattedString(
                R.string.triggering_condition,
                cond
            )
            holder.itemView.setOnClickListener {
                openTriggerEditor(trigger)
            }
            holder.itemView.setOnLongClickListener {
                AppHelper.showBottomDialog(
                    App.mainActivity as Activity, R.layout.munu_timer,
                    object : AppHelper.DialogCreateListener {
                        override fun onDialogCreate(dialog: Dialog, window: Window) {
                            // Uses the same bottom-menu layout as timers, with both entries
                            // relabelled for triggers.
                            window.findViewById<TextView>(R.id.tvEdit).apply {
                                setText(R.string.edit_trigger)
                                setOnClickListener {
                                    dialog.dismiss()
                                    openTriggerEditor(trigger)
                                }
                            }
                            window.findViewById<TextView>(R.id.tvDelete)
                                .apply {
                                    setText(R.string.delete_triggering)
                                    setOnClickListener {
                                        dialog.dismiss()
                                        if (!BluetoothLocationHelper.isNetworkAvailable(
                                                AppHelper.getContext()
                                            )
                                        ) {
                                            showNeedInternetDialog()
                                            return@setOnClickListener
                                        }
                                        confirmDeleteTrigger(trigger)
                                    }
                                }
                        }
                    })
                true
            }
        }
    }

    private fun showNeedInternetDialog() {
        // Requires App.mainActivity to be set, since the !! throws otherwise. The dialog is marked
        // not cancelable, and its single button only dismisses it.
        val context = App.mainActivity!!
        DialogBuilder(context)
            .setTitle(R.string.cozy_tips)
            .setMsg(R.string.online_timer_action_need_internet)
            .setCancelable(false)
            .setButtonListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .show()
    }

    /**
     * Opening an editor needs connectivity and a current fragment; the timer is stored under
     * timerKey before the page opens.
     */
    private fun openTimerEditor(timer: HistoryQuery) {
        if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
            showNeedInternetDialog()
            return
        }
        val fragment = App.mainActivity?.getCurrentFragment() ?: return
        AppConfig.putObject(timerKey, timer)
        fragment.openPage(TimerEditFragment::class.java)
    }

    /**
     * Mirrors openTimerEditor, storing the trigger under triggerKey and opening
     * SceneTriggerEditFragment.
     */
    private fun openTriggerEditor(trigger: ScheduleRecord) {
        if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
            showNeedInternetDialog()
            return
        }
        val fragment = App.mainActivity?.getCurrentFragment() ?: return
        AppConfig.putObject(triggerKey, trigger)
        fragment.openPage(SceneTriggerEditFragment::class.java)
    }

    /**
     * Created on first use and reused for every later transaction.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Shows the progress dialog and swaps in a callback that shows a result toast, closes the
     * dialog and then forwards the result to the callback it replaced; then it dispatches the
     * transaction. With no main activity, nothing is shown or dispatched.
     */
    private fun executeWithProgress(t: NetTrans) {
        val activity = App.mainActivity ?: return
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity)
        }
        progressDialog?.setMessage(
            AppHelper.getString(R.string.processing)
        )
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        val requestAt = System.currentTimeMillis()
        // Captured before setCallback replaces it. This holds the caller's own callback, which is
        // why callers must set theirs first.
        val nt = t.callbackRef
        t.setCallback { trans, code, message ->
            val now = System.currentTimeMillis()
            val duration = now - requestAt
            // 进度框至少显示一秒
            val minDur = 1000L
            // Example: a reply after 300 ms delays the toast and dismissal by 700 ms, while a
            // reply after 1500 ms runs them with no delay.
            postRunnableDelayed({
                AppHelper.showShortToastRes(
                    if (code == TransDispatcher.CODE_1) R.string.operate_success
                    else R.string.operate_failed
                )
                progressDialog?.setCancelable(true)
                progressDialog?.dismiss()
            }, if (duration < minDur) minDur - duration else 0L)
            // The forwarded callback runs at once, not after the delay, so its posted work may
            // land while the dialog is still showing.
            nt?.TransProcessed(trans, code, message)
        }
        NetworkUiHelper.dispatchTrans(t)
    }

    private fun confirmDeleteTimer(timer: HistoryQuery) {
        DialogBuilder(App.mainActivity!!)
            .setTitle(R.string.cozy_tips)
            .setMsg(R.string.sure_to_delete_timer)
            .setButtonListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {

                    dialog.dismiss()
                    // 1 为确认按钮
                    if (which == 1) {
                        // Timer deletion is keyed by the timer's createUtc.
                        val t = NetTrans.KeySessionTrans(timer.createUtc)
                        t.setCallback { _, code, _ ->
                            postRunnable {
                                if (code == TransDispatcher.CODE_1) {
                                    // Only the adapter's list changes here; timerItems keeps the
                                    // old entry until the next refreshItems rebuilds both lists.
                                    items.remove(timer)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                        executeWithProgress(t)
                    }
                }
            })
            .show()
    }

    private fun confirmDeleteTrigger(trigger: ScheduleRecord) {
        DialogBuilder(App.mainActivity!!)
            .setTitle(R.string.cozy_tips)
            .setMsg(R.string.sure_to_delete_trigger)
            .setButtonListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {

                    dialog.dismiss()
                    // 1 为确认按钮
                    if (which == 1) {
                        // Trigger deletion uses a different transaction class, also keyed by
                        // createUtc.
                        val t = NetTrans.SeqSessionTrans(trigger.createUtc)
                        t.setCallback { _, code, _ ->
                            postRunnable {
                                if (code == TransDispatcher.CODE_1) {
                                    // As with timers, only items loses the entry; triggerItems is
                                    // rebuilt on the next refreshItems.
                                    items.remove(trigger)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                        executeWithProgress(t)
                    }
                }
            })
            .show()
    }
}
