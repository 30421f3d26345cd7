/*
 * Lets the user step through the infrared code indexes of one remote type and send a power key, a
 * volume key or a temperature command to a device found by short id. createContentView reads the
 * arguments, loads code and index tables from RemoteKeyMaps.codeSource and picks the row
 * intIndexes by keyIndex. Element 0 of that row is shown and is the upper bound for the field
 * index. The text watcher, the prev/next/power listener, the volume/temperature listener and the
 * next link all share index, and each sends or passes intIndexes[index]. A device data listener
 * posts RemoteOfflineTip whenever a code other than ProcCodes.SUCC arrives.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.devices.BaseDevice
import com.ws.up.frame.devices.ir.RemoteKeyMaps

class SimPowerTestFragment : TitleBarFragment() {
    // Types 4 and 5 are resolved to a concrete remote type depending on the "first" flag
    private fun getType(): Int =
        if (type in 4..5) if (first) 1 else if (type == 4) 3 else 2 else type

    private var titleLayout: LinearLayout? = null
    private var backButton: ImageView? = null
    private var titleText: TextView? = null
    private var codeText: TextView? = null
    private var preButton: ImageView? = null
    private var powerButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var nextText: TextView? = null
    private var indexEdit: EditText? = null
    /**
     * Raw type from the arguments; 0 selects the sendIrCode path with a byte payload, and any
     * other value sends keys through sendIrKey.
     */
    private var type = 0
    /**
     * Shared by the power, prev and next buttons, so a click within 700 ms of the previous one on
     * any of them is refused.
     */
    private var lastClickTime: Long = 0
    private var first = false
    private var extConfig: Bundle? = null
    private val tag: String = SimPowerTestFragment::class.java.simpleName
    /**
     * Position in intIndexes rather than a code; kept in 1..intIndexes[0] by the text watcher and
     * by the wrap in the click listener.
     */
    private var index = 1

    /**
     * Used only when type is 0, as the first payload byte; kept in 19..30 by the
     * volume/temperature listener.
     */
    private var temperature = 25
    /**
     * The codes argument is the intIndexes row, so codes[index] is the code at the current
     * position; the type 0 branch sends a fixed seven-byte payload, not the temperature field.
     */
    private fun sendIrCommand(shortId: Int, codes: IntArray) {
        if (this.type == 0) {
            network!!.getDeviceByShortId(shortId)
                .sendIrCode(codes[index], byteArrayOf(25, 1, 2, 1, 1, 1, 2))
        } else {
            network!!.getDeviceByShortId(shortId)
                .sendIrKey(getType(), codes[index], RemoteKeyMaps.Key.POWER)
        }
    }

    /**
     * titleLayout is only assigned in createContentView, so this throws if it runs before that
     * method.
     */
    override fun createTitleBar(): ViewGroup {
        titleLayout!!.tag = true
        return titleLayout!!
    }

    override fun createContentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        val frag_sim_power_test =
            inflater.inflate(R.layout.frag_sim_power_test, parent, false) as LinearLayout
        titleLayout = frag_sim_power_test.findViewById<View>(R.id.ll_title) as LinearLayout
        backButton = frag_sim_power_test.findViewById<View>(R.id.iv_back) as ImageView
        titleText = frag_sim_power_test.findViewById<View>(R.id.tv_title) as TextView
        codeText = frag_sim_power_test.findViewById<View>(R.id.tv_code) as TextView
        preButton = frag_sim_power_test.findViewById<View>(R.id.iv_pre) as ImageView
        powerButton = frag_sim_power_test.findViewById<View>(R.id.iv_power) as ImageView
        nextButton = frag_sim_power_test.findViewById<View>(R.id.iv_next) as ImageView
        nextText = frag_sim_power_test.findViewById<View>(R.id.tv_next) as TextView
        val etIndex: EditText = frag_sim_power_test.findViewById(R.id.etIndex)
        indexEdit = etIndex
        val ivMin: ImageView = frag_sim_power_test.findViewById(R.id.ivMin)
        val ivPlus: ImageView = frag_sim_power_test.findViewById(R.id.ivPlus)
        val tvResult: TextView = frag_sim_power_test.findViewById(R.id.tvResult)

        backButton?.setOnClickListener { popBack() }
        val args = arguments!!
        val name = args.getString("name")
        titleText?.text = name
        type = args.getInt("type")
        val keyIndex = args.getInt("index")
        val way = args.getInt("way")
        first = args.getBoolean("first", false)
        val shortId = args.getInt("shortId")
        extConfig = args.getBundle("extConfig")
        // When neither this fragment nor the global source has a network, the page shows an error
        // toast and returns with no button listeners attached.
        if (network == null) network = getGlobalNetwork()
        if (network == null) {
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004")
            return frag_sim_power_test
        }
        postBackgroundTask {
            val device = network!!.getDeviceByShortId(shortId)
            // The device may be null, in which case no listener is set and no offline tip can
            // appear.
            device?.setDataListener(object : BaseDevice.DataListener {
                override fun onCode(code: Int) {
                    if (code != ProcCodes.SUCC) {
                        postRunnable(RemoteOfflineTip.instance)
                    }
                }
                override fun onBytes(bytes: ByteArray?) {}
            })
        }
        val codeSource = RemoteKeyMaps.codeSource
        val mIndex: Array<IntArray>
        val codes: Array<ByteArray>
        // Types 4 and 5 look up tables under their resolved type; for example type 4 with first
        // false reads the tables of type 3.
        if ((type in 4..5)) {
            codes = codeSource.findCodes(getType())
            mIndex = codeSource.findIndexes(getType(), way)
        } else {
            codes = codeSource.findCodes(this.type)
            mIndex = codeSource.findIndexes(this.type, way)
        }
        val intIndexes = mIndex[keyIndex]

        codeText?.text = Integer.toString(intIndexes[0])
        indexEdit?.setText(index.toString())
        // beforeTextChanged saves the old text so afterTextChanged can restore it. Restoring calls
        // setText, which runs the watcher again, but the saved text was already accepted.
        indexEdit?.addTextChangedListener(object : TextWatcher {
            private lateinit var before: String
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                // An empty field is left as it is, and index keeps its last accepted value.
                if (text.isEmpty()) return
                val i = text.toIntOrNull()
                if (i == null) {
                    indexEdit?.setText(before)
                    val string = getString(R.string.not_number)
                    AppHelper.showToast(string)
                } else {
                    // Only values in 1..intIndexes[0] are stored in index, which is used in
                    // intIndexes[index] afterwards.
                    if (i in 1..intIndexes[0]) index = i
                    else {
                        indexEdit?.setText(before)
                        val string = getString(R.string.over_index, intIndexes[0])
                        AppHelper.showToast(string)
                    }
                }
                // Moves the cursor to the end after any restore, because setText would otherwise
                // leave it at the start.
                indexEdit?.setSelection(indexEdit!!.getText().length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                before = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        if (index >= 0) {
            val code = intIndexes[index]
            val length = codes.size
        }
        val listener = View.OnClickListener {
            if (System.currentTimeMillis() - lastClickTime < 700) {
                AppHelper.showShortToastRes(R.string.dont_be_frequent)
                return@OnClickListener
            }
            lastClickTime = System.currentTimeMillis()
            // With intIndexes[0] = 5, next from 5 gives 6 % 5 = 1, next from 4 gives 5 % 5 = 0,
            // which becomes 5, and prev from 1 gives 0, which also becomes 5.
            if (it == nextButton || it == preButton) {
                if (it == nextButton) {
                    index += 1
                } else {
                    index -= 1
                }
                index %= intIndexes[0]
                if (index < 1) index = intIndexes[0] else if (index > intIndexes[0]) index = 1
                // The watcher accepts this text because the wrap has already put it in range.
                indexEdit?.setText(index.toString())
            }
            AppHelper.pulseView(it as View)
            AppHelper.pulseView(powerButton)
            // Sends on every accepted click, so prev and next both move and fire the power command
            // at the new position.
            sendIrCommand(shortId, intIndexes)
        }
        powerButton?.setOnClickListener(listener)
        preButton?.setOnClickListener(listener)
        nextButton?.setOnClickListener(listener)
        nextText?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", type)
            // Passes the code at the current position under "index", not the position itself.
            bundle.putInt("index", intIndexes[index])
            bundle.putInt("way", way)
            bundle.putString("name", name)
            bundle.putInt("shortId", shortId)
            bundle.putBoolean("first", first)
            if (extConfig != null) bundle.putBundle("extConfig", extConfig)
            // The setup page depends on the resolved type; only type 0 resolves to 0.
            val aClass = if (getType() == 0) SimSetupFragment::class.java
            else SimDeviceSetupFragment::class.java
            openPageKeepBack(aClass, bundle)
        }
        tvResult.text = getString(if (this.type == 0) R.string.temp else R.string.vol)
        val clickListener = View.OnClickListener { v ->
            AppHelper.pulseView(v)
            val device = network!!.getDeviceByShortId(shortId)
            device?.let {
                // getType() is 0 only when type is 0, so this branch matches the label choice
                // above.
                if (getType() != 0) it.sendIrKey(
                    getType(),
                    intIndexes[index],
                    if (v == ivMin) RemoteKeyMaps.Key.VOL_MIN else RemoteKeyMaps.Key.VOL_PLUS
                )
                else {
                    // With temperature 30, plus gives 31, which is clamped back to 30 with a
                    // toast; the command is still sent with 30.
                    if (v == ivMin) temperature--
                    else temperature++
                    temperature
                    if (temperature > 30) {
                        temperature = 30
                        AppHelper.showToast(getString(R.string.max_30c))
                    } else if (temperature < 19) {
                        temperature = 19
                        AppHelper.showToast(getString(R.string.minimal_19c))
                    }
                    tvResult.text = "${getString(R.string.temp)}:$temperature℃"
                    it.sendIrCode(
                        intIndexes[index],
                        byteArrayOf(temperature.toByte(), 1, 2, 1, 1, if (v == ivMin) 7 else 6, 2)
                    )
                }
            }
        }
        ivMin.setOnClickListener(clickListener)
        ivPlus.setOnClickListener(clickListener)
        return frag_sim_power_test
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isNetworkCheckEnabled(): Boolean {
        return true
    }
}
