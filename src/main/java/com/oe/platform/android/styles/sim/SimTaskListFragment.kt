/*
 * Shows the timers whose name equals the fragment's "name" argument, one row per timer, each with
 * its target, its next run, its action and an enable switch. onContentCreated starts loadTasks.
 * loadTasks filters and sorts the timers on a background task, resolves each timer's target into a
 * cache, and then swaps the list and installs a fresh adapter on the main thread. TaskAdapter
 * reads the fragment's items and targets for binding. Toggling the switch flips the timer's
 * disable flag right away, sends it as a transaction behind a progress dialog, and restores the
 * flag if the transaction fails. Tapping a row opens TimerEditFragment.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.oe.platform.android.App
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.util.TimeFormatter
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.up.frame.CoreData
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import java.text.SimpleDateFormat
import java.util.Locale

class SimTaskListFragment : TitleBarFragment() {

    private val tag = SimTaskListFragment::class.java.simpleName
    /**
     * Timer entries backing the adapter; loadTasks replaces the whole list, and only on the main
     * thread.
     */
    private val items = ArrayList<NetworkModels.HistoryQuery>()
    /**
     * Cache from target id to resolved Target. Entries are only ever added, on the background
     * task, and a timer whose target cannot be resolved has no entry, so its row shows the unknown
     * label.
     */
    private val targets = HashMap<UniId, Target>()

    override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }

    /**
     * Looks up the title bar layout by id in the fragment's root view; requireView throws if the
     * view does not exist yet.
     */
    protected fun updateDivider(): RelativeLayout {
        return requireView().findViewById(ResourceIds.ViewIds.rlTitle)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        // Inflated without attaching; the cast requires the layout's root to be a LinearLayout.
        return inflater.inflate(R.layout.frag_sim_task_line, container, false) as LinearLayout
    }

    override fun onContentCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)
        // Both !! throw if the arguments or the "name" string are missing. An empty name stands
        // for ungrouped timers: it gets the ungrouped title and is still used as the filter.
        val name = arguments!!.getString("name")!!
        val title = if (name.isEmpty()) AppHelper.getString(R.string.ungrouped) else name
        loadTasks(name)

        view?.findViewById<TintImageView>(ResourceIds.ViewIds.ivBack)?.setOnClickListener { popBack() }
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)?.setText(title)
    }

    private fun loadTasks(name: String) {
        // Falls back to the global network; if neither exists, nothing loads and the list stays
        // empty.
        val network = network ?: getGlobalNetwork() ?: return
        postBackgroundTask {
            // A null timer name counts as "", so the ungrouped screen picks up timers whose name
            // is null as well as those named "".
            val list = network.getTimers(null, null).filter { (it.name ?: "") == name }.toMutableList()
            // TaskTimeComparator orders by nextInvokeUtc modulo 86,400,000 ms, the UTC time of
            // day. A timer due tomorrow at 08:00 UTC therefore sorts before one due today at 09:00
            // UTC.
            if (list.size > 1) {
                list.sortWith(TaskTimeComparator())
            }

            list.forEach {
                // Targets cached by an earlier pass are not looked up again. An unknown targetType
                // or a failed lookup yields null, and that id is skipped.
                if (targets.containsKey(it.targetId)) return@forEach
                val target = when (it.targetType) {
                    "dev" -> network.findDevice(it.targetId)?.let { h -> Target(h) }
                    "tag" -> network.getConfig(it.targetId)?.let { h -> Target(h) }
                    "group" -> network.getGroup(it.targetId)?.let { h -> Target(h) }
                    "scene" -> network.getPolicy(it.targetId)?.let { h -> Target(h) }
                    else -> null
                }
                target ?: return@forEach
                targets[it.targetId] = target
            }

            // The items swap and the RecyclerView setup run on the main thread. If the view is
            // gone by then, the ?. calls skip the setup, but items is still replaced.
            runOnMainThread {
                items.clear()
                items.addAll(list)
                view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)?.adapter = TaskAdapter()
                view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)?.addItemDecoration(
                    AppHelper.createHorizontalDivider(
                        context
                    )
                )
                view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)
                    ?.layoutManager = LinearLayoutManager(context)
            }
        }
    }

    inner class TaskAdapter : RecyclerView.Adapter<TaskViewHolder>() {

        /**
         * Formats a one-shot timer's next run as hours and minutes in the device's default time
         * zone.
         */
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        /**
         * Created on first use and reused for every switch toggle handled by this adapter.
         */
        var progressDialog: ProgressDialog? = null
            private set

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            return TaskViewHolder(layoutInflater.inflate(R.layout.item_timer_task, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            val item = items[position]
            // The tag lets the async failure callback check whether this recycled holder still
            // shows the same timer.
            holder.itemView.tag = item.createUtc

            val target = targets.get(item.targetId)
            if (target != null) {
                holder.nameView.text = "${target.name()}(${AppHelper.getString(target.typeName())})"
            } else {
                holder.nameView.setText(R.string.unknown)
            }

            // Weekly timers always count as valid and hide the invalid label. A one-shot timer is
            // valid only while nextInvokeUtc is in the future; otherwise its label shows and its
            // switch is disabled.
            val weeklyTimer = item.type == NetworkModels.TimerType.WEEKLY
            val valid: Boolean
            if (weeklyTimer) {
                holder.timeView.text = TimeFormatter.formatDurationHm(item.nextInvokeUtc)
                holder.repeatView.text = AppHelper.formatWeekdays(item.weekly)
                holder.invalidView.visibility = View.GONE
                valid = true
            } else {
                holder.timeView.text = timeFormat.format(item.nextInvokeUtc)
                holder.repeatView.text = AppHelper.formatDate(item.nextInvokeUtc)
                valid = item.nextInvokeUtc > System.currentTimeMillis()
                holder.invalidView.visibility = if (valid) View.GONE else View.VISIBLE
            }

            val action = item.action
            // Only the first node decides the row. A color node gives RGB text and a tinted
            // swatch, a cool-warm node gives CW text with a swatch derived from its temperature,
            // and anything else gives RGB text without a swatch. An empty node list sets neither
            // view here.
            if (action is NetworkModels.ActionSpec.ColorTrigger) {
                val nodes = action.rgbcw.packet.nodes
                if (nodes.isNotEmpty()) {
                    val node = action.rgbcw.packet.nodes[0]
                    if (node.hasColor()) {
                        val color = node.color
                        holder.executeView.setText(R.string.execute_rgb)
                        holder.colorView.visibility = View.VISIBLE
                        val colorInt = color.toArgb()
                        holder.colorView.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, colorInt))
                    } else if (node.hasCoolWarm()) {
                        holder.executeView.setText(R.string.execute_cw)
                        holder.colorView.visibility = View.VISIBLE
                        val colorInt = ThemeUtils.coolWarmColor(node.coolWarm.temp)
                        holder.colorView.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, colorInt))
                    } else {
                        holder.executeView.setText(R.string.execute_rgb)
                        holder.colorView.visibility = View.GONE
                    }
                }
            } else if (action is NetworkModels.ActionSpec.OnOffTrigger) {
                holder.executeView.setText(if (action.onOff) R.string.execute_on else R.string.execute_off)
                holder.colorView.visibility = View.GONE
            }

            // The listener is cleared before isChecked is set, so the programmatic change cannot
            // fire a listener from the item this holder showed before.
            holder.switchView.setOnCheckedChangeListener(null)
            holder.switchView.isChecked = !item.disable
            holder.switchView.isEnabled = valid
            holder.switchView.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked == !item.disable) return@setOnCheckedChangeListener
                if (!BluetoothLocationHelper.isNetworkAvailable(button.context)) {
                    showNeedInternetDialog()
                    holder.switchView.isChecked = !isChecked
                    return@setOnCheckedChangeListener
                }

                // The flag is flipped before the transaction is sent; the callback below flips it
                // back on failure.
                item.disable = !item.disable
                val trans = NetTrans.AreaItemSessionTrans(item)
                // Runs on the main thread. On success nothing changes. On failure the flag is
                // restored, and the switch is reset directly if the holder still shows this timer;
                // otherwise every row is rebound.
                trans.setCallback { trans, i, s ->
                    postRunnable {
                        if (i == TransDispatcher.CODE_SUCCESS) return@postRunnable
                        item.disable = !item.disable
                        if (holder.itemView.tag == item.createUtc) {
                            holder.switchView.isChecked = !item.disable
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
                // Must come after setCallback. executeWithProgress captures the callback already
                // set as callbackRef and calls it after its own handling.
                executeWithProgress(trans)
            }

            holder.itemView.setOnClickListener {
                // The target is looked up again from the live network rather than the cache. A row
                // whose target cannot be resolved ignores the tap.
                val network = CoreData.getInstance().network ?: return@setOnClickListener
                val target = when (item.targetType) {
                    "dev" -> network.getDeviceHandler(item.targetId)?.info?.let { h -> Target(h) }
                    "tag" -> network.getConfig(item.targetId)?.let { h -> Target(h) }
                    "group" -> network.getGroup(item.targetId)?.let { h -> Target(h) }
                    "scene" -> network.getPolicy(item.targetId)?.let { h -> Target(h) }
                    else -> null
                }

                if (target != null) {
                    if (BluetoothLocationHelper.isNetworkAvailable(AppHelper.getContext())) {
                        val page = App.mainActivity?.getCurrentFragment() ?: return@setOnClickListener
                        // The timer travels to TimerEditFragment through AppConfig under itemKey,
                        // and the target's raw type travels in the "type" argument.
                        AppConfig.putObject(TimerEditFragment.itemKey, item)
                        val args = Bundle()
                        args.putInt("type", target.rawType())
                        page.openPageKeepBack(TimerEditFragment::class.java, args)
                    } else {
                        showNeedInternetDialog()
                    }
                }
            }
        }

        private fun executeWithProgress(trans: NetTrans) {
            // Returns without showing the dialog or dispatching when there is no main activity.
            val activity = App.mainActivity ?: return
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
            }
            progressDialog!!.apply {
                setMessage(AppHelper.getString(R.string.processing))
                setCancelable(false)
                show()

                // The delay is 1000 ms minus the elapsed time, floored at 0. A reply after 300 ms
                // waits 700 ms, and a reply after 1500 ms runs at once.
                val begin = System.currentTimeMillis()
                val ln = trans.callbackRef
                trans.setCallback { t, i, s ->
                    val used = System.currentTimeMillis() - begin
                    // keep the progress dialog visible for at least one second
                    postRunnableDelayed(
                        {
                            AppHelper.showShortToastRes(if (i == TransDispatcher.CODE_SUCCESS) R.string.operate_success else R.string.operate_failed)
                            // Cancelable is restored before dismissing because show() ran with it
                            // off; the dialog object is kept for the next toggle.
                            progressDialog!!.setCancelable(true)
                            progressDialog!!.dismiss()
                        },
                        if (used < 1000L) 1000L - used else 0L
                    )
                    // The earlier callback runs immediately, without waiting for the delayed
                    // dismissal.
                    ln?.TransProcessed(t, i, s)
                }
                NetworkUiHelper.dispatchTrans(trans)
            }
        }

        private fun showNeedInternetDialog() {
            val context: Context = App.mainActivity
            // The cancel button is hidden, so the dialog has a single button, which dismisses it.
            DialogBuilder(context)
                .setTitle(R.string.cozy_tips)
                .setMsg(R.string.online_timer_action_need_internet)
                .setCancelButtonVisible(false)
                .setButtonListener(TaskDismissListener())
                .show()
        }
    }

    /**
     * Each view is looked up once, when the holder is created for a row view.
     */
    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val timeView: TextView = itemView.findViewById(R.id.tvTime)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val invalidView: TextView = itemView.findViewById(R.id.tvInvalid)
        val executeView: TextView = itemView.findViewById(R.id.tvExecute)
        val repeatView: TextView = itemView.findViewById(R.id.tvRepeat)
        val colorView: ImageView = itemView.findViewById(R.id.ivColor)
        val switchView: Switch = itemView.findViewById(R.id.sw)
    }

    /**
     * A new instance is made for each dialog; it dismisses the dialog whichever button is clicked.
     */
    private class TaskDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
