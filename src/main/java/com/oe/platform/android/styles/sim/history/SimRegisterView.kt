/*
 * Builds one form page that either registers a new account or resets a password, chosen by the
 * register flag. The constructor inflates the layout, resolves a country calling code and wires
 * two click handlers. One handler asks the server to send a verification code and starts a
 * 60-second countdown on that button. The other validates the fields and submits a NewUserRequest
 * or a PasswordLoginRequest. Phone accounts are sent as countryPrefix plus the typed number, and
 * email accounts are sent unchanged. Server replies are posted through the inherited handler
 * before any view changes, and successAction runs once the success dialog is dismissed.
 */
package com.oe.platform.android.styles.sim.history

import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.runner.MainThreadRunner
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AccountValidator
import com.oe.platform.android.util.AppHelper
import com.peldebex.widget.country.Country
import com.peldebex.widget.country.CountryPickerDialog
import com.peldebex.widget.country.PickListener
import com.peldebex.widget.dialog.TipDialog
import com.peldebex.widget.dialog.DialogBuilder
import com.ws.api.Account
import com.ws.a.message.MessageSender
import com.ws.net.message.NewUserRequest
import com.ws.net.message.PasswordLoginRequest
import com.ws.net.message.ResponseStatus
import com.dalvetec.utils.ErrorMessages

/**
 * group is used only as the layout parent during inflation, with attachToRoot false, so the caller
 * must add rootLayout to its own hierarchy.
 */
class SimRegisterView(private val ctx: Context, private val manager: FragmentManager, private val register: Boolean, private val successAction: Runnable, group: ViewGroup?) : MainThreadRunner() {
    val rootLayout = LayoutInflater.from(ctx).inflate(R.layout.page_sim_register, group, false) as LinearLayout
    val contentView: LinearLayout get() = rootLayout
    /**
     * Prepended to phone numbers, so "5551234" is sent as "+86-5551234". It is replaced by the
     * resolved country in init and again whenever the picker returns a country.
     */
    private var countryPrefix = "+86-"
    /**
     * A single instance shared by every message this page shows, so each use sets the duration,
     * text and cancelable flag it needs before calling show.
     */
    val tipDialog = TipDialog(ctx).setCancelable(true)
    /**
     * Counts the get-code button down, using its tag as the seconds left. With a tag of 60, each
     * run one second apart shows 59, then 58, and so on. The run that computes 0 re-enables the
     * button and restores its label instead of reposting itself. A missing view or a tag that is
     * not an Int ends the chain.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            cancel(this)
            val view = rootLayout.findViewById(ViewIds.tvGet) as TextView?
            if (view != null) {
                val time = view.tag
                if (time is Int) {
                    val nextTime = time - 1
                    if (nextTime <= 0) {
                        view.isEnabled = true
                        view.setText(R.string.get_verify_code)
                        return
                    }
                    view.text = AppHelper.getFormattedString(R.string.get_after_n_seconds, nextTime)
                    view.tag = nextTime
                    handler.postDelayed(this, 1000L)
                }
            }
        }
    }

    init {
        // Country lookup falls through three sources: the key saved by the picker, then the device
        // locale's region, then a hard fallback of code 86.
        var locale = Country.fromKey(AppHelper.getPrefString("acc", "country", null))
        if (locale == null) {
            locale = Country.fromRegion(ctx, java.util.Locale.getDefault().country)
        }
        if (locale == null) {
            locale = Country(86, AppHelper.getString(R.string.china))
        }

        // In reset mode, the account field is prefilled with the number saved after the last
        // reset, and the cursor is placed at its end.
        if (!register) {
            //load last account
            val last = AppHelper.getPrefString("acc", "lastAccount", "")
            (rootLayout.findViewById(ViewIds.etAccount) as EditText?)?.setText(last)
            (rootLayout.findViewById(ViewIds.etAccount) as EditText?)?.setSelection(last.length)
        }

        countryPrefix = "+${locale.code}-"
        (rootLayout.findViewById(ViewIds.tvLocale) as TextView?)?.setText("${locale.name}(+${locale.code})")
        (rootLayout.findViewById(ViewIds.llLocale) as LinearLayout?)?.setOnClickListener {
            // Picking a country updates the prefix and its label and stores the key, so the next
            // page opened starts from this choice.
            CountryPickerDialog.newInstance(null, object : PickListener {
                override fun onPick(location: Country) {
                    countryPrefix = "+${location.code}-"
                    (rootLayout.findViewById(ViewIds.tvLocale) as TextView?)?.setText("${location.name}(+${location.code})")
                    AppHelper.putPrefString("acc", "country", location.getKey())
                }
            }).show(manager, "country")
        }

        (rootLayout.findViewById(ViewIds.tvGet) as TextView?)?.setOnClickListener {
            // Trimmed before validation, so an input of only spaces counts as empty.
            var account = (rootLayout.findViewById(ViewIds.etAccount) as EditText).text.toString().trim()
            if (account.isEmpty()) {
                AppHelper.postToastRes(R.string.please_input_account, 0)
                return@setOnClickListener
            }
            // The account must be an email or a phone number before any request is sent; the input
            // is still unprefixed at this point.
            if (!AccountValidator.isEmail(account) && !AccountValidator.isPhone(account)) {
                tipDialog.setDuration(1500L).setIcon(R.drawable.net_warning).setText(AppHelper.getString(R.string.please_input_email_or_phone)).setCancelable(false).show()
                return@setOnClickListener
            }
            val view = rootLayout.findViewById(ViewIds.tvGet) as TextView
            // The button is disabled while the request is pending, so extra taps cannot send it
            // again before a reply arrives or the countdown ends.
            view.isEnabled = false
            view.setText(R.string.getting_verify_code)
            // Decides both whether the prefix is added and which success message the dialog shows.
            val mail = AccountValidator.isEmail(account)
            account = if (!mail) {
                "${countryPrefix}${account}"
            } else {
                account
            }
            Account.getInstance().refresher.queryOwner(account, object : MessageSender() {
                override fun sendTimestamp(retCode: Int, serverTime: Long) {
                    handler.post(object : Runnable {
                        override fun run() {
                            // On success, the clicked view, which is the tvGet button, is tagged
                            // 60 and shows 60 at once. The countdown then takes over one second
                            // later.
                            if (retCode == ErrorMessages.ServiceErrors.SUCCESS) {
                                it.tag = 60
                                DialogBuilder(ctx).setMsg(if (mail) R.string.get_mail_verify_code_success else R.string.get_phone_verify_code_success).setCancelable(false).setButtonListener(DismissListener).setTitle(R.string.cozy_tips).show()
                                cancel(countdownTask)
                                handler.postDelayed(countdownTask, 1000L)
                                (rootLayout.findViewById(ViewIds.tvGet) as TextView).setText(AppHelper.getFormattedString(R.string.get_after_n_seconds, 60))
                            } else {
                                // On failure, the button is usable again at once, with no
                                // countdown.
                                val view = (rootLayout.findViewById(ViewIds.tvGet) as TextView)
                                view.isEnabled = true
                                view.setText(R.string.get_verify_code)

                                val locale = java.util.Locale.getDefault()
                                // Compares whole Locale values, so the match depends on region as
                                // well as language. For example, zh_CN matches CHINA and passes 1,
                                // while zh_HK matches none of these and passes 0.
                                val language = if (locale == java.util.Locale.KOREA || locale == java.util.Locale.KOREAN) {
                                    2
                                } else if (locale == java.util.Locale.CHINA || locale == java.util.Locale.CHINESE || locale == java.util.Locale.SIMPLIFIED_CHINESE || locale == java.util.Locale.TRADITIONAL_CHINESE) {
                                    1
                                } else {
                                    0
                                }
                                // Shown as the looked-up message, a colon, then the raw code.
                                tipDialog.setText("${ErrorMessages.getMessage(retCode, language)}: ${retCode}").setDuration(2000L).show()
                            }
                        }
                    })
                }
            })
        }
        (rootLayout.findViewById(ViewIds.tvFinish) as TextView?)?.setOnClickListener {
            val account = (rootLayout.findViewById(ViewIds.etAccount) as EditText).text.toString().trim()
            val password = (rootLayout.findViewById(ViewIds.etPassword) as EditText).text.toString()
            val confirm = (rootLayout.findViewById(ViewIds.etConfirm) as EditText).text.toString()
            val verifyCode = (rootLayout.findViewById(ViewIds.etCode) as EditText).text.toString()

            // The empty-account check returns immediately; the checks after it only record a
            // failure in valid.
            val userName = account
            if (userName.isEmpty()) {
                AppHelper.postToastRes(R.string.please_input_account, 0)
                return@setOnClickListener
            }
            var valid = true
            if (valid && userName.isEmpty()) {
                AppHelper.postToastRes(R.string.please_input_account, 0)
                valid = false
            }

            // This check is not gated on valid, unlike the checks after it. Each later check runs
            // only while valid is still true, so only the first failing rule among them shows its
            // message.
            if (!AccountValidator.isEmail(userName) && !AccountValidator.isPhone(userName)) {
                AppHelper.showShortToastRes(R.string.please_input_email_or_phone)
                valid = false
            }

            if (valid && password.isEmpty()) {
                AppHelper.postToastRes(R.string.please_input_password, 0)
                valid = false
            }

            if (valid && !AccountValidator.isValidPassword(password)) {
                AppHelper.showShortToastRes(R.string.password_format_error)
                valid = false
            }

            if (valid && password != confirm) {
                AppHelper.postToastRes(R.string.please_confirm_password, 0)
                valid = false
            }

            if (valid && TextUtils.isEmpty(verifyCode)) {
                AppHelper.postToastRes(R.string.please_input_verify_code, 0)
                valid = false
            }
            if (!valid)
                return@setOnClickListener
            // The account is built the same way as for the code request, so the server sees the
            // same prefixed id the code was sent to.
            val mail = AccountValidator.isEmail(userName)
            val uid = if (!mail) {
                "${countryPrefix}${userName}"
            } else {
                userName
            }


            // The very long duration keeps the loading dialog up until showResult reconfigures the
            // same tipDialog with a 2-second duration.
            tipDialog.setDuration(1000000000000L).setLoading().setText(AppHelper.getString(R.string.logining)).setCancelable(false).show()
            with(object : MessageSender() {
                // Both callbacks route here. The registered flag only picks the success text:
                // replyCommand passes true and notifyCommand passes false.
                private fun showResult(retCode: Int, registered: Boolean) {
                    handler.post(object : Runnable {
                        override fun run() {
                            // dialog holds the value of whichever branch ran, which is the
                            // configured tipDialog chain, and it is shown for 2 seconds
                            // afterwards.
                            val dialog = if (retCode == ErrorMessages.ServiceErrors.SUCCESS) {
                                // successAction is deferred to the dismiss of this dialog, so the
                                // page moves on only after the user has seen the success message.
                                tipDialog.setIcon(R.drawable.ic_target_selected).setText(if (registered) R.string.register_success else R.string.reset_success).setOnDismissListener(object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(dialog: DialogInterface?) {
                                        successAction.run()
                                    }
                                })
                            } else {
                                // it is the finish view captured from the click lambda.
                                it.isEnabled = true

                                val locale = java.util.Locale.getDefault()
                                val language = if (locale == java.util.Locale.KOREA || locale == java.util.Locale.KOREAN) {
                                    2
                                } else if (locale == java.util.Locale.CHINA || locale == java.util.Locale.CHINESE || locale == java.util.Locale.SIMPLIFIED_CHINESE || locale == java.util.Locale.TRADITIONAL_CHINESE) {
                                    1
                                } else {
                                    0
                                }
                                tipDialog.setIcon(R.drawable.net_warning).setText("${ErrorMessages.getMessage(retCode, language)}: ${retCode}")
                            }
                            dialog.setDuration(2000L).show()
                        }
                    })
                }

                override fun replyCommand(code: Int, response: ResponseStatus?) {
                    showResult(code, true)
                }

                override fun notifyCommand(code: Int, response: ResponseStatus?) {
                    showResult(code, false)
                }
            }) {
                // Inside with, this is the MessageSender object, so it is passed as the reply
                // callback for either request.
                if (register) {
                    val request = NewUserRequest()
                    request.newUserInfo.password = password
                    request.env.result = verifyCode
                    request.packageId = "com.oe.platform.android.main"
                    Account.getInstance().refresher.updateLoginId(uid, request, this)
                } else {
                    val request = PasswordLoginRequest()
                    request.env.result = verifyCode
                    request.password = password
                    request.packageId = "com.oe.platform.android.main"

                    Account.getInstance().refresher.changePassword(uid, request, this)
                    if (!mail) {
                        // Strips the prefix back off, so "+86-5551234" is stored as "5551234", the
                        // value init loads into the account field next time. This happens only for
                        // phone accounts in reset mode, right after the request is sent and before
                        // any reply.
                        val lastAccount = uid.substring(countryPrefix.length)
                        AppHelper.putPrefString("acc", "lastAccount", lastAccount)
                    }
                }
            }
        }
    }
}
