/*
 * Lets the user name and create a network, then switches to it and opens the main screen. A
 * confirm click checks the trimmed name, shows a progress dialog and calls createNetwork with
 * onCreateNetworkResult as the callback. That callback dismisses the dialog through postRunnable.
 * It then either reports failure with the returned message, or switches the active network,
 * reloads RecentManager and opens GreenMain.
 */
package com.oe.platform.android.styles.green;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;

public class GreenCreateFirstNet extends GreenBaseFragment {
    private static final String TAG = "GreenCreateFirstNet";

    @BindView(R.id.iv_confirm)
    ImageView mIvConfirm;
    @BindView(R.id.et_new_name)
    EditText mEtNewName;

    /**
     * Holds the most recent dialog so dismissProgress can close it; it is null until the first
     * valid confirm.
     */
    private ProgressDialog progressDialog;

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_first_net, container, false);
        unbinder = bindViews(this, view);
        mIvConfirm.setOnClickListener(this::onConfirmClick);
        return (LinearLayout) view;
    }

    private void onConfirmClick(View view) {
        String name = mEtNewName.getText().toString().trim();
        // A name made only of spaces trims to empty and is rejected with a toast before any dialog
        // or network call.
        if(TextUtils.isEmpty(name)){
            AppHelper.postToastRes(R.string.inputNameToAddNetwork, Toast.LENGTH_SHORT);
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.creating));
        progressDialog.show();

        CoreData.getInstance().networkManager.createNetwork(name, this::onCreateNetworkResult);
        AppHelper.hideKeyboard(mEtNewName.getWindowToken());
    }

    private void onCreateNetworkResult(int rc, String msg, GlobalNetwork newNetwork) {
        postRunnable(()->dismissProgress());
        if (rc == ProcCodes.SUCC) {
            AppHelper.showToastNow(getString(R.string.create_network_success), Toast.LENGTH_SHORT);
            // Switches to whatever findActiveNetwork returns and reloads recent data before the
            // main screen is posted.
            AppSettings.switchNetwork(AppSettings.findActiveNetwork());
            RecentManager.load();
            postRunnable(this::openMainScreen);
        } else {
            // The callback's msg is appended after a colon so the failure reason shows in the
            // toast.
            AppHelper.showToastNow(getString(R.string.create_network_failed) + ":" + msg, Toast.LENGTH_SHORT);
        }
    }

    private void openMainScreen() {
        openPageFull(GreenMain.class, null, false, false);
    }

    private void dismissProgress() {
        // Guards against a callback arriving when no dialog was created and against dismissing one
        // that is already closed.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
