/*
 * Builds a two-section scene list from the current gateway network in CoreData: custom scenes and
 * the preset auto scenes. loadScenes splits the network's schedule records into custom Targets and
 * preset-backed Targets, then rebuilds the shared displayItems list on the handler. The
 * MultiTypeAdapter picks a binder from each item's class. The binders change displayItems in place
 * when headers are toggled, run presets and open the customize/reset dialog. The network listener
 * registered in init keeps the lists in step with gateway changes and record add/remove codes
 * until stop unregisters it.
 */
package com.oe.platform.android.styles.sim.history

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.runner.MainThreadRunner
import com.oe.platform.android.styles.sim.SceneDetailFragment
import com.oe.platform.android.styles.sim.SimStyleFragment
import com.oe.platform.android.styles.sim.adapter.SpaceSceneAdapter
import com.oe.platform.android.styles.sim.adapter.TargetAdapterHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.scene.AutoScene
import com.ws.up.frame.scene.AutoScene.ExecuteResult
import com.ws.up.frame.scene.AutoScene.Preset
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

/**
 * The root layout is inflated against group without attaching it, and callers reach it through
 * view.
 */
internal class ScenePage(private val inflater: LayoutInflater, group: ViewGroup?) : MainThreadRunner() {

    private val rootView = inflater.inflate(R.layout.page_sim_scene, group, false)
    /**
     * The posted rebuild in loadScenes reaches the page through this reference and skips the whole
     * rebuild when it has been cleared.
     */
    private val pageRef: WeakReference<ScenePage> = WeakReference(this)
    private val customTargets = ArrayList<Target>()
    /**
     * Every Preset in declaration order; AutoSceneBinder uses a preset's position here to index
     * its name, icon and rule arrays, so those arrays need at least as many entries as there are
     * presets.
     */
    private val sceneTypes = Preset.values().toList()
    /**
     * Maps a preset's sceneId to the Target for the record the network already holds under that
     * id; a hit means that preset is customized. loadScenes replaces the whole map.
     */
    private var targetsById = HashMap<UniId, Target>()
    /**
     * The element class chooses the binder: ExpandableSection is a header, Target a custom scene,
     * AtomicInteger the create-scene row, Int the spacer, Preset an auto-scene row.
     */
    private val displayItems = ArrayList<Any>() //显示实体，自定义场景列表或者预设场景列表
    private val adapter = MultiTypeAdapter(displayItems)
    private val customHeader = ExpandableSection(UiUtils.getString(R.string.cust_scene), customTargets, true)
    private val autoHeader = ExpandableSection(UiUtils.getString(R.string.auto_scene), sceneTypes, true)
    /**
     * This object is the single create-scene row item, and its value 1 feeds
     * ActionAddBinder.getItemId.
     */
    private val idCounter = AtomicInteger(1)
    /**
     * Added as a boxed Int, so SpaceSceneAdapter renders it as the spacer row between the two
     * sections.
     */
    private var selectedIndex = 0
    private val networkListener = object : NetworkDispatcher.NoOpListener() {

        // Reloads only when a non-null gateway arrives with a different networkId, for example
        // null to A or A to B; a replacement with the same id or with null changes nothing.
        override fun onGatewayReplaced(previous: GlobalNetwork?, replacement: GlobalNetwork?) {
            super.onGatewayReplaced(previous, replacement)
            if (replacement != null && (previous == null || replacement.networkId != previous.networkId)) loadScenes()
        }

        // Events for any network other than the current one are dropped. The list work is posted
        // to the handler. Code 1 removes the record's Target, code 0 adds or renames it, and any
        // other code only triggers a refresh.
        override fun onCodeReceived(
            nt: GlobalNetwork?,
            subject: NetworkModels.BatchRecord?,
            code: Int
        ) {
            if (nt == null || subject == null) return
            val network = CoreData.getInstance().network ?: return

            if (network.networkId != nt.networkId) return
            val target = Target(subject)
            handler.post {
                if (code == 1) {
                    // Removal goes through Target equality, so a Target freshly built from the
                    // subject removes the matching entry from all three collections.
                    customTargets.remove(target)
                    targetsById.remove(target.uniId())
                    displayItems.remove(target)
                } else if (code == 0) {
                    // A preset id goes only into targetsById, so the auto row's dialog switches to
                    // customized mode. Other ids are put at the front of customTargets, or the
                    // existing entry is renamed.
                    if (Preset.isSupported(target.uniId())) {
                        targetsById[target.uniId()] = target
                    } else if (!customTargets.contains(target)) customTargets.add(0, target)
                    else customTargets[customTargets.indexOf(target)].rename(subject.name)
                    // The row is inserted just below the custom header only while that section is
                    // expanded; when collapsed it stays in customTargets and shows up on the next
                    // expand.
                    if (!Preset.isSupported(target.uniId()) && !displayItems.contains(target) && customHeader.isExpanded) {
                        displayItems.add(displayItems.indexOf(customHeader) + 1, target)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    init {
        loadScenes()
        TargetAdapterHelper.registerTypes(adapter)
        adapter.register(ExpandableSection::class.java, SceneHeaderBinder())
        adapter.register(Int::class.javaObjectType, SpaceSceneAdapter())
        adapter.register(AtomicInteger::class.java, ActionAddBinder())
        adapter.register(Preset::class.java, AutoSceneBinder())
        adapter.setHasStableIds(true)
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    /**
     * Returns without touching the lists when there is no network or it has no schedules, so the
     * previous contents stay on screen.
     */
    private fun loadScenes() {
        UiUtils.runOnMainThread {
            val gatewayNetwork = CoreData.getInstance().network ?: return@runOnMainThread
            val sceneRecords = gatewayNetwork.schedules ?: return@runOnMainThread
            val scenes = ArrayList<Target>()
            val autoScenes = HashMap<UniId, Target>()
            for (record in sceneRecords) {
                val target = Target(record)
                // Preset-backed records are keyed by sceneId, so with duplicate ids the last
                // record wins.
                if (Preset.isSupported(record.sceneId)) {
                    autoScenes[record.sceneId] = target
                    continue
                }
                scenes.add(target)
            }
            // The records are read first and the lists are rebuilt afterwards on the handler's
            // thread. The whole display order is rebuilt from scratch each time: custom header,
            // custom scenes if expanded, create-scene action, spacer, auto header, presets if expanded.
            handler.post {
                val innerRef = pageRef
                val innerPage = innerRef.get()
                if (innerPage != null) {
                    innerPage.customTargets.clear()
                    innerPage.customTargets.addAll(scenes)
                    innerPage.displayItems.clear()
                    innerPage.displayItems.add(customHeader)
                    if (customHeader.isExpanded) innerPage.displayItems.addAll(customTargets)
                    innerPage.displayItems.add(idCounter)
                    innerPage.displayItems.add(selectedIndex)
                    // The map is swapped for the freshly built one instead of being merged, so
                    // presets whose records disappeared count as uncustomized again.
                    innerPage.targetsById = autoScenes
                    innerPage.displayItems.add(autoHeader)
                    if (autoHeader.isExpanded) innerPage.displayItems.addAll(sceneTypes)
                    innerPage.rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rv).adapter =
                        adapter
                    innerPage.rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rv).layoutManager =
                        LinearLayoutManager(innerPage.rootView.context)
                    innerPage.rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)
                        .addItemDecoration(UiUtils.createHorizontalDivider(innerPage.rootView.context))
                    innerPage.adapter.notifyDataSetChanged() // Notify the adapter to update the view
                }
            }
        }
    }

    inner class SceneHeaderBinder :
        ItemViewBinder<ExpandableSection, HeaderHolder>() {

        /**
         * Stable ids are enabled on the adapter, so each header keeps the id of its own hash for
         * as long as the object lives.
         */
        override fun getItemId(item: ExpandableSection): Long = item.hashCode().toLong()

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeaderHolder {
            return HeaderHolder(inflater.inflate(R.layout.item_scene_header, parent, false))
        }

        override fun onBindViewHolder(holder: HeaderHolder, item: ExpandableSection) {
            holder.title.text = item.title
            // The arrow points up (180°) while the section is expanded and down when collapsed;
            // the click handler below keeps it in sync without a rebind.
            holder.arrow.rotation = if (item.isExpanded) 180f else 0f
            // Only the custom header, which is always the first row, hides its divider.
            holder.divider.visibility = if (item == customHeader) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener {
                // Expanding inserts the section's data right after the header. For example, with
                // the custom header at 0 and two scenes, they land at 1 and 2 and push the create
                // row to 3. Collapsing removes every element equal to any data entry.
                item.isExpanded = !item.isExpanded
                holder.arrow.rotation = if (item.isExpanded) 180f else 0f
                if (item.isExpanded) displayItems.addAll(
                    displayItems.indexOf(item) + 1,
                    item.data
                )
                else displayItems.removeAll(item.data)
                adapter.notifyDataSetChanged()
            }
        }
    }

    inner class AutoSceneBinder :
        ItemViewBinder<Preset, AutoSceneHolder>() {

        /**
         * These arrays and ruleIds are indexed by the preset's position in sceneTypes; each holds
         * 14 entries in the same order.
         */
        private val sceneNameIds = intArrayOf(
            R.string.default_scene, R.string.come_home, R.string.go_out, R.string.sleep,
            R.string.get_up, R.string.night_up, R.string.dinner, R.string.bath, R.string.party, R.string.video,
            R.string.date, R.string.read, R.string.work, R.string.thinking
        )

        private val sceneIcons = com.oe.platform.android.constant.ResourceIds.DrawableIds.listIcons

        val ruleIds = intArrayOf(
            R.string.scene_rule_default, R.string.scene_rule_home, R.string.scene_rule_leave,
            R.string.scene_rule_sleep, R.string.scene_rule_up, R.string.scene_rule_night_up,
            R.string.scene_rule_dinner, R.string.scene_rule_bath, R.string.scene_rule_party,
            R.string.scene_rule_video, R.string.scene_rule_date, R.string.scene_rule_read,
            R.string.scene_rule_work, R.string.scene_rule_think
        )

        var dialog: AlertDialog? = null

        /**
         * The id mixes the preset's hash with its ordinal, so each preset keeps a stable id.
         */
        override fun getItemId(item: Preset): Long = item.hashCode() * 31L + item.ordinal

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): AutoSceneHolder {
            return AutoSceneHolder(inflater.inflate(R.layout.item_auto_scene, parent, false))
        }

        /**
         * While true, the dialog's customize button refuses to start another creation; a
         * successful add resets it to false.
         */
        private var executing = false

        override fun onBindViewHolder(holder: AutoSceneHolder, item: Preset) {
            val scene = item
            val index = sceneTypes.indexOf(scene)
            holder.icon.setImageResource(sceneIcons[index])
            holder.name.setText(sceneNameIds[index])
            holder.execute.setOnClickListener { button ->
                UiUtils.pulseView(button)
                // The tag records which preset this holder last started. The completion callback
                // restores the button and shows success only if the tag still refers to that same
                // preset.
                holder.itemView.tag = scene
                val result = AutoScene.INSTANCE.execute(scene) { result ->
                    handler.post {
                        val currentItem = holder.itemView.tag
                        if (currentItem === scene) {
                            holder.execute.isEnabled = true
                            holder.execute.setText(R.string.execute)
                            UiUtils.showShortToastRes(R.string.operate_success)
                        }
                    }
                }
                // SUCCESS disables the button and shows the executing text until the callback
                // re-enables it. EXECUTING, LIMIT and NETNULL only show a toast, and other results
                // do nothing.
                when (result) {
                    ExecuteResult.SUCCESS -> {
                        holder.execute.isEnabled = false
                        holder.execute.setText(R.string.executing)
                    }

                    ExecuteResult.EXECUTING -> {
                        UiUtils.showShortToastRes(R.string.wait_for_previous_auto_scene)
                    }

                    ExecuteResult.LIMIT -> {
                        UiUtils.showShortToastRes(R.string.auto_scene_limit)
                    }

                    ExecuteResult.NETNULL -> {
                        UiUtils.showToast(UiUtils.getString(R.string.error_code) + "1004")
                    }

                    else -> {}
                }
            }
            holder.itemView.setOnClickListener {
                // A non-null target means the network already holds a record for this preset,
                // which switches the dialog's texts and actions to customized mode.
                val target = targetsById[scene.sceneId]
                val activity = App.mainActivity ?: return@setOnClickListener
                // The dialog and its views are created once per binder and cached in the fields at
                // the end; texts and listeners are rewritten on every click, so they match the row
                // last tapped.
                if (dialog == null) {
                    val dv = LayoutInflater.from(activity).inflate(R.layout.dialog_auto_scene, null, false)
                    dialog = AlertDialog.Builder(activity).setView(dv).create()
                    okButton = dv.findViewById(R.id.tvOk) as TextView
                    customButton = dv.findViewById(R.id.tvCustom) as TextView
                    titleView = dv.findViewById(R.id.tvTitle) as TextView
                    ruleView = dv.findViewById(R.id.tvRule) as TextView
                    iconView = dv.findViewById(R.id.ivIcon) as ImageView
                    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }

                // With no record yet, a scene is added under the preset's sceneId using the row's
                // displayed name, and on success SimStyleFragment opens with the record as pending
                // data. With a record, its subject is stored under key 101 and SceneDetailFragment
                // opens.
                customButton!!.setOnClickListener {
                    if (executing) {
                        UiUtils.showShortToastRes(R.string.wait_for_previous_creation)
                        return@setOnClickListener
                    }
                    dialog!!.dismiss()
                    if (target == null) {
                        val gatewayNetwork =
                            CoreData.getInstance().network ?: return@setOnClickListener
                        val record = NetworkModels.BatchRecord(gatewayNetwork.networkId, scene.sceneId, holder.name.text.toString())
                        val trans = NetTrans.AddSceneTrans(record)
                        trans.callback = object : TransDispatcher.TransListener<NetTrans> {

                            override fun TransProcessed(obj: NetTrans?, code: Int, msg: String) {
                                onProcessed(obj, code, msg)
                            }

                            fun onProcessed(trans: NetTrans?, code: Int, msg: String) {
                                // Any code other than SUCCESS shows a toast with the mapped text
                                // and the raw code, for example the already-exist text followed by
                                // ": " and the code; unknown codes use the timeout text.
                                val textRes = when (code) {
                                    TransDispatcher.SUCCESS -> R.string.operate_success
                                    TransDispatcher.ALREADY_EXIST -> R.string.already_exist
                                    TransDispatcher.INTERNAL_ERROR -> R.string.internal_error
                                    else -> R.string.timeout
                                }
                                if (code != TransDispatcher.SUCCESS) {
                                    UiUtils.showToastWithFlag(UiUtils.getString(textRes) + ": " + code, false)
                                }
                                if (code == TransDispatcher.SUCCESS) {
                                    // Success work is posted to the handler because it resets
                                    // state and opens a page.
                                    handler.post {
                                        executing = false
                                        val bundle = Bundle().apply {
                                            putString("uniId", record.sceneId.toString())
                                            putBoolean("renameable", false)
                                        }
                                        AppConfig.setPendingData(record)
                                        App.mainActivity?.getCurrentFragment()?.openPage(SimStyleFragment::class.java)
                                    }
                                }
                            }
                        }
                        NetworkUiHelper.dispatchTrans(trans)
                    } else {
                        AppConfig.putObject(101, target.subject)
                        App.mainActivity?.getCurrentFragment()?.openPage(SceneDetailFragment::class.java)
                    }
                }
                ruleView!!.setText(ruleIds[index])
                iconView!!.setImageDrawable(holder.icon.drawable)
                // An uncustomized preset gets a title built from its name plus the rule text; a
                // customized one gets a fixed notice and no rule.
                titleView!!.text = if (target == null) UiUtils.getFormattedString(R.string.auto_scene_rules, holder.name.text) else UiUtils.getString(R.string.scene_has_been_custom)
                okButton!!.setText(if (target == null) android.R.string.ok else R.string.reset_defualt)
                // For a customized preset this button reads as a reset and sends a DelSceneTrans
                // for its record; otherwise it only dismisses the dialog.
                okButton!!.setOnClickListener { _ ->
                    dialog!!.dismiss()
                    if (target != null) {
                        val record = target.subject as NetworkModels.BatchRecord
                        NetworkUiHelper.dispatchTrans(NetTrans.DelSceneTrans(record))
                    }
                }
                ruleView!!.visibility = if (target == null) View.VISIBLE else View.GONE
                dialog!!.show()
            }
        }

        /**
         * Cached dialog views are filled when the dialog is first built and stay null until the
         * first row click.
         */
        var okButton: TextView? = null
        var customButton: TextView? = null
        var titleView: TextView? = null
        var ruleView: TextView? = null
        var iconView: ImageView? = null
    }

    inner class ActionAddBinder :
        ItemViewBinder<AtomicInteger, ActionAddHolder>() {

        /**
         * Combines the binder's hash with the counter's value, which is 1 as created.
         */
        override fun getItemId(item: AtomicInteger): Long {
            return (hashCode().toLong() + item.toLong())
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): ActionAddHolder {
            return ActionAddHolder(inflater.inflate(R.layout.item_scene_action_add, parent, false))
        }

        override fun onBindViewHolder(holder: ActionAddHolder, item: AtomicInteger) {
            holder.addText.setText(R.string.create_scene)
            // With no network the tap does nothing; otherwise the create dialog's record becomes
            // pending data and SimStyleFragment opens on the current fragment.
            holder.itemView.setOnClickListener { view ->
                val gatewayNetwork = CoreData.getInstance().network ?: return@setOnClickListener
                NetworkUiHelper.showCreateSceneDialog(gatewayNetwork) { record ->
                    val page = App.mainActivity?.getCurrentFragment() ?: return@showCreateSceneDialog
                    AppConfig.setPendingData(record)
                    page.openPage(SimStyleFragment::class.java)
                }
            }
        }
    }

    val view: View
        get() = rootView!!

    /**
     * Unregisters the listener added in init, so network events stop reaching this page.
     */
    override fun stop() {
        super.stop()
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }
}
