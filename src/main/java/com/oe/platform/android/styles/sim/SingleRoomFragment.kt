package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.history.RoomPageView
import com.ws.up.frame.UniId

/**
 * One room as a page: hosts a RoomPageView for the room whose tag id comes in "uniId". "corner"
 * selects the card style; "showTitle" false hides the title bar when the page sits in a pager.
 */
class SingleRoomFragment : TitleBarFragment() {
    private var page: RoomPageView? = null
    private var uniId: UniId? = null

    override fun createTitleBar(): ViewGroup {
        return view?.findViewById<RelativeLayout>(R.id.rlTitle) ?: LinearLayout(context)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        val root = inflater.inflate(R.layout.frag_sim_single_room, container, false) as LinearLayout
        val args = arguments
        val id = args?.getString("uniId", null)
        uniId = if (id.isNullOrEmpty()) null else UniId(id)
        val p = RoomPageView(inflater, root, args?.getBoolean("corner", false) ?: false)
        page = p
        root.findViewById<LinearLayout>(R.id.llContent)!!.addView(p.getContentView(),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.findViewById<View>(R.id.ivBack)!!.setOnClickListener { popBack() }
        postBackgroundTask { loadRoom() }
        return root
    }

    /**
     * The room record and its member devices and groups are read on a background task and bound
     * on the main thread. Nothing is shown when the room is not in the network.
     */
    private fun loadRoom() {
        val network = network ?: globalNetwork ?: return
        val id = uniId ?: return
        val record = network.getTags()?.firstOrNull { it.tagId == id } ?: return
        val targets = ArrayList<Target>()
        for (item in network.getRecordsOf(id)) {
            val device = network.findDevice(item.targetId)
            if (device != null) {
                targets.add(Target(device))
                continue
            }
            val group = network.getGroup(item.targetId)
            if (group != null) targets.add(Target(group))
        }
        postRunnable {
            view?.findViewById<TextView>(R.id.tvTitle)?.text = record.name
            page?.bindData(record, targets)
        }
    }

    override fun onResumeHook() {
        super.onResumeHook()
        page?.resume()
    }

    override fun onPauseHook() {
        super.onPauseHook()
        page?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        page?.stop()
    }
}
