/*
 * Shows the current user's networks and any local network configs in a tabbed pager, and offers
 * actions on each entry. onReadyHook reads networks and configs on a background task and copies
 * them into the fragment's lists on the main thread. refreshPages then groups the networks by
 * label into PageInfo tabs, with "All" first, and installs a fresh NetPagerAdapter; a trailing tab
 * holds the local configs when there are any. Each tab is a NetPage whose RecyclerView switches
 * between a linear and a grid adapter, and tapping an item opens the action dialog built in
 * bindItem. Most actions that change data end by calling onReadyHook again, so the whole list is
 * rebuilt from the manager rather than patched by hand.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.ShareJoinDialog
import com.oe.platform.android.util.UiUtils
import com.oe.platform.android.widget.TintedProgressDialog
import com.oe.platform.android.widget.TintImageView
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.api.Account
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.CoreData
import com.ws.up.frame.UniId
import com.ws.up.frame.ProcMessages
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels.NetworkInfo2 as GlobalNetConfig
import com.ws.up.frame.network.NetworkShare.SharedNetwork
import com.ws.up.ui.config.UiHelper
import java.util.ArrayList
import java.util.HashMap

/**
 * Networks, pages and local configs live in the fragment and are shared with the inner pager, page
 * and adapter classes, which read them directly.
 */
class SimNetlistFragment : TitleBarFragment() {

    private val tag = SimNetlistFragment::class.java.simpleName

    /**
     * Created in onContentCreated only once an activity is available; dispatchActivityResult and
     * onPauseHook dereference it with !!, so they rely on that setup having run.
     */
    private var scanner: ShareJoinDialog? = null

    /**
     * Created lazily by uploadConfig and then reused for later uploads; the nested upload
     * callbacks all update and dismiss this same instance.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Cache of view id to looked-up view, filled by findChildView and emptied by updateDivider
     * when the view is destroyed, so a re-created view is never served stale children.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 本地配网
     */
    private val localConfigs = ArrayList<GlobalNetConfig>()

    /**
     * Networks of the current user, replaced as a whole by onReadyHook on the main thread; reads
     * and removals in refreshPages and the delete flow lock on this list.
     */
    private val networks = ArrayList<GlobalNetwork>()

    /**
     * Tab model in display order: the "All" page first, then one page per distinct non-empty
     * label, in the order the labels are first met while scanning networks.
     */
    private val pages = ArrayList<PageInfo>()

    /**
     * Labels of pages in the same order, kept for the location spinner of the create/edit dialog.
     */
    private val pageLabels = ArrayList<String>()

    /**
     * 线性模式
     */
    private var linearMode: Boolean = true

    /**
     * Rebuilds pages from networks and replaces the pager adapter. Example: A with labels [Home],
     * B with [Home, Office], C with none gives All(A,B,C), Home(A,B), Office(B); C appears only on
     * All.
     */
    private fun refreshPages() {
        // The pages are built for the activity's pager: a list that has left the screen (a scan's
        // late callback) has no activity and nothing to build.
        val act = activity ?: return

        // Pages are rebuilt from scratch on each call; the old PageInfo lists are dropped, not
        // updated.
        pages.clear()

        // The "All" page gets a snapshot, so later changes to networks do not alter a page that is
        // already on screen.
        val allNetworks = ArrayList<GlobalNetwork>(networks)

        pages.add(
                PageInfo(
                        getString(R.string.all),
                        allNetworks
                )
        )

        // Any error while reading labels is printed and swallowed; the pages built up to that
        // point are still shown.
        try {

            synchronized(networks) {
                for (n in networks) {
                    val labelNames = n.getLabelNames()

                    for (label in labelNames) {
                        if (!TextUtils.isEmpty(label)) {
                            val ns = ArrayList<GlobalNetwork>()

                            // PageInfo equality uses the label alone, so this probe matches an
                            // existing page with the same label even though its list is empty.
                            val item = PageInfo(
                                    label,
                                    ns
                            )

                            // A new label starts a page with this network as its first member; a
                            // known label adds the network to the page found by indexOf.
                            if (!pages.contains(item)) {
                                ns.add(n)
                                pages.add(item)
                            } else {
                                val ns1 = pages[pages.indexOf(item)].list

                                // Guards against adding the same network twice when its label list
                                // repeats a label.
                                if (!ns1.contains(n)) {
                                    ns1.add(n)
                                }
                            }
                        }

                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Labels are re-collected after the pages so the spinner sees the same order as the tabs.
        pageLabels.clear()

        pages.forEach {
            pageLabels.add(it.label)
        }

        (findChildView(R.id.pager) as ViewPager).adapter = NetPagerAdapter(act)
    }

    /**
     * Keeps the current adapter and its live NetPages but rebinds their lists, so markers such as
     * the network in use are redrawn without rebuilding the tabs. Requires that an adapter is
     * already set and that it is a NetPagerAdapter.
     */
    private fun refreshPagerAdapter() {
        (findChildView(R.id.pager) as ViewPager).adapter!!.run {
            this as NetPagerAdapter
            refresh()
        }
    }

    /**
     * Attaches the tap handler used by both the linear and the grid adapter. isLocal true means
     * data is a GlobalNetConfig not yet uploaded; false means it is a GlobalNetwork. The tap opens
     * dialog_network with use, share, sync, rename and delete actions.
     */
    private fun bindItem(holder: RecyclerView.ViewHolder, isLocal: Boolean, data: Any?) {
        holder.itemView.setOnClickListener {
            // Read at tap time rather than bind time, so the comparison below uses the network
            // current when the dialog opens.
            val currentUserNetwork = CoreData.getInstance().networkManager.getLocalNetwork()

            // A tap after the fragment has left its activity is ignored.
            val ctx = activity ?: return@setOnClickListener

            UiUtils.showDialog(ctx, R.layout.dialog_network, object : UiUtils.OnDialogCreateListener {
                override fun onDialogCreate(dialog: Dialog, window: Window) {
                    val tvUse = window.decorView.findViewById<View>(R.id.tvUse) as TextView
                    val llShare = window.decorView.findViewById<LinearLayout>(R.id.llShare)
                    val tvShare = window.decorView.findViewById<TextView>(R.id.tvShare)
                    val llSync = window.decorView.findViewById<LinearLayout>(R.id.llSync)
                    val llModify = window.decorView.findViewById<LinearLayout>(R.id.llRename)
                    val llDelete = window.decorView.findViewById<LinearLayout>(R.id.llDelete)

                    // Defaults shown when data is neither type: zero devices, an empty name, "--"
                    // as owner and time 0.
                    var deviceCount = 0
                    var name = ""

                    var owner = "--"
                    var time = 0L

                    when (data) {
                        is GlobalNetwork -> {
                            deviceCount = data.getDeviceCount()
                            name = data.getNetworkName()

                            // Owner is the email of the user whose id equals the owner id; with no
                            // match "--" stays, and with several matches the last one wins.
                            data.getUsers().forEach {
                                if (it.userId == data.getOwnerId()) {
                                    owner = it.email
                                }
                            }

                            time = data.getInfo().createUtc
                        }
                        is GlobalNetConfig -> {
                            // A local config has no device count of its own, so it is taken from
                            // the manager's network with the same id, or 0 when there is none.
                            deviceCount = CoreData.getInstance().networkManager.getNetwork(data.networkId)?.getDeviceCount() ?: 0
                            name = data.name
                            owner = UiUtils.getString(R.string.local_user_name)
                            time = data.createUtc
                        }
                    }

                    tvUse.background = UiUtils.getTintedDrawable(R.drawable.round_rect_orange, AppSettings.getThemeColor())

                    window.decorView.findViewById<TextView>(R.id.tvNetwork).text = name
                    window.decorView.findViewById<TextView>(R.id.tvOwner).text =
                            UiUtils.formatString(R.string.network_owner, owner)
                    window.decorView.findViewById<TextView>(R.id.tvTime).text =
                            UiUtils.formatString(R.string.create_at, UiUtils.formatTime(time))
                    window.decorView.findViewById<TextView>(R.id.tvCount).text =
                            UiUtils.formatString(R.string.device_count, deviceCount)
                    // The same button uploads a local config but switches to a network.
                    tvUse.text = ctx.getString(if (isLocal) R.string.upload_place else R.string.use_place)

                    tvUse.setOnClickListener {
                        dialog.dismiss()

                        if (isLocal) {
                            // Uploading runs the load, local delete and sync chain of
                            // uploadConfig; this callback only decides what to show once that
                            // chain has finished.
                            uploadConfig(data as GlobalNetConfig, object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                                override fun Ret(code: Int, msg: String?, d: GlobalNetwork?) {
                                    if (code == ProcCodes.SUCC) {
                                        DialogBuilder(ctx).setMsg(UiUtils.getString(R.string.upload_net_success_use_now))
                                                .setButtonListener(DialogInterface.OnClickListener { di, which ->
                                                    di.dismiss()

                                                    // Only the button reported as 1 switches to the
                                                    // uploaded network; any other button just closes the
                                                    // prompt.
                                                    if (which == 1) {
                                                        // The config's network id is looked up again in the
                                                        // manager, since after upload the network object is
                                                        // the one to switch to.
                                                        AppSettings.switchNetwork(
                                                                CoreData.getInstance().networkManager.getNetwork((data as GlobalNetConfig).networkId)
                                                        )
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show()

                                        // Reloads lists after a successful upload so the new
                                        // network appears under its tabs.
                                        onReadyHook()
                                    } else {
                                        UiUtils.showMessage(UiUtils.getString(R.string.upload_net_failed) + " :" + code)
                                    }
                                }
                            })
                        } else {
                            // Tapping "use" on the network already in use does nothing; otherwise
                            // the pager is redrawn only when switchNetwork reports true.
                            if (currentUserNetwork?.getNetworkId() != (data as GlobalNetwork).getNetworkId()) {
                                if (AppSettings.switchNetwork(data)) {
                                    refreshPagerAdapter()
                                }
                            }
                        }
                    }

                    tvShare.text =
                            ctx.getString(if (isLocal) R.string.upload_and_share else R.string.share_net)
                    llShare.setOnClickListener {
                        dialog.dismiss()
                        shareNetwork(data)
                    }

                    // Sync handling is left to SyncClickListener, which is given this dialog.
                    llSync.setOnClickListener(SyncClickListener(dialog))

                    // Renaming applies only to networks, so the entry is hidden for local configs.
                    llModify.visibility = if (data is GlobalNetwork) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    llModify.setOnClickListener {
                        dialog.dismiss()
                        editNetwork(data as GlobalNetwork)
                    }

                    llDelete.setOnClickListener {
                        dialog.dismiss()

                        // The removal itself is wrapped in a Runnable and run only from one of the
                        // confirmation dialogs chosen below.
                        val delete = Runnable {
                            // Shared by both removal paths; the manager may answer off the main
                            // thread, so the result is handled inside runOnUiThread.
                            val callback = object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                                override fun Ret(code: Int, msg: String?, network: GlobalNetwork?) {
                                    UiUtils.runOnUiThread(Runnable {
                                        if (code == ProcCodes.SUCC) {
                                            // On success the network is unsubscribed and the lists
                                            // are reloaded from the manager.
                                            NetworkUiHelper.unsubscribeNetwork(network)
                                            UiUtils.showToastRes(R.string.delete_success, 0)
                                            onReadyHook()
                                        } else {
                                            UiUtils.showToast(UiUtils.getString(R.string.delete_failed) + ": " + code, false)
                                        }
                                    })
                                }
                            }

                            // The config is dropped from the local list and pages are rebuilt
                            // before the manager answers, so the tab changes at once.
                            if (isLocal) {
                                localConfigs.remove(data)

                                val manager = CoreData.getInstance().networkManager

                                manager.removeLocalNetwork((data as GlobalNetConfig).networkId, callback)

                                refreshPages()
                            } else {
                                // When the "All" page holds only one network, deleting is
                                // refused, so the user always keeps at least one network.
                                if (pages[0].list.size == 1) {
                                    UiUtils.showToast(getString(R.string.only_one_net), false)
                                } else {
                                    // Deleting the network in use first switches to a neighbour.
                                    // Candidates are index-1, index-2, index+1, first in range
                                    // wins. With [A,B,C,D]: deleting C (2) tries 1 → B; deleting A
                                    // (0) tries -1, -2, then 1 → B.
                                    if (((data as GlobalNetwork).getNetworkId()) == currentUserNetwork?.getNetworkId()
                                    ) {
                                        var targetIndex = -1

                                        synchronized(networks) {
                                            // indexOf gives -1 when data is no longer in networks;
                                            // the candidates are then -2, -3, 0, so the first
                                            // network is chosen.
                                            targetIndex = networks.indexOf(data)
                                        }

                                        val tempIndex = intArrayOf(
                                                targetIndex - 1,
                                                targetIndex - 2,
                                                targetIndex + 1
                                        )

                                        var targetNet: GlobalNetwork? = null

                                        synchronized(networks) {
                                            for (i in tempIndex) {
                                                if ((i in 0 until networks.size)) {
                                                    targetNet = networks[i]
                                                    break
                                                }
                                            }
                                        }

                                        // The pager is redrawn only when a candidate exists and
                                        // the switch succeeds; when neither holds, deletion goes
                                        // on without switching.
                                        if (targetNet != null && AppSettings.switchNetwork(targetNet!!)) {
                                            refreshPagerAdapter()
                                        }
                                    }

                                    // Removed locally before quitSelf answers, so the following
                                    // refreshPages already leaves it out; the callback then
                                    // reloads from the manager.
                                    synchronized(networks) {
                                        networks.remove(data)
                                    }

                                    CoreData.getInstance().networkManager.quitSelf(
                                            data,
                                            callback
                                    )

                                    refreshPages()
                                }
                            }
                        }

                        // A network that still has devices needs a typed confirmation; networks
                        // without devices and local configs get a plain yes/no dialog.
                        if (data is GlobalNetwork && data.getDeviceCount() > 0) {
                            val dialog = AlertDialog.Builder(ctx).setView(R.layout.dialog_delete_net).create()

                            dialog.setOnShowListener {
                                val window1 = dialog.window!!

                                // A transparent window background lets the layout's own shape show
                                // instead of the default dialog frame.
                                window1.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                                val tvTip = window1.findViewById<View>(R.id.tv_tip3) as TextView
                                val etInput = window1.findViewById<View>(R.id.et_confirm) as EditText
                                val tvConfirm = window1.findViewById<View>(R.id.tv_reopen) as TextView
                                val tvCancel = window1.findViewById<View>(R.id.tv_cancel) as TextView

                                // The tip string is rendered as HTML so its markup shows as
                                // formatting.
                                tvTip.text = Html.fromHtml(getString(R.string.net_delete_consequences3))

                                tvCancel.setOnClickListener { dialog.dismiss() }

                                tvConfirm.setOnClickListener {
                                    dialog.dismiss()

                                    delete.run()
                                }

                                // Confirm stays disabled until the typed text matches the
                                // confirmation phrase.
                                tvConfirm.isEnabled = false

                                etInput.addTextChangedListener(object : TextWatcher {
                                    override fun afterTextChanged(s: Editable?) {
                                        if (s == null)
                                            return

                                        val str = s.toString()

                                        if (TextUtils.isEmpty(str))
                                            return

                                        val confirm = getString(R.string.i_confirm_delete)

                                        // Both sides are trimmed of characters up to space and
                                        // lowercased, so extra surrounding spaces or different
                                        // letter case still match; any other difference disables
                                        // the button.
                                        if (confirm.trim { it <= ' ' }.lowercase() == str.trim { it <= ' ' }.lowercase()) {
                                            tvConfirm.isEnabled = true
                                        } else {
                                            tvConfirm.isEnabled = false
                                        }
                                    }

                                    override fun beforeTextChanged(
                                            s: CharSequence,
                                            start: Int,
                                            count: Int,
                                            after: Int
                                    ) {

                                    }

                                    override fun onTextChanged(
                                            s: CharSequence,
                                            start: Int,
                                            before: Int,
                                            count: Int
                                    ) {

                                    }
                                })

                            }

                            dialog.show()
                        } else {
                            // ConfirmClickListener is handed the delete Runnable to run on
                            // confirmation.
                            DialogBuilder(ctx).setTitle(UiUtils.getString(R.string.sure_to_delete_network))
                                    .setMsg(UiUtils.getString(R.string.delete_network_tip))
                                    .setButtonListener(ConfirmClickListener(delete))
                                    .setCancelable(false)
                                    .show()
                        }
                    }
                }
            })
        }
    }

    /**
     * Uploads a local config in three chained steps: loadLocalNetwork, then removeLocalNetwork of
     * the config, then syncAllParts. A load failure stops the chain and is passed straight to
     * callback. A failed delete or sync only shows a toast and the chain goes on, so callback then
     * receives the load step's success even though a later step failed.
     */
    private fun uploadConfig(config: GlobalNetConfig, callback: ProcCodes.ResultCallbackOne<GlobalNetwork>?) {
        // One dialog is kept and reused, so repeated uploads do not create new dialog instances.
        if (progressDialog == null) {
            progressDialog = TintedProgressDialog(activity)
        }

        progressDialog!!.setMessage(UiUtils.getString(R.string.uploading_network))
        // Not cancelable while the chain runs; it becomes cancelable again just before each
        // dismiss.
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()

        CoreData.getInstance().networkManager.loadLocalNetwork(
                config.networkId,
                object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                    override fun Ret(code: Int, msg: String?, d: GlobalNetwork?) {
                        if (code != ProcCodes.SUCC) {
                            UiUtils.toast(R.string.upload_net_failed, false)
                            progressDialog?.setCancelable(true)
                            progressDialog?.dismiss()
                            callback?.Ret(code, msg, d)
                            return
                        }

                        // Reloads after the load step so the uploaded network shows while the rest
                        // of the chain runs.
                        onReadyHook()

                        CoreData.getInstance().networkManager.removeLocalNetwork(
                                config.networkId,
                                object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                                    override fun Ret(deleteCode: Int, deleteMsg: String?, network: GlobalNetwork?) {
                                        // A failed local delete is only reported; it does not stop
                                        // the sync that follows.
                                        if (deleteCode != ProcCodes.SUCC) {
                                            UiHelper.showToast(
                                                    UiUtils.getString(R.string.delete_local_net_failed),
                                                    false
                                            )
                                        }

                                        onReadyHook()

                                        // The message is changed on the main thread because this
                                        // callback may arrive elsewhere.
                                        runOnMainThread(Runnable {
                                            progressDialog!!.setMessage(UiUtils.getString(R.string.Synchronizing_network))
                                        })

                                        CoreData.getInstance().networkRegistry.syncAllParts(
                                                false, true,
                                                object :
                                                        ProcCodes.ResultCallbackOne<List<GlobalNetConfig>> {
                                                    override fun Ret(syncCode: Int, syncMsg: String?, list: List<GlobalNetConfig>?) {
                                                        if (syncCode != ProcCodes.SUCC) {
                                                            UiUtils.toast(R.string.sync_net_failed, false)
                                                        }

                                                        onReadyHook()

                                                        // The sync answers off the main thread; the dialogs are the main thread's.
                                                        runOnMainThread(Runnable {
                                                            progressDialog!!.setCancelable(true)
                                                            progressDialog!!.dismiss()

                                                            // The callback gets code, msg and d from the load
                                                            // step, not the sync step's results.
                                                            callback?.Ret(code, msg, d)
                                                        })
                                                    }
                                                }
                                        )
                                    }
                                })
                    }
                }
        )
    }

    /**
     * Shared by create (isCreate true, network null) and edit. Name and location fields are
     * pre-filled, and the spinner offers the current page labels. On OK the input is checked, then
     * a local network is created, or the network is renamed and relabelled; the dialog closes
     * without waiting for those answers.
     */
    private fun showEditNetworkDialog(isCreate: Boolean, network: GlobalNetwork?) {
        val act = activity ?: return

        val dialog = AlertDialog.Builder(act).setView(R.layout.dialog_create_network).create()

        dialog.setOnShowListener {
            val etName = dialog.window!!.decorView.findViewById<EditText>(R.id.etName)
            // Creating starts from an empty name; editing starts from the current name with the
            // cursor at its end.
            etName.setText(network?.getNetworkName() ?: "")
            etName.setSelection(etName.text.length)

            val labels = network?.getLabelNames()

            val etLocation = dialog.window!!.decorView.findViewById<EditText>(R.id.etLocation)
            val allLabel = UiUtils.getString(R.string.all)
            // Location shows the network's first label, or the "All" text when it has none or when
            // creating.
            etLocation.setText(
                    if (labels != null && labels.isNotEmpty())
                        labels[0]
                    else
                        allLabel
            )
            etLocation.setSelection(etLocation.text.length)

            val spinner = dialog.window!!.decorView.findViewById<Spinner>(R.id.spinner)
            val adapter = ArrayAdapter<String>(act, android.R.layout.simple_spinner_dropdown_item)
            // pageLabels includes the "All" label, so choosing it in the spinner means no label.
            adapter.addAll(pageLabels)
            spinner.adapter = adapter

            // LocationSelectListener is given the location field, which the chosen spinner entry
            // is meant to fill.
            spinner.onItemSelectedListener = LocationSelectListener(etLocation)

            dialog.window!!.decorView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                val inputName = etName.text.toString()

                // An empty name or location keeps the dialog open with a toast.
                if (inputName.isEmpty()) {
                    UiUtils.shortToast(R.string.input_cannot_be_empty)
                    return@setOnClickListener
                }

                val location = etLocation.text.toString()

                if (location.isEmpty()) {
                    UiUtils.shortToast(R.string.input_cannot_be_empty)
                    return@setOnClickListener
                }

                // Both the ASCII comma and the full-width comma are refused in a location.
                if (location.contains(',') || location.contains('，')) {
                    UiUtils.shortToast(R.string.do_not_use_special_symbols)
                    return@setOnClickListener
                }

                if (isCreate) {
                    // A location equal to the "All" text, ignoring case, creates the network with
                    // a null label.
                    CoreData.getInstance().networkManager.createLocalNetwork(
                            inputName,
                            if (allLabel.equals(location, ignoreCase = true)) null else location,
                            object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                                override fun Ret(res: Int, msg: String?, net: GlobalNetwork?) {
                                    // Success needs both the success code and a network; the
                                    // network is then subscribed and the lists reloaded.
                                    if (res == ProcCodes.SUCC && net != null) {
                                        NetworkUiHelper.subscribeNetwork(net)

                                        onReadyHook()
                                        return
                                    }

                                    UiUtils.showMessage(UiUtils.getString(R.string.create_network_failed) + ":" + res)
                                }

                            })
                } else {
                    // Rename is requested only when the name changed; its callback redraws the
                    // pager whether or not it succeeded.
                    if (inputName != network?.getNetworkName()) {

                        network?.rename(inputName, object : ProcCodes.ResultCallback {
                            override fun Ret(res: Int, msg: String?) {
                                if (res != ProcCodes.SUCC) {
                                    UiUtils.showMessage(UiUtils.getString(R.string.rename_field) + ":" + res)
                                }

                                runOnMainThread(Runnable {
                                    refreshPagerAdapter()
                                })
                            }
                        })
                    }

                    // Label outcome, compared exactly: location equal to "All" sets label ""
                    // (cleared); a location missing from labels sets it; one already present, or
                    // null labels, leaves it unchanged. With labels [Home]: "Office" sets
                    // "Office", "Home" does nothing.
                    var changeLocation = true
                    var newLocation = ""

                    if (allLabel != location) {
                        if (labels != null && !labels.contains(location)) {
                            newLocation = location
                        } else {
                            changeLocation = false
                        }
                    }

                    if (changeLocation) {
                        network?.setLabel(newLocation, object : ProcCodes.ResultCallback {
                            override fun Ret(res: Int, msg: String?) {
                                if (res != ProcCodes.SUCC) {
                                    UiUtils.showMessage(UiUtils.getString(R.string.set_up_location_failed) + ":" + res)
                                    return
                                }

                                onReadyHook()
                                UiUtils.shortToast(R.string.operate_success)
                            }
                        })
                    }
                }

                // Dismissed right after the requests start; their results arrive later as messages
                // or toasts.
                dialog.dismiss()
            }

            dialog.window!!.decorView.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }

    /**
     * Shares a network, or uploads a local config first and shares that. A not-logged-in account
     * is offered the account page instead.
     */
    private fun shareNetwork(obj: Any?) {
        // Returns quietly when BluetoothLocationHelper reports no network; any message comes from
        // that helper.
        if (!BluetoothLocationHelper.isNetworkAvailable(activity)) {
            return
        }

        val account = Account.getInstance()

        // id of an account that is not logged in
        if ("00000000-7F00-0000-0000-000100000000" == account.getUserId()) {
            val ctx = activity

            if (ctx != null) {
                DialogBuilder(ctx).setMsg(UiUtils.getString(R.string.need_login))
                        .setButtonListener(DialogInterface.OnClickListener { di, which ->
                            di.dismiss()

                            // Only the button reported as 1 opens the account page.
                            if (which == 1) {
                                openPage(SimAccountFragment::class.java)
                            }
                        })
                        .setCancelable(false)
                        .show()
            }
            return
        }

        if (obj is GlobalNetwork) {
            // Only an admin of the network may share it.
            if (!obj.isAdmin()) {
                UiUtils.showToast(UiUtils.getString(R.string.not_admin), true)
                return
            }

            NetworkUiHelper.refresh(obj)
        } else {
            // Anything that is not a GlobalNetwork is treated as a local config; NetworkCallback
            // receives the config and the upload result.
            uploadConfig(obj as GlobalNetConfig, NetworkCallback(obj))
        }
    }

    private fun editNetwork(network: GlobalNetwork) {
        showEditNetworkDialog(false, network)
    }

    /**
     * Stores the mode so NetPages created later start in it, and applies it at once to every page
     * held in pageIndex, which are the pages currently instantiated.
     */
    private fun setLinearMode(value: Boolean) {
        linearMode = value

        val adapter = (findChildView(R.id.pager) as ViewPager).adapter!!

        adapter.run {
            this as NetPagerAdapter

            pageIndex.keys.forEach {
                it.setMode(value)
            }
        }
    }

    override fun createTitleBar(): ViewGroup {
        val root = findChildView(R.id.rlTitle) as RelativeLayout
        // The title root's tag is set to true before it is handed to the base class.
        root.tag = true
        return root
    }

    /**
     * Empties the view cache so findChildView looks views up again.
     */
    fun updateDivider() {
        viewCache?.clear()
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_netlist, container, false) as LinearLayout
    }

    /**
     * Wires the title buttons and the expand arrow, creates the share scanner, installs an empty
     * adapter and the tabs, then starts the first load. All setup after the activity check is
     * skipped when the fragment has no activity.
     */
    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)

        (findChildView(R.id.ivBack) as TintImageView).setOnClickListener {
            popBack()
        }

        (findChildView(R.id.ivScan) as TintImageView).setOnClickListener {
            NetworkUiHelper.openCamera(this, SimAccountFragment::class.java)
        }

        (findChildView(R.id.ivAdd) as TintImageView).setOnClickListener {
            showEditNetworkDialog(true, null)
        }

        // Rotates the arrow 180 degrees about its centre in 200 ms; fillAfter keeps the final
        // angle after the animation ends.
        val animDown = RotateAnimation(
                0f,
                180f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f
        ).apply {
            fillAfter = true
            duration = 200
        }

        val animUp = RotateAnimation(
                180f,
                0f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f
        ).apply {
            fillAfter = true
            duration = 200
        }

        (findChildView(R.id.ivDown) as ImageView).setOnClickListener {
            (findChildView(R.id.ivDown) as ImageView).clearAnimation()

            // isSelected holds the arrow's state: when selected, the arrow turns down and the
            // "All" text and place row are hidden; otherwise it turns up and they are shown. The
            // state is flipped after each tap.
            if ((findChildView(R.id.ivDown) as ImageView).isSelected) {
                (findChildView(R.id.ivDown) as ImageView).startAnimation(animDown)

                val visibility = View.GONE
                (findChildView(R.id.tvAll) as TextView).visibility = visibility
                (findChildView(R.id.llPlace) as LinearLayout).visibility = visibility
            } else {
                (findChildView(R.id.ivDown) as ImageView).startAnimation(animUp)

                val visibility = View.VISIBLE
                (findChildView(R.id.tvAll) as TextView).visibility = visibility
                (findChildView(R.id.llPlace) as LinearLayout).visibility = visibility
            }

            (findChildView(R.id.ivDown) as ImageView).isSelected =
                    !(findChildView(R.id.ivDown) as ImageView).isSelected
        }

        val act = activity ?: return

        // The scan dialog's callback receives the result of joining a shared network.
        scanner =
                ShareJoinDialog(
                        act,
                        object : ProcCodes.ResultCallbackOne<SharedNetwork> {
                            // Each result reloads once. Success waits 3 s, reloads again and, if
                            // the joined network is known, toasts and reloads once more after
                            // another 5 s. ALREADY_JOINED reloads again; other codes get only the
                            // first reload.
                            override fun Ret(code: Int, msg: String?, data: SharedNetwork?) {
                                onReadyHook()

                                when (code) {
                                    ProcCodes.SUCC -> {

                                        postRunnableDelayed(
                                                Runnable {
                                                    // A success result is assumed to carry data, hence
                                                    // the !!.
                                                    val globalNetwork = CoreData.getInstance().networkManager.getNetwork(data!!.netId)
                                                    onReadyHook()
                                                    if (globalNetwork != null) {
                                                        UiUtils.showToast(getString(R.string.get_share_net_success), true)

                                                        UiUtils.postDelayed(Runnable {
                                                            onReadyHook()
                                                        }, 5000L)

                                                    }
                                                }
                                                , 3000L
                                        )
                                    }
                                    ProcMessages.ShareErrors.ALREADY_JOINED -> {
                                        onReadyHook()
                                    }
                                }
                            }
                        }
                )

        val pager = findChildView(R.id.pager) as ViewPager
        // The adapter starts with empty pages; onReadyHook fills them and installs a new adapter.
        pager.adapter = NetPagerAdapter(act)

        (findChildView(R.id.tabLayout) as TabLayout).setSelectedTabIndicatorColor(AppSettings.getThemeColor())

        (findChildView(R.id.tabLayout) as TabLayout).setupWithViewPager(findChildView(R.id.pager) as ViewPager?)

        val tabLayout = findChildView(R.id.tabLayout) as TabLayout?
        tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE

        // First load of networks and configs.
        onReadyHook()

        // Registered once setup is done; onPauseHook unregisters it.
        scanner!!.setRegistered(true)
    }

    override fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // request code of the QR scan result
        if (requestCode == 49374) {
            // This request code is consumed here and not passed to the base class.
            scanner!!.onActivityResult(requestCode, resultCode, data)
            return true
        }

        return super.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns a view of this fragment's view, cached by id. When the fragment has no view, null is
     * returned and nothing is cached. A lookup that finds nothing stores null, and the null check
     * looks it up again on the next call.
     */
    fun findChildView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var ret = viewCache!![viewId]

        if (ret == null) {
            ret = (view ?: return null).findViewById(viewId)
            viewCache!![viewId] = ret
        }

        return ret
    }

    override fun onResumeHook() {
        super.onResumeHook()

        // The tip row opens dialog_network_tip; CopyDialogShowListener is given the dialog to set
        // up when it shows.
        requireView().findViewById<View>(R.id.llTip).setOnClickListener {
            val context = context ?: return@setOnClickListener

            val dialog = AlertDialog.Builder(context).setView(R.layout.dialog_network_tip).create()
            dialog.setOnShowListener(CopyDialogShowListener(dialog))

            dialog.show()
        }

    }

    override fun onPauseHook() {
        super.onPauseHook()
        // Unregistered here; the scanner is registered again only in onContentCreated.
        scanner!!.setRegistered(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Views of the destroyed view must not stay in the cache for the next view.
        updateDivider()
    }

    /**
     * Reloads networks and configs from the manager on a background task and applies them on the
     * main thread, then rebuilds pages and the adapter. An empty or null network map leaves
     * networks empty.
     */
    override fun onReadyHook() {
        postBackgroundTask(Runnable {
            var configs: List<GlobalNetConfig>? = null

            val n = ArrayList<GlobalNetwork>()

            val current = CoreData.getInstance().networkManager.getLocalUserNetworks()

            if (current != null && current.values.isNotEmpty()) {
                n.clear()
                n.addAll(current.values)
            }

            // Local configs are read for the loopback id only while the current user is not the
            // loopback user; otherwise configs stays null and localConfigs ends up empty.
            if (UniId.LOOPBACK_ID != CoreData.getInstance().accountServer.getUserId()) {
                configs = CoreData.getInstance().networkManager.getConfigs(UniId.LOOPBACK_ID)
            }

            runOnMainThread(Runnable {
                // networks is replaced under its lock, since the delete flow reads and changes it
                // under the same lock.
                synchronized(networks) {
                    networks.clear()
                    networks.addAll(n)
                }

                localConfigs.clear()

                if (configs != null && configs!!.isNotEmpty()) {
                    localConfigs.addAll(configs!!)
                }

                // Rebuilding pages also installs a new adapter, so every tab is recreated from the
                // fresh lists.
                refreshPages()
            })
        })
    }

    /**
     * Tab model: a label and its networks. equals and hashCode use the label alone, so
     * refreshPages can find a page with contains and indexOf whatever its list holds.
     */
    class PageInfo(
            val label: String,
            val list: ArrayList<GlobalNetwork>
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as PageInfo

            if (label != other.label) return false

            return true
        }

        override fun hashCode(): Int {
            return label.hashCode()
        }
    }


    /**
     * Maps positions 0 until pages.size to PageInfo lists, and the position just after them,
     * present only when localConfigs is non-empty, to the local config tab. NetPage objects are
     * recycled through freePages, and pageIndex tracks which live page shows which position.
     */
    inner class NetPagerAdapter(
            private val activity: Activity
    ) : PagerAdapter() {

        // forces the pages to be re-created after notifyDataSetChanged
        override fun getItemPosition(`object`: Any): Int {
            // notifyDataSetChanged sets skipCount to count, so the next count calls return
            // POSITION_NONE and the ViewPager destroys and re-creates each page. With 3 pages,
            // three calls return NONE and later calls fall back to the default.
            if (skipCount > 0) {
                skipCount--
                return POSITION_NONE
            }

            return super.getItemPosition(`object`)
        }

        /**
         * Pages removed by destroyItem wait here; instantiateItem reuses them from the front
         * before inflating new ones.
         */
        private val freePages = ArrayList<NetPage>()

        private var skipCount = 0

        /**
         * Live page to position, used by refresh and setLinearMode to reach each page on screen.
         */
        val pageIndex = HashMap<NetPage, Int>()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val netPager = if (freePages.isNotEmpty()) {
                freePages.removeAt(0)
            } else {
                val root = layoutInflater.inflate(R.layout.pager_netlist, container, false)
                NetPage(root, activity)
            }

            // The position is recorded before binding so refresh can rebind this page later.
            pageIndex[netPager] = position

            container.addView(netPager.view)

            // A position past the last PageInfo is the local config tab.
            if (position < pages.size) {
                netPager.setNetworks(pages[position].list)
            } else {
                netPager.setConfigs(localConfigs)
            }

            return netPager
        }

        /**
         * The page's view leaves the container, and the page moves to the free list without a
         * position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView((obj as NetPage).view)
            freePages.add(obj)
            pageIndex.remove(obj)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return obj is NetPage && (view == obj.view)
        }

        /**
         * Example: 3 PageInfo tabs plus non-empty localConfigs gives 4; with no local configs, 3.
         */
        override fun getCount(): Int {
            return pages.size + (if (localConfigs.isNotEmpty()) {
                1
            } else {
                0
            })
        }

        /**
         * Titles carry their entry count, as in "Home(2)"; the last tab uses the temporary label
         * with the config count.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position < pages.size) (pages[position].label
                    + "(" + pages[position].list.size + ")"
                    ) else (getString(R.string.temporary) +
                    "(" + localConfigs.size + ")")
        }

        override fun notifyDataSetChanged() {

            skipCount = count

            super.notifyDataSetChanged()
        }

        /**
         * Notifies first so skipCount is set, then rebinds every page still in pageIndex from the
         * current pages or localConfigs and redraws both its adapters.
         */
        fun refresh() {
            notifyDataSetChanged()

            pageIndex.forEach {
                val targetPage = it.key
                val pos = it.value

                if (pos < pages.size) {
                    targetPage.setNetworks(pages[pos].list)
                } else {
                    targetPage.setConfigs(localConfigs)
                }

                targetPage.linearAdapter.notifyDataSetChanged()
                targetPage.gridAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * One pager page: a RecyclerView that shows either a network list or the local config list,
     * drawn by the linear or grid adapter that setMode selects.
     */
    inner class NetPage(
            val view: View,
            private val ctx: Activity
    ) {

        private var networks = ArrayList<GlobalNetwork>()

        private var localConfigs = ArrayList<GlobalNetConfig>()

        /**
         * Divider used only in linear mode; setMode swaps it with spacingDecoration.
         */
        private val dividerDecoration = UiUtils.createDivider(ctx)

        private val accountView = view.findViewById<TextView>(R.id.tvAccount)!!

        private val recycler = view.findViewById<RecyclerView>(R.id.recycler)!!

        private val switchView = view.findViewById<LinearLayout>(R.id.llSwitch)!!

        private val modeView: ImageView = view.findViewById<TintImageView>(R.id.ivMode)!!

        private val linearLayoutManager = LinearLayoutManager(view.context)

        /**
         * Three columns in grid mode; spacingDecoration reads the span count from this manager.
         */
        private val gridLayoutManager = GridLayoutManager(view.context, 3)

        /**
         * Adds 8 dp gaps in grid mode: top only on the first row, bottom and left on every cell,
         * right only on the last column. With 3 columns: position 0 gets top, bottom, left; 2 also
         * gets right; 4 gets bottom and left.
         */
        private val spacingDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
            ) {
                val space = UiUtils.dpToPx(8f)

                val pos = parent.getChildAdapterPosition(view)

                if (pos < gridLayoutManager.spanCount) {
                    outRect.top = space
                }

                outRect.bottom = space
                outRect.left = space

                if (pos % gridLayoutManager.spanCount == gridLayoutManager.spanCount - 1) {
                    outRect.right = space
                }
            }
        }

        val linearAdapter =
                LinearNetAdapter(
                        ctx
                )

        val gridAdapter =
                GridNetAdapter(
                        ctx
                )

        init {
            val inst = Account.getInstance()

            // At construction localConfigs is still the empty list created above, so the label
            // depends only on login: the user name when logged in, the local user name otherwise.
            accountView.text =
                    if (inst.isLoggedIn() && localConfigs.isEmpty()) {
                        inst.userName
                    } else {
                        UiUtils.getString(R.string.local_user_name)
                    }

            // Toggles the fragment-wide mode, which reaches every live page and not just this one.
            switchView.setOnClickListener {
                this@SimNetlistFragment.setLinearMode(!linearMode)
            }

            // A new page starts in the mode the fragment currently holds.
            setMode(linearMode)
        }

        /**
         * NetPage keeps the same either/or rule as its adapters. The other list is replaced with a
         * fresh empty one, because the instance it holds may be shared with the fragment or the
         * pages, and each adapter gets its own copy.
         */
        fun setNetworks(value: ArrayList<GlobalNetwork>) {
            networks = value

            localConfigs = ArrayList()

            linearAdapter.networks = ArrayList(value)
            gridAdapter.networks = ArrayList(value)
        }

        fun setConfigs(value: ArrayList<GlobalNetConfig>) {
            localConfigs = value

            // networks may be the same list as a PageInfo's list after setNetworks, so it is
            // replaced rather than cleared.
            networks = ArrayList()

            // Assigning configs to each adapter clears that adapter's own networks copy in place,
            // which came from setNetworks, so no list shared with pages is emptied.
            linearAdapter.configs = ArrayList(value)
            gridAdapter.configs = ArrayList(value)
        }

        /**
         * Swaps adapter, decoration and layout manager together. The icon shows the mode a tap
         * would switch to: block in linear mode, list in grid mode.
         */
        fun setMode(linear: Boolean) {
            if (linear) {
                recycler.adapter = linearAdapter
                recycler.removeItemDecoration(spacingDecoration)
                recycler.addItemDecoration(dividerDecoration)
                recycler.layoutManager = linearLayoutManager
                modeView.setImageResource(R.drawable.block)
            } else {
                recycler.adapter = gridAdapter
                recycler.removeItemDecoration(dividerDecoration)
                recycler.addItemDecoration(spacingDecoration)
                recycler.layoutManager = gridLayoutManager
                modeView.setImageResource(R.drawable.list)
            }
        }
    }

    /**
     * Holds either a network list or a config list for one RecyclerView. Assigning one clears the
     * other in place and redraws, so subclasses can bind from whichever list is non-empty.
     */
    abstract class BaseNetAdapter<VH : RecyclerView.ViewHolder>(
            open val ctx: Activity
    ) : RecyclerView.Adapter<VH>() {

        protected val inflater: LayoutInflater = LayoutInflater.from(ctx)

        var networks = ArrayList<GlobalNetwork>()
            set(value) {
                field = value

                // Assigning networks clears the configs list in place. NetPage.setConfigs passes
                // each adapter its own copy, so no shared list is emptied.
                configs.clear()

                notifyDataSetChanged()
            }

        var configs = ArrayList<GlobalNetConfig>()
            set(value) {
                // Mirror of the networks setter: the new configs replace the field, and the
                // adapter's networks list is emptied in place.
                field = value

                networks.clear()

                notifyDataSetChanged()
            }

        /**
         * Networks win when non-empty; otherwise configs are counted. Both empty gives 0 items.
         */
        override fun getItemCount(): Int {
            return if (networks.isNotEmpty()) networks.size else configs.size
        }
    }

    inner class LinearNetAdapter(
            activity: Activity
    ) : BaseNetAdapter<LinearViewHolder>(
            activity
    ) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinearViewHolder {
            val root = inflater.inflate(R.layout.item_net_linear, parent, false)
            return LinearViewHolder(root)
        }

        /**
         * Local configs are drawn in black with no in-use or use labels; the indicator is
         * INVISIBLE, so it keeps its space and names stay aligned with network rows.
         */
        private fun bindLocalConfig(holder: LinearViewHolder, position: Int) {
            val config = configs[position]

            holder.nameView.text = config.name

            holder.nameView.setTextColor(Color.BLACK)

            holder.usingView.visibility = View.GONE
            holder.useView.visibility = View.GONE

            holder.indicator.visibility = View.INVISIBLE

            bindItem(holder, true, config)
        }

        /**
         * Marks the network in use with the indicator, the in-use label and the theme colour;
         * every other network shows a use button instead.
         */
        @SuppressLint("SetTextI18n")
        private fun bindNetwork(holder: LinearViewHolder, position: Int) {
            val currentUserNetwork = CoreData.getInstance().networkManager.getLocalNetwork()

            val net = networks[position]

            // Name and device count are joined with two spaces, as in "Home  3" followed by the
            // device-count word.
            holder.nameView.text = (net.getNetworkName() + "  " + net.getDeviceCount() + getString(R.string.classifer_devices))

            if (net.getNetworkId() == currentUserNetwork?.getNetworkId()) {
                holder.usingView.visibility = View.VISIBLE
                holder.useView.visibility = View.GONE

                holder.indicator.visibility = View.VISIBLE

                holder.nameView.setTextColor(AppSettings.getThemeColor())
            } else {
                holder.usingView.visibility = View.GONE
                holder.useView.visibility = View.VISIBLE

                holder.indicator.visibility = View.GONE

                holder.nameView.setTextColor(Color.BLACK)
            }

            // Switching from the row redraws all pages only when switchNetwork reports success.
            holder.useView.setOnClickListener {
                if (AppSettings.switchNetwork(net)) {
                    refreshPagerAdapter()
                }
            }

            bindItem(holder, false, net)
        }

        /**
         * Same choice as getItemCount: network rows while networks is non-empty, config rows
         * otherwise.
         */
        override fun onBindViewHolder(holder: LinearViewHolder, position: Int) {
            if (networks.isNotEmpty()) {
                bindNetwork(holder, position)
            } else {
                bindLocalConfig(holder, position)
            }
        }


    }

    class LinearViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val indicator = itemView.findViewById<View>(R.id.indicator)!!
        val nameView = itemView.findViewById<TextView>(R.id.tvName)!!
        val usingView = itemView.findViewById<TextView>(R.id.tvUsing)!!

        /**
         * The use view is looked up as a View and cast to TextView.
         */
        val useView = itemView.findViewById<View>(R.id.tvUse) as TextView

    }

    inner class GridNetAdapter(
            activity: Activity
    ) : BaseNetAdapter<GridViewHolder>(
            activity
    ) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
            val root = inflater.inflate(R.layout.item_net_grid, parent, false)
            return GridViewHolder(root)
        }

        /**
         * Binds one grid cell from networks when it is non-empty, otherwise from configs, and
         * attaches the shared tap handler with the matching isLocal flag.
         */
        fun bindHolder(holder: GridViewHolder, position: Int) {
            if (networks.isNotEmpty()) {
                // The cell in use is found by comparing ids with CoreData's getNetwork().
                val currentUserNetwork = CoreData.getInstance().getNetwork()

                holder.titleView.text = networks[position].getNetworkName()

                if (currentUserNetwork?.getNetworkId() == networks[position].getNetworkId()) {
                    // The network in use gets the tinted background and white text; other cells
                    // revert to the plain background and black text, since holders are reused.
                    holder.itemView.background = UiUtils.getTintedDrawable(R.drawable.bg_edit_dialog, AppSettings.getThemeColor())
                    holder.titleView.setTextColor(Color.WHITE)
                } else {
                    holder.itemView.background = UiUtils.getDrawable(R.drawable.bg_edit_dialog)
                    holder.titleView.setTextColor(Color.BLACK)
                }

                bindItem(holder, false, networks[position])
            } else {
                // Config cells always use the plain background and black text.
                holder.titleView.text = configs[position].name

                holder.itemView.background = UiUtils.getDrawable(R.drawable.bg_edit_dialog)
                holder.titleView.setTextColor(Color.BLACK)

                bindItem(holder, true, configs[position])
            }
        }

        override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
            bindHolder(holder, position)
        }
    }

    /**
     * The grid item layout's root view is itself the TextView, so the item view is cast directly.
     */
    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView = itemView as TextView
    }
}
