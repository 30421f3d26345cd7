/*
 * Shows a scene-editing page for a batch record taken from AppConfig pending data and wires the
 * page's back and add actions. The record and page live in fields, so later view creations reuse
 * them instead of taking pending data again. Going back sends a rename transaction first when the
 * name changed, then pops. Adding hands the page to IconPickFragment through pending data. Pause,
 * resume and detach are forwarded to the page.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.history.SimEditScenePage
import com.oe.platform.android.util.NetworkUiHelper
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels.BatchRecord
import java.util.HashMap

class SimStyleFragment : TitleBarFragment() {

    private var viewCache: HashMap<*, *>? = null

    private var page: SimEditScenePage? = null

    private var record: BatchRecord? = null

    override fun createTitleBar(): ViewGroup {
        // Falls back to an empty LinearLayout when there is no page yet or its rlTitle view is
        // missing or not a ViewGroup.
        return page?.rootView?.findViewById<View>(R.id.rlTitle) as? ViewGroup ?: LinearLayout(context)
    }

    fun updateDivider() {
        viewCache?.clear()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        // The pending data is taken, not just read, so the record is kept for later view
        // creations instead of being taken again.
        val batchRecord = record ?: AppConfig.takePendingData()
        // A null or non-BatchRecord value means nothing to edit, so the fragment leaves and
        // returns a blank layout.
        if (batchRecord !is BatchRecord) {
            popBack()
            return LinearLayout(context)
        }
        record = batchRecord

        // The page is built once, but its actions are reassigned on every call.
        if (page == null) {
            page = SimEditScenePage(inflater, batchRecord)
        }

        page!!.backAction = Runnable {
            val name = page!!.sceneName
            // Rename the scene on the network only when the name actually changed
            if (name.isNotEmpty() && page!!.sceneName != batchRecord.name) {
                batchRecord.name = page!!.sceneName
                val trans = NetTrans.ModifySceneTrans(batchRecord.sceneId, page!!.sceneName)
                // The callback's arguments are ignored, so the fragment pops back whatever the
                // transaction's result.
                trans.setCallback { _, _, _ -> popBack() }
                NetworkUiHelper.dispatchTrans(trans)
            } else {
                popBack()
            }
        }
        page!!.addAction = Runnable {
            val args = Bundle()
            args.putString("uniId", batchRecord.sceneId.toString())
            AppConfig.setPendingData(page)
            openPageWithArgs(IconPickFragment::class.java, args)
        }

        // Throws ClassCastException if the page's root view is not a LinearLayout.
        return page!!.rootView as LinearLayout
    }

    override fun onPauseHook() {
        super.onPauseHook()
        page?.onPause()
    }

    override fun onResumeHook() {
        super.onResumeHook()
        page?.onResume()
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        val currentNetwork = this.network
        if (currentNetwork != null) {
            NetworkUiHelper.checkNetwork(currentNetwork, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        updateDivider()
    }

    override fun onDetach() {
        super.onDetach()
        page?.stop()
    }
}
