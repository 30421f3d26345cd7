/*
 * Shows a device's TV channels as a sorted list and "plays" a tapped channel by sending its number
 * as infrared digit keys, one key every 700 ms. onViewCreated must run first: it resolves the
 * device from the "shortId" argument, works out which remote code to use and fills the list from
 * the device's irKeyMap. playChannel moves the chosen name to the front of history, redraws the
 * recent-logo row and queues one KeyPressRunnable per digit, and each of these calls sendKey.
 * History is read from the "config" preferences when the view is created and written back on
 * destroy, keyed by network id plus device id.
 */
package com.oe.platform.android.styles.sim

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oe.platform.android.ResourceIds.ViewIds.iv0
import com.oe.platform.android.ResourceIds.ViewIds.iv1
import com.oe.platform.android.ResourceIds.ViewIds.iv2
import com.oe.platform.android.ResourceIds.ViewIds.iv3
import com.oe.platform.android.ResourceIds.ViewIds.iv4
import com.oe.platform.android.ResourceIds.ViewIds.llRecent
import com.oe.platform.android.ResourceIds.ViewIds.recycler
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.ir.RemoteKeyMaps
import com.ws.up.frame.network.NetworkModels

class SimChannelsFragment : BaseFragment() {

    private val tag = SimChannelsFragment::class.java.simpleName

    var device: BaseDevice? = null
        private set
    var config: NetworkModels.DeviceInfo? = null
        private set
    private lateinit var progressDialog: ProgressDialog

    var codeIndex: Int? = null
        private set
    private var savedCode: NetworkModels.DeviceConfig.RemoteConfig? = null
    private var defaultCode = NetworkModels.DeviceConfig.RemoteConfig()
    /**
     * Starts from the default TV type and is recomputed in onViewCreated once the device's own
     * remote config is matched.
     */
    var deviceKey: Int = RemoteKeyMaps.KeyCodeMapper.toInternalCode(defaultCode.type)
        private set

    lateinit var channels: List<Channel>

    val history = ArrayList<String>()
    val gson = Gson()


    /**
     * Maps one decimal digit to its remote key; 0 to 8 map directly, and 9 or any other value
     * gives KEY_9.
     */
    class KeyPressRunnable(
        private val digit: Int,
        private val fragment: SimChannelsFragment,
        private val digits: IntArray
    ) : Runnable {
        override fun run() {
            val key = when (digit) {
                0 -> RemoteKeyMaps.Key.KEY_0
                1 -> RemoteKeyMaps.Key.KEY_1
                2 -> RemoteKeyMaps.Key.KEY_2
                3 -> RemoteKeyMaps.Key.KEY_3
                4 -> RemoteKeyMaps.Key.KEY_4
                5 -> RemoteKeyMaps.Key.KEY_5
                6 -> RemoteKeyMaps.Key.KEY_6
                7 -> RemoteKeyMaps.Key.KEY_7
                8 -> RemoteKeyMaps.Key.KEY_8
                else -> RemoteKeyMaps.Key.KEY_9
            }
            fragment.sendKey(key)
        }
    }

    /**
     * Orders channels by ascending channel number, so channels 12, 3 and 7 are listed as 3, 7, 12.
     */
    class ChannelComparator : Comparator<Channel> {
        override fun compare(c1: Channel, c2: Channel): Int = c1.channelNumber compareTo c2.channelNumber
    }

    /**
     * A TypeToken subclass keeps the generic ArrayList<String> type, which Gson needs to
     * deserialize the stored history list.
     */
    class HistoryTypeToken : TypeToken<ArrayList<String>>()

    // Sends the digits of the channel number one by one, 700 ms apart
    private fun playChannel(target: Channel) {
        /**
         * For example, channel 123 gives [1, 2, 3]; the keys are posted at 0, 700 and 1400 ms, and
         * the dialog closes at 2100 ms.
         */
        val digits = toDigits(target.channelNumber)
        progressDialog.setMessage(AppHelper.getString(R.string.executing))
        /**
         * The dialog cannot be cancelled until every digit has had its slot, so a second channel's
         * digits cannot interleave with this one's.
         */
        progressDialog.setCancelable(false)
        progressDialog.show()
        /**
         * Removing the name before inserting it at index 0 keeps each name in history only once
         * and puts the most recent first.
         */
        history.remove(target.name)
        history.add(0, target.name)
        showRecent(arrayOf(
            findView(iv0) as ImageView,
            findView(iv1) as ImageView, findView(iv2) as ImageView,
            findView(iv3) as ImageView, findView(iv4) as ImageView
        ))
        digits.forEachIndexed { index, digit ->
            postBackgroundDelayed(KeyPressRunnable(digit, this, digits), 700L * index)
        }
        postRunnableDelayed({ progressDialog.setCancelable(true); progressDialog.dismiss() }, 700L * digits.size)
    }

    private fun sendKey(key: RemoteKeyMaps.Key) {
        // With a saved payload config, keys go out with its type and index, but only if the type
        // is in the middle range and the index is not negative; otherwise nothing is sent. The
        // device default (deviceKey and codeIndex) is used only when no saved config exists.
        savedCode?.let {
            val type = RemoteKeyMaps.KeyCodeMapper.toInternalCode(it.type)
            if (!RemoteKeyMaps.KeyCodeMapper.isMiddleRange(type)) return
            if (it.index >= 0) {
                // For type 3, SILENCE goes to the default device code instead of the saved one.
                if (type == 3 && key == RemoteKeyMaps.Key.SILENCE) {
                    device?.sendIrKey(deviceKey, codeIndex ?: 0, key)
                } else {
                    device?.sendIrKey(type, it.index, key)
                }
                // POWER is sent a second time, 700 ms later, to the default device code, so both
                // codes receive it.
                if (key == RemoteKeyMaps.Key.POWER) {
                    postBackgroundDelayed({
                        device?.sendIrKey(deviceKey, codeIndex ?: 0, key)
                    }, 700)
                }
            }
        } ?: device?.sendIrKey(deviceKey, codeIndex ?: 0, key)
    }

    private fun showRecent(views: Array<ImageView>) {
        // Drops the oldest entries until history fits the views; with 7 names and 5 views, the
        // last 2 are removed.
        while (history.size > views.size) history.remove(history[history.size - 1])
        val start = ArrayList<Int>()
        val names = ArrayList<String>()
        history.forEach {
            val resId = ChannelAdapter.getChannelLogos()[it]
            if (resId == null) names.add(it)
            else start.add(resId)
        }
        // Names with no logo are removed so that history[index] lines up with start[index], which
        // the click listener below depends on.
        history.removeAll(names)
        views.forEachIndexed { index, iv ->
            if (index < start.size) {
                iv.setImageResource(start[index])
                iv.visibility = View.VISIBLE
                iv.setOnClickListener { view ->
                    playChannel(channels[channels.indexOf(Channel(history[index], 0))])
                }
            }
        }
        (findView(llRecent) as LinearLayout).visibility = if (start.isEmpty()) View.GONE else View.VISIBLE
    }

    fun toDigits(num: Int): IntArray {
        val str = num.toString()
        // Works character by character on the decimal string, so 305 becomes [3, 0, 5].
        return IntArray(str.length) { str[it] - '0' }
    }

    private var viewCache: HashMap<Int, View?>? = null

    // Looks up views by id and caches them
    fun findView(id: Int): View? {
        // A missing id is stored as null, and because get then returns null, it is looked up again
        // on the next call.
        if (viewCache == null) viewCache = HashMap()
        var res = viewCache?.get(id)
        if (res == null) {
            // Returns null before the view exists or after it is destroyed.
            val root = view ?: return null
            res = root.findViewById(id)
            viewCache?.put(id, res)
        }
        return res
    }

    /**
     * Called from onDestroyView so that a rebuilt view is never served views from the old root.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_tv_channels, container, false) as LinearLayout
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun hasNavBarPadding(): Boolean {
        return false
    }

    override fun onDestroyViewHook() {
        super.onDestroyViewHook()
        // The JSON write runs as a background task under the same key that onViewCreated reads.
        postBackgroundTask(Runnable {
            val conf = gson.toJson(history)
            AppHelper.putPrefString("config", "channelHistories${network?.networkId}${config?.devId}", conf)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops setup when there is neither a fragment network nor a global one.
        network = (network ?: globalNetwork) ?: return
        device = network?.getDeviceByShortId(arguments?.getInt("shortId", 0) ?: 0)
        config = device?.info
        defaultCode.index = config?.getProp("irCodeIndex", 0) ?: 0
        defaultCode.type = NetworkModels.DeviceCatalog.RemoteType.TV
        // matchRemoteConfig may replace the TV default built above; deviceKey and codeIndex are
        // then taken from whichever result is kept.
        defaultCode = config?.prop?.matchRemoteConfig(defaultCode) ?: defaultCode
        deviceKey = RemoteKeyMaps.KeyCodeMapper.toInternalCode(defaultCode.type)
        codeIndex = defaultCode.index
        savedCode = config?.prop?.getRmPayloadConf(null)

        context?.let { ctx ->
            progressDialog = ProgressDialog(ctx)
            val views = arrayOf(
                findView(iv0) as ImageView,
                findView(iv1) as ImageView, findView(iv2) as ImageView,
                findView(iv3) as ImageView, findView(iv4) as ImageView
            )
            postBackgroundTask(Runnable {
                // A missing key gives "[]", which yields an empty list, and the null check below
                // also covers a stored null.
                val his = gson.fromJson<ArrayList<String>>(ctx.getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getString("channelHistories${network?.networkId}${config?.devId}", "[]"), HistoryTypeToken().type)
                // The loaded list is applied through postRunnable, and the recent row is hidden if
                // nothing was stored.
                postRunnable({
                    if (his?.isNotEmpty() == true) {
                        history.clear()
                        history.addAll(his)
                        showRecent(views)
                    } else (findView(llRecent) as LinearLayout).visibility = View.GONE
                })
            })
            val list = ArrayList<Channel>()
            (config?.prop?.irKeyMap ?: HashMap()).forEach { (name, key) -> list.add(Channel(name, key.position)) }
            channels = list.sortedWith(ChannelComparator())
            (findView(recycler) as RecyclerView).adapter = ChannelAdapter(ctx, channels, object : ItemClickCallback {
                override fun onClick(index: Int, data: Channel?) {
                    // A null item opens the channel editor, which receives the current channel
                    // list through AppConfig and the device's shortId as an argument.
                    if (data == null) {
                        AppConfig.setPendingData(channels)
                        openPageKeepBack(EditTvChannelsFragment::class.java, Bundle().apply {
                            putInt("shortId", config?.shortId ?: 0)
                        })
                    } else playChannel(data)
                }
            })

            (findView(recycler) as RecyclerView).addItemDecoration(AppHelper.createHorizontalDivider(ctx))
            (findView(recycler) as RecyclerView).layoutManager = LinearLayoutManager(ctx)
        }
    }
}
