/*
 * Builds the account login page and wires its controls to the shared account refresher.
 * Construction inflates the form, chooses a country from the stored key, the device region or a
 * China fallback, and restores the last account typed. The login button checks the network, the
 * fields and the account format, then asks for a session. The not-now button asks for an anonymous
 * login instead. Both requests report to one callback, which posts back through the inherited
 * handler and turns the single loading dialog into a success or failure notice. The country picker
 * and the login step share countryCode.
 */
package com.oe.platform.android.styles.sim.history

import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.runner.MainThreadRunner
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AccountValidator
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.peldebex.widget.country.Country
import com.peldebex.widget.country.CountryPickerDialog
import com.peldebex.widget.country.PickListener
import com.peldebex.widget.dialog.TipDialog
import com.ws.api.Account
import com.ws.a.message.MessageSender
import com.ws.net.message.ClientRequest
import com.ws.net.message.LoginResponse
import com.ws.net.message.ResponseStatus
import com.dalvetec.utils.ErrorMessages
import java.util.Locale

class SimLoginView(val ctx: Context,
                   val manager: FragmentManager,
                   val successAction: Runnable,
                   formPane: ViewGroup?) : MainThreadRunner() {

    /**
     * Always replaced in init, and kept in the form "+<code>-".
     */
    private var countryCode = "+86-"
    /**
     * Inflated without attaching to formPane, so the caller must add view to its container.
     */
    val rootView:View = LayoutInflater.from(ctx).inflate(R.layout.page_sim_login,formPane,false)!!
    /**
     * One dialog is reused for loading, success and failure, so each branch below resets its icon,
     * text and duration.
     */
    val loginDialog = TipDialog(ctx).setLoading().setText(UiUtils.getString(R.string.logining)).setCancelable(false)

    val view: View
        get() = rootView

    /**
     * loginCallback is declared below and is read only when a button is clicked, after
     * construction ends; reading it directly here would find it not yet initialised.
     */
    init{
        //账号输入界面
        val locale: String? = UiUtils.getPrefString("acc", "country", null)
        val lastAcc: String? = UiUtils.getPrefString("acc", "lastAccount", "")
        var cc: Country? = Country.fromKey(locale)
        if (cc == null) {
            val curLocale = Locale.getDefault()
            cc = Country.fromRegion(ctx, curLocale.country)
        }
        if (cc == null) {
            cc = Country(86, UiUtils.getString(R.string.china))
        }
        // A country with code 44 gives "+44-" here and "name(+44)" on the label.
        countryCode = "+" + cc.code + "-"
        rootView.findViewById<TextView>(ResourceIds.ViewIds.tvLocale)?.let { it.text = cc.name + "(+" + cc.code + ")" }
        // Picking a country updates the prefix and the label and stores the key, so the next page
        // built starts from that country.
        rootView.findViewById<LinearLayout>(ResourceIds.ViewIds.llLocale)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CountryPickerDialog.newInstance(null, object : PickListener {
                    override fun onPick(b: Country) {
                        countryCode = "+" + b.code + "-"
                        rootView.findViewById<TextView>(ResourceIds.ViewIds.tvLocale)?.let { it.text = b.name + "(+" + b.code + ")" }
                        UiUtils.putPrefString("acc", "country", b.getKey())
                    }
                }).show(manager, "country")
            }
        })
        if (lastAcc != null) {
            rootView.findViewById<EditText>(ResourceIds.ViewIds.etAccount)?.let { it.setText(lastAcc) }
            rootView.findViewById<EditText>(ResourceIds.ViewIds.etAccount)?.let { it.setSelection(lastAcc.length) }
        }
        rootView.findViewById<TextView>(ResourceIds.ViewIds.tvLogin)?.let {
            it.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The network check comes first, so an offline user sees that message even when
                // the fields are empty.
                if (!BluetoothLocationHelper.isNetworkAvailable(ctx)) {
                    UiUtils.showToastWithFlag(UiUtils.getString(R.string.check_internet), false)
                    return
                }
                var userName: String? = rootView.findViewById<EditText>(ResourceIds.ViewIds.etAccount)?.let {it.text?.toString()}
                val pwd: String? = rootView.findViewById<EditText>(ResourceIds.ViewIds.etPassword)?.let {it.text?.toString()}
                if (userName.isNullOrEmpty()) {
                    UiUtils.showToastRes(R.string.please_input_account, false)
                    return
                }
                if (pwd.isNullOrEmpty()) {
                    UiUtils.showToastRes(R.string.please_input_password, false)
                    return
                }
                if (!AccountValidator.isEmail(userName) && !AccountValidator.isPhone(userName)) {
                    UiUtils.showShortToastRes(R.string.please_input_email_or_phone)
                    return
                }
                // The account is saved as typed, before any prefix, so the restored field never
                // shows the country code.
                UiUtils.putPrefString("acc", "lastAccount", userName)
                // A phone number gets the selected country prefix, e.g. "+86-" plus the text, as
                // the register page sends it; an email is sent as typed.
                if (!AccountValidator.isEmail(userName)) {
                    userName = countryCode + userName
                }
                // The huge duration and cancelable false keep the loading dialog up until the
                // callback replaces its content.
                loginDialog.setDuration(1000000000000L).setLoading().setText(UiUtils.getString(R.string.logining)).setCancelable(false).show()
                val loginRequest = ClientRequest()
                loginRequest.packageId = NetworkUiHelper.getMainPackage()
                loginRequest.password = pwd
                Account.getInstance().getRefresher().updateSession(userName, loginRequest, loginCallback)
            } })
        }
        rootView.findViewById<TextView?>(ResourceIds.ViewIds.tvNotNow)?.let {
            it.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This path skips the network and field checks and shows no loading dialog first;
                // the callback's show() opens the dialog with the result.
                Account.getInstance().getRefresher().loginAnonymously(UiUtils.getString(R.string.local_user_name), loginCallback)
            } })}
    }

    private val loginCallback = object: MessageSender() {
        // May be called off the UI thread, so all dialog work is posted through the inherited
        // handler.
        override fun sendCommandToGroup(code: Int, response: LoginResponse?, status: ResponseStatus?) {
            handler.post(object: Runnable {
                override fun run() {
                    // Both branches return the same dialog, and the trailing show() applies to
                    // whichever one was configured.
                    if (code == ErrorMessages.ServiceErrors.SUCCESS) {
                        loginDialog.setIcon(
                                R.drawable.ic_target_selected).
                                setText(R.string.longin_success).
                                setDuration(1000L).
                                setOnDismissListener(object : android.content.DialogInterface.OnDismissListener{
                                    override fun onDismiss(di: DialogInterface) {
                                        // successAction runs only when the success notice closes,
                                        // after its one-second duration or when the user dismisses
                                        // it.
                                        successAction.run()
                                    }

                                }).
                                setCancelable(true)
                    } else {
                        // The failure notice has no dismiss listener, so the form stays open for
                        // another try after two seconds.
                        loginDialog.setIcon(R.drawable.net_warning).
                                setText(ErrorMessages.getMessage(code,
                                        when {
                                            // Locale equality compares the whole locale, so zh_TW
                                            // matches TRADITIONAL_CHINESE and selects message set
                                            // 1, while zh_HK and ko_KP match neither test and fall
                                            // back to 0; the code is appended, as in
                                            // "message:code".
                                            Locale.getDefault().let {
                                                it == Locale.KOREA || it == Locale.KOREAN
                                            } -> 2
                                            Locale.getDefault().let {
                                                it == Locale.CHINA || it == Locale.CHINESE || it == Locale.SIMPLIFIED_CHINESE || it == Locale.TRADITIONAL_CHINESE
                                            } -> 1
                                            else -> 0
                                        }) + ":" + code).
                                setDuration(2000L)
                    }.show()
                }
            })
        }
    }
}
