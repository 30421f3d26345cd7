/*
 * Drives a modal wait dialog for joining a shared network from a scanned QR code, then reports the
 * join's outcome both to the caller and in the dialog. onActivityResult receives the scan, builds
 * and shows the dialog, and starts the join request. The join callback routes each result code to
 * one of three handlers on resultCallback, which rewrite the dialog's labels and buttons on the UI
 * thread. The handlers share the dialog field, which is null before the first scan and again after
 * each dismissal. setRegistered also adds resultCallback to CoreData's listeners so that network
 * changes can update the same dialog.
 */
package com.oe.platform.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oe.platform.android.ResourceIds;
import com.oe.platform.android.main.R;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkShare;
import com.ws.up.pull.PullScheduler;
import com.dalvetec.utils.QrUtils;
import com.ws.utils.http.HttpResponse;
import com.ws.utils.http.ResponseListener;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Holds one dialog at a time: each accepted scan replaces the dialog field, and the callbacks
 * always act on whatever dialog is current when they run.
 */
public final class ShareJoinDialog {

    /**
     * Current wait dialog; set when a scan result is accepted and reset to null by its dismiss
     * listener, so every UI update checks it and does nothing once the dialog is gone.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * Optional caller listener; it gets the raw join result before any dialog or toast handling,
     * and null is allowed.
     */
    private final ProcCodes.ResultCallbackOne<NetworkShare.SharedNetwork> resultListener;
    private final String tag;
    private final JoinResultCallback resultCallback;
    /**
     * When non-null at the time a network arrives, the success state shows an extra btn_now button
     * that runs this action.
     */
    private Runnable onConfirmAction;

    /**
     * Builds the three-outcome handler here so that it can reach the dialog and onConfirmAction
     * fields of this instance.
     */
    public ShareJoinDialog(Activity activity, ProcCodes.ResultCallbackOne<NetworkShare.SharedNetwork> resultListener){
        this.activity = activity;
        this.resultListener = resultListener;
        tag = ShareJoinDialog.class.getSimpleName();
        // Callers may reach these handlers from background threads, so each one posts its view
        // changes through activity.runOnUiThread.
        resultCallback = new JoinResultCallback(){


            // Switches the dialog into its success state: success text, "join network: <name>", an
            // optional validity line, the sync tip and an OK button. Reached from the delayed
            // lookup after a successful join and, while registered, from CoreData's network-change
            // events.
            @Override
            public void onNetworkChanged(final GlobalNetwork network) {
                super.onNetworkChanged(network);
                // A null network leaves the dialog untouched.
                if(network == null){
                    return;
                }
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Each view is looked up again through the window's decor view, and
                            // any null along the way skips only that one view.
                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_des);
                                        if(textView != null){
                                            textView.setText(R.string.operate_success);
                                        }
                                    }
                                }
                            }

                            // Example: for a network named "Home" the waiting label reads the
                            // join_network string, then ": Home".
                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_waiting);
                                        if(textView != null){
                                            String joinText = AppHelper.getString(R.string.join_network);
                                            StringBuilder builder = new StringBuilder(joinText);
                                            builder.append(": ");
                                            builder.append(network.getNetworkName());
                                            String joinNet = builder.toString();
                                            textView.setText(joinNet);

                                        }
                                    }
                                }
                            }


                            // The validity line appears only when the network holds a user record
                            // for the account server's current user id.
                            NetworkModels.BaseRecord.UserRecord userRecord = network.getRole(CoreData.getInstance().accountServer.getUserId());
                            if(userRecord != null){
                                if(dialog != null){
                                    Window window = dialog.getWindow();
                                    if(window != null){
                                        View decor = window.getDecorView();
                                        if(decor != null){
                                            TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_expire);
                                            if(textView != null){
                                                // The record's isQuitted flag selects either the
                                                // long_term text or its quit time formatted by
                                                // AppHelper.formatDateTime; the result fills the
                                                // valid_until format.
                                                String des = userRecord.isQuitted() ? AppHelper.getString(R.string.long_term) : AppHelper.formatDateTime(userRecord.getQuitUtc());
                                                String expireTip = AppHelper.getFormattedString(R.string.valid_until, des);
                                                textView.setText(expireTip);
                                            }
                                        }
                                    }
                                }

                                // tv_expire starts out unseen in the layout and is made visible
                                // only after its text has been filled in.
                                if(dialog != null){
                                    Window window = dialog.getWindow();
                                    if(window != null){
                                        View decor = window.getDecorView();
                                        if(decor != null){
                                            TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_expire);
                                            if(textView != null){
                                                textView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }

                            // The sync tip is shown whether or not a user record was found.
                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_sync_tip);
                                        if(textView != null){
                                            textView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }

                            // Relabels the cancel button to OK. Its click listener from the first
                            // show still only dismisses the dialog.
                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        Button button = decor.findViewById(ResourceIds.ViewIds.btn_cancel);
                                        if(button != null){
                                            button.setText(AppHelper.getString(android.R.string.ok));

                                        }
                                    }
                                }
                            }

                            // The confirm button is shown and wired only when an action was set
                            // before the network arrived.
                            if(onConfirmAction != null){
                                if(dialog != null){
                                    Window window = dialog.getWindow();
                                    if(window != null){
                                        View decor = window.getDecorView();
                                        if (decor != null) {
                                            Button button = decor.findViewById(ResourceIds.ViewIds.btn_now);
                                            if(button != null){
                                                button.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }

                                if(dialog != null){
                                    Window window = dialog.getWindow();
                                    if(window != null){
                                        View decor = window.getDecorView();
                                        if (decor != null) {
                                            Button button = decor.findViewById(ResourceIds.ViewIds.btn_now);
                                            if(button != null){
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Reads the field again at click time, so an action
                                                        // replaced after the button was wired is the one
                                                        // that runs; the dialog is dismissed after the
                                                        // action returns.
                                                        Runnable onConfirmAction = ShareJoinDialog.this.onConfirmAction;

                                                        onConfirmAction.run();
                                                        if(dialog != null){
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    });
                }
            }

            // Shows msg as the description, operate_failed as the status and an OK button; it runs
            // for every failure except a rejection.
            @Override
            public void onErrorMessage(final String msg) {

                // The 300 ms delay passes through a background runner before switching back to the
                // UI thread.
                AppHelper.runInBackgroundDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(activity != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the dialog was dismissed during the delay, all three
                                    // updates are skipped.
                                    if(dialog != null){
                                        Window window = dialog.getWindow();
                                        if(window != null){
                                            View decor = window.getDecorView();
                                            if(decor != null){
                                                TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_des);
                                                if(textView != null){
                                                    textView.setText(msg);
                                                }
                                            }
                                        }
                                    }

                                    if(dialog != null){
                                        Window window = dialog.getWindow();
                                        if(window != null){
                                            View decor = window.getDecorView();
                                            if(decor != null){
                                                TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_waiting);
                                                if(textView != null){
                                                    textView.setText(AppHelper.getString(R.string.operate_failed));
                                                }
                                            }
                                        }
                                    }

                                    if(dialog != null){
                                        Window window = dialog.getWindow();
                                        if(window != null){
                                            View decor = window.getDecorView();
                                            if(decor != null){
                                                Button button = decor.findViewById(ResourceIds.ViewIds.btn_cancel);
                                                if(button != null){
                                                    button.setText(AppHelper.getString(android.R.string.ok));
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }


                    }
                }, 300);
            }

            // Same failed state as onErrorMessage, but with the fixed request_rejected text and
            // without the delay.
            @Override
            public void onRejected() {
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Like the error path, this keeps the dialog open so the user can read
                            // the result and close it with OK.
                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_des);
                                        if(textView != null){
                                            String failed = AppHelper.getString(R.string.request_rejected);
                                            textView.setText(failed);
                                        }
                                    }
                                }
                            }

                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_waiting);
                                        if(textView != null){
                                            String failed = AppHelper.getString(R.string.operate_failed);
                                            textView.setText(failed);
                                        }
                                    }
                                }
                            }

                            if(dialog != null){
                                Window window = dialog.getWindow();
                                if(window != null){
                                    View decor = window.getDecorView();
                                    if(decor != null){
                                        Button button = decor.findViewById(ResourceIds.ViewIds.btn_cancel);
                                        if(button != null){
                                            button.setText(AppHelper.getString(android.R.string.ok));
                                        }
                                    }
                                }
                            }



                        }
                    });
                }
            }
        };


    }


    /**
     * Only requestCode 49374 is handled; other codes are ignored. A cancel shows a toast, OK with
     * data starts the join, and any other result, or OK without an intent, shows share_failed.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        // result of the QR scan activity
        if(requestCode == 49374){
            if(resultCode == Activity.RESULT_CANCELED){
                AppHelper.showToastRes(R.string.user_cancel_operation, true);
            }else if(resultCode == Activity.RESULT_OK && data != null){

                    // The raw scan text under the qrcode_result extra is used twice: parsed for
                    // the auth hint, and sent unchanged as the join request's share data.
                    final String qrResult = data.getStringExtra("qrcode_result");
                    if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Each accepted scan creates a new dialog and overwrites the field, so
                            // later callbacks update only the newest dialog.
                            ShareJoinDialog.this.dialog = new AlertDialog.Builder(activity)
                                    .setView(R.layout.dialog_wait_for_auth)
                                    .create();

                            // The views are filled in on show because the decor view's children
                            // exist only once the dialog is shown.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {

                                    // hardAuth picks the prompt text. Parse failures and a null
                                    // parse result leave it false, so the general wait text is
                                    // shown.
                                    boolean hardAuth = false;
                                    String text = QrUtils.parse(qrResult);
                                    try{
                                        if(text != null){
                                            JSONObject jo = new JSONObject(text);
                                            String authType = jo.optString("authType", "");
                                            // Example: {"authType":"HW"} gives true because the
                                            // match ignores case; a missing or empty authType
                                            // gives false.
                                            hardAuth = TextUtils.isEmpty(authType) ? false : authType.equalsIgnoreCase("hw");
                                        }
                                    }catch (Throwable thr){
                                    }

                                        // Unlike the callbacks, this code looks up views without
                                        // null checks, so dialog_wait_for_auth must provide
                                        // tv_des, tv_waiting and btn_cancel.
                                        Window window = dialog.getWindow();
                                        View decor = window.getDecorView();
                                        int res = hardAuth ? R.string.press_auth : R.string.waiting_net_auth;
                                        TextView textView = decor.findViewById(ResourceIds.ViewIds.tv_des);
                                        textView.setText(res);
                                        res = R.string.waiting;
                                        textView = decor.findViewById(ResourceIds.ViewIds.tv_waiting);
                                        textView.setText(res);

                                        Button button = decor.findViewById(ResourceIds.ViewIds.btn_cancel);
                                        res = R.string.wait_in_background;
                                        button.setText(res);

                                        // The wait_in_background button only dismisses the dialog.
                                        // The join request keeps running, and later callbacks find
                                        // dialog null and skip their UI updates.
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(dialog != null){
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                    }

                            });

                            // Clearing the field on dismiss is what turns later UI updates into
                            // no-ops.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    dialog = null;
                                }
                            });

                            // The dialog is shown before the join request starts, so the request's
                            // result always finds a created dialog to update unless it has been
                            // dismissed.
                            dialog.show();


                            // Registers the current Account user id with PullScheduler before the
                            // join and again when the result arrives, both times with 300000 as
                            // the second argument.
                            PullScheduler.addAccounts(new String[]{Account.getInstance().getUserId()}, 300000);

                            // Sends the scanned text with the fixed message "let me in" and the
                            // main package name; the result comes back through Ret, which forwards
                            // it to onJoinResult.
                            CoreData.getInstance().accountServer.share.joinNetwork(qrResult, "let me in", NetworkUiHelper.getMainPackage(),
                                    new ProcCodes.ResultCallbackOne<NetworkShare.SharedNetwork>() {
                                        @Override
                                        public void Ret(int ret, String msg, NetworkShare.SharedNetwork sharedNetwork) {
                                            onJoinResult(ret, msg, sharedNetwork);
                                        }

                                        // Routes the join result code: SUCC waits for the joined
                                        // network, known share and auth errors map to fixed
                                        // messages, REJECTED goes to onRejected, and any other
                                        // code probes reachability before choosing a message.
                                        public void onJoinResult(final int ret, String msg, final NetworkShare.SharedNetwork sharedNetwork){

                                            if(resultListener != null) {
                                                resultListener.Ret(ret, msg, sharedNetwork);
                                            }


                                            // Runs whatever the result code is, so the user's
                                            // account is registered with the scheduler after the
                                            // join too.
                                            PullScheduler.addAccounts(new String[]{Account.getInstance().getUserId()}, 300000);

                                            if(ret == ProcCodes.SUCC){
                                                AppHelper.showToastRes(R.string.operate_success, false);

                                                // The joined network is looked up after 3000 ms in
                                                // the background. If the network manager has no
                                                // record for netId by then, nothing more happens
                                                // here, and the dialog relies on a later
                                                // network-change event while registered.
                                                AppHelper.runInBackgroundDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // sharedNetwork.netId is read without a null check,
                                                        // so a SUCC result is expected to carry a shared
                                                        // network.
                                                        GlobalNetwork network = CoreData.getInstance().networkManager.getNetwork(sharedNetwork.netId);
                                                        if(network != null){

                                                            AppHelper.postToastRes(R.string.get_share_net_success, Toast.LENGTH_LONG);
                                                            resultCallback.onNetworkChanged(network);
                                                        }
                                                    }
                                                }, 3000);


                                            }else{
                                                String failed = null;
                                                // An invalid share id and a missing share both show
                                                // the same share_id_failed text, as a toast and in
                                                // the dialog.
                                                if(ret == ProcMessages.ShareErrors.INVALID_SHARE_ID || ret == ProcMessages.ShareErrors.SHARE_NOT_FOUND){
                                                    AppHelper.showToastRes(R.string.share_id_failed, true);
                                                    failed = AppHelper.getString(R.string.share_id_failed);
                                                    resultCallback.onErrorMessage(failed);
                                                }else if(ret == ProcMessages.ShareErrors.ALREADY_JOINED){
                                                    AppHelper.showToastRes(R.string.already_joined, true);
                                                    failed = AppHelper.getString(R.string.already_joined);
                                                    resultCallback.onErrorMessage(failed);
                                                }else if(ret == ProcMessages.AuthErrors.PERMISSION_DENIED){
                                                    // Example: this branch puts the permission_denied
                                                    // text, a colon and the numeric code in the dialog,
                                                    // while the toast shows the text alone.
                                                    AppHelper.showToastRes(R.string.permission_denied, true);
                                                    failed = AppHelper.getString(R.string.permission_denied) + ":" + ret;
                                                    resultCallback.onErrorMessage(failed);
                                                }else if(ret == ProcCodes.REJECTED){
                                                    resultCallback.onRejected();
                                                }else if(ret == ProcCodes.PARAM_ERROR){
                                                    failed = AppHelper.getFormattedString(R.string.share_params_error, ret);
                                                    resultCallback.onErrorMessage(failed);
                                                }else{

                                                    // For any unlisted code, a reachability probe tells
                                                    // a server-side timeout apart from a network problem
                                                    // on the device.
                                                    AppHelper.probeReachability(new ResponseListener() {
                                                        @Override
                                                        public void onResponse(final HttpResponse response) {
                                                            // HTTP 200 or 304 means the network is reachable, so
                                                            // the failure is reported as a timeout with its
                                                            // code, e.g. "…(code: 7)" for ret 7, as a toast and
                                                            // in the dialog.
                                                            if(response.code == HttpURLConnection.HTTP_OK || response.code == HttpURLConnection.HTTP_NOT_MODIFIED){
                                                                String failed = AppHelper.getString(R.string.get_share_timeout) + "(code: " + ret + ")";
                                                                AppHelper.showToast(failed);
                                                                resultCallback.onErrorMessage(failed);
                                                            }else{
                                                                // Any other probe response leads to a network error
                                                                // shown over the activity; without an activity
                                                                // nothing is shown.
                                                                if(activity == null){
                                                                    return;
                                                                }
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        // The dialog is made cancelable before dismissal,
                                                                        // then closed so that the network-error UI takes its
                                                                        // place.
                                                                        if(dialog != null){
                                                                            dialog.setCancelable(true);
                                                                        }

                                                                        if(dialog != null){
                                                                            dialog.dismiss();
                                                                        }

                                                                        // Receives the probe response and the original join
                                                                        // code, so the error shown can reflect both.
                                                                        AppHelper.showNetworkError(activity, response, ret);
                                                                    }
                                                                });

                                                            }
                                                        }
                                                    });
                                                }



                                            }

                                        }
                                    });
                        }
                    });
                    }

            }else
                AppHelper.showToastRes(R.string.share_failed, true);
        }
    }

    /**
     * Pass true to add resultCallback to CoreData's listeners so network changes reach the dialog;
     * pass false to remove it, for example when the activity stops listening.
     */
    public final void setRegistered(boolean registered) {
        if(registered){
            CoreData.getInstance().listeners.add(resultCallback);
        }else{
            CoreData.getInstance().listeners.remove(resultCallback);
        }
    }

    public final Runnable getOnConfirmAction() {
        return onConfirmAction;
    }

    /**
     * Must be set before the network-change update runs for the confirm button to appear; setting
     * it later affects only clicks on a button that is already shown.
     */
    public final void setOnConfirmAction(Runnable onConfirmAction) {
        this.onConfirmAction = onConfirmAction;
    }

    // Network listener that also reports join failures to the wait dialog.
    private abstract static class JoinResultCallback extends CoreData.NoOpListener {
        /**
         * Called with text for the dialog's description; the caller has already built the message
         * and shown any toast.
         */
        public abstract void onErrorMessage(String msg);

        /**
         * Called only for the REJECTED result code, which takes its message from string resources
         * itself.
         */
        public abstract void onRejected();
    }

}
