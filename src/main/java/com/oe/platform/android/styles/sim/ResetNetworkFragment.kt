/*
 * Resets the current network from a confirmation screen. Tapping the reset text checks
 * connectivity, resolves the network and opens a dialog whose confirm button unlocks only when the
 * typed text matches a fixed string. Confirming calls fetchAndReset, which shows a blocking
 * progress dialog and, on a TaskScheduler thread, picks another of the user's networks or creates
 * one. resetDevice then sends one protocol header to the device at short id 0 three times, and
 * after two seconds switches to the new network and quits the old one. The shared progressDialog
 * is dismissed on the main thread at each ending, with a toast for the outcome.
 */
package com.oe.platform.android.styles.sim

import com.dalvetec.utils.TaskScheduler
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.widget.TintImageView
import com.ws.up.base.protocol.ProtocolMessages
import com.ws.up.frame.CoreData
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.group.GroupManager
import com.ws.up.frame.network.GlobalNetwork

/**
 * 重置网络
 */
class ResetNetworkFragment : TitleBarFragment() {
    /**
     * Created on the first reset and reused after that; it is non-cancelable while a reset runs
     * and is made cancelable again just before each dismissal.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * May run off the main thread, either from the fetch task or from the createNetwork callback,
     * so the UI changes below are posted through runOnMainThread.
     */
    private fun resetDevice(prevNet: GlobalNetwork, newNet: GlobalNetwork) {
        // The device is looked up by short id 0 in the previous network; the cast throws if that
        // device is not a GroupManager.
        var uDeviceID = prevNet.getUniIdByShortId(0)
        var device = prevNet.getDevice(uDeviceID) as GroupManager

        // 复位指令，延时后再发送两次
        var hi = ProtocolMessages.HeaderInfo()
        hi.frameType = -1
        hi.flags = 1
        // The sequence field carries a hash of the device's unique id, and the same header object
        // is passed to all three sends.
        hi.seq = uDeviceID.compactHash()

        // Sent now, then again at 200 ms and 500 ms, so all three sends go out before the network
        // switch scheduled at 2000 ms.
        device.handleProtocol(hi, 12)
        postRunnableDelayed(FirstSendTask(device, hi), 200L)
        postRunnableDelayed(SecondSendTask(device, hi), 500L)

        postRunnableDelayed(object : Runnable {
            override fun run() {
                // Switches to the replacement network first and then removes the previous one;
                // only a SUCC result pops this screen.
                AppSettings.switchNetworkStrict(newNet, true)
                CoreData.getInstance().networkManager.quitSelf(prevNet, object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                    override fun Ret(value: Int, errMsg: String?, obj: GlobalNetwork?) {
                        runOnMainThread(object : Runnable {
                            override fun run() {
                                progressDialog?.setCancelable(true)
                                progressDialog?.dismiss()
                                // popBack runs inside the success branch before the toast is
                                // shown, and the branch's value is the string id passed to the
                                // toast.
                                AppHelper.showShortToastRes(
                                    if (value == ProcCodes.SUCC) {
                                        popBack()
                                        R.string.reset_success
                                    } else {
                                        R.string.delete_network_failed_after_reset
                                    }
                                )
                            }
                        })
                    }
                })
            }
        }, 2000L)
    }

    /**
     * Shows the progress dialog on the calling thread, which is the click handler's, then does the
     * network lookup on a TaskScheduler thread.
     */
    private fun fetchAndReset(network: GlobalNetwork) {
        if (null == progressDialog) {
            progressDialog = ProgressDialog(context)
        }
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(AppHelper.getString2(R.string.reseting))
        progressDialog?.show()
        TaskScheduler.getInstance().execute(object : Runnable {
            override fun run() {
                val map = CoreData.getInstance().networkManager.getUserNetworks(
                    CoreData.getInstance().accountServer.getUserId()
                )

                var newNet: GlobalNetwork? = null
                // Each entry whose key differs from the network being reset overwrites newNet, so
                // the last such entry in the map's iteration order wins; if there is none, newNet
                // stays null.
                for ((key, value) in map) {
                    if (key != network.networkId) {
                        newNet = value
                    }
                }

                // With no other network, a new one is created using the display name from
                // NetworkUiHelper. The reset goes on only if creation returns SUCC with a non-null
                // network.
                if (null == newNet) {
                    CoreData.getInstance().networkManager.createNetwork(
                        NetworkUiHelper.getNetworkDisplayName(context),
                        object : ProcCodes.ResultCallbackOne<GlobalNetwork> {
                            override fun Ret(value: Int, errMsg: String?, obj: GlobalNetwork?) {
                                val net: GlobalNetwork? = obj

                                if (value == ProcCodes.SUCC && net != null) {
                                    resetDevice(network, net)
                                } else {
                                    AppHelper.showShortToastRes(R.string.networking_failed)

                                    // On failure the progress dialog is made cancelable and
                                    // dismissed on the main thread, and no reset is sent.
                                    runOnMainThread(object : Runnable {
                                        override fun run() {
                                            progressDialog?.setCancelable(true)
                                            progressDialog?.dismiss()
                                        }
                                    })
                                }
                            }
                        })
                } else {
                    resetDevice(network, newNet)
                }
            }
        })
    }

    override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }
    /**
     * Returns the title bar that already exists in this fragment's view rather than building one;
     * requireView throws if the view does not exist yet.
     */
    protected fun updateDivider(): LinearLayout {
        var bar = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle)
        return bar
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_reset_network, container, false) as LinearLayout
    }

    override fun onContentCreated(container: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(container, savedInstanceState)

        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
                return
            }
        })
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvReset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stops with a toast when BluetoothLocationHelper reports no network connection.
                if (!BluetoothLocationHelper.isNetworkAvailable(context)) {
                    AppHelper.showShortToastRes(R.string.check_internet)
                    return
                }

                var activity = getActivity()
                var network = this@ResetNetworkFragment.network
                // Falls back to getGlobalNetwork() when the fragment's network property is null;
                // if both are null, only a toast is shown.
                if (null == network) {
                    network = getGlobalNetwork()
                }

                if (null == network) {
                    AppHelper.showShortToastRes(R.string.current_network_null_tip)
                    return
                }

                // Non-null copy for the dialog listeners below to capture.
                var finalNetwork: GlobalNetwork = network
                // Without an attached activity no dialog is built, and the click does nothing
                // more.
                if (null != activity) {
                    var dialog = AlertDialog.Builder(activity)
                        .setView(R.layout.dialog_delete_net)
                        .create()
                    dialog.setOnShowListener(object : DialogInterface.OnShowListener {
                        override fun onShow(dlgInf: DialogInterface?) {
                            // The dialog layout's views are found through its window in onShow,
                            // after the dialog is shown; the window is asserted non-null here.
                            var window: Window = dialog.getWindow()!!
                            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            var tvTip3 = window.findViewById<View>(R.id.tv_tip3) as TextView
                            var etConfirm = window.findViewById<View>(R.id.et_confirm) as EditText
                            var tvReopen = window.findViewById<View>(R.id.tv_reopen) as TextView
                            var tvCancel = window.findViewById<View>(R.id.tv_cancel) as TextView
                            // The consequences text is a string resource parsed as HTML.
                            tvTip3.setText(
                                Html.fromHtml(getString(R.string.net_delete_consequences3))
                            )
                            tvCancel.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                }
                            })
                            // Dismisses the dialog first, then starts the reset, which shows its
                            // own progress dialog.
                            tvReopen.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                    fetchAndReset(finalNetwork)
                                }
                            })
                            // Starts disabled; only the text watcher below can enable it.
                            tvReopen.setEnabled(false)
                            etConfirm.addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable?) {
                                    // Null or empty text returns early and leaves the button's
                                    // enabled state as it was.
                                    var text = s?.toString() ?: return
                                    if (TextUtils.isEmpty(text)) {
                                        return
                                    }
                                    // Both strings are trimmed and lowercased, so surrounding
                                    // spaces and letter case don't matter; any other difference
                                    // disables the button.
                                    var src = getString(R.string.i_confirm_delete).trim().lowercase()
                                    var dest = text.trim().lowercase()
                                    tvReopen.setEnabled(src.equals(dest))
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }
                            })
                        }
                    })
                    dialog.show()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runnable that resends the reset header with the same argument as the immediate send; it is
     * scheduled for the 200 ms resend.
     */
    private class FirstSendTask(
        private val manager: GroupManager,
        private val header: ProtocolMessages.HeaderInfo
    ) : Runnable {
        override fun run() {
            manager.handleProtocol(header, 12)
            return
        }
    }

    /**
     * The same resend as FirstSendTask, scheduled for 500 ms.
     */
    private class SecondSendTask(
        private val manager: GroupManager,
        private val header: ProtocolMessages.HeaderInfo
    ) : Runnable {
        override fun run() {
            manager.handleProtocol(header, 12)
            return
        }
    }
}
