/*
 * Shows a webcam serial taken from the fragment arguments and either forwards to a Wi-Fi
 * configuration page or registers the camera as a WEBCAM device on the current network. On an add
 * tap, a verification code is ensured first: if the arguments supplied none, an input dialog asks
 * for one, and otherwise the add runs at once. Both paths run one shared runnable that shows a
 * progress dialog, builds an IPC config from serial and code, and sends an add-device transaction.
 * Its callback hides the dialog, then stores the code and returns to SimMainFragment on success,
 * or shows an error. The cameraName and verifyCode fields carry state from view setup and the
 * dialog into that runnable.
 */
package com.oe.platform.android.styles.sim.webcam

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.styles.sim.SimMainFragment
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.ThemeUtils
import com.peldebex.widget.dialog.InputDialogBuilder
import com.videogo.exception.BaseException
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels
import com.dalvetec.utils.ColorUtils

class AddWebcamFragment : BaseFragment() {

    /**
     * Created on the first add attempt and reused on later ones; it is only dismissed through
     * hideProgressDialog.
     */
    private var progressDialog: ProgressDialog? = null
    private var cameraName = ""
    private var verifyCode = ""

    /**
     * Back navigation always pops straight to SimMainFragment, and returning true reports it as
     * handled.
     */
    override fun isNestedChild(): Boolean {
        popBackStackTo(SimMainFragment::class.java)
        return true
    }

    override fun onResumeHook() {
        super.onResumeHook()
        statusBarView?.setBackgroundColor(ColorUtils.parseColor("#232e3b"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideProgressDialog()
    }

    /**
     * Uses the message registered for the code when there is one; otherwise it builds a fallback
     * such as "<operate_failed text>: 42" for code 42. The progress dialog is hidden in both
     * cases.
     */
    private fun showError(code: Int) {
        val errorString: String? = com.ws.up.frame.ProcMessages.getMessage(code)
        AppHelper.showToast(
            errorString ?: "${AppHelper.getString(R.string.operate_failed)}: $code"
        )
        hideProgressDialog()
    }

    private fun hideProgressDialog() {
        // The dismissal is posted to the UI thread so this can be called from the transaction
        // callback and from onDestroyView alike.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                progressDialog?.setCancelable(false)
                progressDialog?.dismiss()
            }
        })
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_add_webcam, container, false) as LinearLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById(ResourceIds.ViewIds.ivBack) as ImageView).setOnClickListener {
            popBackStackTo(SimMainFragment::class.java)
        }
        // The arguments must be present, or the !! throws. Missing keys give an empty serial and
        // code and a false config flag.
        val serial = arguments!!.getString("serial", "")
        verifyCode = arguments!!.getString("veryCode", "")
        val toConfig = arguments!!.getBoolean("toConfig", false)
        (view.findViewById(ResourceIds.ViewIds.tvAdd) as TextView).setText(if(toConfig) R.string.configure_webcam_wifi else R.string.add)
        (view.findViewById(ResourceIds.ViewIds.tvStatus) as TextView).setTextColor(if(toConfig) ThemeUtils.getThemeColor() else AppHelper.getColor(com.oe.platform.android.main.R.color.white))
        (view.findViewById(ResourceIds.ViewIds.tvStatus) as TextView).setText(if(toConfig) R.string.wifi_no_configured else R.string.wifi_configured)
        val tvSerial = view.findViewById(ResourceIds.ViewIds.tvSerial) as TextView
        tvSerial.setText(serial)
        // A persisted counter starting at 1: the first view names the camera with 1 and stores 2.
        // It advances on each view creation, whether or not a camera is then added.
        val camerNo = AppHelper.getPrefInt("config", "ezCamerNo",1)
        AppHelper.putPrefInt("config", "ezCamerNo", camerNo+1)
        cameraName = AppHelper.getFormattedString(R.string.camera_name, camerNo);
        (view.findViewById(ResourceIds.ViewIds.tvAdd) as TextView).setOnClickListener { view ->
            if (toConfig) {
                // Configuration mode copies every argument into a new Bundle for
                // WebcamOptionFragment and skips the add flow entirely.
                openPageKeepBack(WebcamOptionFragment::class.java, Bundle(arguments))
                return@setOnClickListener
            }
            // verifyCode is read when the runnable runs rather than when it is built, so a code
            // typed into the dialog below is the one that gets sent.
            val runnable = Runnable {
                context?.let {
                    progressDialog = progressDialog ?: ProgressDialog(it)
                    progressDialog!!.setMessage(AppHelper.getString(R.string.saving_device))
                    progressDialog?.setCancelable(false)
                    progressDialog!!.show()
                    try {
                        // The device config starts from an empty JSON object and only gains the
                        // IPC entry.
                        val camerConfig = NetworkModels.DeviceConfig("{}")
                        camerConfig.setIpcConfig(NetworkModels.DeviceConfig.IpcEzConfig(serial, verifyCode))
                        val addDeviceTrans =
                            NetTrans.AddDeviceTrans(NetworkModels.DeviceCatalog.DeviceKind.WEBCAM, cameraName, camerConfig.toMap(), null, network)
                        addDeviceTrans.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                            override fun TransProcessed(
                                trans: NetTrans?,
                                resultCode: Int,
                                message: String?
                            ) {
                                // The dialog is hidden before the result is handled, and the toast
                                // and navigation are posted to run afterwards.
                                hideProgressDialog()
                                postRunnable {
                                    if (resultCode != TransDispatcher.CODE_SUCCESS) {
                                        showError(resultCode)
                                    } else {
                                        // The code is saved against the serial only after the
                                        // server accepted the device.
                                        com.oe.platform.android.util.CameraCodeStore.getInstance().saveVerifyCode(serial, verifyCode)
                                        AppHelper.showShortToastRes(R.string.operate_success)
                                        popBackStackTo(SimMainFragment::class.java)
                                    }
                                }
                            }
                        })
                        sendCommand(addDeviceTrans)
                    } catch (e: BaseException) {
                        // If building or sending the transaction throws, the failure goes through
                        // the same error path as a failed result, which also hides the dialog.
                        showError(e.getErrorCode())
                    }
                }
            }
            context?.let {
                val inputDialogBuilder = InputDialogBuilder(it)
                // Without a verification code, ask the user for one before adding the camera
                if(TextUtils.isEmpty(verifyCode)) {
                    inputDialogBuilder.setTitle(AppHelper.getString(R.string.input_verify_code))
                        .setMsg(AppHelper.getString(R.string.input_ez_verification_code))
                        .setInputVisible(true)
                        .setButtonListener(object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, btn: Int) {
                                dialog.dismiss()
                                // Only button index 1 proceeds; any other button just closes the
                                // dialog. The entered text is read from index 2.
                                if (btn == 1) {
                                    val code = inputDialogBuilder.getText(2)
                                    if (TextUtils.isEmpty(code)) {
                                        AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                        return
                                    }
                                    // Keeping the code in the field means a later tap on add
                                    // reuses it without prompting again.
                                    verifyCode = code
                                    runnable.run()
                                }
                            }
                        }).show()
                } else {
                    runnable.run()
                }
            }
        }
    }
}
