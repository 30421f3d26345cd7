/*
 * Builds the last step of setting up a simulated remote. On finish it assembles a RemoteConfig
 * from the fragment arguments and the selected IR code index. It then either branches to a brand
 * or model choice, or asks for a name and registers a new device. The arguments carry the remote
 * type, code index, way, shortId, a first flag, a bundled prior config and a name. For types 4 and
 * 5 on the first pass, a dialog picks brand or model and opens BrandListFragment with first set to
 * false and the partial config bundled. Otherwise the naming dialog dispatches an AddDeviceTrans
 * and, on success, returns the back stack to SimRemoteFragment.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.devices.ir.RemoteKeyMaps
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.RemoteType
import com.ws.up.frame.network.NetworkModels.DeviceConfig
import com.ws.up.frame.network.NetworkModels.DeviceConfig.RemoteConfig

/**
 * The code index stored here through setIrCodeIndex is read back with getIrCodeIndex when finish
 * is tapped, and it may be null by then.
 */
class SimSetupFragment : AcControlFragment() {

    private val simpleName = SimSetupFragment::class.java.simpleName


    override fun onContentCreated(v: View, savedInstanceState: Bundle?) {
        super.onContentCreated(v, savedInstanceState)
        // Every read uses arguments!!, so opening this fragment without an arguments bundle
        // throws. Missing keys read as 0, false or null.
        val type = arguments!!.getInt("type")
        setIrCodeIndex(arguments!!.getInt("index"))
        val way = arguments!!.getInt("way")
        val shortId = arguments!!.getInt("shortId")
        val create = arguments!!.getBoolean("first", false)
        val extBundle = arguments!!.getBundle("extConfig")
        // Becomes the brand when way is 0 and the model for any other way, so it is null if the
        // caller sent no name.
        val old_name = arguments!!.getString("name")

        setDevice(network?.getDeviceByShortId(shortId))

        requireView().findViewById<TextView>(ViewIds.tvPre).setOnClickListener {
            popBack()
        }
        requireView().findViewById<TextView>(ViewIds.tvPre).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tvFinish).visibility = View.VISIBLE
        // 如果network为空
        if(this.network == null){
            // Falls back to the global network. If neither network exists, the next line returns
            // and tvFinish never gets a click listener.
            this.network = getGlobalNetwork()
        }
        this.network ?: return

        // Only the first pass for types 4 and 5 relabels finish as next step, which matches the
        // branch below that opens the brand or model choice instead of naming.
        if (type in 4..5 && create) {
            requireView().findViewById<TextView>(ViewIds.tvFinish).setText(R.string.next_step)
        }
        requireView().findViewById<TextView>(ViewIds.tvFinish).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val rmConf = RemoteConfig()
                        rmConf.ver = 1
                        // A null index is stored as 0 in the config, while the code lookup below
                        // is skipped for null.
                        rmConf.index = getIrCodeIndex() ?: 0

                        if(way == 0){
                            rmConf.brand = old_name
                        }else{
                            rmConf.model = old_name
                        }

                        // The code table is looked up under the remote's type.
                        val codes = RemoteKeyMaps.codeSource.findCodes(type)
                        val index = getIrCodeIndex()
                        // The code is copied only for an index inside the table: with 10 codes,
                        // index 9 sets codes[9] and index 10 leaves rmConf.code unset.
                        if(codes != null && index != null && index < codes.size){
                            rmConf.code = codes[index]
                        }

                        var oldConf: RemoteConfig? = null

                        // Starts from an empty JSON object. The branches below fill it, and it is
                        // sent as a map with the add request.
                        val config = DeviceConfig("{}")
                        if (type in 4..5) {
                            //iptv, tvbox
                            rmConf.type = when {
                                // On the first pass the type is SIMULATION for both 4 and 5. Later
                                // passes use IPTV for 4 and TV_BOX for 5.
                                create -> RemoteType.SIMULATION
                                type == 4 -> RemoteType.IPTV
                                else -> RemoteType.TV_BOX
                            }
                            if (create) {
                                activity?.let {
                                    val builder = InputDialogBuilder(it)
                                        .setTitle(UiUtils.getString(R.string.next_step))
                                        .setMsg(UiUtils.getString(if (type == 4) R.string.choose_way_to_create_tvbox_remote else R.string.choose_way_to_create_iptv_remote))
                                        .setButtonText(UiUtils.getString(R.string.by_brand), 0)
                                        .setButtonText(UiUtils.getString(R.string.by_model), 1)
                                        .setTextColor(Color.BLACK, 0)
                                        .setTextColor(Color.BLACK, 1)
                                        .setCancelable(false)
                                        .setButtonListener(object: DialogInterface.OnClickListener{
                                            override fun onClick(dialog: DialogInterface?, index: Int) {
                                                dialog?.dismiss()
                                                val bundle = Bundle()
                                                bundle.putInt("type", type)
                                                // Button 0 selects brand (way 0) and any other
                                                // button selects model (way 1). With first=false, a
                                                // fragment opened again with these arguments skips
                                                // this dialog.
                                                bundle.putInt("way", if(index == 0) 0 else 1)
                                                bundle.putInt("shortId", shortId)
                                                bundle.putBoolean("first", false)
                                                bundle.putBundle("extConfig", NetworkUiHelper.toBundle(rmConf))
                                                openPageKeepBack(BrandListFragment::class.java, bundle)
                                            }

                                        })
                                    builder.show()
                                }
                                // Returns before the naming dialog, so nothing is registered on
                                // the first pass.
                                return
                            }

                            // extConfig holds a bundled RemoteConfig, under the same key the
                            // dialog above fills.
                            if (extBundle != null) {
                                oldConf = NetworkUiHelper.fromBundle(extBundle)
                            }

                            // The new config goes in as payload, while a prior config from
                            // extConfig, when present, is set as the remote config.
                            config.setRmPayloadConf(rmConf)

                            if (oldConf != null) {
                                config.setRemoteConfig(oldConf)
                            }
                        } else {
                            // Types outside 4..5 store their numeric type directly in the config.
                            config.setRemoteConfig(rmConf.apply { this.type = type })
                        }

                        // Without a context no dialog can be built, so the click does nothing
                        // further.
                        context ?: return

                        val builder = InputDialogBuilder(context!!)
                        builder.setTitle(getString(R.string.input_remot_name))
                                .setButtonListener { dialog, which ->
                                    UiUtils.hideKeyboard(builder.editText.windowToken)
                                    // Button 0 cancels and button 1 confirms. The keyboard is
                                    // hidden first in either case.
                                    if (which == 0) {
                                        dialog?.dismiss()
                                        return@setButtonListener
                                    }
                                    if (which == 1) {
                                        val devName = builder.getText(2)
                                        // An empty name shows a toast and leaves the dialog open,
                                        // because dismiss is never reached.
                                        if (TextUtils.isEmpty(devName)) {
                                            UiUtils.showShortToastRes(R.string.input_cannot_be_empty)
                                            return@setButtonListener
                                        }
                                        dialog?.dismiss()

                                        // The target device must still be known to the network.
                                        // Otherwise a toast is shown and nothing is added,
                                        // although the dialog is already closed.
                                        val ap = network!!.getDeviceInfoByShortId(shortId) ?: run {
                                            UiUtils.showToast(getString(R.string.target_not_found))
                                            return@setButtonListener
                                        }

                                        // This numbering differs from the 4..5 check above: 2 is
                                        // TV_BOX, 3 is IPTV and 0 goes through fromInternalCode.
                                        // Every other type, including 4 and 5, is added as
                                        // SIMULATION.
                                        val devType = when (type) {
                                            0 -> RemoteKeyMaps.KeyCodeMapper.fromInternalCode(type)
                                            2 -> RemoteType.TV_BOX
                                            3 -> RemoteType.IPTV
                                            else -> RemoteType.SIMULATION
                                        }

                                        val conf = config.toMap()


                                        val operation = NetTrans.AddDeviceTrans(devType, devName!!, conf, ap, network!!)
                                        operation.setCallback { t, result, _ ->
                                            if(result == TransDispatcher.RESULT_SUCCESS){
                                                UiUtils.showShortToastRes(R.string.operate_success)
                                                val trans = t as NetTrans.AddDeviceTrans
                                                // Loads the recent-use weight for the newly added
                                                // device, with an empty completion.
                                                RecentStore.loadWeightAsync(Target(trans.devConf)) { }

                                                // The return to SimRemoteFragment is posted through
                                                // postRunnable rather than run inside the
                                                // transaction callback.
                                                postRunnable(object: Runnable{
                                                    override fun run() {
                                                        popBackStackTo(SimRemoteFragment::class.java)
                                                    }

                                                })
                                            }else{
                                                // The failure toast appends the raw result code
                                                // after the message.
                                                UiUtils.showToast(getString(R.string.operate_failed) + ":" + result)
                                            }
                                        }
                                        // The transaction already has its callback attached when
                                        // it is dispatched here.
                                        NetworkUiHelper.dispatchTrans(operation)
                                    }
                                }
                                .show()
                    }
                }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
