package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.network.NetworkModels

/**
 * Picks the device that triggers a scene, a security rule or a linkage. The caller stores itself
 * under KEY as an OnDeviceSelectedListener before opening this page; the chosen device is handed
 * back through onDeviceSelected and the page closes.
 *
 * Arguments: "containsNormalSensor" (default true) lists sensors other than the security
 * detectors, "containsSpecialSensor" (default false) lists the security detectors (smoke, flood,
 * coal gas, natural gas), "containsPanel" (default false) lists panels, and "types" limits the list
 * to exactly those device types instead.
 */
class SelectTriggerSourceFragment : TitleBarFragment() {

    companion object {
        const val KEY = 109

        private val specialSensors = intArrayOf(
                NetworkModels.DeviceCatalog.SensorTypes2.smogDetector,
                NetworkModels.DeviceCatalog.SensorTypes2.floodDetector,
                NetworkModels.DeviceCatalog.SensorTypes2.coalGasDetector,
                NetworkModels.DeviceCatalog.SensorTypes2.naturalGasDetector)
    }

    private var listener: OnDeviceSelectedListener? = null
    private val sources = ArrayList<NetworkModels.DeviceInfo>()

    override fun createTitleBar(): ViewGroup? = view?.findViewById<RelativeLayout>(R.id.rlTitle)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout =
            inflater.inflate(R.layout.frag_sim_select_trigger_source, container, false) as LinearLayout

    override fun isNetworkCheckEnabled() = false

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        // The listener is taken out of AppConfig once; a recreated view keeps the one it holds.
        if (listener == null) {
            listener = AppConfig.removeObject(KEY) as? OnDeviceSelectedListener
        }
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener { popBack() }
        requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.select_trigger_source)

        loadSources()
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(AppHelper.createHorizontalDivider(context))
        rv.adapter = SourceAdapter()
        requireView().findViewById<TextView>(R.id.tvNone).visibility = if (sources.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun loadSources() {
        sources.clear()
        val args = arguments ?: Bundle()
        val types = args.getIntArray("types")
        val normal = args.getBoolean("containsNormalSensor", true)
        val special = args.getBoolean("containsSpecialSensor", false)
        val panel = args.getBoolean("containsPanel", false)
        val devices = network?.allDevices ?: return
        for (info in devices) {
            val type = info.value
            val isSpecial = specialSensors.contains(type)
            val listed = if (types != null) {
                types.contains(type)
            } else {
                (special && isSpecial)
                        || (normal && !isSpecial && NetworkModels.DeviceCatalog.SensorTypes2.isSensor(type))
                        || (panel && NetworkModels.DeviceCatalog.RemoteTypes.isPanel(type))
            }
            if (listed) sources.add(info)
        }
    }

    inner class SourceAdapter : RecyclerView.Adapter<SourceHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceHolder =
                SourceHolder(layoutInflater.inflate(R.layout.item_common_target, parent, false))

        override fun getItemCount(): Int = sources.size

        override fun onBindViewHolder(holder: SourceHolder, position: Int) {
            val info = sources[position]
            holder.name.text = info.name
            AppConfig.imageCache.setDeviceIcon(info, holder.icon)
            holder.itemView.findViewById<View>(R.id.tvOn).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.tvOff).visibility = View.GONE
            holder.itemView.setOnClickListener {
                // A device without a handler in the network cannot be a source, so the tap is
                // ignored.
                val device = network?.getDeviceHandler(info.devId) ?: return@setOnClickListener
                listener?.onDeviceSelected(device)
                popBack()
            }
        }
    }

    class SourceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        val name: TextView = itemView.findViewById(R.id.tvName)
    }
}
