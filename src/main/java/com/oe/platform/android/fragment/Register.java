/*
 * A base fragment for both account registration and password reset, chosen by the isRegister
 * argument. The form is checked on click, then a register or send-code request goes to Account's
 * profile manager. Results return through captchaCallback and loginCallback, which are registered
 * only between onResumeHook and onPauseHook. A verify dialog follows: email accounts are told to
 * check mail, while phone accounts enter a code that activates the account or resets the password.
 * dismissDialogs closes the shared progress and verify dialogs together, and success shows a toast
 * and opens the subclass's login page.
 */
package com.oe.platform.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AccountValidator;
import com.oe.platform.android.util.CountryCodes;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.util.AppHelper;
import com.ws.api.Account;
import com.ws.api.AccountListener;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.ProcMessages.ProcTableA;

public abstract class Register extends BaseFragment {
    private static final String TAG = "Register";
    private ProgressDialog progressDialog;
    private AlertDialog verifyDialog;
    /**
     * Set by onRegisterClick; a phone number is stored with the country prefix and reused by
     * onActiveConfirm.
     */
    private String account;
    private String password;
    /**
     * False unless arguments are present; with arguments but no isRegister key, it becomes true.
     */
    private boolean isRegister;

    @BindView(R.id.et_account)
    public EditText mEtAccount;
    @BindView(R.id.et_password)
    public EditText mEtPassword;
    @BindView(R.id.et_confirm_password)
    public EditText mEtConfirmPassword;
    @BindView(R.id.et_captcha)
    public EditText mEtCaptcha;
    @BindView(R.id.iv_captcha)
    public ImageView mIvCaptcha;
    @BindView(R.id.iv_back)
    public ImageView mIvBack;
    @BindView(R.id.tv_title)
    public TextView mTvTitle;
    @BindView(R.id.btn_register)
    public TextView mBtnRegister;
    @BindView(R.id.btn_captcha)
    public Button mBtnCaptcha;

    /**
     * Success dismisses the dialogs and finishes, errors go to showError, and an activation demand
     * opens the verify dialog; request, cancel and timeout do nothing.
     */
    private AccountListener.LoginListener loginCallback = new AccountListener.LoginListener() {
        @Override
        public void onRequest() {

        }

        @Override
        public void onSuccess() {
            dismissDialogs();
            Register.this.onSuccess();
        }

        @Override
        public void onError(int errorCode, String msg) {
            showError(errorCode, msg);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onActivateRequired() {
            dismissDialogs();
            showActivateDialog();
        }
    };

    protected abstract int getLayoutId();

    /**
     * onVerifyRequired opens the verify dialog, the same as loginCallback's activation case.
     */
    private AccountListener.CaptchaListener captchaCallback = new AccountListener.CaptchaListener() {
        @Override
        public void onVerifyRequired() {
            dismissDialogs();
            showActivateDialog();
        }

        @Override
        public void onError(int errorCode, String msg) {
            showError(errorCode, msg);
        }

        @Override
        public void onCaptchaLoaded(byte[] captchaArray) {
            // An empty or undecodable image is dropped and the captcha views stay as they are.
            if (captchaArray == null || captchaArray.length == 0) {
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(captchaArray, 0, captchaArray.length);
            if (bitmap == null) {
                return;
            }

            // Decoding happens in the callback; only the view update is posted.
            postRunnable(() -> showCaptcha(bitmap));
        }

        // Swaps the request button for the image; tapping the image later asks for a new captcha.
        private void showCaptcha(Bitmap bitmap) {
            mIvCaptcha.setImageBitmap(bitmap);
            mBtnCaptcha.setVisibility(View.INVISIBLE);
            mIvCaptcha.setVisibility(View.VISIBLE);
        }

        public void onSuccess() {
            dismissDialogs();
            Register.this.onSuccess();
        }
    };

    /**
     * Closes any open dialog first so only one is shown. Email accounts get a plain notice; others
     * get a code field, a title that depends on isRegister, and a dialog that cannot be cancelled
     * by back press.
     */
    private void showVerifyDialog() {
        dismissDialogs();
        if (AccountValidator.isEmail(account)) {
            verifyDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.please_check_email).setPositiveButton(R.string.confirm, (dialog1, which) -> dismissDialogOnClick(dialog1, which)).show();
            return;
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_active_code, null, false);
        EditText et_code = dialogView.findViewById(R.id.et_code);

        boolean isEmail = AccountValidator.isEmail(account);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(isEmail ? R.string.next_step : (isRegister ? R.string.please_active_account : R.string.please_reset_password));

        if (!isEmail) {
            builder.setView(dialogView);
        } else {
            builder.setMessage(R.string.check_email);
        }

        builder.setPositiveButton(R.string.confirm, (dialog2, which) -> onActiveConfirm(isEmail, et_code, dialog2, which));
        if (!isEmail) {
            builder.setNegativeButton(R.string.cancel, this::onCaptchaCancel).setCancelable(false);
        }

        verifyDialog = builder.create();
        verifyDialog.show();
    }

    /**
     * Maps known codes to local strings: 21001 and -1002 also request a fresh captcha, and 31004
     * and 31005 mean the account is already registered. Any other code shows ProcMessages text
     * with the code appended, so code 1234 gives message + ',' + the error_code label + 1234. All
     * dialogs are closed before the toast.
     */
    private void showError(int errorCode, String msg) {
        switch (errorCode) {
            case 21001:
                msg = getResources().getString(R.string.captcha_incorrect);
                Account.getInstance().getProfileManager().requestCaptcha();
                break;
            case -1002:
                msg = getString(R.string.captcha_incorrect);
                Account.getInstance().getProfileManager().requestCaptcha();
                break;
            case 31004:
            case 31005:
                msg = getString(R.string.already_registered);
                break;
            default:
                msg = null;
                break;
        }
        if (msg == null) {
            if ((errorCode != ProcTableA.PHONE_FORMAT_ERROR) && (errorCode != ProcTableA.TOKEN_ACCESS_DENIED) && (errorCode != ProcTableA.PASSWORD_FORMAT_ERROR)

                    && (errorCode != ProcTableA.DATA_VALIDATION_ERROR) && (errorCode != ProcTableA.EMAIL_REGISTERED) && (errorCode != ProcTableA.PHONE_REGISTERED)

                    && (errorCode != ProcTableA.INVALID_APP)) {
                int codeD = ProcTableA.EMAIL_FORMAT_ERROR;
            }

            msg = ProcMessages.getMessage(errorCode) + ',' + getString(R.string.error_code) + errorCode;
        }
        dismissDialogs();
        AppHelper.showToastNow(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Cancelling verification closes the dialogs and requests a new captcha for the form.
     */
    private void onCaptchaCancel(DialogInterface dialog1, int which) {
        dismissDialogs();
        Account.getInstance().getProfileManager().requestCaptcha();
    }

    /**
     * For email there is nothing to submit, so confirm finishes directly. An empty code shows a
     * reminder toast and sends nothing. Otherwise the stored account and password go to
     * activateAccount or resetPassword, and the progress dialog created by onRegisterClick is
     * shown again.
     */
    private void onActiveConfirm(boolean isEmail, EditText et_code, DialogInterface dialog2, int which) {
        if (isEmail) {
            verifyDialog.dismiss();
            onSuccess();
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            AppHelper.postToastRes(isRegister ? R.string.please_active_account : R.string.please_reset_password, Toast.LENGTH_SHORT);
        } else {
            if (isRegister) {
                Account.getInstance().getProfileManager().activateAccount(code, account);
            } else {
                Account.getInstance().getProfileManager().resetPassword(account, code, password);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(isRegister ? R.string.wait_for_active : R.string.wait_for_reset));
            progressDialog.show();
        }
    }

    /**
     * Only closes the email notice.
     */
    private static void dismissDialogOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shared finish path: a toast chosen by mode, then the subclass's login page.
     */
    private void onSuccess() {
        AppHelper.postToastRes(isRegister ? R.string.active_success : R.string.reset_success, Toast.LENGTH_SHORT);
        openPageFull(getLoginPage(), null, false, true);
    }

    protected abstract Class<? extends BaseFragment> getLoginPage();

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        unbinder = bindViews(this, root);

        // Without arguments, isRegister keeps its default false and the screen shows reset mode.
        Bundle args = getArguments();
        if (args != null) {
            isRegister = args.getBoolean("isRegister", true);
        }

        mTvTitle.setText(isRegister ? R.string.register : R.string.reset);
        mBtnRegister.setText(isRegister ? R.string.register_and_enter : R.string.reset);

        mBtnCaptcha.setBackgroundColor(ThemeUtils.getPrimaryColor());

        bindCaptchaListeners();
        bindButtonListeners();

        return (LinearLayout) root;
    }

    private void bindCaptchaListeners() {
        mBtnCaptcha.setOnClickListener(v -> onCaptchaButtonClick(v));
        mIvCaptcha.setOnClickListener(v -> refreshCaptcha(v));
    }

    /**
     * Runs when the captcha image is tapped and asks for a new captcha.
     */
    private static void refreshCaptcha(View view) {
        Account.getInstance().getProfileManager().requestCaptcha();
    }

    private void onCaptchaButtonClick(View view) {
        Account.getInstance().getProfileManager().requestCaptcha();
        mBtnCaptcha.setVisibility(View.INVISIBLE);
    }

    private void bindButtonListeners() {
        mIvBack.setOnClickListener(v -> onBackClick(v));
        mBtnRegister.setOnClickListener(v -> onRegisterClick(v));
    }

    private void onBackClick(View view) {
        popBack();
    }

    /**
     * Checks run in order and only the first failure is toasted: account, password, matching
     * confirmation, then captcha. For example, an empty password with a mismatched confirmation
     * reports only the password.
     */
    private void onRegisterClick(View view) {
        boolean isValidForm = true;
        account = mEtAccount.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();
        String captcha = mEtCaptcha.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            AppHelper.postToastRes(R.string.please_input_account, Toast.LENGTH_SHORT);
            isValidForm = false;
        } else if (TextUtils.isEmpty(password)) {
            AppHelper.postToastRes(R.string.please_input_password, Toast.LENGTH_SHORT);
            isValidForm = false;
        } else if (TextUtils.isEmpty(confirmPassword) || !password.equals(confirmPassword)) {
            AppHelper.postToastRes(R.string.please_confirm_password, Toast.LENGTH_SHORT);
            isValidForm = false;
        } else if (TextUtils.isEmpty(captcha)) {
            AppHelper.postToastRes(R.string.please_input_captcha, Toast.LENGTH_SHORT);
            isValidForm = false;
        }

        if (!isValidForm) {
            return;
        }
        // Created once and reused for later submissions and by onActiveConfirm.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(isRegister ? getResources().getString(R.string.wait_for_register) : getResources().getString(R.string.wait_for_reset));
        progressDialog.show();
        progressDialog.setCancelable(false);

        // Email and phone use different argument slots, and a phone number gets
        // CountryCodes.getPrefix() prepended, which stays in account. Anything else closes the
        // progress dialog and asks the user to check the account.
        if (AccountValidator.isEmail(account)) {
            if (isRegister) {
                Account.getInstance().getProfileManager().registerAccount(captcha, password, account, null);
            } else {
                Account.getInstance().getProfileManager().sendCode(account, captcha);
            }
        } else if (AccountValidator.isPhone(account)) {
            account = CountryCodes.getPrefix() + account;
            if (isRegister) {
                Account.getInstance().getProfileManager().registerAccount(captcha, password, null, account);
            } else {
                Account.getInstance().getProfileManager().sendCode(account, captcha);
            }
        } else {
            dismissDialogs();
            AppHelper.postToastRes(R.string.please_check_account, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Callbacks are registered only while resumed, so results that arrive while paused do not
        // reach this fragment.
        Account.getInstance().getProfileManager().captchaListeners.remove(captchaCallback);
        Account.getInstance().getProfileManager().loginListeners.remove(loginCallback);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        Account.getInstance().getProfileManager().captchaListeners.add(captchaCallback);
        Account.getInstance().getProfileManager().loginListeners.add(loginCallback);
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }

    /**
     * The dialog is built in a posted runnable rather than inside the callback.
     */
    private void showActivateDialog() {
        postRunnable(() -> showVerifyDialog());
    }

    /**
     * Either dialog may be null; cancelable is set back to true before dismissing, undoing the
     * false set when the dialog was shown.
     */
    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
        if (verifyDialog != null) {
            verifyDialog.setCancelable(true);
            verifyDialog.dismiss();
        }
    }
}
