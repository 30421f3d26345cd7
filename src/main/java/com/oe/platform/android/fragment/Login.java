/*
 * Handles account login: it checks the input, shows a non-cancelable progress dialog, and starts
 * the login call with a three-minute timeout. Results come through an AccountService callback that
 * is registered only while the fragment is resumed. On success it syncs all network parts; if an
 * active network exists it loads recent data, otherwise (or if the sync fails) it creates a
 * default network and switches to it, then navigates in both cases. Failures cancel the timeout,
 * map known codes to messages and dismiss the dialog. A local login button and register and
 * forgot-password links complete the screen.
 */
package com.oe.platform.android.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.util.CountryCodes;
import com.oe.platform.android.util.AccountValidator;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUtil;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.ws.api.Account;
import com.ws.api.AccountService;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.TaskScheduler;

/**
 * Login screen. Subclasses supply the layout, the page opened after login, and the page for
 * register and forgot password (getRegisterPage). With "fromShare" set, a finished login pops back
 * instead of opening the main page.
 */
public abstract class Login extends BaseFragment{
    private static final String TAG = "Login";
    @BindView(R.id.btn_login)
    public Button mBtnLogin;
    @BindView(R.id.btn_login_temp)
    public Button mBtnLoginTemp;
    @BindView(R.id.et_account)
    public EditText mEtAccount;
    @BindView(R.id.et_password)
    public EditText mEtPassword;
    @BindView(R.id.tv_forget)
    public TextView mTvForget;
    @BindView(R.id.tv_register)
    public TextView mTvRegister;

    /**
     * Created on the first login attempt and reused after that; whether it is showing also decides
     * isNestedChild.
     */
    private TintedProgressDialog loadingDialog;
    private UniId shareUniId;
    private String account;
    private String password;
    /**
     * A single Runnable instance, so the same reference can be removed from and posted again to
     * the main-thread queue.
     */
    private Runnable timeoutRunnable = this::onLoginTimeout;
    private boolean fromShare = false;
    private AccountService.LoginCallback networkListener = new AccountService.LoginCallback() {
        @Override
        public void onLoginSuccess() {
            // The timeout is removed first so onLoginTimeout cannot report a failure after a
            // success.
            AppHelper.removeFromMainThread(timeoutRunnable);
            if (loadingDialog != null) {
                AppHelper.postToMainThread(this::showLoadingUserData);
            }
            CoreData.getInstance().networkRegistry.syncAllParts(true, (code, message, list) -> {
                if (code == ProcCodes.SUCC) {
                    if (AppSettings.findActiveNetwork() != null) {
                        RecentManager.load();
                        // Navigation waits 618 ms on the shared TaskScheduler while the dialog is
                        // dismissed on the main thread.
                        TaskScheduler.getInstance().postDelayed(this::onDataLoaded, 618L);
                        dismissLoadingLater();
                    } else {
                        createDefaultNetwork();
                    }
                    // The success toast is posted whether or not a default network still has to be
                    // created.
                    AppHelper.postToastRes(R.string.longin_success, 0);
                } else {
                    AppHelper.postToastRes(R.string.pull_failed, 0);
                    createDefaultNetwork();
                }
            });
        }

        private void createDefaultNetwork() {
            CoreData.getInstance().networkManager.createNetwork(NetworkUiHelper.getNetworkDisplayName(getActivity()), (code, message, network) -> {
                if (code == ProcCodes.SUCC) {
                    AppSettings.switchNetwork(network);
                    TaskScheduler.getInstance().postDelayed(this::onNetworkCreated, 618L);
                } else {
                    // The error is toasted here and then passed to onLoginFailed, which shows a
                    // second toast built from the code.
                    AppHelper.showToastNow(getString(R.string.create_network_failed) + ":" + message, Toast.LENGTH_SHORT);
                    onLoginFailed(code, message);
                }
                // Runs on both outcomes, so the dialog closes even when creating the network
                // fails.
                dismissLoadingLater();
            });
        }

        private void onNetworkCreated() {
            navigateAfterLogin();
        }

        private void onDataLoaded() {
            navigateAfterLogin();
        }

        private void showLoadingUserData() {
            // Reached only when loadingDialog was non-null at the check before posting.
            loadingDialog.setMessage(getResources().getString(R.string.loading_user_data));
        }

        @Override
        public void onLoginFailed(int code, String message) {
            cancelPostedTask(timeoutRunnable);
            String msg = null;
            boolean needBreak = false;
            // Codes 33001 and 31002 both show the bad-credentials message, and 1010 is the code
            // that onLoginTimeout sends. Code 32001 clears the stored account and calls doLogin
            // again with the same fields while keeping the dialog open; it still toasts the
            // ProcMessages text. Any other code, or a null message with 1010, falls back to
            // ProcMessages.
            switch (code) {
                case 33001:
                    msg = getString(R.string.user_or_password_incorrect);
                    break;
                case 31002:
                    msg = getString(R.string.user_or_password_incorrect);
                    break;
                case 1010: // login timeout, keeps the given message
                    msg = message;
                    break;
                case 32001:
                    Account.getInstance().clear();
                    needBreak = true;
                    doLogin();
                    break;
            }
            if (msg == null) {
                msg = ProcMessages.getMessage(code);
            }
            if (!needBreak) {
                dismissLoadingLater();
            }
            AppHelper.showToastNow(msg, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onRegistered() {
        }

        @Override
        public void onPasswordReset() {
        }

        @Override
        public void onProfileUpdated() {
        }
    };

    /**
     * Shows a toast and returns false when offline; every button path except local login starts
     * with this check.
     */
    private boolean checkNetwork() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            AppHelper.showToast(getString(R.string.check_internet), false);
        }
        return isNetworkAvailable;
    }

    private void bindLoginClicks() {
        mBtnLogin.setOnClickListener(this::onLoginClick);
        mBtnLoginTemp.setOnClickListener(this::onLocalLoginClick);
    }

    private void bindLinkClicks() {
        mTvForget.setOnClickListener(this::onForgetClick);
        mTvRegister.setOnClickListener(this::onRegisterClick);
    }

    private void dismissLoadingLater() {
        if (loadingDialog != null) {
            AppHelper.postToMainThread(this::dismissLoading);
        }
    }

    private void dismissLoading() {
        // Cancelability is restored before dismissing, undoing setCancelable(false) from
        // onLoginClick.
        loadingDialog.setCancelable(true);
        loadingDialog.dismiss();
    }

    private void onLoginTimeout() {
        if (networkListener != null) {
            // Reuses the failure path with code 1010, so a timeout dismisses the dialog and shows
            // a toast like any other failure.
            networkListener.onLoginFailed(1010, getString(R.string.login_timeout));
        }
    }

    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Consumes Back only while the dialog is showing; other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK && isNestedChild();
    }

    /**
     * Register link. It needs connectivity and opens the getRegisterPage() page with isRegister true.
     * The forgot-password link opens the same page with false.
     */
    private void onRegisterClick(View view) {
        if (!checkNetwork()) {
            return;
        }
        Bundle bundle = new Bundle();
        //注册标志
        bundle.putBoolean("isRegister", true);
        openPageKeepBack(getRegisterPage(), bundle);
    }

    //忘记密码
    private void onForgetClick(View view) {
        if (!checkNetwork()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegister", false);
        openPageKeepBack(getRegisterPage(), bundle);
    }

    //本地登录
    private void onLocalLoginClick(View view) {
        // Local login needs no connectivity check and shows no progress dialog.
        Account.getInstance().getProfileManager().loginLocal(getString(R.string.local_user_name));
    }

    //点击登录按钮
    private void onLoginClick(View view) {
        if (!checkNetwork()) {
            return;
        }
        // The values are stored in fields because doLogin reads them again, including on the 32001
        // retry.
        account = mEtAccount.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(AppHelper.getContext(), R.string.please_input_account, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(AppHelper.getContext(), R.string.please_input_password, Toast.LENGTH_SHORT).show();
        } else {
            // If the validator says the account needs a prefix, CountryCodes.getPrefix() is put in
            // front of it before login.
            if (AccountValidator.needsPrefix(account)) {
                account = CountryCodes.getPrefix() + account;
            }
            doLogin();
            if (loadingDialog == null) {
                loadingDialog = new TintedProgressDialog(getActivity());
            }
            loadingDialog.setMessage(getResources().getString(R.string.logining));
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(this::onDialogKey);
            loadingDialog.show();
        }
        // The keyboard is hidden on every path past the connectivity check, including the
        // empty-input prompts.
        AppHelper.hideKeyboard(mEtAccount.getWindowToken());
        AppHelper.hideKeyboard(mEtPassword.getWindowToken());
    }

    private void doLogin() {
        // Removing before posting keeps at most one timeout pending, even when 32001 starts a
        // retry.
        AppHelper.removeFromMainThread(timeoutRunnable);
        // 3 minutes timeout
        postRunnableDelayed(timeoutRunnable, 180000L);
        // Both fields stay null until the first login click; with null credentials only the
        // timeout is armed.
        if (account != null && password != null) {
            Account.getInstance().getProfileManager().login(account, password, null, null, NetworkUiHelper.getMainPackage(), NetworkUiHelper.getDefaultUserId());
        }
    }

    protected abstract int getLayoutId();

    protected abstract Class<? extends BaseFragment> getMainTargetClass();

    protected abstract Class<? extends BaseFragment> getRegisterPage();

    private void navigateAfterLogin() {
        // Both the data-loaded path and the network-created path reach this after their 618 ms
        // delay.
        if (fromShare) {
            popBack();
        } else {
            openPageFull(getMainTargetClass(), null, false, true);
        }
    }

    @Override
    public LinearLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        unbinder = bindViews(this, view);
        mEtPassword.setTypeface(Typeface.DEFAULT);
        if (getArguments() != null) {
            fromShare = getArguments().getBoolean("fromShare", false);
            String shareId = getArguments().getString("shareId",null);
            // shareUniId is built only when a shareId argument is present.
            if (shareId!=null){
                shareUniId = new UniId(shareId);
            }
        }
        bindLoginClicks();
        bindLinkClicks();
        return (LinearLayout) view;
    }

    @Override
    public boolean isNestedChild() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // The listener is removed on pause and added back on resume, so login results that arrive
        // while paused are not handled by this screen.
        Account.getInstance().getProfileManager().callbacks.remove(networkListener);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        Account.getInstance().getProfileManager().callbacks.add(networkListener);
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
