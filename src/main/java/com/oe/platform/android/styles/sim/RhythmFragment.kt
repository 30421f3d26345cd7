/*
 * Edits a daily schedule of 24 hourly cool-warm settings for one device or group, taken from the
 * "id" and "isGroup" arguments, and saves it as "rhythm" timers repeating every weekday.
 * onReadyHook loads the target's existing rhythm timers in the background and copies them into
 * selectedCwMap, the slots being edited, and savedCwMap, the last loaded values. RhythmAdapter
 * shows and edits selectedCwMap row by row. Saving sends one KeySessionTrans per loaded timer,
 * counts the replies in responseListener and, unless all fail, then sends the new batch through
 * buildAndSendRhythm. A preview mode plays the filled slots onto the target on a TaskScheduler
 * timer until it is toggled off or the view is destroyed.
 */
package com.oe.platform.android.styles.sim

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.dialog.DialogBuilder
import com.dalvetec.utils.StringUtil
import com.dalvetec.utils.TaskScheduler
import com.dalvetec.utils.Util
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.actions.ActContext
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import kotlin.math.roundToInt

class RhythmFragment : TitleBarFragment(){

    private var progressDialog: ProgressDialog? = null
    /**
     * saveChanges resets these on its background task, and responseListener updates them under a
     * lock on the fragment; together they tell when every KeySessionTrans has answered.
     */
    private var failCount:Int = 0
    private var responseCount:Int = 0
    private var totalCount:Int = 0
    /**
     * Short id from the "id" argument; the network turns it into a unique id when loading and
     * sending, and isGroup picks "group" or "dev" as the target type.
     */
    private var targetId = 0
    private var isGroup = false

    /**
     * Has a value for every hour from 0 to 23, so the Default button fills every row of the list.
     */
    private val defaultCwMap = hashMapOf(
            0 to Util.ColorXY(1.0, 0.0),
            1 to Util.ColorXY(1.0, 0.0),
            2 to Util.ColorXY(1.0, 0.0),
            3 to Util.ColorXY(1.0, 0.0),
            4 to Util.ColorXY(1.0, 0.0),
            5 to Util.ColorXY(1.0, 0.0),
            6 to Util.ColorXY(0.9090909090909091, 0.0),
            7 to Util.ColorXY(0.8181818181818181, 0.5),
            8 to Util.ColorXY(0.7272727272727273, 0.75),
            9 to Util.ColorXY(0.6060606060606061, 1.0),
            10 to Util.ColorXY(0.303030303030303, 1.0),
            11 to Util.ColorXY(0.0, 1.0),
            12 to Util.ColorXY(0.0, 1.0),
            13 to Util.ColorXY(0.18181818181818177, 1.0),
            14 to Util.ColorXY(0.3939393939393939, 0.75),
            15 to Util.ColorXY(0.6060606060606061, 0.5),
            16 to Util.ColorXY(0.7272727272727273, 0.5),
            17 to Util.ColorXY(0.8181818181818181, 0.5),
            18 to Util.ColorXY(0.9090909090909091, 0.5),
            19 to Util.ColorXY(0.9696969696969697, 0.36),
            20 to Util.ColorXY(1.0, 0.24),
            21 to Util.ColorXY(1.0, 0.1),
            22 to Util.ColorXY(1.0, 0.1),
            23 to Util.ColorXY(1.0, 0.0)
    )

    /**
     * Timers found by onReadyHook; on save each one gets a KeySessionTrans keyed by its createUtc
     * before the new set is sent.
     */
    private val rhythmItems = arrayListOf<NetworkModels.HistoryQuery>()
    /**
     * Both maps are keyed by hour; keeping the loaded values in savedCwMap lets hasChanges tell
     * whether a save needs the network at all.
     */
    private val selectedCwMap = hashMapOf<Int, Util.ColorXY>()
    private val savedCwMap = hashMapOf<Int, Util.ColorXY>()

    /**
     * Equal maps count as unchanged, and different sizes as changed. With equal sizes, finding
     * every selected hour in savedCwMap means the key sets match, so only warm and brightness
     * decide the result.
     */
    private fun hasChanges(): Boolean{
        if(savedCwMap == selectedCwMap)
            return false

        if(savedCwMap.size != selectedCwMap.size)
            return true

        for(selEntry in selectedCwMap.entries){
            val savedCw = savedCwMap[selEntry.key]

            if(savedCw == null || savedCw.warm != selEntry.value.warm || savedCw.brightness != selEntry.value.brightness)
                return true
        }

        return false
    }

    /**
     * Turns every filled slot into one HistoryQuery and sends them all as a single
     * BatchAreaItemTrans; a null network sends nothing. Success closes the page, and any other
     * status shows a dialog with the code.
     */
    private fun buildAndSendRhythm(
        network: GlobalNetwork?,
        targetShortId: Int
    ) {
        if (network == null)
            return

        // createUtc goes up by one per entry so each query in the batch gets its own value: three
        // slots starting at T get T, T+1 and T+2.
        var currentTimeMillis = System.currentTimeMillis()
        val list = ArrayList<NetworkModels.HistoryQuery>()

        selectedCwMap.entries.forEach {
            val historyQuery = NetworkModels.HistoryQuery()

            historyQuery.networkId = network.networkId
            historyQuery.createUtc = currentTimeMillis
            historyQuery.targetId = network.getUniIdByShortId(targetShortId)
            historyQuery.targetShortId = targetShortId
            historyQuery.targetType = if(isGroup) "group" else "dev"
            historyQuery.category = "rhythm"
            historyQuery.action = NetworkModels.ActionSpec.ColorTrigger(ActContext.RGBCWContext(it.value))
            // each key is an hour, converted to milliseconds since midnight
            historyQuery.setWeekly(BooleanArray(7) { true }, it.key * 60 * 60 * 1000L)

            list.add(historyQuery)

            currentTimeMillis++
        }

        val transaction = NetTrans.BatchAreaItemTrans(list)

        transaction.setCallback(object: TransDispatcher.TransListener<NetTrans>{
            override fun TransProcessed(netTrans: NetTrans?, statusCode: Int, result: String?) {
                postRunnable(Runnable {
                    progressDialog?.dismiss()
                    if (statusCode == TransDispatcher.SUCCESS_CODE)
                        popBack()
                    else
                        context?.let { ctx ->
                            DialogBuilder(ctx).setMsg(AppHelper.getFormattedString(R.string.network_request_failed, statusCode))
                                .setCancelable(false)
                                .setButtonListener(DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                                .show()
                        }
                })
            }
        })

        this.sendCommand(transaction)
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_rhythm,container,false) as LinearLayout
    }

    override fun onContentCreated(v: View, savedInstanceState: Bundle?) {
        super.onContentCreated(v, savedInstanceState)

        requireView().findViewById<View>(R.id.ivBack).setOnClickListener {
            popBack()
        }

        // arguments must hold "id"; isGroup stays false when its key is absent.
        targetId = arguments!!.getInt("id")
        isGroup = arguments!!.getBoolean("isGroup", isGroup)

        requireView().findViewById<RecyclerView>(R.id.rv)?.let {
            it.adapter = RhythmAdapter()
        }

        requireView().findViewById<RecyclerView>(R.id.rv)?.let {
            it.layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rv).context)
        }

        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(
                AppHelper.createHorizontalDivider(requireView().findViewById<RecyclerView>(R.id.rv).context)
        )

        // firstLoad limits the load to the first content creation of this instance; a recreated
        // view keeps the maps already held.
        if(firstLoad){
            firstLoad = false
            onReadyHook()
        }

        // Replaces the whole selection with defaultCwMap; nothing is sent until Ok is pressed.
        requireView().findViewById<TextView>(R.id.tvDefault).setOnClickListener {
            if(!NetworkUiHelper.checkAdmin(true))
                return@setOnClickListener

            selectedCwMap.clear()
            selectedCwMap.putAll(defaultCwMap)

            requireView().findViewById<RecyclerView>(R.id.rv)?.adapter?.notifyDataSetChanged()

        }

        // Needs admin rights and a network connection; saveChanges then decides whether anything
        // must be sent.
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener {
            if(!NetworkUiHelper.checkAdmin(true))
                return@setOnClickListener

            if(!BluetoothLocationHelper.isNetworkAvailable(it.context)) {
                AppHelper.showShortToastRes(R.string.network_not_available)
                return@setOnClickListener
            }

            saveChanges(it)
        }

        // The view's selected state is the toggle. Selecting starts previewTask and clears
        // previewStopped. Deselecting cancels the task and sets previewStopped, which also ends a
        // search loop that is already running.
        requireView().findViewById<TextView>(R.id.tvPreview).setOnClickListener {
            it.isSelected = !it.isSelected
            requireView().findViewById<TextView>(R.id.tvPreview).setText(if (it.isSelected) R.string.previewing else R.string.preview)
            previewStopped = !it.isSelected

            if (it.isSelected)
                TaskScheduler.getInstance().schedule(previewTask, previewIntervalMs, 0)
            else
                TaskScheduler.getInstance().cancel(previewTask)
        }

        // Hands the live selectedCwMap to the chart page through AppConfig; no copy is made here.
        requireView().findViewById<TextView>(R.id.tvChart).setOnClickListener{
            AppConfig.setPendingData(selectedCwMap)

            this.openPage(RhythmChartFragment::class.java)
        }
    }

    private var previewIndex = 0
    private var previewIntervalMs: Long = 2000
    private var previewStopped = true
    /**
     * Example: with only slots 3 and 10 set and previewIndex at 0, a run reads slots 0 to 3, sends
     * slot 3 and leaves previewIndex at 5 after the final increment. The next run reads 5 to 10,
     * sends slot 10 and leaves 12. When every slot is empty, tries ends the search after 24 reads.
     */
    private val previewTask = object: Runnable {
        override fun run() {
            // previewIndex walks the slots 0..23 and wraps back to 0. Empty slots are skipped
            // until one holds a value, one full pass is done, or the preview is stopped.
            if (previewIndex >= 24)
                previewIndex = 0

            var cw: Util.ColorXY? = null
            var tries = 0
            while (cw == null && !previewStopped && tries++ < 24) {
                cw = this@RhythmFragment.selectedCwMap[previewIndex++]

                if (previewIndex >= 24)
                    // The index wraps back to 0 so the search continues from the first slot.
                    previewIndex = 0
            }

            previewIndex++

            if (cw != null)
                // Sends the slot's temp and brightness straight to targetId; nothing is sent when
                // no slot was found.
                NetworkUiHelper.setColorXy(targetId, cw.temp, cw.brightness)
        }
    }

    /**
     * Stops the preview when the view goes away, so the task stops sending to the target.
     */
    override fun onDestroyViewHook() {
        super.onDestroyViewHook()

        previewStopped = true
        TaskScheduler.getInstance().cancel(previewTask)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Uses this.network, falling back to globalNetwork, and does nothing if both are null. With no
     * changes the page just closes.
     */
    private fun saveChanges(v: View) {
        var net = this.network ?: globalNetwork

        if(net == null)
            return

        if(!hasChanges()){// 没有更改，不用向服务器请求
            popBack()
            return
        }

        val b = net

        // One ProgressDialog is reused across saves, and the send callbacks dismiss it.
        progressDialog = (if(null == progressDialog) ProgressDialog(v.getContext()) else progressDialog!!).also{
            it.setMessage(AppHelper.getString(R.string.processing))
            it.show()
        }
        // When timers were loaded, each gets a KeySessionTrans first and responseListener starts
        // the new batch after the last reply. With none loaded, the batch is sent at once.
        postBackgroundTask(Runnable{
            if(!rhythmItems.isEmpty()) {
                // The counters are reset before the first send, and totalCount is fixed to the
                // number of loaded timers.
                failCount = 0
                responseCount = 0
                totalCount = rhythmItems.size

                for(historyQueryItem in rhythmItems) {
                    val action = NetTrans.KeySessionTrans(historyQueryItem.createUtc)

                    action.setCallback(responseListener)

                    this.sendCommand(action)
                }
            }
            else
                buildAndSendRhythm(b, targetId)
        })
    }

    /**
     * Reads the target's timers off the main thread and keeps only rhythm entries set at minute 0
     * or 30. The action must be an RGBCW context whose first node has cool-warm data or is zero.
     * The maps are then filled on the main thread, and they are left as they are when the network
     * or the unique id is missing.
     */
    override fun onReadyHook() {
        super.onReadyHook()

        postBackgroundTask(Runnable {
            val net = this.network ?: return@Runnable
            val key = net.getUniIdByShortId(targetId) ?: return@Runnable
            val nullableList = network?.getTimers(key, null)?.run {
                filter {
                    var action = it.action.toContext()

                    it.category == "rhythm"
                            && action is ActContext.RGBCWContext
                            && action.packet.nodes.let {
                        it.isNotEmpty() && it[0].run { hasCoolWarm() || isZero }
                    } && (it.minute == 0 || it.minute == 30)
                }
            }

            postRunnable(Runnable {
                // Only selectedCwMap is cleared here; savedCwMap and rhythmItems are replaced only
                // when timers were found.
                selectedCwMap.clear()

                if(nullableList != null && !nullableList.isEmpty()) {
                    rhythmItems.clear()
                    rhythmItems.addAll(nullableList)


                    // Slots are keyed by hour alone, so a :30 timer lands in the same row as a :00
                    // one, and the later one in the list wins. The cast holds because the filter
                    // kept only RGBCW contexts.
                    for(historyQueryItem in rhythmItems) {
                        val act = historyQueryItem.action.toContext() as ActContext.RGBCWContext
                        val colorXY = act.packet.nodes[0].coolWarm
                        selectedCwMap[historyQueryItem.hour] = colorXY
                        savedCwMap[historyQueryItem.hour] = colorXY
                    }
                }

                view?.findViewById<RecyclerView>(R.id.rv)?.adapter?.notifyDataSetChanged()
            })
        })
    }

    private var firstLoad = true

    /**
     * Shows one row per hour and edits selectedCwMap through a single AlertDialog that all rows
     * reuse.
     */
    private inner class RhythmAdapter: RecyclerView.Adapter<RhythmViewHolder>(){
        private var dialog:AlertDialog? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RhythmViewHolder =
                RhythmViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rhythm,parent,false))

        override fun getItemCount(): Int = 24

        override fun onBindViewHolder(holder: RhythmViewHolder, position: Int) {
            // Pads hours below 10, so position 7 shows "07:00".
            holder.tvTime.text = "${if(position < 10) "0" else ""}$position:00"
            val cw = selectedCwMap[position]

            if (cw == null) {
                holder.tvDim.text = ""
                holder.tvColorTemp.text = ""
            }
            else {
                holder.tvDim.text = AppHelper.getFormattedString(R.string.dim, (cw.brightness * 100).roundToInt())
                // Maps temp to kelvin in steps of 100: temp 0.5 gives 16.5, rounded to 17, so 1700
                // + 2700 = 4400 K. Temp 0 gives 6000 K and temp 1 gives 2700 K, and brightness
                // 0.75 shows as 75.
                holder.tvColorTemp.text = AppHelper.getFormattedString(R.string.color_temp_n_k, ((1.0 - cw.temp) * 3300 / 100.0).roundToInt() * 100 + 2700)
                holder.tvColorTemp.visibility = if (cw.brightness == 0.0) View.GONE else View.VISIBLE
            }

            holder.itemView.setOnClickListener{
                if(!NetworkUiHelper.checkAdmin(true))
                    return@setOnClickListener

                // The dialog is created on the first click and kept in dialog. The show listener
                // is set again on each click, so Ok writes to the row just tapped.
                val dialogToUse = dialog ?: AlertDialog.Builder(it.context).setView(R.layout.dialog_rhythm).create()

                dialogToUse.setOnShowListener {
                    val etDim:EditText? = dialogToUse.window?.findViewById<EditText>(R.id.etDim)
                    val etColorTemp:EditText? = dialogToUse.window?.findViewById<EditText>(R.id.etColorTemp)
                    dialogToUse.window?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
                        dialogToUse.dismiss()
                    }

                    dialogToUse.window?.findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
                        val etDimText:String? = etDim?.text?.toString()

                        if(StringUtil.isEmpty(etDimText)) {
                            AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                            return@setOnClickListener
                        }

                        val etColorTempText:String? = etColorTemp?.text?.toString()

                        if(StringUtil.isEmpty(etColorTempText)) {
                            AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                            return@setOnClickListener
                        }

                        var dim = 0
                        var colorTemp = 0

                        try {
                            dim = etDimText!!.toInt()
                            colorTemp = etColorTempText!!.toInt()

                            // Dim must be 0 to 100 and colour temperature 2700 to 6000; input that
                            // is not a number goes to the catch and shows the same message.
                            if(!(dim in 0..100) || !(colorTemp in 2700..6000)) {
                                AppHelper.showShortToastRes(R.string.rhythm_value_limit)
                                return@setOnClickListener
                            }
                        }
                        catch(ee:Exception) {
                            AppHelper.showShortToastRes(R.string.rhythm_value_limit)
                            return@setOnClickListener
                        }

                        // Inverse of the row display: 4400 K and 75 give temp 1 - 1700/3300 ≈
                        // 0.485 and brightness 0.75, which the row shows again as 4400 K and 75.
                        selectedCwMap[position] = Util.ColorXY(1.0 - (colorTemp - 2700.0) / 3300.0, dim / 100.0)

                        // dialog already points at dialogToUse here, because it is stored before
                        // show.
                        dialog?.dismiss()

                        notifyItemChanged(position)
                    }
                }

                dialog = dialogToUse

                dialogToUse.show()
            }
        }
    }

    private inner class RhythmViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvTime:TextView = itemView.findViewById(R.id.tvTime)
        val tvDim:TextView = itemView.findViewById(R.id.tvDim)
        val tvColorTemp:TextView = itemView.findViewById(R.id.tvColorTemp)
    }

    /**
     * Counts replies to the KeySessionTrans sends under a lock on the fragment. When the count
     * reaches totalCount and every reply failed, a dialog shows the last status code; otherwise
     * the batch goes out, so 3 replies with 1 failure still lead to buildAndSendRhythm.
     */
    private val responseListener = object:TransDispatcher.TransListener<NetTrans>{
        override fun TransProcessed(
                netTrans: NetTrans?,
                statusCode: Int,
                result: String?
        ) {
            synchronized(this@RhythmFragment) {
                ++responseCount

                if (statusCode != TransDispatcher.SUCCESS_CODE)
                    ++failCount

                if (responseCount >= totalCount) {
                    if (failCount == responseCount)
                        this@RhythmFragment.runOnMainThread(Runnable {
                            var ctx: Context? = getContext()

                            if (ctx != null) {
                                val dialog = DialogBuilder(ctx!!)

                                dialog.setMsg(AppHelper.getFormattedString(R.string.network_request_failed, statusCode))
                                    .setCancelable(false)
                                    .setButtonListener(DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                                    .show()
                            }
                        })
                    else if(netTrans is NetTrans.KeySessionTrans){
                        // Passes this.network without the globalNetwork fallback that saveChanges
                        // uses; a null network sends nothing.
                        buildAndSendRhythm(network, targetId)
                    }
                    else{
                        // Closes the page when the last reply was not a KeySessionTrans.
                        postRunnable(Runnable {
                            popBack()
                            progressDialog?.dismiss()
                        })
                    }
                }
            }
        }
    }

    /**
     * The title bar is the llTitle layout found in the content view.
     */
    override fun createTitleBar(): ViewGroup? = updateDivider()

    protected fun updateDivider(): LinearLayout = requireView().findViewById<LinearLayout>(R.id.llTitle)
}
