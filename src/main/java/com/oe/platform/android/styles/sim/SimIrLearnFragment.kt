/*
 * Runs the screen for learning an infrared code. It reads "shortId" and "type" from the arguments,
 * looks up the device, and on a start tap sends it a learn order. The device reports back through
 * a data listener: status codes reset or keep the waiting state, and learned bytes go through
 * RemoteMatcher. The matches are listed in a RecyclerView. The screen shows one of four areas at a
 * time (start, waiting, failed, success) through the show methods and updateDivider. Tapping a
 * match opens a setup page chosen by type.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.ir.RemoteMatcher
import com.dalvetec.utils.ColorUtils
import java.util.concurrent.atomic.AtomicBoolean

class SimIrLearnFragment : TitleBarFragment() {

    /**
     * Holds the index and brand text views of one item_ir_learn row, so they are looked up once
     * per holder.
     */
    private class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIndex = itemView.findViewById<TextView>(ResourceIds.ViewIds.tvIndex)
        val tvBrand = itemView.findViewById<TextView>(ResourceIds.ViewIds.tvBrand)
    }

    /**
     * Stays 0 when the "shortId" argument is missing.
     */
    private var shortId: Int = 0
    /**
     * Also picks the setup page opened from a result: 0 opens SimSetupFragment, any other value
     * opens SimDeviceSetupFragment.
     */
    private var type: Int = 0
    /**
     * Null when there is no network or no device with shortId; then taps send nothing and no
     * listener is set, so the screen stays on the waiting area.
     */
    private var irDevice: BaseDevice? = null

    private val TAG = SimIrLearnFragment::class.java.simpleName


    private fun startLearning() {
        // Does nothing when irDevice is null; the device replies through the listener set in
        // onContentCreated.
        irDevice?.sendLearnOrder(type, 30.toByte())
    }

    /**
     * Like the other show methods, this needs the view to exist and must run on the main thread;
     * device callbacks reach it through postRunnable.
     */
    private fun showWaiting() {
        val tvStart = requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStart)
        tvStart.visibility = View.GONE
        val llFailed = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llFailed)
        llFailed.visibility = View.GONE
        val llWaiting = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llWaiting)
        llWaiting.visibility = View.VISIBLE
        val llSuccess = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSuccess)
        llSuccess.visibility = View.GONE
    }

    private fun showFailed() {
        val tvStart = requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStart)
        tvStart.visibility = View.GONE
        val llFailed = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llFailed)
        llFailed.visibility = View.VISIBLE
        val llWaiting = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llWaiting)
        llWaiting.visibility = View.GONE
        val llSuccess = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSuccess)
        llSuccess.visibility = View.GONE
    }

    private fun showSuccess() {
        val tvStart = requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStart)
        tvStart.visibility = View.GONE
        val llFailed = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llFailed)
        llFailed.visibility = View.GONE
        val llWaiting = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llWaiting)
        llWaiting.visibility = View.GONE
        val llSuccess = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSuccess)
        llSuccess.visibility = View.VISIBLE
    }


    private val adapter = ResultAdapter()
    /**
     * Tags the title bar with true before returning it; requireView means this must only be called
     * once the view exists.
     */
    override fun createTitleBar(): ViewGroup? {
        (requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle)).tag = true
        return requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle)
    }

    /**
     * Returns the screen to its starting state with the start button enabled; called by the
     * "previous" button and when the device reports a nonzero code.
     */
    fun updateDivider() {
        val tvStart = requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStart)
        tvStart.setEnabled(true)
        tvStart.visibility = View.VISIBLE
        val llFailed = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llFailed)
        llFailed.visibility = View.GONE
        val llWaiting = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llWaiting)
        llWaiting.visibility = View.GONE
        val llSuccess = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llSuccess)
        llSuccess.visibility = View.GONE
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {
        return inflater.inflate(R.layout.frag_sim_ir_learn, container, false) as LinearLayout
    }

    override fun onContentCreated(contentView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)

        val ivBack = requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
            }
        })
        // A missing key, or null arguments, keeps the current value.
        shortId = arguments?.getInt("shortId", shortId) ?: shortId
        type = arguments?.getInt("type", type) ?: type


        irDevice = network?.getDeviceByShortId(shortId)


        // Shared by the start, restart and again buttons; the waiting area is shown before the
        // order is sent.
        val actionListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                showWaiting()
                startLearning()
            }
        }

        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvStart).setOnClickListener(actionListener)
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvRestart).setOnClickListener(actionListener)
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvAgain).setOnClickListener(actionListener)
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvPre).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateDivider()
            }
        })

        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvResult).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvResult).addItemDecoration(AppHelper.createHorizontalDivider(context))
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvResult).adapter = adapter


        irDevice?.setDataListener(object : BaseDevice.DataListener {
            // Guards against matching several learned codes at the same time
            private val isProcessing = AtomicBoolean(false)
            // One matcher per listener, reused for every learned code.
            private val matcher = RemoteMatcher()

            override fun onCode(code: Int) {
                postRunnable(Runnable {
                    // Code 0 keeps waiting; for example, code 5 resets to the start area and shows
                    // a toast built from communication_failure and 5.
                    if (code == 0) {
                        showWaiting()
                    } else {
                        updateDivider()
                        AppHelper.showToast(AppHelper.getFormattedString(R.string.communication_failure, code))
                    }
                })
            }

            override fun onBytes(learned: ByteArray) {
                // Bytes that arrive while an earlier match is still running are dropped, not
                // queued.
                if (!isProcessing.compareAndSet(false, true))
                    return
                try {
                    // The match runs on the callback's thread; only the UI updates are posted.
                    val response = matcher.match(type, learned)
                    postRunnable(Runnable {
                        // On failure the adapter keeps whatever results it already had.
                        if (response.code == 0) {
                            showSuccess()
                            adapter.updateResults(response.results)
                        } else {
                            showFailed()
                        }
                    })
                    // The flag is cleared right after posting, so new bytes can be matched before
                    // the posted UI update runs.
                    isProcessing.compareAndSet(true, false)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    isProcessing.compareAndSet(true, false)
                    postRunnable(Runnable {
                        showFailed()
                    })
                }
            }
        })

    }

    override fun onResumeHook() {
        super.onResumeHook()
        // The status bar color is set again on every resume.
        getStatusBarView()?.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // The listener is removed with the view so that later callbacks cannot reach requireView
        // after the view is gone.
        irDevice?.setDataListener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Read once, when the fragment is constructed, and put back after super.onViewCreated.
     */
    private var useLightStatus = isUseCustomBar()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Create the view with the custom bar off, then restore the saved setting
        setUseCustomBar(false)
        super.onViewCreated(view, savedInstanceState)
        setUseCustomBar(useLightStatus)
    }


    private inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val results = ArrayList<RemoteMatcher.Brand>()

        /**
         * The rows are copied into the adapter's own list after clearing it, and then every row is
         * redrawn; callers are on the main thread through postRunnable.
         */
        fun updateResults(rs: ArrayList<RemoteMatcher.Brand>) {
            results.clear()
            results.addAll(rs)
            notifyDataSetChanged()
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val temp = layoutInflater.inflate(R.layout.item_ir_learn, parent, false)
            return ResultViewHolder(temp)
        }

        override fun getItemCount(): Int {
            return results.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as ResultViewHolder

            // Shows the matched code index through the code_index format string.
            holder.tvIndex.text = AppHelper.getFormattedString(R.string.code_index, results[position].index)


            // With no brands the row shows the "other" string; otherwise the brands are joined by
            // newlines with none at the end, so ["A","B"] becomes "A\nB".
            val brandShow = if (results[position].brands.isEmpty()) {
                AppHelper.getString(R.string.other)
            } else {
                var sb = StringBuilder()
                var i = 0
                results[position].brands.forEach {
                    sb.append(it)
                    if (i != results[position].brands.size - 1) sb.append("\n")
                    i++
                }
                sb.toString()
            }
            holder.tvBrand.text = brandShow

            // The listener uses the position bound here to read results when the row is tapped.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes type, index, shortId and a fixed way of 0; name is the first brand,
                    // or the "other" string when the list is empty.
                    val bundle = Bundle().apply {
                        putInt("type", type)
                        putInt("index", results[position].index)
                        putInt("way", 0)
                        putInt("shortId", shortId)
                        results[position].brands.let {
                            val name = if (!it.isEmpty()) results[position].brands[0] else AppHelper.getString(R.string.other)
                            putString("name", name)
                        }
                    }
                    openPageKeepBack(if (type != 0) SimDeviceSetupFragment::class.java else SimSetupFragment::class.java, bundle)
                }
            })
        }
    }


}
