/*
 * Lists the existing remotes of one device type so the user can copy one, under a new name, onto a
 * target device. onContentCreated reads the target short id and the type from the arguments.
 * loadDevices then queries the network on a background task and hands the rows to the main thread,
 * where remoteItems is replaced and a fresh RemoteAdapter is attached. Tapping copy on a row asks
 * for a name and dispatches an AddDeviceTrans built from that row's configs, and on success the
 * stack returns to SimRemoteFragment.
 */
package com.oe.platform.android.styles.sim

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.oe.platform.android.widget.replace.ReplaceRecyclerAdapter
import com.peldebex.widget.dialog.DialogBuilder
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.devices.ir.RemoteKeyMaps
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels.DeviceConfig

class RemoteCopyFragment : TitleBarFragment() {
    /**
     * Short id of the device that receives the copy; it is 0 unless the arguments give shortId.
     */
    private var targetShortId = 0
    /**
     * Internal remote type code, 1 by default; onContentCreated normalizes it if it falls in the
     * special range.
     */
    private var deviceType: Int = 1
    /**
     * Created once and reused, so repeated loadDevices calls show the same progress dialog.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Rows for the adapter; the whole list is swapped on the main thread and never modified in
     * place.
     */
    private var remoteItems = ArrayList<DeviceControlState>()

    override fun createTitleBar(): ViewGroup {
        val mTitle = requireView().findViewById<LinearLayout>(ViewIds.llTitle)
        mTitle.tag = true
        return mTitle
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_copy_remote, container, false) as LinearLayout
    }

    override fun onContentCreated(root: View, savedInstanceState: Bundle?) {
        super.onContentCreated(root, savedInstanceState)
        requireView().findViewById<TintImageView>(ViewIds.ivBack).setOnClickListener { popBack() }
        requireView().findViewById<RecyclerView>(ViewIds.rvRemote)
            .addItemDecoration(
                UiUtils.createHorizontalDivider(
                    context
                )
            )
        // When arguments is null the current value stays; otherwise a missing key gives 0 for the
        // short id and the current value for the type.
        targetShortId = arguments?.getInt("shortId", 0) ?: targetShortId
        deviceType = arguments?.getInt("type", deviceType) ?: deviceType
        // Codes in the special range are mapped back with normalizeCode before they are used for
        // the device query.
        if (RemoteKeyMaps.KeyCodeMapper.isSpecialRange(deviceType)) {
            deviceType = RemoteKeyMaps.KeyCodeMapper.normalizeCode(deviceType)
        }
        loadDevices()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadDevices() {
        val ctx = context ?: return
        // Reuses the existing dialog; with no context the method returns before showing anything.
        progressDialog = progressDialog ?: ProgressDialog(ctx)
        progressDialog?.setMessage(getString(R.string.loading_device_list))
        progressDialog?.show()
        postBackgroundTask {
            val net = network ?: globalNetwork
            // The network query takes the id from fromInternalCode, not the internal deviceType
            // itself.
            val id = RemoteKeyMaps.KeyCodeMapper.fromInternalCode(deviceType)
            val list = net?.listDevicesByType(id)
            val remoteStates = ArrayList<DeviceControlState>()
            for (device in list ?: ArrayList()) {
                // Only devices that pass countAll and carry a remote config become rows; the
                // payload config sc may be null and is kept as is.
                if (device.countAll()) {
                    val rc = device.prop?.getRemoteConfig(null)
                    val sc = device.prop?.getRmPayloadConf(null)
                    if (rc == null) {
                        continue
                    }
                    remoteStates.add(DeviceControlState(rc, sc, device))
                }
            }
            runOnMainThread {
                // The list is swapped and a new adapter is set on the main thread, so the adapter
                // never sees a list that is still being built.
                remoteItems = remoteStates
                requireView().findViewById<RecyclerView>(ViewIds.rvRemote)
                    .adapter = RemoteAdapter()
                requireView().findViewById<RecyclerView>(ViewIds.rvRemote).layoutManager = LinearLayoutManager(ctx)
                progressDialog?.dismiss()
                if (remoteItems.isEmpty()) {
                    // With no matching remote, a tip dialog with one button is shown, and
                    // dismissing it by any means leaves this page through popBack.
                    DialogBuilder(ctx)
                        .setTitle(UiUtils.getString(R.string.cozy_tips))
                        .setMsg(UiUtils.getString(R.string.no_remote_of_this_type))
                        .setCancelButtonVisible(false)
                        .setButtonListener(DismissClickListener)
                        .show().getDialog()
                        .setOnDismissListener {
                            popBack()
                        }
                }
            }
        }
    }

    class RemoteViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<View>(ViewIds.ivIcon) as ImageView
        val nameView = itemView.findViewById<View>(ViewIds.tvName) as TextView
        val copyView = itemView.findViewById<View>(ViewIds.tvCopy) as TextView
    }

    inner class RemoteAdapter :
        ReplaceRecyclerAdapter<RemoteViewHolder>() {
        override fun onCreateViewHolder(
            group: ViewGroup,
            type: Int
        ): RemoteViewHolder {
            val v = layoutInflater.inflate(R.layout.item_remote_copy, group, false)
            return RemoteViewHolder(v)
        }

        override fun onBindViewHolder(
            holder: RemoteViewHolder,
            index: Int
        ) {
            val item = remoteItems[index]
            AppConfig.imageCache.setDeviceIcon(item.base, holder.iconView)
            holder.nameView.text = item.base.name
            holder.copyView.setOnClickListener {
                // Each tap builds a new config from an empty JSON object, holding the row's remote
                // config and, if present, its payload config.
                val pf = DeviceConfig("{}")
                pf.setRemoteConfig(item.rc)
                item.secondary?.let { pf.setRmPayloadConf(it) }
                // Without a context the config is built but no dialog opens.
                val ctx = context ?: return@setOnClickListener
                val dialog = InputDialogBuilder(ctx)
                dialog.setTitle(getString(R.string.input_remot_name))
                    .setButtonListener(DialogInterface.OnClickListener { di, i ->
                        UiUtils.hideKeyboard(dialog.editText.windowToken)
                        // Button index 0 closes the dialog and index 1 confirms; any other index
                        // only hides the keyboard.
                        if (i == 0) {
                            di.dismiss()
                        } else if (i == 1) {
                            val name = dialog.getText(2)
                            // After the toast, an empty name keeps the dialog open so the user can
                            // try again.
                            if (TextUtils.isEmpty(name)) {
                                UiUtils.showShortToastRes(R.string.input_cannot_be_empty)
                                return@OnClickListener
                            }
                            di.dismiss()
                            // Lookup uses the same network the list was filled from. With no device at
                            // targetShortId, a toast shows and nothing is sent.
                            val net = network ?: globalNetwork
                            val ce = net?.getDeviceInfoByShortId(targetShortId)
                            if (ce == null || net == null) {
                                UiUtils.showToast(getString(R.string.target_not_found))
                                return@OnClickListener
                            }
                            // The new device takes the type of the source remote, the entered name
                            // and the copied config, and is attached to target ce on network net.
                            val addTrans = NetTrans.AddDeviceTrans(
                                item.base.type,
                                name,
                                pf.toMap(),
                                ce,
                                net
                            )
                            addTrans.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                                override fun TransProcessed(
                                    trans: NetTrans?,
                                    code: Int,
                                    msg: String?
                                ) {
                                    // Only CODE_SUCCESS counts as success; any other code is shown
                                    // in a toast after the failure text and a colon.
                                    if (code == TransDispatcher.CODE_SUCCESS) {
                                        UiUtils.showShortToastRes(R.string.operate_success)
                                        val t = trans as NetTrans.AddDeviceTrans
                                        // The result of the weight load is ignored through
                                        // NoOpResponseListener.
                                        RecentStore.loadWeightAsync(
                                            Target(t.devConf),
                                            NoOpResponseListener
                                        )
                                        // The return to SimRemoteFragment is posted to run after
                                        // this callback returns.
                                        postRunnable {
                                            popBackStackTo(
                                                SimRemoteFragment::class.java
                                            )
                                        }
                                    } else UiUtils.showToast(getString(R.string.operate_failed) + ":" + code)
                                }

                            })
                            // Nothing reaches the network until the transaction is dispatched
                            // here, after its callback has been set.
                            NetworkUiHelper.dispatchTrans(addTrans)
                        }
                    })
                    .show()
            }
        }

        override fun getItemCount() = remoteItems.size
        override fun getItemId(position: Int): Long {
            // Row ids come from the device's long id, so they follow the device rather than its
            // position.
            return remoteItems[position].base.getLongId()
        }
    }
}
