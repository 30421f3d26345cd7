/*
 * Builds the scene-editing page: a RecyclerView whose rows are a name/icon header, a detail label,
 * a devices/groups toggle, then "configured" and "not configured" sections of devices or groups.
 * loadScene classifies the network's items for this scene into `result` and fills the flat `items`
 * list, and MultiTypeAdapter picks a binder by each element's class. Tapping a device or group row
 * opens a TimerDialog; the chosen action creates, updates or deletes a scene item, dispatches a
 * NetTrans and moves the row between sections. The binders mutate `items`, `result` and `editable`
 * directly and must keep them in step, always followed by an adapter notify. Callers set addAction
 * and backAction; the list is built once, from init.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.runner.MainThreadRunner
import com.oe.platform.android.styles.sim.TimerHeaderViewBinder
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.dialog.TimerDialog
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.NetworkUiHelper.NetworkItems
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.TintImageView
import com.ws.up.frame.CoreData
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.actions.ActContext.SwitchContext
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetTrans.AddSceneItemTrans
import com.ws.up.frame.network.NetTrans.DelSceneItemTrans
import com.ws.up.frame.network.NetworkModels.BatchRecord
import com.ws.up.frame.network.NetworkModels.ChannelRecord
import com.ws.up.frame.network.NetworkModels.DeviceInfo
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.LightTypes
import com.ws.up.frame.network.NetworkModels.GroupItem
import com.ws.up.frame.network.NetworkModels.ActionSpec.ColorTrigger
import com.ws.up.frame.network.NetworkModels.ActionSpec.OnOffTrigger
import com.ws.up.frame.scene.AutoScene
import com.dalvetec.utils.Util
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps one BatchRecord in an editable list page; post2, used by loadScene, comes from the
 * MainThreadRunner base.
 */
class SimEditScenePage(
        private val inflater: LayoutInflater,
        scene: BatchRecord
) : MainThreadRunner() {
    /**
     * Keeps the constructor's record; updateSceneValue changes its custIcon and the binders add
     * items to it through createItem, but it is never replaced here.
     */
    var scene: BatchRecord = scene
        private set
    /**
     * Unused in the shown code.
     */
    private val simpleName: String = SimEditScenePage::class.java.simpleName
    /**
     * Inflated without a parent; the host attaches it after getting it from getView or rootView.
     */
    val rootView: View = inflater.inflate(R.layout.page_sim_edit_scene, null, false)
    /**
     * The adapter's backing list; its order is header value, detail label, toggle, then
     * label-plus-rows sections, and binders find section starts by indexOf on these marker
     * objects.
     */
    private val items = ArrayList<Any>()
    private val adapter = MultiTypeAdapter()
    /**
     * Only serves as the header row's element and is never reassigned, so it stays 0; HeaderBinder
     * ignores its value and reads sceneName and scene instead.
     */
    private var sceneValue: Int = 0
    /**
     * These three Strings are list rows drawn by TimerHeaderViewBinder; configuredLabel and
     * notConfiguredLabel also act as section markers found with indexOf, contains and remove.
     */
    private val detailLabel: String = AppHelper.getString(R.string.config_detail)
    private val configuredLabel: String = AppHelper.getString(R.string.configured)
    private val notConfiguredLabel: String = AppHelper.getString(R.string.not_configured)
    /**
     * Replaced once by loadScene; afterwards the binders move entries between its lists and add or
     * drop records in cardsById, which is what decides whether a row draws as configured.
     */
    private var result = NetworkItems()
    // true: devices are listed, false: groups are listed
    private var editable: AtomicBoolean = AtomicBoolean(true)
    /**
     * The posted list-building block reads the page through this reference and does nothing once
     * the page has been collected.
     */
    private val self = WeakReference(this)
    /**
     * Starts from the record's name and follows every edit in the header's text field; the
     * record's own name is not written here.
     */
    var sceneName: String = scene.name

    init {
        val tvTitle = rootView.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)
        tvTitle.setText(R.string.edit_scene)

        // The list holds the header value as a boxed java.lang.Integer, so the binder is
        // registered for the object class rather than the primitive int class.
        adapter.register(Int::class.javaObjectType, HeaderBinder())
        // Every String in the list, the detail label and both section labels, is drawn by this one
        // binder.
        adapter.register(String::class.java, TimerHeaderViewBinder())
        // `editable` is the only AtomicBoolean in the list, so this binder draws exactly the
        // toggle row.
        adapter.register(AtomicBoolean::class.java, ToggleBinder())
        adapter.register(DeviceInfo::class.java, DeviceBinder())
        adapter.register(GroupItem::class.java, GroupBinder())
        val ivBack = rootView.findViewById<TintImageView>(ResourceIds.ViewIds.ivBack)
        // Runs backAction when one is set; with none set, the tap does nothing.
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backAction?.run()
            }
        })
        val ivAdd = rootView.findViewById<TintImageView>(ResourceIds.ViewIds.ivAdd)
        // Runs backAction, the same callback as the back button; addAction is reached only from
        // the header row's add view.
        ivAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backAction?.run()
            }
        })

        // Called last so every binder is registered before the adapter can receive items.
        loadScene()
    }

    /**
     * Gets its result in two hops: classification runs inside AppHelper.runOnMainThread, then
     * post2 rebuilds `items` and attaches the adapter, decoration and layout manager. With no
     * network, nothing is built and updateSceneValue finds no header row.
     */
    private fun loadScene() {
        val network = CoreData.getInstance().network
        if (network !== null) {
            AppHelper.runOnMainThread(Runnable {
                // Fills devices, unassignedDevices, groups, unassignedGroups and cardsById for
                // this scene id; every later move between sections edits this object.
                result = NetworkUiHelper.classifyItems(network, scene.sceneId)
                post2(Runnable {
                    val self = self.get()
                    if (self !== null) {
                        // Clearing first lets the list be rebuilt from scratch on any run of this
                        // block.
                        items.clear()
                        // Example with editable true, two configured devices and one unassigned
                        // one: [0, detail, toggle, configured, d1, d2, notConfigured, d3], eight
                        // rows; an empty section contributes neither its label nor rows.
                        items.add(sceneValue)
                        items.add(detailLabel)
                        items.add(editable)
                        if (editable.get()) {
                            if (!result.devices.isEmpty()) {
                                items.add(configuredLabel)
                                items.addAll(result.devices)
                            }

                            if (!result.unassignedDevices.isEmpty()) {
                                items.add(notConfiguredLabel)
                                items.addAll(result.unassignedDevices)
                            }
                        } else {
                            if (!result.groups.isEmpty()) {
                                items.add(configuredLabel)
                                items.addAll(result.groups)
                            }

                            if (!result.unassignedGroups.isEmpty()) {
                                items.add(notConfiguredLabel)
                                items.addAll(result.unassignedGroups)
                            }
                        }

                        // Hands over the `items` list itself, so later in-place edits by the
                        // binders show up after a notify without another setItems.
                        adapter.setItems(items)
                        // The same RecyclerView is looked up three times; each lookup receives one
                        // piece of setup.
                        val header = self.rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)
                        header.adapter = adapter
                        val separator = self.rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)
                        // Adds one divider decoration per run; loadScene runs only from init here,
                        // so one divider is added.
                        separator.addItemDecoration(AppHelper.createHorizontalDivider(self.rootView.context))
                        val decoration = self.rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)
                        decoration.layoutManager = LinearLayoutManager(self.rootView.context)
                    }
                })
            })
        }
    }


    /**
     * Stores the chosen icon on the record as a Long and redraws the header, whose binder reloads
     * the icon from `scene`. indexOf finds the boxed 0 at position 0 by equals; it returns -1
     * before the list is built, and then nothing is notified.
     */
    fun updateSceneValue(value: Int) {
        scene.custIcon = value.toLong()
        val position = items.indexOf(sceneValue)
        if (position != -1) {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Same view as rootView, offered as a method.
     */
    fun getView(): View {
        return rootView
    }


    /**
     * Run by the header row's add view; the toolbar add button runs backAction instead.
     */
    var addAction: Runnable? = null
    var backAction: Runnable? = null

    /**
     * Draws the single header row: editable scene name, scene icon and add view.
     */
    inner class HeaderBinder : ItemViewBinder<Int, EditHeaderHolder>() {
        /**
         * The header element is always 0, whose hash is 0, so the id is this binder's hashCode
         * times 31.
         */
        override fun getItemId(item: Int): Long {
            return (hashCode() * 31).toLong() + item.hashCode()
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EditHeaderHolder {
            val view = inflater.inflate(R.layout.header_edit_scene, parent, false)
            return EditHeaderHolder(view)
        }

        override fun onBindViewHolder(holder: EditHeaderHolder, item: Int) {
            holder.editText.setText(sceneName)
            // Puts the cursor after the last character of the name.
            holder.editText.setSelection(sceneName.length)
            // A new watcher is added on every bind; each one copies the text into sceneName after
            // each change.
            holder.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    sceneName = s.toString()

                }
            })
            AppConfig.imageCache.setSceneIcon(scene, holder.iconView)
            holder.addView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    addAction?.run()
                }
            })
            // Preset scenes keep their name and icon and cannot be renamed or reach addAction from
            // this row.
            val isPresetScene = AutoScene.Preset.isSupported(scene.sceneId)
            holder.editText.isEnabled = !isPresetScene
            holder.addView.isEnabled = !isPresetScene
        }
    }

    /**
     * Draws the toggle row and swaps the list tail between device sections and group sections when
     * the unselected side is tapped.
     */
    inner class ToggleBinder : ItemViewBinder<AtomicBoolean, DeviceViewHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceViewHolder {
            val view = inflater.inflate(R.layout.item_select_scene_item_type, parent, false)
            return DeviceViewHolder(view)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, item: AtomicBoolean) {
            holder.deviceLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the side already shown leaves the list untouched.
                    if (item.get()) {
                        //this is device is chosen ,do nothing.
                        return
                    } else {
                        // Set before rebuilding so that loadScene and any rebind agree that
                        // devices are shown.
                        item.set(true)
                        holder.deviceIcon?.visibility = View.VISIBLE
                        holder.groupIcon?.visibility = View.INVISIBLE
                        // Drops both section labels and every group row, leaving header, detail
                        // and toggle at the front; remove and removeAll match by equals.
                        items.remove(configuredLabel)
                        items.remove(notConfiguredLabel)
                        items.removeAll(result.groups)
                        items.removeAll(result.unassignedGroups)

                        // Appends the device sections in the same order and with the same
                        // empty-section rule as loadScene.
                        if (!result.devices.isEmpty()) {
                            items.add(configuredLabel)
                            items.addAll(result.devices)
                        }

                        if (!result.unassignedDevices.isEmpty()) {
                            items.add(notConfiguredLabel)
                            items.addAll(result.unassignedDevices)
                        }
                        // A full notify, since both the row count and the row types after the
                        // toggle change.
                        adapter.notifyDataSetChanged()
                    }
                }
            })
            holder.groupLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Mirror of the device side: returns when groups are already shown, otherwise
                    // swaps device rows for group sections.
                    if (!item.get()) {
                        return
                    } else {
                        item.set(false)
                        holder.deviceIcon?.visibility = View.INVISIBLE
                        holder.groupIcon?.visibility = View.VISIBLE

                        items.remove(configuredLabel)
                        items.remove(notConfiguredLabel)
                        items.removeAll(result.devices)
                        items.removeAll(result.unassignedDevices)
                        if (!result.groups.isEmpty()) {
                            items.add(configuredLabel)
                            items.addAll(result.groups)
                        }

                        if (!result.unassignedGroups.isEmpty()) {
                            items.add(notConfiguredLabel)
                            items.addAll(result.unassignedGroups)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    /**
     * Draws one group row, shows its configured action, and lets a tap set or clear the group's
     * action in the scene.
     */
    inner class GroupBinder : ItemViewBinder<GroupItem, DeviceItemHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceItemHolder {
            val view = inflater.inflate(R.layout.item_edit_scene_device, parent, false)
            return DeviceItemHolder(view)
        }

        /**
         * Moves a group from the not-configured section to the top of the configured one, in both
         * `result` and `items`. Example: [0, detail, toggle, notCfg, g1, g2], tap g1 gives [0,
         * detail, toggle, notCfg, g2], then configured is inserted at 3 and g1 at 4, giving [0,
         * detail, toggle, cfg, g1, notCfg, g2].
         */
        private fun markGroupInside(group: ChannelRecord, ref: GroupItem) {
            // Stored under the record's targetId while onBindViewHolder looks up by groupId; the
            // row reads as configured when these keys match.
            result.cardsById[group.targetId] = group
            items.remove(ref)
            result.unassignedGroups.remove(ref)
            result.groups.add(ref)
            if (!items.contains(configuredLabel)) {
                // A new configured section always goes right after the toggle, ahead of any
                // not-configured section.
                items.add(items.indexOf(editable) + 1, configuredLabel)
            }
            if (result.unassignedGroups.isEmpty()) {
                // The not-configured label leaves together with its last row.
                items.remove(notConfiguredLabel)
            }
            items.add(items.indexOf(configuredLabel) + 1, ref)
        }

        /**
         * A group counts as configured exactly when cardsById holds a record for its id;
         * `editing`, `group` and `act` computed here are captured by the click listener below.
         */
        override fun onBindViewHolder(holder: DeviceItemHolder, item: GroupItem) {
            AppConfig.imageCache.setGroupIcon(item, holder.iconView)
            holder.nameText.text = item.name

            val group: ChannelRecord? = result.cardsById[item.groupId]
            val editing = group != null
            val act = group?.act?.toContext()
            if (!editing) {
                holder.configuredView.visibility = View.GONE
                holder.unconfiguredView.visibility = View.VISIBLE
            } else {
                holder.configuredView.visibility = View.VISIBLE
                holder.unconfiguredView.visibility = View.GONE
                // Only the first light node decides the status: a set color gives a circle tinted
                // with its ARGB value, a node with neither color nor cool/warm gives the RGB text
                // with no icon, and cool/warm gives a temperature-tinted circle.
                if (act is ActContext.RGBCWContext) {
                    val lights = act.packet.nodes
                    if (lights.isNotEmpty()) {
                        val light = lights[0]
                        if (light.hasColor()) {
                            // color
                            val color = light.color
                            holder.statusText.setText(R.string.execute_rgb)
                            holder.statusIcon.visibility = View.VISIBLE
                            holder.statusIcon.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, color.toArgb()))
                        } else if (!light.hasCoolWarm()) {
                            holder.statusText.setText(R.string.execute_rgb)
                            holder.statusIcon.visibility = View.GONE
                        } else {
                            // color temperature
                            val cold = LightTypes.hasColdChannel(item.type)
                            holder.statusText.setText(if (cold) R.string.execute_cw else R.string.adjust_brightness)
                            holder.statusIcon.visibility = if (cold) View.VISIBLE else View.GONE
                            val coldWarm = light.coolWarm
                            holder.statusIcon.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, ThemeUtils.toColor(coldWarm.temp)))
                        }
                    }
                } else {
                    // switch
                    val swc = act as SwitchContext
                    holder.statusText.setText(if (swc.payload.isOn) R.string.execute_on else R.string.execute_off)
                    holder.statusIcon.visibility = View.GONE
                }
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With no main activity available, the tap does nothing.
                    val ac = App.mainActivity ?: return
                    val type = item.type
                    val lightMin = LightTypes.lightRgbcw
                    val lightMax = LightTypes.lightW
                    // A type below lightRgbcw or above lightW opens the dialog as lightRgbcw; a
                    // type inside that range is passed through unchanged.
                    val finalType = if (lightMin > type || lightMax < type) LightTypes.lightRgbcw else type
                    val dialog = TimerDialog(ac, finalType)
                    dialog.setShowNone(true)
                    dialog.setOnChangeListener(object : TimerDialog.OnChangeListener {
                        // which selects the action: 0 on, 1 off, 2 a color from three values, 3 a
                        // color from two XY values, 4 removal; any other value dispatches nothing
                        // and only redraws.
                        override fun onChange(which: Int, values: DoubleArray?) {
                            var trans: NetTrans? = null
                            when (which) {
                                0 -> {
                                    val it = OnOffTrigger(true)
                                    if (editing) {
                                        // Choosing the state the switch already has returns before
                                        // any transaction, rebind or notify.
                                        if (act is SwitchContext && act.payload.isOn) return
                                        // A configured group keeps its record; only the action
                                        // changes, and the transaction is sent with true for an
                                        // existing item.
                                        group!!.act = it
                                        trans = AddSceneItemTrans(group!!, true)
                                    } else {
                                        // A new record is created in the scene with delay 0, sent
                                        // with false, and the row is moved into the configured
                                        // section.
                                        val group = scene.createItem(item.groupId, it, 0L)
                                        trans = AddSceneItemTrans(group, false)
                                        markGroupInside(group, item)
                                    }
                                }
                                1 -> {
                                    val it = OnOffTrigger(false)
                                    if (editing) {
                                        if (act is SwitchContext && !act.payload.isOn) return
                                        group!!.act = it
                                        trans = AddSceneItemTrans(group!!, true)
                                    } else {
                                        val group = scene.createItem(item.groupId, it, 0L)
                                        trans = AddSceneItemTrans(group, false)
                                        markGroupInside(group, item)
                                    }
                                }
                                2 -> {
                                    // values must be non-null with at least three entries here,
                                    // and at least two in case 3, or the !! and indexing throw.
                                    val color = Util.UIColor(values!![0], values[1], values[2])
                                    val cc = ActContext.RGBCWContext(color)
                                    val it = ColorTrigger(cc)
                                    if (editing) {
                                        group!!.act = it
                                        trans = AddSceneItemTrans(group!!, true)
                                    } else {
                                        val group = scene.createItem(item.groupId, it, 0L)
                                        trans = AddSceneItemTrans(group, false)
                                        markGroupInside(group, item)
                                    }
                                }
                                3 -> {
                                    val color = Util.ColorXY(values!![0], values[1])
                                    val cc = ActContext.RGBCWContext(color)
                                    val it = ColorTrigger(cc)
                                    if (editing) {
                                        group!!.act = it
                                        trans = AddSceneItemTrans(group!!, true)
                                    } else {
                                        val group = scene.createItem(item.groupId, it, 0L)
                                        trans = AddSceneItemTrans(group, false)
                                        markGroupInside(group, item)
                                    }
                                }
                                4 -> {
                                    // Only a configured group can be removed; for an unconfigured
                                    // one this case sends nothing.
                                    if (editing) {
                                        trans = DelSceneItemTrans(scene.sceneId, group!!.itemId)
                                        result.groups.remove(item)
                                        // The group returns at the front of the unassigned list,
                                        // and its row goes right after the not-configured label.
                                        result.unassignedGroups.add(0, item)
                                        result.cardsById.remove(item.groupId)
                                        items.remove(item)
                                        // The configured label leaves with the section's last row.
                                        if (result.groups.isEmpty()) {
                                            items.remove(configuredLabel)
                                        }

                                        if (!items.contains(notConfiguredLabel)) {
                                            // A re-created not-configured section is appended at
                                            // the end, which is after any configured section.
                                            items.add(notConfiguredLabel)
                                        }

                                        items.add(items.indexOf(notConfiguredLabel) + 1, item)
                                    }
                                }
                            }
                            if (trans != null) {
                                NetworkUiHelper.dispatchTrans(trans)
                            }
                            // Rebinding at once refreshes this row and also replaces the click
                            // listener, whose captured editing, group and act would no longer
                            // match cardsById.
                            onBindViewHolder(holder, item)
                            // A full notify, because rows may have moved between sections and
                            // labels may have been added or removed.
                            adapter.notifyDataSetChanged()
                        }
                    })
                    dialog.show()
                }
            })
        }
    }

    /**
     * Device version of GroupBinder: same section moves, status drawing and dialog actions, keyed
     * by devId, with the device's own value used as the dialog type.
     */
    inner class DeviceBinder : ItemViewBinder<DeviceInfo, DeviceItemHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceItemHolder {
            val view = inflater.inflate(R.layout.item_edit_scene_device, parent, false)
            return DeviceItemHolder(view)
        }

        /**
         * Same steps as markGroupInside, on the device lists of `result`.
         */
        private fun markDeviceInside(group: ChannelRecord, ref: DeviceInfo) {
            result.cardsById[group.targetId] = group
            items.remove(ref)
            result.unassignedDevices.remove(ref)
            result.devices.add(ref)
            if (!items.contains(configuredLabel)) {
                items.add(items.indexOf(editable) + 1, configuredLabel)
            }
            if (result.unassignedDevices.isEmpty()) {
                items.remove(notConfiguredLabel)
            }
            items.add(items.indexOf(configuredLabel) + 1, ref)
        }

        override fun onBindViewHolder(holder: DeviceItemHolder, item: DeviceInfo) {
            AppConfig.imageCache.setDeviceIcon(item, holder.iconView)
            holder.nameText.text = item.name

            // Configured exactly when cardsById holds a record for devId.
            val group: ChannelRecord? = result.cardsById[item.devId]
            val editing = group != null
            val act = group?.act?.toContext()
            if (!editing) {
                holder.configuredView.visibility = View.GONE
                holder.unconfiguredView.visibility = View.VISIBLE
            } else {
                holder.configuredView.visibility = View.VISIBLE
                holder.unconfiguredView.visibility = View.GONE
                if (act is ActContext.RGBCWContext) {
                    val lights = act.packet.nodes
                    if (lights.isNotEmpty()) {
                        val light = lights[0]
                        if (light.hasColor()) {
                            // color
                            val color = light.color
                            holder.statusText.setText(R.string.execute_rgb)
                            holder.statusIcon.visibility = View.VISIBLE
                            holder.statusIcon.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, color.toArgb()))
                        } else if (!light.hasCoolWarm()) {
                            holder.statusText.setText(R.string.execute_rgb)
                            holder.statusIcon.visibility = View.GONE
                        } else {
                            // color temperature
                            val cold = LightTypes.hasColdChannel(item.getValue())
                            holder.statusText.setText(if (cold) R.string.execute_cw else R.string.adjust_brightness)
                            holder.statusIcon.visibility = if (cold) View.VISIBLE else View.GONE
                            val coldWarm = light.coolWarm
                            holder.statusIcon.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, ThemeUtils.toColor(coldWarm.temp)))
                        }
                    }
                } else {
                    // switch
                    val swc = act as SwitchContext
                    holder.statusText.setText(if (swc.payload.isOn) R.string.execute_on else R.string.execute_off)
                    holder.statusIcon.visibility = View.GONE
                }
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the dialog with the device's value as given; no range fallback is
                    // applied, unlike GroupBinder.
                    val ac = App.mainActivity ?: return
                    val dialog = TimerDialog(ac, item.getValue())
                    dialog.setShowNone(true)
                    dialog.setOnChangeListener(object : TimerDialog.OnChangeListener {
                        override fun onChange(which: Int, values: DoubleArray?) {
                            var trans: NetTrans? = null
                            when (which) {
                                0 -> {
                                    val it = OnOffTrigger(true)
                                    if (editing) {
                                        // Same early return as for groups when the chosen on/off
                                        // state is already set.
                                        if (act is SwitchContext && act.payload.isOn) return
                                        group!!.act = it
                                        trans = NetTrans.AddSceneItemTrans(group!!, true)
                                    } else {
                                        // A new record for this device with delay 0, sent with
                                        // false, then the row joins the configured section.
                                        val group = scene.createItem(item.devId, it, 0L)
                                        trans = NetTrans.AddSceneItemTrans(group, false)
                                        markDeviceInside(group, item)
                                    }
                                }
                                1 -> {
                                    val it = OnOffTrigger(false)
                                    if (editing) {
                                        if (act is SwitchContext && !act.payload.isOn) return
                                        group!!.act = it
                                        trans = NetTrans.AddSceneItemTrans(group!!, true)
                                    } else {
                                        val group = scene.createItem(item.devId, it, 0L)
                                        trans = NetTrans.AddSceneItemTrans(group, false)
                                        markDeviceInside(group, item)
                                    }
                                }
                                2 -> {
                                    val color = Util.UIColor(values!![0], values[1], values[2])
                                    val cc = ActContext.RGBCWContext(color)
                                    val it = ColorTrigger(cc)
                                    if (editing) {
                                        group!!.act = it
                                        trans = NetTrans.AddSceneItemTrans(group!!, true)
                                    } else {
                                        val group = scene.createItem(item.devId, it, 0L)
                                        trans = NetTrans.AddSceneItemTrans(group, false)
                                        markDeviceInside(group, item)
                                    }
                                }
                                3 -> {
                                    val color = Util.ColorXY(values!![0], values[1])
                                    val cc = ActContext.RGBCWContext(color)
                                    val it = ColorTrigger(cc)
                                    if (editing) {
                                        group!!.act = it
                                        trans = NetTrans.AddSceneItemTrans(group!!, true)
                                    } else {
                                        val group = scene.createItem(item.devId, it, 0L)
                                        trans = NetTrans.AddSceneItemTrans(group, false)
                                        markDeviceInside(group, item)
                                    }
                                }
                                4 -> {
                                    // Removal works only for a configured device; the device goes
                                    // to the front of the unassigned list and its row right after
                                    // the not-configured label.
                                    if (editing) {
                                        trans = DelSceneItemTrans(scene.sceneId, group!!.itemId)
                                        result.devices.remove(item)
                                        result.unassignedDevices.add(0, item)
                                        result.cardsById.remove(item.devId)
                                        items.remove(item)
                                        if (result.devices.isEmpty()) {
                                            items.remove(configuredLabel)
                                        }
                                        if (!items.contains(notConfiguredLabel)) {
                                            items.add(notConfiguredLabel)
                                        }
                                        items.add(items.indexOf(notConfiguredLabel) + 1, item)
                                    }
                                }
                            }
                            if (trans != null) {
                                NetworkUiHelper.dispatchTrans(trans)
                            }
                            // Rebinds for the same reason as in GroupBinder: the fresh listener
                            // captures the updated configured state.
                            onBindViewHolder(holder, item)
                            adapter.notifyDataSetChanged()
                        }
                    })
                    dialog.show()
                }
            })
        }
    }


}
