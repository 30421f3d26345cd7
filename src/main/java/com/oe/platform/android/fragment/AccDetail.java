/*
 * Shows the signed-in user's name with back, modify and logout actions, leaving the layout and the
 * next page to subclasses. Logout asks for confirmation, shows a non-cancelable progress dialog
 * and checks network sync. It then asks the account refresher to log out and resets
 * AccountValidator. If the sync check fails, a second dialog still lets the user force the logout.
 * logoutListener closes the progress dialog and toasts success, and a timeout also reaches it
 * through onError, which first clears the local account.
 */
package com.oe.platform.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.callback.AccountListenerAdapter;
import com.oe.platform.android.constant.ResourceIds;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AccountValidator;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.ws.api.Account;

/**
 * 账号详情页面
 *
 */
public abstract class AccDetail extends BaseFragment {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.ll_modify)
    LinearLayout mLlModify;
    @BindView(R.id.tv_logout)
    TextView mTvLogout;

    private TintedProgressDialog loadingDialog;


    public AccDetail() {

    }


    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of getLayoutId() must be a LinearLayout, because it is cast to one on return.
        View contentView = inflater.inflate(getLayoutId(), container, false);
        this.unbinder = bindViews(this, contentView);


        mIvBack.setOnClickListener(this::onBackClick);

        // The user name is read once, when the view is built, and is not updated afterwards.
        mTvAccount.setText(Account.getInstance().userName);

        mLlModify.setOnClickListener(this::onModifyClick);

        mTvLogout.setOnClickListener(this::onLogoutClick);
        return (LinearLayout) contentView;
    }


    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();

    }


    @Override
    public void onStart() {
        super.onStart();
        // The listener only hears refresher events between onStart and onStop; the timeout paths
        // call it directly instead.
        Account.getInstance().getRefresher().listeners.add(logoutListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Account.getInstance().getRefresher().listeners.remove(logoutListener);
    }




    private void onLogoutClick(View v) {

        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.sure_to_logout))
                .setPositiveButton(R.string.confirm, AccDetail.this::onLogoutConfirm)
                .setNegativeButton(R.string.cancel, AccDetail::dismissOnCancel)
                .show();

    }



    private void onModifyClick(View v) {
        Bundle bundle = new Bundle();
        // Tells the next page that it is editing an existing account, not registering a new one.
        bundle.putBoolean("isRegister", false);
        openPageKeepBack(getNextActivityClass(), bundle);
    }


    private static void dismissOnCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onBackClick(View view) {
        popBack();
    }


    private void onLogoutConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 确认登出
        if (loadingDialog == null) {
            // The progress dialog is created on first use and reused on later logout attempts.
            loadingDialog = new TintedProgressDialog(getContext());

        }
        loadingDialog.setMessage(getString(R.string.logging_out));
        // Non-cancelable so it cannot be dismissed while logout is pending; dismissLoading turns
        // cancel back on.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        NetworkUiHelper.checkNetworkSyncAsync(new NetworkUiHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                AppHelper.showToastRes(R.string.sync_net_succ, 1);
                // Scheduled before logout starts: after timeoutMillis it feeds error 1009 into
                // logoutListener, whose onError clears the local account and closes the dialog.
                postRunnableDelayed(() -> onTimeoutRetry(), ResourceIds.Defaults.timeoutMillis);


                Account.getInstance().getRefresher().logout(null);
                AccountValidator.reset();
            }

            @Override
            public void onFailure() {
                // The failure dialog is built on the UI thread and offers to log out anyway.
                postRunnable(() -> showSyncFailed());
            }


            private void onTimeout() {
                if (logoutListener != null)
                    logoutListener.onError(1009, getString(R.string.timeout));
            }

            private void onTimeoutRetry() {
                if (logoutListener != null)
                    logoutListener.onError(1009, getString(R.string.timeout));
            }

            private void showSyncFailed() {
                hideLoading();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.logout_sync_failed_tip)
                        .setPositiveButton(R.string.confirm, (dialog1, which1) -> confirmLogout(dialog1, which1))
                        .setNegativeButton(R.string.cancel, (dialog1, which12) -> dialog1.dismiss())
                        .show();
            }

            // Forced logout after a failed sync check: it shows the progress dialog again, arms
            // onTimeout and issues the same logout and reset as onSuccess.
            private void confirmLogout(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadingDialog.setMessage(getString(R.string.logging_out));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                postRunnableDelayed(() -> onTimeout(), ResourceIds.Defaults.timeoutMillis);

                Account.getInstance().getRefresher().logout(null);
                AccountValidator.reset();
            }
        });
    }


    private void hideLoading() {
        // Posts to the main thread so that listener and timeout callbacks can call it.
        AppHelper.postToMainThread(this::dismissLoading);
    }


    private void dismissLoading() {
        // Does nothing if the dialog was never created or is already closed, for example when
        // onLogout runs a second time after a timeout.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setCancelable(true);
            loadingDialog.dismiss();
        }
    }


    /**
     * onError treats any error, including the 1009 timeout, as logged out: it clears the local
     * account and then shows the same UI as onLogout.
     */
    private AccountListenerAdapter logoutListener = new AccountListenerAdapter() {
        @Override
        public void onError(int err, String msg) {
            Account.getInstance().clear();
            onLogout();
        }

        @Override
        public void onLogout() {
            hideLoading();
            AppHelper.showToastNow(getString(R.string.logout_success), 0);
        }
    };




    /**
     * Supplies the layout inflated in createContentView; it must contain the four bound ids.
     */
    protected abstract int getLayoutId();

    /**
     * 获取下一个页面的Class
     */
    protected abstract Class<? extends BaseFragment> getNextActivityClass();
}
