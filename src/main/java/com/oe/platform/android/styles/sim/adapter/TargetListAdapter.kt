/*
 * Binds targets into a RecyclerView as fixed-width items with stable ids. Each item shows an icon
 * and a name, and the icon's selected state starts from a stored flag for the target's short id.
 * For devices, live network state replaces that flag. Clicking a tag target hands its condition
 * record to listener. Clicking any other target flips the flag, stores it and sends a
 * SwitchContext for that short id. DISPLAY_ONLY targets get no item click listener.
 */
package com.oe.platform.android.styles.sim.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.ws.up.frame.CoreData
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.network.NetworkModels
import com.dalvetec.utils.BackPressHandler

/**
 *
 * horizontal targets
 */
internal class TargetListAdapter(var targets: ArrayList<Target>, private val spanCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: BackPressHandler<NetworkModels.ConditionRecord>? = null

    /**
     * The id is derived from the target's hashCode through longHashCode, so it stays stable only
     * while that hash does.
     */
    override fun getItemId(i: Int): Long {
        return targets[i].longHashCode(targets[i].hashCode().toLong())
    }

    init {
        setHasStableIds(true)
    }

    override fun getItemCount() = targets.size

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(group, i)
    }

    fun createHolder(parent: ViewGroup, i: Int): TargetHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_target, parent, false)
        // spanCount becomes the item width in pixels; the height of -1 is MATCH_PARENT.
        view.layoutParams = RecyclerView.LayoutParams(spanCount, -1)
        return TargetHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindHolder(holder as TargetHolder, i)
    }

    fun bindHolder(holder: TargetHolder, i: Int) {
        val target = targets[i]
        val id = getItemId(i)
        holder.itemView.setTag(id)

        AppConfig.imageCache.setTargetIcon(target, holder.icon)
        // A short id with no stored flag starts as not selected.
        var flagged = NetworkUiHelper.flagsById[target.shortId()] ?: false
        when {
            target.isDevice() -> {
                val network = CoreData.getInstance().network
                val dh = network?.getDeviceByShortId(target.shortId())
                val di = target.subject as NetworkModels.DeviceInfo
                when {
                    // For a unit of a parent device, the item counts as flagged only when the
                    // parent handler is flagged and the unit's bit in timeStamp is set; unit 2
                    // tests mask 4. A missing pid or a negative unit leaves the handler null, so
                    // the item is unflagged.
                    di.hasUnitIndex() -> {
                        val id1 = di.pid
                        val unit = di.unitIndex
                        val handler = if (id1 != null && unit >= 0) network?.getDeviceHandler(id1) else null
                        // the unit's bit in the handler's state mask
                        flagged = handler != null && handler.isFlagged && (handler.timeStamp and (1L shl unit)) != 0L
                    }
                    // A device the network does not know keeps the stored flag.
                    dh != null -> flagged = dh.isFlagged
                    else -> { }
                }
            }
            else -> { }
        }
        holder.icon.isSelected = flagged

        holder.nameView.text = target.name()

        TargetAdapterHelper.setClickListeners(holder, holder.icon, target)

        when (target.rawType()) {
            NetworkModels.DeviceCatalog.DeviceKind.DISPLAY_ONLY -> return
            else -> { }
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (target.isTag()) {
                    listener?.onData(target.subject as NetworkModels.ConditionRecord)
                    return
                }
                // For devices the icon is not changed here; it follows network state on the next
                // bind.
                val selected = !holder.icon.isSelected
                NetworkUiHelper.flagsById[target.shortId()] = selected
                if (!target.isDevice()) holder.icon.isSelected = selected

                // The new state is stored before sending, so a rebind of a non-device shows it at
                // once.
                NetworkUiHelper.sendContext(target.shortId(), ActContext.SwitchContext(selected))
                AppHelper.pulseView(view)
            }
        })
    }
}
