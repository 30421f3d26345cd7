/*
 * Shows a virtual IR remote as a grid of keys: tapping a learned key sends its code, and in
 * learning mode a tap teaches the device a key and saves the key map. onReadyHook finds the device
 * from the "uniId" argument on a background task and registers learnCallback on its handler. It
 * then posts showVirtualRemote, which rebuilds allKeys and noneKeys and fills displayKeys for the
 * adapter. A learning tap sets pendingKey, shows a progress dialog and arms timeoutRunnable.
 * learnCallback matches the reply to pendingKey, asks for a name if needed, and saveKeyConfig
 * uploads irKeyMap and redraws.
 */
package com.oe.platform.android.styles.sim

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.GridLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.peldebex.widget.dialog.InputDialogBuilder
import com.dalvetec.utils.BackPressHandler
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.UniId
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels.DeviceConfig
import com.ws.up.frame.network.NetworkModels.DeviceInfo

class CustomRemoteFragment : TitleBarFragment() {

    private var messageDialog : DialogBuilder? = null
    /**
     * Created on the first learning timeout and reused afterwards; learnCallback dismisses its
     * dialog when the matching key reply arrives.
     */
    private var learnDialog : DialogBuilder? = null
    /**
     * Created on the first naming request and reused, so the same input dialog is reconfigured
     * each time.
     */
    private var inputDialog : InputDialogBuilder? = null
    /**
     * Set in onReadyHook from findDevice; saveKeyConfig does nothing while it is null.
     */
    private var virtualRemote :  DeviceInfo? = null
    /**
     * Device handler that receives learn replies and sends codes; key taps return early while it
     * is null, and onDestroyView detaches its listener.
     */
    private var device : BaseDevice? = null
    /**
     * When true the grid shows every slot and taps start learning; when false it shows only
     * learned keys and taps send codes.
     */
    private var learning = false
    /**
     * Created lazily on the first learning tap and reused; dismissed by the timeout dialog, the
     * name dialog or the save result.
     */
    private var progressDialog : ProgressDialog? = null
    /**
     * Key awaiting a learn reply; learnCallback acts only when the reported position equals its
     * position, and the timeout clears it so late replies are ignored.
     */
    private var pendingKey : DeviceConfig.IrKeyConfig? = null

    /**
     * Subset of allKeys whose slot exists in irKeyMap, in the same order; the single "ok" entry
     * stands for the ok/u/d/l/r group.
     */
    private val noneKeys = ArrayList<String>()
    /**
     * Fixed 25 slots in display order: n1 to n9, n0, home, back, ok, then c0 to c11.
     */
    private val allKeys = ArrayList<String>()
    /**
     * Replaced by info.prop.irKeyMap on each showVirtualRemote; saveKeyConfig writes into it
     * before uploading.
     */
    private var irKeyMap : MutableMap<String, DeviceConfig.IrKeyConfig> = HashMap()
    /**
     * Taken from the device prop irKeyCount, or from requestIrKeyCount when that value is
     * negative.
     */
    private var keyIndex = -1

    /**
     * The adapter's own list; the three state methods clear and refill it in place and then call
     * notifyDataSetChanged, so the adapter sees every change.
     */
    private val displayKeys = ArrayList<String>()
    private val keyAdapter = me.drakeet.multitype.MultiTypeAdapter(displayKeys)

    override fun createTitleBar(): ViewGroup? {
        return updateDivider() as ViewGroup?
    }

    /**
     * Looks up the existing title view inside the fragment view, so it returns null before the
     * view exists.
     */
    protected fun updateDivider(): RelativeLayout? {
        return view?.findViewById(ResourceIds.ViewIds.rlTitle)
    }

    /**
     * The cast requires frag_sim_custom_remote to have a LinearLayout root.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_custom_remote, container, false) as LinearLayout
    }

    override fun onContentCreated(contentView : View?, savedInstanceState : Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)

        view?.findViewById<TintImageView>(ResourceIds.ViewIds.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View?) {
                // While learning, back leaves learning mode instead of leaving the screen.
                if (learning) {
                    showLearnNewKeyState()
                } else {
                    popBack()
                }
            }
        })

        view?.findViewById<TextView>(ResourceIds.ViewIds.tvLearn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View?) {
                // Only a local owner or admin may toggle learning; a null network fails the ==
                // true check and shows the permission toast.
                if (network?.isLocalOwnerOrAdmin == true) {
                    if (learning) {
                        showLearnNewKeyState()
                    } else {
                        showStopLearningState()
                    }
                } else {
                    AppHelper.showShortToastRes(R.string.admin_permission_req)
                }
            }
        })

        // Items equal to "ok" get the combined OK cell, and every other key string gets a single
        // key cell.
        keyAdapter.register(String::class.java)
                .to(KeyItemBinder(), OkItemBinder())
                .withClassLinker( object :me.drakeet.multitype.ClassLinker<String>{
                    override fun index(index : Int, key : String): Class<out me.drakeet.multitype.ItemViewBinder<String, *>> {
                        if ("ok" == key) {
                            return OkItemBinder()::class.java
                        } else {
                            return KeyItemBinder::class.java
                        }
                    }
                })

        // Four columns; the span lookup gives "ok" all 4 spans so it always sits on its own row.
        // Example: [n1, n2, ok, c0] lays out as n1 n2 / ok / c0.
        val layoutManager = GridLayoutManager(view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv).context, 4)
        layoutManager.spanSizeLookup = (object : android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position : Int): Int {
                val key = displayKeys[position]
                if ("ok" == key) return 4
                return 1
            }
        })
        view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)?.setLayoutManager(layoutManager)
        view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)?.addItemDecoration(KeySpacingDecoration())
        view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv)?.setAdapter(keyAdapter)

        // Runs after the adapter and layout manager are attached, so the posted showVirtualRemote
        // has a grid to fill.
        onReadyHook()
    }

    /**
     * Enters learning mode with all 25 slots; learning is set before the tvNone check, so the
     * empty hint is always hidden here.
     */
    private fun showStopLearningState() {
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvLearn)?.setText(R.string.stop_learning)
        displayKeys.clear()
        displayKeys.addAll(allKeys)
        learning = true
        keyAdapter.notifyDataSetChanged()
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvNone)?.visibility = if (noneKeys.isEmpty() && !learning) View.VISIBLE else View.GONE
    }

    /**
     * Leaves learning mode and shows only learned keys; the empty hint appears only when noneKeys
     * is empty.
     */
    private fun showLearnNewKeyState() {
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvLearn)?.setText(R.string.learn_new_key)
        displayKeys.clear()
        displayKeys.addAll(noneKeys)
        learning = false
        keyAdapter.notifyDataSetChanged()
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvNone)?.visibility = if (noneKeys.isEmpty() && !learning) View.VISIBLE else View.GONE
    }

    /**
     * 学习红外码超时
     */
    private val timeoutRunnable = object : Runnable {
        // Posted on each learning tap and cancelled by learnCallback on a matching reply; if it
        // runs instead, the timeout dialog is shown, unless the fragment has no context.
        override fun run() {
            context?.let { showLearnDialog(it) }
        }

    }
    /**
     * Dismisses the learning progress before the tip, and clears pendingKey so a reply arriving
     * after the timeout no longer matches.
     */
    private fun showLearnDialog(context : Context) {
        progressDialog?.dismiss()
        learnDialog = (learnDialog?: DialogBuilder(context)).also {
            it.setTitle(R.string.cozy_tips)
                    .setMsg(R.string.learning_ir_key_timout)
                    .setCancelable(false)
                    .setButtonListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show()
        }
        pendingKey = null
    }

    /**
     * Rebuilds both key lists from the device's prop. Example: irKeyMap {n3, u, c5} gives noneKeys
     * [n3, ok, c5], while allKeys always has 25 entries.
     */
    private fun showVirtualRemote(info : DeviceInfo) {
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvTitle)?.setText(info.name)

        irKeyMap = info.prop.irKeyMap
        noneKeys.clear()
        allKeys.clear()

        // Numeric keys 1-9
        for (n in 1..9) {
            val key = "n$n"
            if (irKeyMap.containsKey(key)) {
                noneKeys.add(key)
            }
            allKeys.add(key)
        }

        // n0
        if (irKeyMap.containsKey("n0")) noneKeys.add("n0")
        allKeys.add("n0")

        // Home
        if (irKeyMap.containsKey("home")) noneKeys.add("home")
        allKeys.add("home")

        // Back
        if (irKeyMap.containsKey("back")) noneKeys.add("back")
        allKeys.add("back")

        // OK group
        if (irKeyMap.containsKey("ok") || irKeyMap.containsKey("l") ||
                irKeyMap.containsKey("r") || irKeyMap.containsKey("u") ||
                irKeyMap.containsKey("d")) {
            // Any one learned direction or ok is enough to show the whole OK cell.
            noneKeys.add("ok")
        }
        allKeys.add("ok")

        // Custom c0-c11
        for (c in 0..11) {
            val key = "c$c"
            if (irKeyMap.containsKey(key)) noneKeys.add(key)
            allKeys.add(key)
        }

        displayKeys.clear()
        // Keeps the current mode, so a redraw after saving stays in learning mode if it was
        // active.
        displayKeys.addAll(if (learning) allKeys else noneKeys)
        keyAdapter.notifyDataSetChanged()
        view?.findViewById<TextView>(ResourceIds.ViewIds.tvNone)?.visibility = if (noneKeys.isEmpty() && !learning) View.VISIBLE else View.GONE
    }

    private val learnCallback = object : BackPressHandler<Int> {
        // Work is posted through postRunnable; replies are dropped when nothing is pending or the
        // position differs from pendingKey's.
        override fun onData(position: Int?) {
            postRunnable(object : Runnable {
                override fun run() {
                    val key = pendingKey
                    if (key != null && position == key.position) {
                        learnDialog?.dialog?.dismiss()
                        cancelPostedTask(timeoutRunnable)
                        // An unnamed custom key (key starting with "c") is sent to the naming
                        // dialog first; the other keys, whose labels are fixed, are saved
                        // directly.
                        if (key.name.isEmpty() && key.key.startsWith("c")) {
                            showNameKeyDialog(key)
                        } else {
                            saveKeyConfig(key)
                        }
                    }
                }
            })
        }
    }

    /**
     * 给按键取名
     */
    private fun showNameKeyDialog(keyConfig : DeviceConfig.IrKeyConfig) {
        // Dismisses the learning progress, then shows the reused input dialog for the key name.
        context?.let { context ->
            inputDialog = (inputDialog?: InputDialogBuilder(context)).also {
                progressDialog?.dismiss()
                it.setTitle(R.string.name_the_key)
                        .setMsg(AppHelper.getString(R.string.name_the_key_benifit))
                        .showInput()
                        .setButtonListener(object : DialogInterface.OnClickListener {
                            override fun onClick(d : DialogInterface, which : Int) {
                                // Button 0 closes without saving, so the learned key is not
                                // stored.
                                if (which == 0) {
                                    d.dismiss()
                                    return
                                }
                                val content = it.getText(2)
                                // An empty name keeps the dialog open with a toast; a non-empty
                                // name is stored on the config, which is then saved.
                                if (content.isEmpty()) {
                                    AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                    return
                                }
                                keyConfig.name = content
                                saveKeyConfig(keyConfig)
                                d.dismiss()
                            }
                        }).show()

            }
        }
    }

    /**
     * 显示消息
     */
    private fun buildTipDialog(message : String) : DialogBuilder? {
        // Shows a non-cancelable tips dialog with a single dismissing button; returns null when
        // the fragment has no context.
        context?.let {
            (messageDialog?: DialogBuilder(it)).let { dialog ->
                dialog.setTitle(R.string.cozy_tips)
                        .setMsg(message).setCancelable(false).setButtonListener(DialogInterface.OnClickListener { d, _ -> d.dismiss() })
                dialog.show()
                return dialog
            }
        }
        return null
    }

    private fun buildMessageDialog(resid : Int) : DialogBuilder? {
        val s = AppHelper.getString(resid)
        return buildTipDialog(s)
    }

    /**
     * Does nothing without virtualRemote; otherwise uploads the whole irKeyMap, not just this key.
     */
    fun saveKeyConfig(keyConfig : DeviceConfig.IrKeyConfig) {
        virtualRemote?.let { it ->
            val config = DeviceConfig("{}")
            // An existing entry with the same key is replaced, so relearning a key overwrites its
            // config.
            irKeyMap.put(keyConfig.key, keyConfig)
            config.irKeyMap = irKeyMap
            val trans = NetTrans.UpdateDeviceConfTrans(it.devId, config)
            trans.callback = object : TransDispatcher.TransListener<NetTrans> {
                override fun TransProcessed(result : NetTrans?, code : Int, desc : String?) {
                    // Result handling is posted through postRunnable; it reports failure with the
                    // numeric code, or reports success.
                    this@CustomRemoteFragment.postRunnable(object : Runnable {
                        override fun run() {
                            progressDialog?.dismiss()
                            if (code != TransDispatcher.CODE_SUCCESS) {
                                buildTipDialog(AppHelper.getString(R.string.operate_failed) + ": " + code)
                            } else {
                                buildMessageDialog(R.string.operate_success)
                            }
                            // Merges the sent config into the device prop and redraws whether the
                            // call succeeded or failed.
                            it.prop.putAll(config.toMap())
                            showVirtualRemote(it)
                        }
                    })
                }
            }
            sendCommand(trans)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches learnCallback so learn replies no longer reach a fragment without a view.
        device?.setIntListener(null)
    }

    override fun onReadyHook() {
        super.onReadyHook()
        // The device lookup runs through postBackgroundTask and every UI update is posted back
        // with postRunnable; arguments must carry "uniId", or the !! throws.
        postBackgroundTask(object : Runnable {
            override fun run() {
                val uuid = UniId(arguments!!.getString("uniId"))
                // Prefers network and falls back to globalNetwork; if either the device or its
                // handler is missing, nothing is shown.
                val net : GlobalNetwork? = network ?: globalNetwork

                net?.findDevice(uuid)?.let { info ->
                    net.getDeviceHandler(info.pid)?.let { d ->
                        virtualRemote = info
                        device = d
                        d.setIntListener(learnCallback)
                        val config = d.info.prop
                        keyIndex = config.irKeyCount
                        // A negative irKeyCount asks the device for its count; a positive reply is
                        // stored, anything else shows a warning, and the remote is drawn in both
                        // cases.
                        if (keyIndex < 0) {
                            net.requestIrKeyCount(d.uniId, object : BackPressHandler<Int> {
                                override fun onData(id : Int?) {
                                    postRunnable(object : Runnable {
                                        override fun run() {
                                            if (id!! > 0) {
                                                keyIndex = id
                                            } else {
                                                buildMessageDialog(R.string.ir_key_support_count_abnormal)
                                            }
                                            showVirtualRemote(info)
                                        }
                                    })
                                }
                            })
                        } else {
                            this@CustomRemoteFragment.postRunnable(object : Runnable {
                                override fun run() {
                                    showVirtualRemote(info)
                                }
                            })
                        }
                    }
                }
            }
        })
    }

    /**
     * Draws one ordinary key: an "n" key shows its digit ("n7" becomes "7"), home and back use
     * fixed strings, and other keys show their learned name or the undefined label.
     */
    inner class KeyItemBinder : me.drakeet.multitype.ItemViewBinder<String, KeyViewHolder>() {

        override fun onCreateViewHolder(inflater : LayoutInflater, parent : ViewGroup): KeyViewHolder {
            val view = inflater.inflate(R.layout.item_ir_key, parent, false)
            return KeyViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder : KeyViewHolder, key : String) {
            val config = irKeyMap.get(key)
            val label = when {
                key.startsWith("n") -> {
                    // Numeric keys n1-n9, n0
                    key.substring(1)
                }
                key == "home" -> AppHelper.getString(R.string.home)
                key == "back" -> AppHelper.getString(R.string.back)
                else -> {
                    config?.name ?: AppHelper.getString(R.string.undefine)
                }
            }
            viewHolder.label.text = label
            // config is captured at bind time, so a key learned later uses the value from the next
            // redraw.
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v : View) {
                    AppHelper.pulseView(v)
                    val d = device
                    if (d == null) return
                    if (learning) {
                        if (config == null) {
                            // For an unlearned key the device is first asked for an index; a
                            // negative index abandons the attempt, otherwise the slot is set and
                            // pendingKey is built from key and position.
                            network?.requestIndexFor(d.uniId, object : BackPressHandler<Int> {
                                override fun onData(position : Int?) {
                                    if (position!! < 0) return
                                    d.sendSettingValue(0, 40, position)
                                    val nc = DeviceConfig.IrKeyConfig()
                                    nc.key = key
                                    nc.position = position
                                    pendingKey = nc
                                }
                            })
                        } else {
                            // A learned key is relearned at its existing position.
                            pendingKey = config
                            d.sendSettingValue(0, 40, config.position)
                        }

                        // Progress and timeout are armed right away, even before requestIndexFor
                        // has replied.
                        progressDialog = (progressDialog ?: ProgressDialog(v.context)).let {
                            it.setCancelable(false)
                            it.setMessage(AppHelper.getString(R.string.learning_ir_key))
                            it.show()
                            it
                        }
                        postRunnableDelayed(timeoutRunnable, 40000L)
                    } else {
                        // Outside learning mode only learned keys send a code; an unlearned key
                        // does nothing.
                        config?.let { d.sendCode(it.position) }
                    }
                }
            })
        }
    }

    class KeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires item_ir_key to have a TextView root.
         */
        val label: TextView = itemView as TextView
    }

    /**
     * Draws the combined OK cell; its five views map by index to keys: okText to "ok", upArrow to
     * "u", downArrow to "d", leftArrow to "l", rightArrow to "r".
     */
    inner class OkItemBinder : me.drakeet.multitype.ItemViewBinder<String, OkViewHolder>() {

        override fun onCreateViewHolder(inflater : LayoutInflater, parent : ViewGroup): OkViewHolder {
            val view = inflater.inflate(R.layout.item_ir_key_ok, parent, false)
            return OkViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder : OkViewHolder, key : String) {
            val keys = arrayOf("ok", "u", "d", "l", "r")
            val views = arrayOf<View>(viewHolder.okText, viewHolder.upArrow, viewHolder.downArrow, viewHolder.leftArrow, viewHolder.rightArrow)

            val clickListener = object : View.OnClickListener {
                override fun onClick(v : View) {
                    // Finds which of the five views was hit by identity; any other view is
                    // ignored.
                    val index = views.indexOf(v)
                    if (index < 0) return
                    val key = keys[index]
                    val config = irKeyMap.get(key)

                    val d = device
                    if (d == null) return
                    // Learning and sending follow the same rules as the ordinary key cell.
                    if (learning) {
                        if (config == null) {
                            network?.requestIndexFor(d.uniId, object : BackPressHandler<Int> {
                                override fun onData(position : Int?) {
                                    if (position!! < 0) return
                                    d.sendSettingValue(0, 40, position)
                                    val nc = DeviceConfig.IrKeyConfig()
                                    nc.key = key
                                    nc.position = position
                                    pendingKey = nc
                                }
                            })
                        } else {
                            pendingKey = config
                            d.sendSettingValue(0, 40, config.position)
                        }
                        progressDialog = (progressDialog ?: ProgressDialog(v.context)).let {
                            it.setCancelable(false)
                            it.setMessage(AppHelper.getString(R.string.learning_ir_key))
                            it.show()
                            it
                        }
                        postRunnableDelayed(timeoutRunnable, 40000L)
                    } else {
                        config?.let { d.sendCode(it.position) }
                    }
                }
            }

            // Hit-tests the drawing cache so only pixels with a non-zero value react, skipping
            // fully transparent black areas of the arrow images. The bitmap is copied and recycled
            // on every touch event.
            val touchListener = object : View.OnTouchListener {
                override fun onTouch(v : View, event : MotionEvent): Boolean {
                    val bitmap = Bitmap.createBitmap(v.drawingCache)
                    // Negative coordinates are mirrored; for example a touch at (-3, 10) tests
                    // pixel (3, 10).
                    val x = Math.abs(event.x.toInt())
                    val y = Math.abs(event.y.toInt())
                    var result = false
                    if (x < bitmap.width && y < bitmap.height) {
                        val pixel = bitmap.getPixel(x, y)
                        result = pixel != 0
                        // Dims the view to half alpha while pressed; on ACTION_UP over a non-zero
                        // pixel it restores full alpha and fires the click.
                        v.alpha = if (result && event.action != MotionEvent.ACTION_UP) 0.5f else 1.0f
                        if (result && event.action == MotionEvent.ACTION_UP) {
                            clickListener.onClick(v)
                        }
                    }
                    bitmap.recycle()
                    // Returns false for misses so the event falls through to other views.
                    return result
                }
            }

            for (v in views) {
                // The drawing cache must be on for v.drawingCache to hold the pixels the touch
                // listener reads.
                v.isDrawingCacheEnabled = true
                v.setOnTouchListener(touchListener)
            }
        }
    }

    class OkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val okText: TextView = itemView.findViewById(R.id.tvOk)
        val upArrow: ImageView = itemView.findViewById(R.id.ivUp)
        val downArrow: ImageView = itemView.findViewById(R.id.ivDown)
        val leftArrow: ImageView = itemView.findViewById(R.id.ivLeft)
        val rightArrow: ImageView = itemView.findViewById(R.id.ivRight)
    }

    /**
     * Every item gets bottom spacing. Ordinary items get half the spacing on each side, so two
     * neighbours are one full spacing apart (12dp gives 6dp + 6dp). The first topRowCount
     * positions also get top spacing.
     */
    inner class KeySpacingDecoration(
            private val spacing: Int = AppHelper.dpToPx(12f),
            private val topRowCount: Int = 4
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Add bottom spacing between rows
            outRect.bottom = spacing
            // OK key spans the full row
            if (position == displayKeys.indexOf("ok")) {
                if (position == 0) {
                    outRect.top = spacing
                }
                return
            }
            // Top spacing for the first row only
            if (position < topRowCount) {
                outRect.top = spacing
            }
            // Add left and right spacing between columns
            outRect.left = spacing / 2
            outRect.right = spacing / 2
        }
    }
}
