/*
 * Shows an editable list of TV channels for one device and saves channel numbers back as that
 * device's IR key configuration. The list starts from the pending data handed over through
 * AppConfig. Every logo name the adapter knows is then added with Int.MAX_VALUE as an unset
 * number. Tapping the null entry opens a dialog to add a named channel, and tapping a channel asks
 * for its number. Both paths rebuild the whole key map from the shared channels list, dispatch an
 * UpdateDeviceConfTrans for the device found by the shortId argument, then refresh the list.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.oe.platform.android.res.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.TintImageView
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels

class EditTvChannelsFragment : TitleBarFragment() {

    private val tag = EditTvChannelsFragment::class.java.simpleName

    override fun createTitleBar(): ViewGroup =
            requireView().findViewById<LinearLayout>(ResourceIds.llTitle)
                    .apply { tag = true }.let { requireView().findViewById(ResourceIds.llTitle) }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_edit_tv_channels, container, false) as LinearLayout
    }

    override fun onContentCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)
        requireView().findViewById<TintImageView>(ResourceIds.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popBack()
            }
        })
        val channels = ArrayList<Channel>()
        // The pending data is expected to be a list of Channel; the cast does not check element
        // types.
        val presets = AppConfig.takePendingData() as List<Channel>
        // A missing shortId defaults to 0, which is later turned into the device's unique id when
        // saving.
        val shortId = arguments!!.getInt("shortId", 0)
        channels.addAll(presets)
        // channels known only by name get Int.MAX_VALUE as their number
        for ((key, _) in ChannelAdapter.getChannelLogos()) {
            val ch = Channel(key, Int.MAX_VALUE)
            // Skips a logo channel when an equal Channel is already present, so the check relies
            // on Channel's equality.
            if (!channels.contains(ch)) {
                channels.add(ch)
            }
        }
        val ctx = context
        if (ctx != null) {
            requireView().findViewById<RecyclerView>(ResourceIds.recycler).adapter = ChannelAdapter(ctx, channels, object : ItemClickCallback {
                // A null channel marks the entry for adding a custom channel; any other entry
                // edits that channel's number.
                override fun onClick(pos: Int, ci: Channel?) {
                    if (ci == null) {
                        val dialog = AlertDialog.Builder(ctx)
                                .setView(R.layout.dialog_custom_channel).create()
                        // Buttons are wired in the show listener because the custom layout's views
                        // exist in the dialog window only once it is shown.
                        dialog.setOnShowListener {
                            dialog.window.decorView.findViewById<TextView>(ResourceIds.tvCancel).setOnClickListener {
                                dialog.dismiss()
                            }
                            dialog.window.decorView.findViewById<TextView>(ResourceIds.tvOk).setOnClickListener {
                                val channel = dialog.window.decorView.findViewById<EditText>(ResourceIds.etChannel).text.toString()
                                val name = dialog.window.decorView.findViewById<EditText>(ResourceIds.etName).text.toString()
                                // Both fields must be filled; otherwise a toast appears and the
                                // dialog stays open.
                                if (name.isNotEmpty() && channel.isNotEmpty()) {
                                    try {
                                        // toInt runs before the Channel is built, so text like
                                        // "abc" throws into the catch and adds nothing, while "12"
                                        // adds a channel numbered 12.
                                        channels.add(Channel(name, channel.toInt()))
                                        // Without a network this returns after the channel was
                                        // added to the list but before anything is sent, and the
                                        // dialog stays open.
                                        var net = network ?: return@setOnClickListener
                                        // A config built from "{}" carries only the key map,
                                        // rebuilt from every channel on each save.
                                        val da = NetworkModels.DeviceConfig("{}")
                                        val irns = HashMap<String, NetworkModels.DeviceConfig.IrKeyConfig>()
                                        // only channels with a valid number are saved
                                        channels.forEach {
                                            // Unset entries are dropped: a logo-only channel at
                                            // Int.MAX_VALUE or a negative number is left out,
                                            // while 0 through Int.MAX_VALUE - 1 become keys whose
                                            // position is the number.
                                            if (it.channelNumber >= 0 && it.channelNumber < Int.MAX_VALUE) {
                                                // Keys are channel names, so two channels with the
                                                // same name leave only the later one in the map.
                                                irns[it.name] = NetworkModels.DeviceConfig.IrKeyConfig().also { k -> k.key = it.name; k.name = it.name; k.position = it.channelNumber }
                                            }
                                        }
                                        da.irKeyMap = irns
                                        NetworkUiHelper.dispatchTrans(NetTrans.UpdateDeviceConfTrans(net.getUniIdByShortId(shortId), da))
                                        requireView().findViewById<RecyclerView>(ResourceIds.recycler).adapter?.notifyDataSetChanged()
                                    } catch (x: Exception) {
                                        AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                        return@setOnClickListener
                                    }
                                    dialog.dismiss()
                                } else {
                                    AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                }
                            }
                        }
                        dialog.show()
                    } else {
                        activity?.let {
                            val builder = InputDialogBuilder(it)
                            builder.getEditText().inputType = InputType.TYPE_CLASS_NUMBER
                            builder.setTitle(AppHelper.getString(R.string.set_channel)).showInput().setButtonText(ci.name, 2)
                                    .setButtonListener(DialogInterface.OnClickListener { dialog, which ->
                                        if (which == 1) {
                                            val text = builder.getText(2)
                                            // Empty text returns early, leaving the dialog open.
                                            if (text.isEmpty()) {
                                                AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                                return@OnClickListener
                                            }
                                            try {
                                                // The number is written to the shared Channel before
                                                // the network check, so the list keeps it even when
                                                // nothing is sent.
                                                ci.channelNumber = text.toInt()
                                                var net = network ?: return@OnClickListener
                                                val da = NetworkModels.DeviceConfig("{}")
                                                val irns = HashMap<String, NetworkModels.DeviceConfig.IrKeyConfig>()
                                                // only channels with a valid number are saved
                                                channels.forEach {
                                                    if (it.channelNumber >= 0 && it.channelNumber < Int.MAX_VALUE) {
                                                        irns[it.name] = NetworkModels.DeviceConfig.IrKeyConfig().also { k -> k.key = it.name; k.name = it.name; k.position = it.channelNumber }
                                                    }
                                                }
                                                da.irKeyMap = irns
                                                NetworkUiHelper.dispatchTrans(NetTrans.UpdateDeviceConfTrans(net.getUniIdByShortId(shortId), da))
                                                requireView().findViewById<RecyclerView>(ResourceIds.recycler).adapter?.notifyDataSetChanged()
                                            } catch (x: Exception) {
                                                AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                                return@OnClickListener
                                            }
                                        }
                                        // Reached after a successful save or any other button; the
                                        // early returns above leave the dialog open.
                                        AppHelper.hideKeyboard(builder.getEditText().windowToken)
                                        dialog.dismiss()
                                    }).show()
                        }
                    }
                }
            })
            requireView().findViewById<RecyclerView>(ResourceIds.recycler).addItemDecoration(AppHelper.createHorizontalDivider(ctx))
            requireView().findViewById<RecyclerView>(ResourceIds.recycler).layoutManager = LinearLayoutManager(ctx)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
