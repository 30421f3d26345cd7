/*
 * Shows the virtual remotes stored under one shortId, and lets the user open a remote or add a new
 * one. onContentCreated reads the shortId and name arguments, wires the back and add buttons, then
 * calls loadRemotes. loadRemotes calls NetworkUiHelper.getRemotes on a background thread and posts
 * the result back to update the views. A non-empty result fills the shared remotes list and
 * attaches a RemoteAdapter. A null or empty result shows the llAdd placeholder instead.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.VRemote
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.DeviceStyleRegistry
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.RecyclerView

class SimRemoteFragment : TitleBarFragment() {

    /**
     * The adapter holds this same list, so clearing and refilling it changes what the adapter
     * shows.
     */
    private val remotes = arrayListOf<VRemote>()
    /**
     * Stays 0 when no "shortId" argument is given. It is used both for the remote query and for
     * the editor page.
     */
    private var shortId: Int = 0

    inner class RemoteAdapter(private var inflater: LayoutInflater, private var items: List<VRemote>) : android.support.v7.widget.RecyclerView.Adapter<RemoteViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemoteViewHolder {
            val itemView = inflater.inflate(R.layout.item_common_target, parent, false)
            return RemoteViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RemoteViewHolder, position: Int) {
            val device = items[position].dbc
            holder.setting_title.text = device.name
            AppConfig.imageCache.setDeviceIcon(device, holder.setting_icon)
            // The on/off labels get a listener that only pulses the view. They and the divider
            // line are then hidden, so a row shows only the icon and the name.
            val delegate = DelegatingClickListener
            holder.setting_on.setOnClickListener(delegate)
            holder.setting_off.setOnClickListener(delegate)
            holder.setting_on.visibility = View.GONE
            holder.setting_off.visibility = View.GONE
            holder.line.visibility = View.GONE
            holder.itemView.setOnClickListener {
                // A device type with no registered style gives null, so tapping that row does
                // nothing.
                val fragClass = DeviceStyleRegistry.getStyleForType(device.value)
                fragClass?.let {
                    val arguments = Bundle()
                    arguments.putInt("shortId", device.shortId)
                    // devId is passed as a string, while shortId and type are passed as ints.
                    arguments.putString("uniId", device.devId.toString())
                    arguments.putBoolean("isGroup", false)
                    arguments.putString("name", device.name)
                    arguments.putInt("type", device.value)
                    openPageKeepBack(it, arguments)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    class RemoteViewHolder(itemView: View) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {
        val setting_icon: ImageView = itemView.findViewById(ResourceIds.ViewIds.ivIcon)
        val setting_title: TextView = itemView.findViewById(ResourceIds.ViewIds.tvName)
        val setting_off: TextView = itemView.findViewById(ResourceIds.ViewIds.tvOff)
        val setting_on: TextView = itemView.findViewById(ResourceIds.ViewIds.tvOn)
        val line = itemView.findViewById<View>(ResourceIds.ViewIds.line)
    }
    override fun onContentCreated(view: View?, bundle: Bundle?) {
        super.onContentCreated(view, bundle)
        arguments?.let {
            // The title falls back to an empty string when no name is given.
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvTitle).text = it.getString("name", "")
            shortId = it.getInt("shortId", 0)
        }
        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener {
            popBack()
        }

        val clickListener = View.OnClickListener {
            // A null network counts as having no permission, so the toast is shown.
            if (network?.isLocalOwnerOrAdmin()==true) {
                openRemoteEditor()
            } else {
                AppHelper.showShortToastRes(R.string.admin_permission_req)
            }
        }
        // Both add buttons share the same permission-checked listener.
        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivAdd).setOnClickListener(clickListener)
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivCenterAdd).setOnClickListener(clickListener)

        // 加载遥控器列表
        loadRemotes()
    }

    private fun loadRemotes() {
        // The fetch runs off the main thread. All list and view changes are posted back through
        // postRunnable.
        AppHelper.runInBackground(Runnable {
            // SIM: 获取虚拟遥控器列表
            val result = NetworkUiHelper.getRemotes(shortId)

            postRunnable(Runnable {
                // The list is cleared before each refill, so repeated loads do not add duplicate
                // rows.
                remotes.clear()
                if (result != null && result.isNotEmpty()) {
                    requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llAdd).visibility = View.GONE
                    remotes.addAll(result)
                    // Each non-empty load builds a new adapter and layout manager and adds another
                    // divider decoration to rvRemote.
                    requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvRemote).apply {
                        adapter = RemoteAdapter(layoutInflater, remotes)
                        layoutManager = LinearLayoutManager(this@SimRemoteFragment.context)
                        addItemDecoration(AppHelper.createHorizontalDivider(this@SimRemoteFragment.context))
                    }
                } else {
                    // On a null or empty result, only the placeholder visibility changes. rvRemote
                    // is left as it was.
                    requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llAdd).visibility = View.VISIBLE
                }
            })
        })
    }

    /**
     * 打开遥控器编辑界面
     */
    private fun openRemoteEditor() {
        val arguments = Bundle()
        // The editor receives only shortId. The remote type is chosen in RemoteTypeFragment.
        arguments.putInt("shortId", shortId)
        openPageKeepBack(RemoteTypeFragment::class.java, arguments)
    }

    /**
     * Returns false to turn off the base class's network check for this page.
     */
    override fun isNetworkCheckEnabled() = false

    override fun createTitleBar(): ViewGroup {
        // The title bar is not created here. The existing rlTitle layout from the fragment's view
        // is tagged true and returned.
        requireView().findViewById<RelativeLayout>(ResourceIds.ViewIds.rlTitle).tag = true
        return requireView().findViewById<RelativeLayout>(ResourceIds.ViewIds.rlTitle)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        // The layout's root must be a LinearLayout, or this cast throws a ClassCastException.
        return inflater.inflate(R.layout.frag_sim_universal_remote, container, false) as LinearLayout
    }
}
