/*
 * Shows the devices that one tag filter marks as abnormal, lets the user edit that filter's
 * bounds, and keeps the list in step with network events. onCreate takes the device map, the
 * starting list and the filter out of AppConfig and registers a network observer. onContentCreated
 * then sets up the title bar, the RecyclerView and an input row whose layout depends on the
 * filter's tag id. Each press of the filter button writes the new bound into the filter, saves it
 * and calls refreshList, which checks every device in the map again and edits the list the adapter
 * shows. onDestroy removes the observer.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.AbnormalTagFilter
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.adapter.AbnormalDeviceAdapter
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.frame.CoreData
import com.ws.up.frame.UniId
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkDispatcher
import com.ws.up.frame.network.NetworkModels
import me.drakeet.multitype.MultiTypeAdapter

class DeviceListFragment : TitleBarFragment() {

    companion object {}

    /**
     * Set in onCreate, so onContentCreated and refreshList must not run before onCreate; its tagId
     * chooses both the test in refreshList and the input row layout.
     */
    private lateinit var filter: AbnormalTagFilter

    /**
     * The list the adapter shows; onCreate makes it the same object as adapter.items, so it must
     * be changed in place and never reassigned.
     */
    private var devices: ArrayList<NetworkModels.DeviceInfo> = arrayListOf()

    /**
     * Every candidate device keyed by UniId; refreshList tests each entry and also looks up parent
     * devices here by their pId.
     */
    private var deviceMap: HashMap<UniId, NetworkModels.DeviceInfo> = HashMap()

    /**
     * Returns the title layout found in the current view, or null if the view is not yet created
     * or has no such id.
     */
    override fun createTitleBar(): ViewGroup? {
        return updateDivider()
    }

    protected fun updateDivider(): RelativeLayout? {
        return view?.findViewById<RelativeLayout>(ResourceIds.ViewIds.rlTitle)
    }

    /**
     * 按过滤条件刷新异常设备列表
     */
    fun refreshList() {
        // Each call tests every device in the map again; the list is only edited in place
        // (removed, or added when absent), so kept devices stay in their earlier order and newly
        // abnormal ones go to the end.
        for (entry in deviceMap.entries) {
            var isAdd = false
            when (filter.tagId) {
                SimMaintainFragment.getOfflineFilter().tagId -> {
                    // When countAll() holds, the device is judged by its parent, found through the
                    // pId prop: an empty pId, or a parent missing from the map, counts as offline;
                    // otherwise the parent's lastSeen is used.
                    isAdd = if (entry.value.countAll()) {
                        val pId = entry.value.getProp("pId", "")
                        if (pId.isNullOrEmpty()) true else {
                            val device = deviceMap[UniId(
                                    pId!!
                            )]
                            device?.let {
                                (System.currentTimeMillis() - device.lastSeen) >
                                        // The day limit is turned into milliseconds in Long
                                        // arithmetic: higher = 3 gives 3*24*60*60*1000 =
                                        // 259,200,000 ms, so a device last seen four days ago
                                        // (345,600,000 ms) is added and one seen two days ago is
                                        // removed.
                                        SimMaintainFragment.getOfflineFilter().higher * 24 * 60L * 60 * 1000
                            } ?: true
                        }
                    } else {
                        (System.currentTimeMillis() - entry.value.lastSeen) >
                                SimMaintainFragment.getOfflineFilter().higher * 24 * 60L * 60 * 1000
                    }
                    if (!isAdd) {
                        devices.remove(entry.value)
                    } else if (!devices.contains(entry.value)) {
                        devices.add(entry.value)
                    }
                }
                else -> {

                    // Non-offline tags read their value from the timer payload under the tag id,
                    // with -1 marking a missing value.
                    val tlv = entry.value.getTimer().payload

                    val lVal = tlv.getLong(filter.tagId, -1)
                    // A missing value is derived only for tag 160: the power prop times the timer
                    // long under key 81, e.g. 2.5 * 4 = 10. It is stored back into the payload as
                    // a LongTlv, so later calls find it through getLong.
                    if (lVal == -1L) {
                        when (filter.tagId) {
                            160 -> {
                                val startUtc = entry.value.getTimer().readLong(81, -1)
                                val consumption = entry.value.prop.getPower(-1.0)
                                if (consumption != -1.0 && startUtc != -1L) {
                                    isAdd = true
                                    val powerConsumption =
                                            (consumption * (startUtc)).toLong()
                                    tlv.entries[160] =
                                            ProtocolMessages.LongTlv(160, powerConsumption)
                                }
                            }
                            else -> {
                            }
                        }
                        if (!isAdd) {
                            devices.remove(entry.value)
                        }
                        // The continue skips the range test, so in this pass a device without a
                        // value is only removed (unless a value was just derived) and never added.
                        continue
                    }
                    // 超出上下限范围的设备才算异常
                    isAdd = !(lVal < filter.higher && lVal > filter.lower)
                    if (!isAdd) {
                        devices.remove(entry.value)
                    } else if (!devices.contains(entry.value)) {
                        devices.add(entry.value)
                    }

                }


            }

        }

        // After the loop the adapter is redrawn, and the empty text and the list are shown so that
        // exactly one of them is visible.
        adapter.notifyDataSetChanged()
        requireView().findViewById<TextView>(
                ResourceIds.ViewIds.tvEmpty
        )?.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        )?.visibility = if (devices.isNotEmpty()) View.VISIBLE else View.GONE


    }

    /**
     * The layout root must be a LinearLayout, or the cast throws.
     */
    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): LinearLayout? {
        return inflater.inflate(R.layout.frag_sim_abnormal_device, container, false) as LinearLayout
    }

    override fun onContentCreated(
            contentView: View?,
            savedInstanceState: Bundle?
    ) {
        super.onContentCreated(contentView, savedInstanceState)

        // Needs filter, which is set in onCreate.
        requireView().findViewById<TextView>(
                ResourceIds.ViewIds.tvTitle
        )?.setText(
                filter.textRes
        )

        requireView().findViewById<TintImageView>(
                ResourceIds.ViewIds.ivBack
        )?.setOnClickListener {
            popBack()
        }

        // The adapter is the lazy instance that already got its item type registered in onCreate.
        requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        )?.adapter = adapter

        requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        )?.layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        ).context)

        requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        )?.addItemDecoration(AppHelper.createHorizontalDivider(requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        ).context))

        // The first visibility comes from the list handed over in onCreate, before any refresh.
        requireView().findViewById<TextView>(
                ResourceIds.ViewIds.tvEmpty
        )?.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(
                ResourceIds.ViewIds.recycler
        )?.visibility = if (devices.isNotEmpty()) View.VISIBLE else View.GONE



        // Builds the input row for the filter's tag; any tag not listed here gets no filter button
        // action.
        when (filter.tagId) {
            // These tags have one input, etLeft, saved as higher; the right input, last label and
            // spinner are hidden.
            160,
            35,
            SimMaintainFragment.getOfflineFilter().tagId -> {

                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etRight
                )?.visibility = View.GONE

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLast
                )?.visibility = View.GONE

                requireView().findViewById<Spinner>(
                        ResourceIds.ViewIds.spinner
                )?.visibility = View.GONE

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLeft
                )?.setText(
                        when (filter.tagId) {
                            35 -> R.string.temp_larger_than
                            160 -> R.string.consumption_larger_than
                            else -> R.string.offline_day_larger_than
                        }
                )

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvRight
                ).setText(
                        when (filter.tagId) {
                            35 -> R.string.tag_u_temp_centigrade
                            160 -> R.string.tag_u_power_consum
                            else -> R.string.day_or_days
                        }
                )

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvFilter
                )?.setOnClickListener {

                    val etLeft = requireView().findViewById<EditText>(
                            ResourceIds.ViewIds.etLeft
                    ).text.toString()
                    if (etLeft.isEmpty()) {
                        AppHelper.showShortToastRes(
                                R.string.input_cannot_be_empty
                        )
                        return@setOnClickListener
                    }
                    // Empty input is rejected above, and text that is not a whole number is
                    // ignored.
                    filter.higher = (etLeft.toLongOrNull() ?: return@setOnClickListener)
                    // Only higher changes here; for tags 35 and 160 the range test in refreshList
                    // still uses the stored lower.
                    filter.save(
                            it.context
                    )
                    refreshList()
                }

                // Fills the input with the current bound and moves the cursor to its end.
                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etLeft
                )?.apply {
                    this.setText(filter.higher.toString())
                    this.setSelection(
                            this.text.length
                    )
                }
            }
            // These tags have two inputs: etLeft is saved as higher and etRight as lower, and the
            // labels name both limits, with a unit suffix in tvLast.
            17,
            36 -> {

                requireView().findViewById<Spinner>(
                        ResourceIds.ViewIds.spinner
                )?.visibility = View.GONE

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLeft
                )?.setText(
                        when (filter.tagId) {
                            17 -> R.string.internal_temp_larger_than
                            else -> R.string.humidity_larger_than
                        }
                )

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvRight
                )?.setText(
                        when (filter.tagId) {
                            17 -> R.string.or_internal_temp_lower_than
                            else -> R.string.or_humidity_lower_than
                        }
                )

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLast
                )?.text = when (filter.tagId) {
                    17 -> "\u2103"
                    else -> "%"
                }

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvFilter
                )?.setOnClickListener {

                    val etLeft = requireView().findViewById<EditText>(
                            ResourceIds.ViewIds.etLeft
                    ).text.toString()
                    if (etLeft.isEmpty()) {
                        AppHelper.showShortToastRes(
                                R.string.input_cannot_be_empty
                        )
                        return@setOnClickListener
                    }

                    val etRight = requireView().findViewById<EditText>(
                            ResourceIds.ViewIds.etRight
                    ).text.toString()
                    if (etRight.isEmpty()) {
                        AppHelper.showShortToastRes(
                                R.string.input_cannot_be_empty
                        )
                        return@setOnClickListener
                    }
                    // Both fields are parsed before either is assigned, so a field that is not a
                    // whole number leaves the filter unchanged and nothing is saved.
                    val higher = etLeft.toLongOrNull() ?: return@setOnClickListener
                    val lower = etRight.toLongOrNull() ?: return@setOnClickListener
                    filter.higher = (higher)
                    filter.lower = (lower)
                    filter.save(
                            it.context
                    )
                    refreshList()
                }
                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etLeft
                )?.apply {
                    this.setText(filter.higher.toString())
                    this.setSelection(
                            this.text.length
                    )
                }

                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etRight
                )?.apply {
                    this.setText(filter.lower.toString())
                    this.setSelection(
                            this.text.length
                    )
                }
            }
            // This tag has one input, which is saved as lower; higher keeps its stored value.
            16 -> {

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLeft
                )?.setText(
                        R.string.battery_lower_than
                )

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvRight
                )?.text = "%"

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLast
                )?.visibility = View.GONE

                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etRight
                )?.visibility = View.GONE

                requireView().findViewById<Spinner>(
                        ResourceIds.ViewIds.spinner
                )?.visibility = View.GONE

                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvFilter
                )?.setOnClickListener {

                    val etLeft = requireView().findViewById<EditText>(
                            ResourceIds.ViewIds.etLeft
                    ).text.toString()
                    if (etLeft.isEmpty()) {
                        AppHelper.showShortToastRes(
                                R.string.input_cannot_be_empty
                        )
                        return@setOnClickListener
                    }
                    filter.lower = (etLeft.toLong())
                    filter.save(
                            it.context
                    )
                    refreshList()
                }


                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etLeft
                )?.apply {
                    this.setText(filter.lower.toString())
                    this.setSelection(
                            this.text.length
                    )
                }
            }
            // These tags use a spinner with four choices instead of text inputs; the chosen
            // position (0 to 3) is stored in higher.
            41,
            42 -> {
                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLeft
                )?.setText(
                        when (filter.tagId) {
                            42 -> R.string.pm25_level_worse
                            else -> R.string.air_quality_worse
                        }
                )

                requireView().findViewById<Spinner>(ResourceIds.ViewIds.spinner)?.adapter = ArrayAdapter<String>(
                        requireView().findViewById<Spinner>(ResourceIds.ViewIds.spinner).context,
                        android.R.layout.simple_spinner_dropdown_item,
                        arrayOf(
                                AppHelper.getString2(
                                        R.string.great
                                ),
                                AppHelper.getString2(
                                        R.string.good
                                ),
                                AppHelper.getString2(
                                        R.string.mild_pollution
                                ),
                                AppHelper.getString2(
                                        R.string.severe_pollution
                                )
                        )
                )

                // Restores the stored position, so higher must be within 0..3 for this selection.
                requireView().findViewById<Spinner>(ResourceIds.ViewIds.spinner)?.setSelection(filter.higher.toInt())

                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etLeft
                )?.visibility = View.GONE
                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvRight
                )?.visibility = View.GONE
                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvLast
                )?.visibility = View.GONE
                requireView().findViewById<EditText>(
                        ResourceIds.ViewIds.etRight
                )?.visibility = View.GONE
                requireView().findViewById<Spinner>(
                        ResourceIds.ViewIds.spinner
                )?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(
                        ResourceIds.ViewIds.tvFilter
                )?.setOnClickListener {
                    // Stores the spinner position, not a typed number, as higher; refreshList then
                    // compares the tag value against it.
                    filter.higher = requireView().findViewById<Spinner>(ResourceIds.ViewIds.spinner).selectedItemPosition.toLong()

                    filter.save(
                            it.context
                    )
                    refreshList()
                }
            }
            else -> {

            }
        }

    }

    /**
     * The three objects handed over through AppConfig are read here by key; if any of them is
     * null, its cast to a non-null type throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        deviceMap = AppConfig.removeObject(
                10002
        ) as HashMap<UniId, NetworkModels.DeviceInfo>
        // filter has to be read before the register call below, because AbnormalDeviceAdapter
        // takes filter.tagId.
        filter = AppConfig.removeObject(
                10000
        ) as AbnormalTagFilter

        adapter.register(
                NetworkModels.DeviceInfo::class.java, AbnormalDeviceAdapter(filter.tagId)
        )

        devices = AppConfig.removeObject(
                10001
        ) as ArrayList<NetworkModels.DeviceInfo>
        // Sharing the list object means refreshList and the listener only need
        // notifyDataSetChanged for changes to show.
        adapter.items = devices
        adapter.notifyDataSetChanged()

        // The lazy listener is created on this first access; onDestroy removes the same instance.
        CoreData.getInstance().networkEventObservers.add(networkListener)
    }

    /**
     * Created on first use, which is the register call in onCreate.
     */
    private val adapter by lazy {
        MultiTypeAdapter()
    }

    /**
     * Reacts to network events for this screen; each change to the list or adapter is done inside
     * postRunnable, not directly in the callback.
     */
    private val networkListener by lazy {
        object : NetworkDispatcher.NoOpListener() {
            override fun onGatewayChanged(network: GlobalNetwork?) {
                super.onGatewayChanged(network)
                // A gateway change only redraws the rows; the list itself is not changed.
                postRunnable(Runnable {
                    adapter.notifyDataSetChanged()
                })
            }

            override fun onPhoneCodeChanged(
                    network: GlobalNetwork?,
                    device: NetworkModels.DeviceInfo?,
                    flag: Int
            ) {
                // Only events from this fragment's own network, matched by networkId and with a
                // device given, are handled.
                if (network != null
                        && this@DeviceListFragment.network != null
                        && this@DeviceListFragment.network!!.networkId == network.networkId
                        && device != null) {
                    postRunnable(Runnable {
                        // contains and indexOf find the entry by equality, then name and custIcon
                        // are copied onto the list's own element, so the row updates even when the
                        // event carries a different but equal object.
                        if (devices.contains(device)) {
                            devices[devices.indexOf(device)]!!.also {
                                it.name = device.name
                                it.custIcon = device.custIcon
                            }
                            adapter.notifyDataSetChanged()
                        }
                    })
                }
            }

            override fun onPhoneDisconnected(
                    network: GlobalNetwork?,
                    device: NetworkModels.DeviceInfo?
            ) {
                // The contains check is made before posting; when the runnable runs and the device
                // is already gone, remove changes nothing.
                if (network != null
                        && this@DeviceListFragment.network != null
                        && this@DeviceListFragment.network!!.networkId == network.networkId
                        && device != null
                        && devices.contains(device)) {
                    postRunnable(Runnable {
                        devices.remove(device)
                        adapter.notifyDataSetChanged()
                    })
                }
            }
        }
    }

    /**
     * Unregisters the observer added in onCreate, so no later events reach this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        CoreData.getInstance().networkEventObservers.remove(networkListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
