/*
 * This page is the last step in setting up an infrared remote. It reads the remote type, code
 * index and target device from the page arguments, and its finish button builds a remote config
 * from them. On the first pass for TV set-top boxes (types 4 and 5), the button instead asks
 * whether to pick by brand or by model, then opens the brand list page and passes this config on
 * as extConfig. Otherwise it asks for a name and sends an add-device transaction. On success it
 * re-sorts recent items and goes back to SimRemoteFragment.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.TransDispatcher.TransListener
import com.ws.up.frame.devices.ir.RemoteKeyMaps
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels.DeviceConfig
import com.ws.up.frame.network.NetworkModels.DeviceConfig.RemoteConfig
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.RemoteType

class SimDeviceSetupFragment : IrTvControlFragment() {
    /**
     * All arguments are read here, and the finish button's listener captures them, so later
     * changes to the arguments do not affect a click.
     */
    override fun onContentCreated(view: View?, savedState: Bundle?) {
        super.onContentCreated(view, savedState)
        val moreView = requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivMore)
        if (moreView != null) moreView.visibility = View.GONE
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle).visibility = View.VISIBLE
        val type = arguments!!.getInt("type")
        codeIndex = arguments!!.getInt("index")
        val way = arguments!!.getInt("way")
        val shortId = arguments!!.getInt("shortId")
        val first = arguments!!.getBoolean("first", false)
        val extConf = arguments!!.getBundle("extConfig")
        val name = arguments!!.getString("name")
        // Falls back to the app-wide network. If neither exists, an error toast with code 1004 is
        // shown and no button listeners are attached.
        if (network == null)
            network = globalNetwork
        if (network == null) {
            UiUtils.showToast(UiUtils.getString(R.string.error_code) + "1004")
            return
        }
        this.controller = network?.getDeviceByShortId(shortId)
        // Maps the page type to a key in the code table. Types 4 and 5 give 1 on the first pass,
        // and otherwise 2 for type 5 and 3 for type 4. Any other type is used as is; for example,
        // type 5 with first false gives 2.
        code = (if (type >= 4 && type <= 5) (if (first) 1 else if (type != 4) 2 else 3) else type)
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvPre).setOnClickListener { v: View -> popBack() }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvPre).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFinish).visibility = View.VISIBLE
        // Only the first set-top box pass leads to another page, so only then does the finish
        // button read as next step.
        if (type >= 4 && type <= 5 && first) {
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFinish).setText(R.string.next_step)
        }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvFinish).setOnClickListener { view1: View? ->
            val remoteConfig = RemoteConfig()
            remoteConfig.ver = 1
            remoteConfig.index = codeIndex!!
            // A way of 0 stores the name as a brand; any other value stores it as a model.
            if (way == 0) remoteConfig.brand = name else remoteConfig.model = name
            val codeSource = RemoteKeyMaps.codeSource
            val codes = codeSource.findCodes(code!!)
            // The code is set only when the table exists and the index falls inside it; otherwise
            // the config is sent without a code.
            if (codes != null && codeIndex != null && codeIndex!! < codes.size) {
                remoteConfig.code = codes[codeIndex!!]
            }
            var extConfig: RemoteConfig? = null
            val config = DeviceConfig("{}")
            if (type >= 4 && type <= 5) //电视机顶盒
            {
                // The first pass builds the TV's config from internal code 1. Later passes mark
                // the box as IPTV for type 5 or as a TV box for type 4.
                remoteConfig.type = if (first) RemoteKeyMaps.KeyCodeMapper.fromInternalCode(1)
                else if (type != 4) RemoteType.IPTV else RemoteType.TV_BOX
                if (first) {
                    // Without a host activity, the click is dropped.
                    val ctx = activity ?: return@setOnClickListener
                    InputDialogBuilder(ctx)
                            .setTitle(UiUtils.getString(R.string.next_step))
                            .setMsg(if (type == 4)
                                UiUtils.getString(R.string.choose_way_to_create_tvbox_remote)
                            else
                                UiUtils.getString(R.string.choose_way_to_create_iptv_remote))
                            .setButtonText(UiUtils.getString(R.string.by_brand), 0)
                            .setButtonText(UiUtils.getString(R.string.by_model), 1)
                            .setTextColor(-0x1000000, 0)
                            .setTextColor(-0x1000000, 1)
                            .setCancelable(false)
                            .setButtonListener(object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, which: Int) {
                                    di.dismiss()
                                    val args = Bundle()
                                    args.putInt("type", type)
                                    // Button 0 picks by brand and button 1 by model. The next page
                                    // gets first set to false, along with the config built here as
                                    // extConfig.
                                    args.putInt("way", if (which == 0) 0 else 1) //1 型号
                                    args.putInt("shortId", shortId)
                                    args.putBoolean("first", false)
                                    args.putBundle("extConfig", NetworkUiHelper.toBundle(remoteConfig))
                                    openPageKeepBack(BrandListFragment::class.java, args)
                                }
                            }).show()
                    // Returns here so that no naming dialog or transaction happens on the first
                    // pass.
                    return@setOnClickListener
                }
                if (extConf != null)
                    extConfig = NetworkUiHelper.fromBundle(extConf)
                // The box's own config becomes the payload config.
                config.setRmPayloadConf(remoteConfig)
                // The TV's config from the earlier step is only set when one was passed in.
                extConfig?.let { config.setRemoteConfig(it) }
            } else {
                // All other types map directly from their internal code.
                remoteConfig.type = RemoteKeyMaps.KeyCodeMapper.fromInternalCode(type)
                config.setRmPayloadConf(remoteConfig)
            }
            val ctx = context ?: return@setOnClickListener
            val opt = InputDialogBuilder(ctx)
            opt.setTitle(getString(R.string.input_remot_name))
                    .setButtonListener { di: DialogInterface, which: Int ->
                        UiUtils.hideKeyboard(opt.root.windowToken)
                        // Button 0 cancels and button 1 confirms; the keyboard is hidden in either
                        // case.
                        if (which == 0) di.dismiss() else if (which == 1) {
                            // Field 2 of the dialog holds the name. An empty name shows a toast
                            // and leaves the dialog open.
                            val newName = opt.getText(2)
                            if (TextUtils.isEmpty(newName)) {
                                UiUtils.showShortToastRes(R.string.input_cannot_be_empty)
                                return@setButtonListener
                            }
                            di.dismiss()
                            val et = network!!.getDeviceInfoByShortId(shortId)
                            if (et == null) {
                                UiUtils.showToast(getString(R.string.target_not_found))
                                return@setButtonListener
                            }

                            //创建遥控器
                            val rc = extConfig ?: remoteConfig
                            val trans = NetTrans.AddDeviceTrans(rc.type, newName, config.toMap(), et, network)
                            trans.setCallback(object : TransListener<NetTrans> {
                                override fun TransProcessed(response: NetTrans?, code: Int, param: String?) {
                                    if (code == TransDispatcher.CODE_SUCCESS) {
                                        UiUtils.showShortToastRes(R.string.operate_success)
                                        val c = response as NetTrans.AddDeviceTrans
                                        //执行一次排序
                                        RecentStore.loadWeightAsync(Target(c.devConf), NoopBoolResponse)
                                        // Navigation back to the remote list is posted as a
                                        // runnable instead of being run directly inside the
                                        // transaction callback.
                                        postRunnable {
                                            popBackStackTo(SimRemoteFragment::class.java)
                                        }
                                    } else UiUtils.showToast(getString(R.string.operate_failed) + ":" + code)
                                }
                            })
                            // Sends the transaction; the callback above handles both success and
                            // failure.
                            NetworkUiHelper.dispatchTrans(trans)
                        }
                    }.show()
        }
    }

    /**
     * Keeps this page out of fullscreen mode and adds bottom padding for the navigation bar.
     */
    override fun isFullscreen(): Boolean {
        return false
    }

    override fun hasNavBarPadding(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
