/*
 * Settings page showing the current network and account. Its rows open the place picker, the
 * account or login page, the share page, a scanner for joining a shared network, and an external
 * link. A scan result comes back through dispatchActivityResult, which asks the account server to
 * join the scanned network. On success, onShareResult waits three seconds and then checks the
 * network manager to report whether the joined network loaded. The fixed demo user id is treated
 * as not logged in for the account and share rows.
 */
package com.oe.platform.android.styles.green;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.NetworkShare;
import com.ws.up.ui.config.UiHelper;

public class GreenSetting extends GreenBaseFragment {
    private static final String TAG18 = "GreenSetting";

    @BindView(R.id.ll_share)
    LinearLayout mLlShare;
    @BindView(R.id.ll_receive_net)
    LinearLayout mLlReceiveNet;
    @BindView(R.id.tv_curr_net)
    TextView mTvCurrNet;
    @BindView(R.id.ll_curr_net)
    LinearLayout mLlCurrNet;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.ll_account)
    LinearLayout mLlAccount;
    @BindView(R.id.ll_about)
    LinearLayout mLlAbout;
    @BindView(R.id.tv_about)
    TextView mtvAbout;

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mRootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_mine, container, false);

        unbinder = bindViews(this, mRootLayout);

        Account account = Account.getInstance();

        // An absent network shows an empty name instead of failing.
        mTvCurrNet.setText(network != null ? network.getNetworkName() : "");
        mLlCurrNet.setOnClickListener(this::onNetClick);

        // Logged-out users see the not_login string in place of a user name.
        String accountName = account.isLoggedIn()? account.userName: getResources().getString(R.string.not_login);
        mTvAccount.setText(accountName);
        mLlAccount.setOnClickListener(this::onAccountClick);

        mLlShare.setOnClickListener(this::onShareClick);
        mLlReceiveNet.setOnClickListener(this::onReceiveNetClick);

        // The displayed address and the one opened on tap are the same literal, so both must
        // change together.
        mtvAbout.setText("https://www.vendor.example");
        mLlAbout.setOnClickListener(v -> onAboutClick("https://www.vendor.example", v));

        return mRootLayout;
    }

    private void onNetClick(View view) {
        openPageKeepBack(GreenPlace.class, null);
    }

    private void onAccountClick(View view) {
        // Only a logged-in user whose id differs from the demo id reaches GreenAccDetail; everyone
        // else, the demo account included, is sent to GreenLogin, which opens after 100 ms.
        openPageDelayed(Account.getInstance().isLoggedIn()
        		&& !"00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId())?
        		GreenAccDetail.class : GreenLogin.class, 100L);
    }

    private void onReceiveNetClick(View view) {
        NetworkUiHelper.openCamera(this, GreenLogin.class);
    }

    private void onShareClick(View view) {
    	// Sharing needs a network; with none, the tap does nothing.
    	if (network == null) {
    		return;
    	}
        // The demo account has to log in before sharing
        if ("00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId())) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.need_login)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialogOnClick(dialog, which))
                    .setPositiveButton(R.string.confirm, (dialog, which) -> onLoginConfirm(dialog, which))
                    .show();
        } else if (network.isLocalOwnerOrAdmin()){
            openPageKeepBack(GreenStyleFragment.class, null);
        } else {
            AppHelper.showToastNow(getString(R.string.not_admin), Toast.LENGTH_LONG);
        }
    }

    private void onAboutClick(String url, View view) {
        openUrl(url);
    }

    private void onLoginConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        Bundle bundle = new Bundle();
        // The login page receives fromShare set to true and this network's id as shareId.
        bundle.putBoolean("fromShare", true);
        bundle.putString("shareId", network.getNetworkId().toString());
        openPageKeepBack(GreenLogin.class, bundle);
    }

    private static void dismissDialogOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * getActivity() must be non-null here; the URL is opened with a generic view intent, so the
     * system picks the handler.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled here; every other result goes to the base class.
        if (requestCode == 49374) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is read from the qrcode_result extra and passed as the id to
                // join.
                String sharedId = data.getStringExtra("qrcode_result");
                CoreData.getInstance().accountServer.share.joinNetwork(sharedId, "Let me in", NetworkUiHelper.getMainPackage(), (code, msg, sharedNetwork) -> onShareResult(code, msg, sharedNetwork));
                return true;
            } else {
                // Cancelled and other non-OK results both show share_failed and still count as
                // handled.
                if (resultCode == Activity.RESULT_CANCELED) {
                    UiHelper.showToast(R.string.share_failed, true);
                } else {
                    UiHelper.showToast(R.string.share_failed, true);
                }
                return true;
            }

        }

        return super.dispatchActivityResult(requestCode, resultCode, data);
    }

    private void onShareResult(int code, String msg, NetworkShare.SharedNetwork sharedNetwork) {
        // One toast always reports success or failure; on success a second toast shows the joined
        // network id.
        UiHelper.showToast(code == ProcCodes.SUCC ? R.string.operate_success : R.string.share_failed, false);
        if (code == ProcCodes.SUCC) {
            UiHelper.showToast("Get shared network: " + sharedNetwork.netId, false);
            // The network manager lookup runs 3000 ms later rather than at once.
            postRunnableDelayed(() -> this.showShareNetResult(sharedNetwork), 3000L);
        } else {
            AppHelper.showToastNow(getString(R.string.get_share_net_failed), Toast.LENGTH_SHORT);
        }
    }

    private void showShareNetResult(NetworkShare.SharedNetwork sharedNet) {
        boolean loadSharedNetFailed = CoreData.getInstance().networkManager.getNetwork(sharedNet.netId) == null;
        String hint = loadSharedNetFailed ?
                getString(R.string.get_share_net_failed) :
                getString(R.string.get_share_net_success);
        // A loaded network gets the longer toast with the success text; a missing one gets the
        // short failure toast.
        int duration = loadSharedNetFailed ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;

        AppHelper.showToastNow(hint, duration);
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
