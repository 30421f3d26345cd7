/*
 * Binds a string item to a music control card whose layout depends on storage permission and on
 * MusicController's playlist. Without permission it shows a grant prompt; the prompt's
 * PermissionClickListener stores its pending request Disposable in the item view tag, and
 * onViewRecycled disposes it. With permission it shows the current track, the target resolved from
 * the left gain short id, and playback buttons wired to the shared listeners. The change text
 * opens a dialog listing light devices and then groups. Picking one updates MusicController gains,
 * updates AudioAnalyzer only if recording is allowed, and passes the target to onSelect.
 */
package com.oe.platform.android.styles.sim.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oe.platform.android.App
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.MusicController
import com.oe.platform.android.service.AudioAnalyzer
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.dalvetec.utils.BackPressHandler
import com.ws.up.frame.CoreData
import com.ws.up.frame.network.NetworkModels
import io.reactivex.disposables.Disposable
import me.drakeet.multitype.ItemViewBinder
import java.util.Collections

/**
 * The String item is used only for its hash as the item id; onSelect receives the target picked in
 * the dialog.
 */
class MusicTargetAdapter(val onSelect: BackPressHandler<Target>) : ItemViewBinder<String, MusicHolder>() {

    /**
     * Adapter of the most recently built picker dialog, refreshed through setItems when a hidden
     * dialog is shown again.
     */
    var adapter: TargetListAdapter? = null
    /**
     * Kept so TargetListAdapter can dismiss the dialog on selection and so a hidden dialog can be
     * reused.
     */
    var dialog: AlertDialog? = null
    /**
     * Main-looper handler, so dialog creation and show always run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    // Builds the sorted list of light devices and groups, then shows the picker dialog on the main thread
    @SuppressLint("InflateParams")
    private fun showTargetDialog(ctx: Context, onSelect: BackPressHandler<Target>) {
        // With no network there is nothing to pick, so no dialog appears.
        val network = CoreData.getInstance().network ?: return
        AppHelper.runOnMainThread(Runnable {
            val devices = network.allDevices
            val groups = network.groups
            // Each list is sorted on its own; devices still come before groups in the final list
            // because they are added first.
            Collections.sort(devices, DeviceNameComparator)
            Collections.sort(groups, GroupNameComparator)
            val items = ArrayList<Target>()
            for (device in devices) {
                // Null entries are skipped, and only devices whose value is classed as a light are
                // offered.
                if (device != null && NetworkModels.DeviceCatalog.LightTypes.isLight(device.getValue())) {
                    items.add(Target(device))
                }
            }
            for (group in groups) {
                if (group != null) {
                    items.add(Target(group))
                }
            }

            handler.post({
                // An existing hidden dialog is reused; otherwise a new one is built
                if (dialog == null || dialog!!.isShowing) {
                    // Inflated with a null root, which is why the InflateParams lint warning is
                    // suppressed.
                    val rvView = LayoutInflater.from(ctx).inflate(R.layout.dialog_select_music_target, null, false) as RecyclerView
                    dialog = AlertDialog.Builder(ctx).setView(rvView).create()
                    rvView.addItemDecoration(AppHelper.createHorizontalDivider(ctx))
                    // The new adapter captures this call's onSelect; the reuse branch only swaps
                    // items and keeps the onSelect given when that adapter was built.
                    adapter = TargetListAdapter(items, onSelect)
                    rvView.setAdapter(adapter)
                    rvView.setLayoutManager(LinearLayoutManager(ctx))
                    dialog!!.show()
                } else {
                    adapter?.setItems(items)
                    dialog!!.show()
                }
            })
        })
    }

    override fun getItemId(item: String): Long {
        // The id comes from the string hash, so equal strings share an id.
        return item.hashCode().toLong()
    }

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicHolder {
        val itemView = inflater.inflate(R.layout.item_common_music, parent, false)
        return MusicHolder(itemView)
    }

    override fun onViewRecycled(holder: MusicHolder) {
        super.onViewRecycled(holder)
        val itemView = holder.itemView
        val tag = itemView.tag
        // Cancels a pending permission request started from this item
        if (tag is Disposable) {
            val disposable = tag
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    public override fun onBindViewHolder(holder: MusicHolder, item: String) {
        val mainActivity = App.mainActivity ?: return
        // Permission is checked on every bind, so a rebind after a grant switches to the music
        // layout.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            holder.emptyText.setVisibility(View.GONE)
            holder.detailLayout.setVisibility(View.GONE)
            holder.permissionLayout.setVisibility(View.VISIBLE)
            // A fresh listener carries this holder, so its request Disposable is stored on this
            // item's tag.
            holder.grantText.setOnClickListener(PermissionClickListener(mainActivity, holder))
        } else {
            val musicList = MusicController.getMusicList()
            if (musicList.isEmpty()) {
                holder.emptyText.setVisibility(View.VISIBLE)
                holder.detailLayout.setVisibility(View.GONE)
                holder.permissionLayout.setVisibility(View.GONE)
            } else {
                holder.emptyText.setVisibility(View.GONE)
                holder.detailLayout.setVisibility(View.VISIBLE)
                holder.permissionLayout.setVisibility(View.GONE)
                val currentProgress = MusicController.getProgress()
                // Out-of-range stored index falls back to the first track
                val targetIndex = if (currentProgress >= 0 && currentProgress < musicList.size) currentProgress else 0
                val currentMusic = musicList[targetIndex]
                AppHelper.loadCoverAsync(currentMusic, holder.cover)
                holder.musicName?.setText(currentMusic.displayName)
                val leftGain = MusicController.getGainLeft()
                // A negative left gain means no target is associated, so the placeholder text is
                // shown.
                if (leftGain < 0) {
                    holder.deviceText.setText(AppHelper.getFormattedString(R.string.associated_target, AppHelper.getString2(R.string.not_associated)))
                } else {
                    val network = CoreData.getInstance().network
                    // The short id is looked up both as a device and as a group node. A device
                    // name wins, then a group name, then the placeholder; for example, if only a
                    // group matches, the group's name is shown.
                    val deviceInfo = if (network != null) network.getDeviceInfoByShortId(leftGain) else null
                    val network2 = CoreData.getInstance().network
                    val groupItem = if (network2 != null) network2.getNodeByShortId(leftGain) else null
                    val hView = holder.deviceText
                    val args = arrayOfNulls<Any>(1)
                    val name = deviceInfo?.name ?: groupItem?.name
                    args[0] = name ?: AppHelper.getString2(R.string.not_associated)
                    hView.setText(AppHelper.getFormattedString(R.string.associated_target, *args))
                }
                // Selected state reflects isPlaying as of this bind.
                holder.switchIcon.setSelected(MusicController.isPlaying())
                holder.switchIcon.setOnClickListener(CloseClickListener)
                holder.prevButton.setOnClickListener(SwitchOneClickListener)
                holder.nextButton.setOnClickListener(SwitchTwoClickListener)
                holder.changeText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The dialog is built with the tapped view's context.
                        showTargetDialog(view.context, onSelect)
                    }
                })
            }
        }
    }

    /**
     * Inner class so item clicks can reach the outer dialog field.
     */
    inner class TargetListAdapter(private var items: ArrayList<Target>, val onSelect: BackPressHandler<Target>) : RecyclerView.Adapter<TextHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextHolder {
            val itemView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)
            return TextHolder(itemView)
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        fun setItems(newItems: ArrayList<Target>) {
            items = newItems
            notifyDataSetChanged()
        }

        @SuppressLint(value = ["SetTextI18n"])
        override fun onBindViewHolder(holder: TextHolder, position: Int) {
            val target = items[position]
            // Groups get the localized groups label appended in parentheses; devices show only
            // their name.
            holder.text.setText(target.name() + (if (target.isDevice()) "" else "(" + AppHelper.getString2(R.string.groups) + ")"))
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The dialog closes first; then the gains are set from the target's short id
                    // and raw type.
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                    MusicController.setGains(target.shortId(), target.rawType())
                    // AudioAnalyzer is retargeted only when RECORD_AUDIO is granted, while
                    // MusicController gains are set either way.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(holder.itemView.getContext(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        AudioAnalyzer.getInstance().setDevice(target.shortId(), target.rawType())
                    }
                    // The callback runs last, after the controller state has been updated.
                    onSelect.onData(target)
                }
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
