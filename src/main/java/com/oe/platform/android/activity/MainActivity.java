/*
 * Hosts one content container and switches BaseFragment screens inside it. It keeps
 * currentFragment in step so that enter and leave hooks, back presses, activity results and Wi-Fi
 * events reach the active screen. Join requests heard from CoreData are queued and shown one at a
 * time as a bottom-sheet permission dialog, and only while the activity is resumed. Dismissing
 * that dialog frees the pending slot and pulls the next unexpired request. Account events show a
 * login-expired dialog and route to the settings-style screen unless a login screen is already
 * current. onCreate registers the Wi-Fi receiver and both listeners and may start a store-page
 * update check; onDestroy removes the receiver and listeners.
 */
package com.oe.platform.android.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.oe.platform.android.App;
import com.oe.platform.android.base.BaseActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.callback.IntCallback;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.JoinRequest;
import com.oe.platform.android.fragment.SplashFragment;
import com.oe.platform.android.image.ImageLoaderHolder;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.service.AudioAnalyzer;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.styles.blue.BlueLogin;
import com.oe.platform.android.styles.green.GreenLogin;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimPickPermFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.BluetoothLocationHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.PrefsStore;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.peldebex.widget.dialog.DialogBuilder;
import com.ws.api.Account;
import com.ws.a.message.AccountListener;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetSyncTrans;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.TaskScheduler;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Becomes true once the delayed login-state reset has run. onCreate skips scheduling that
     * reset when this is already true.
     */
    private boolean sessionReset = false;
    /**
     * Time of the last onPause, which onResume compares against for the long-background tip. It
     * starts at construction time, so a resume right after creation never counts as a long
     * absence.
     */
    private long pausedAt = System.currentTimeMillis();

    /**
     * The screen last shown through replaceFragment or showFragmentAnimated. Many callbacks check
     * its class, so it must change only through setCurrentFragment to keep the hooks balanced.
     */
    private BaseFragment currentFragment;
    /**
     * One-shot permission result handlers keyed by request code. onRequestPermissionsResult runs
     * the matching entry and then removes it.
     */
    public ArrayMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback> permissionCallbacks = new ArrayMap<>();
    private WifiStateReceiver wifiReceiver;

    /**
     * Sends a Wi-Fi event code to every attached BaseFragment, including any lying under an added
     * fragment, not only to currentFragment.
     */
    private void notifyFragments(int whatId) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).dispatchChildEvent(whatId);
            }
        }
    }

    /**
     * Does nothing, so the outcome of a refusal sent by rejectJoin is discarded.
     */
    private static void ignoreResult(int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Clears the flag so the dialog's dismiss listener leaves pendingRequest in place. The detail
     * screen receives the permissions as JSON under "perms" and is added over the current screen.
     * retryPendingRequest can show the same request again later.
     */
    private void openPermissionDetail(Dialog dialog, BitUtils.FlagRef flagRef, NetSyncTrans.ShareOps.Permissions perms, View v) {
        dialog.dismiss();
        flagRef.flag = false;
        Bundle args = new Bundle();
        args.putString("perms", perms.toJson().toString());
        replaceFragment(currentFragment, SimPickPermFragment.class, args);
    }

    /**
     * Only button 1 opens Bluetooth settings. A failure to start the settings screen is ignored.
     */
    private void openBluetoothSettings(DialogInterface dialog, int button) {
        dialog.dismiss();
        if (button == 1) {
            try {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-enables the permit button that permitJoin disabled. On success it closes the dialog,
     * which lets the queue move on.
     */
    private void onJoinResult(View v, int code, Dialog d) {
        v.setEnabled(true);
        if (code == ProcCodes.SUCC) {
            d.dismiss();
            AppHelper.showToastRes(R.string.operate_success, true);
        } else {
            AppHelper.showToastRes(R.string.operate_failed, true);
        }
        // On success the dialog's dismiss listener clears the pending slot and shows the next
        // queued request. On failure the dialog is left open and its request stays pending.
    }

    /**
     * View and dialog work is posted with runOnUiThread, which runs it at once if the call is
     * already on the UI thread.
     */
    private void handleJoinResult(View v, Dialog d, int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        runOnUiThread(() -> onJoinResult(v, code, d));
    }

    /**
     * The position indexes AuthorizationTerm.values(), the same array ItemAdapter lists, so row 0
     * maps to the first term. The chosen term is stored in expiresRef, which permitJoin reads when
     * the user grants access.
     */
    private static void selectAuthorizationTerm(TextView tvExpires, BitUtils.MutableRef<JoinRequest.AuthorizationTerm> expiresRef, Dialog dialog, int position) {
        JoinRequest.AuthorizationTerm term = JoinRequest.AuthorizationTerm.values()[position];
        tvExpires.setText(term.text);
        expiresRef.value = term;
        dialog.dismiss();
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void putPermissionCallback(int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        permissionCallbacks.put(requestCode, callback);
    }

    /**
     * Passing the same fragment again does nothing, so its hooks don't fire twice. Otherwise the
     * old fragment gets onLeaveHook before the new one gets onEnterHook. A null argument would
     * throw at onEnterHook.
     */
    public void setCurrentFragment(BaseFragment fragment) {
        if (fragment == currentFragment) return;

        if (currentFragment != null) {
            currentFragment.onLeaveHook();
        }
        currentFragment = fragment;
        currentFragment.onEnterHook();
    }

    /**
     * Always animates and never clears the back stack. The from screen is recorded on the back
     * stack only when canBack is true.
     */
    public void showFragmentDefault(BaseFragment from, Class<? extends BaseFragment> toClass, Bundle args, boolean canBack) {
        showFragment(from, toClass, args, true, false, canBack);
    }

    //region joinRequest
    private JoinRequest pendingRequest = null;
    /**
     * True between onResume and onPause. applyDefaultStatusBar shows no dialog while this is
     * false, so requests wait in joinQueue.
     */
    private boolean resumed = false;
    /**
     * FIFO of join requests waiting for the dialog; pendingRequest holds the one currently on
     * screen.
     */
    private final Queue<JoinRequest> joinQueue = new LinkedList<>();

    /**
     * The request is always queued. It is shown at once only when a normal screen is current; on
     * the splash or permission-detail screen it waits for a later applyDefaultStatusBar call, such
     * as from onResume or a dialog dismissal.
     */
    public void enqueueJoinRequest(JoinRequest request) {
        joinQueue.add(request);

        if (currentFragment == null
                || currentFragment.getClass() == SplashFragment.class
                || currentFragment.getClass() == SimPickPermFragment.class) {
            return;
        }
        applyDefaultStatusBar();
    }

    /** A join request that the sync hears of is queued for the permission dialog. */
    private final CoreData.NoOpListener joinListener = new CoreData.NoOpListener() {
        // The request is built and queued on the UI thread, so joinQueue and pendingRequest are
        // only touched there.
        @Override
        public void onUserShared(GlobalNetwork net, NetSyncTrans.ShareOps.UserInfo u, NetSyncTrans.ShareOps.Permissions p, long createUtc, long expiresInMs) {
            runOnUiThread(() -> enqueueJoinRequest(new JoinRequest(net, u, p, createUtc, expiresInMs)));
        }
    };

    /**
     * A null permission set shows nothing.
     */
    public void requestPermission(GlobalNetwork net, NetSyncTrans.ShareOps.UserInfo user, NetSyncTrans.ShareOps.Permissions perms, JoinRequest.AuthorizationTerm defaultExpires) {
        if (perms == null) {
            return;
        }
        runOnUiThread(() -> showPermissionDialog(user, net, perms, defaultExpires));
    }

    //region newUiFlow
    protected void startFragment(Class<? extends BaseFragment> toClass, Bundle args, boolean addToBackStack) {
        showFragmentDefault(currentFragment, toClass, args, addToBackStack);
    }

    /** The store page that the update check reads; a setting ("app.updateUrl") points it elsewhere, as ApiUrls does. */
    public static String updateUrl = System.getProperty("app.updateUrl",
            "https://a.app.qq.com/o/simple.jsp?pkgname=com.oe.platform.android.main");

    /**
     * manual only decides whether the "already latest" toast appears. The check time is stored
     * before the request, so a failed or unreadable fetch still counts toward the daily spacing in
     * onCreate. Network failures are silently ignored.
     */
    public void checkUpdate(final boolean manual) {
        final long checkTime = System.currentTimeMillis();
        AppHelper.putPrefLong("config", "last_update_app", checkTime);
        OkHttpClient client = new OkHttpClient();
        Request req = new Request.Builder().url(updateUrl).build();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ie) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String page = response.body().string();

                    // Pulls the embedded JSON out of the page by taking the text after the marker
                    // up to the first "}catch(e)". For example, ...AppInfoData=
                    // {"appDetail":{"versionCode":10800}} }catch(e)... yields the object between
                    // them once trimmed. A missing marker or key throws and is logged below.
                    String startFlag = "window.AppInfoData=";
                    int startIndex = page.indexOf(startFlag) + startFlag.length();
                    String sub = page.substring(startIndex);
                    int endIndex = sub.indexOf("}catch(e)");
                    sub = sub.substring(0, endIndex);

                    JSONObject json = new JSONObject(sub.trim());
                    json = json.getJSONObject("appDetail");
                    // Version codes at or below 10700 count as current. A page code of 10800 goes
                    // on to the dialog; 10700 stops here and toasts only for a manual check.
                    if (json.getInt("versionCode") <= 10700) {
                        if (manual) {
                            AppHelper.showShortToastRes(R.string.already_latest);
                        }
                        return;
                    }

                    String version = json.getString("versionName");
                    String changeLog = json.getString("newFeature");
                    String fileSize = json.getJSONObject("fileSize").getString("desc");
                    String apkUrl = json.getString("apkUrl");

                    // OkHttp delivers enqueue callbacks on a background thread, so the dialog is
                    // built on the UI thread.
                    runOnUiThread(() -> showUpdateDialog(version, changeLog, fileSize, apkUrl));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    private void installApk(String url) {
        try {
            AppHelper.openUrl(url);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only button 1, labelled "update now" in showUpdateDialog, opens the download link; any other
     * button just closes the dialog.
     */
    private void onUpdateConfirmed(String url, DialogInterface dialog, int button) {
        dialog.dismiss();
        if (button == 1) {
            installApk(url);
        }
    }

    private void showUpdateDialog(String version, String changeLog, String fileSize, String apkUrl) {
        new DialogBuilder(this)
                .setTitle(R.string.update_apk)
                .setMsg(getString(R.string.update_msg, changeLog) + "\n" + getString(R.string.new_version, version) + "\n" + getString(R.string.apk_size, fileSize))
                .setButtonText(R.string.update_now, 1)
                .setButtonListener((dialog, button) -> onUpdateConfirmed(apkUrl, dialog, button))
                .show();
    }

    /**
     * Adds the new fragment on top of the container instead of replacing the old one, so the old
     * view stays underneath, and slides it in from the bottom. A back stack entry named after
     * from's class is made only when from is non-null. If commit throws, this returns false and
     * currentFragment is left unchanged.
     */
    public boolean replaceFragment(BaseFragment from, Class<? extends BaseFragment> toClass, Bundle args) {
        try {
            BaseFragment to = toClass.newInstance();
            if (args != null) {
                to.setArguments(args);
            }
            FragmentTransaction trxn = getSupportFragmentManager().beginTransaction();
            trxn.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
            trxn.add(R.id.fl_content, to);
            if (from != null) {
                trxn.addToBackStack(from.getClass().getSimpleName());
            }
            try {
                trxn.commit();
                setCurrentFragment(to);
                return true;
            } catch (Throwable ie) {
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * frontVisibleIfExist is passed on as popAfterDestroy, so true clears the back stack first. No
     * custom animation array is given, so the default slides are used.
     */
    public boolean showFragment(BaseFragment from, Class<? extends BaseFragment> toClass, Bundle args, boolean doAnimation, boolean frontVisibleIfExist, boolean backVisible) {
        return showFragmentAnimated(from, toClass, args, doAnimation, frontVisibleIfExist, backVisible, null);
    }

    /**
     * Builds the target through its no-argument constructor. Any failure to create or commit it
     * returns false without touching currentFragment.
     */
    public boolean showFragmentAnimated(BaseFragment from, Class<? extends BaseFragment> toClass, Bundle args, boolean doAnimation, boolean popAfterDestroy, boolean backVisible, int[] animRes) {
        try {
            BaseFragment to = toClass.newInstance();
            if (args != null) {
                to.setArguments(args);
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (doAnimation) {
                // A custom set must hold exactly four ids (enter, exit, pop enter, pop exit). Null
                // or any other length falls back to the horizontal slides.
                if (animRes == null || animRes.length != 4) {
                    transaction.setCustomAnimations(R.anim.slide_int_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    transaction.setCustomAnimations(animRes[0], animRes[1], animRes[2], animRes[3]);
                }
            }
            // Requests one pop for each existing back stack entry so the new screen becomes the
            // root, as navigateToLogin needs.
            if (popAfterDestroy) {
                for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                    manager.popBackStack();
                }
            }
            // replace removes whatever the container held. When from is null or backVisible is
            // false, nothing is recorded, so Back cannot return to the old screen.
            transaction.replace(R.id.fl_content, to, null);
            if (from != null && backVisible) {
                transaction.addToBackStack(from.getClass().getSimpleName());
            }
            try {
                transaction.commit();
                setCurrentFragment(to);
                return true;
            } catch (Throwable ie) {
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    //endregion

    public void applyDefaultStatusBar() {
        // req pending or not
        if (!resumed) return;
        // Only one dialog at a time: while a request is pending, newer ones stay queued.
        if (pendingRequest != null) {
            return;
        }

        // Skips requests whose window has passed. A request with createUtc 1000 and expiresInMs
        // 500 ends at 1500, so at time 2000 it is dropped and the next one is polled. An empty
        // queue leaves pendingRequest null.
        do {
            pendingRequest = joinQueue.poll();
        } while (pendingRequest != null && pendingRequest.createUtc + pendingRequest.expiresInMs <= System.currentTimeMillis());
        if (pendingRequest == null) return;

        // The request's authorizationTerm becomes the expiry preselected in the dialog.
        requestPermission(pendingRequest.network, pendingRequest.request, pendingRequest.perms, pendingRequest.authorizationTerm);
    }

    /**
     * Called from the dismiss listener: frees the slot and at once tries the next queued request.
     */
    private void clearPendingRequest() {
        pendingRequest = null;
        applyDefaultStatusBar();
    }
    //endregion

    public void retryPendingRequest() {
        // Shows the dialog again for a request kept when the detail screen was opened. Nothing
        // happens when no request is pending.
        if (pendingRequest == null) return;

        requestPermission(pendingRequest.network, pendingRequest.request, pendingRequest.perms, pendingRequest.authorizationTerm);
    }

    //region permissionDialog
    public JoinRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Fills the bottom sheet from the requester's details and wires its buttons. The local flagRef
     * and expiresRef are shared only by this dialog's click handlers and its dismiss listener.
     */
    private void showPermissionDialog(final NetSyncTrans.ShareOps.UserInfo from, final GlobalNetwork net, final NetSyncTrans.ShareOps.Permissions perms, final JoinRequest.AuthorizationTerm defaultExpires) {

        AppHelper.showBottomDialogCancelable(this, R.layout.dialog_request_network_permission, false, (dialog, contentView) -> {
            if (contentView == null) {
                return;
            }
            ImageView ivIcon = (ImageView) contentView.findViewById(R.id.iv_icon);

            TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
            TextView tvAccount = (TextView) contentView.findViewById(R.id.tv_account);
            TextView tvNetName = (TextView) contentView.findViewById(R.id.tv_net_name);
            LinearLayout llPerm = (LinearLayout) contentView.findViewById(R.id.ll_permission);
            TextView tvTarget = (TextView) contentView.findViewById(R.id.tv_target);
            LinearLayout llExpires = (LinearLayout) contentView.findViewById(R.id.ll_expires);
            TextView tvExpires = (TextView) contentView.findViewById(R.id.tv_expires);

            TextView tvPermit = (TextView) contentView.findViewById(R.id.tv_permit);
            TextView tvReject = (TextView) contentView.findViewById(R.id.tv_reject);
            TextView tvRejectForever = (TextView) contentView.findViewById(R.id.tv_always_reject);

            // mutate gives this view its own drawable copy, so tinting it does not recolour other
            // views that share the background.
            Drawable greenDrawable = tvPermit.getBackground().mutate();
            DrawableCompat.setTint(greenDrawable, ThemeUtils.getThemeColor());
            tvPermit.setBackground(greenDrawable);

            if (!TextUtils.isEmpty(from.avatarUrl)) {
                ImageLoaderHolder.getInstance().loadImage(this, ivIcon, from.avatarUrl, null);
            } else {
                ivIcon.setVisibility(View.GONE);
            }

            // The account line shows the account when present. For a WeChat requester with no
            // account it shows a generic WeChat label; otherwise it is hidden.
            boolean isWxChat = from.type == NetSyncTrans.ShareOps.UserInfo.Platform.Weixin;
            boolean hasAccount = !TextUtils.isEmpty(from.account);
            if (hasAccount) {
                tvAccount.setText(from.account);
            } else if (isWxChat) {
                tvAccount.setText(R.string.wechat_user);
            } else {
                tvAccount.setVisibility(View.GONE);
            }

            if (from.name != null) {
                tvName.setText(from.name);
            } else {
                tvName.setVisibility(View.GONE);
            }
            tvNetName.setText(net.getNetworkName());
            // Only the first rule's count is shown, so rules counting 3 and 5 display "3 objects".
            // A first count of 0, or no rules at all, shows the whole-network label.
            int count = 0;
            for (NetSyncTrans.ShareOps.PermRule rule : perms.targets.values()) {
                count += rule.count();
                // just first of rule
                break;
            }
            if (count != 0) {
                tvTarget.setText(String.format(Locale.getDefault(), getString(R.string._objects), count));
            } else {
                tvTarget.setText(R.string.whole_network);
            }

            BitUtils.FlagRef flagRef = new BitUtils.FlagRef(true);
            // WeChat requesters always start at OneDay; everyone else starts at the term the
            // request carried.
            BitUtils.MutableRef<JoinRequest.AuthorizationTerm> expiresRef = new BitUtils.MutableRef<>(isWxChat ? JoinRequest.AuthorizationTerm.OneDay : defaultExpires);
            tvPermit.setOnClickListener((v) -> permitJoin(expiresRef, perms, net, from, dialog, v));
            tvReject.setOnClickListener((v) -> rejectJoin(net, from, dialog, v));
            tvRejectForever.setVisibility(View.GONE);
            tvRejectForever.setOnClickListener((v) -> dismissDialog(dialog, v));
            llPerm.setOnClickListener((v) -> openPermissionDetail(dialog, flagRef, perms, v));

            tvExpires.setText(expiresRef.value.text);
            llExpires.setOnClickListener((v) -> showExpiresDialog(tvExpires, expiresRef, v));

            // Every dismissal, a permit that succeeded and a reject among them, clears the pending
            // request here unless the flag was turned off.
            dialog.setOnDismissListener((v) -> onPermissionDialogDismissed(flagRef, v));
        });
    }

    /**
     * flagRef stays true unless openPermissionDetail cleared it, so a cancel, a reject or a
     * successful permit each release the pending request.
     */
    private void onPermissionDialogDismissed(BitUtils.FlagRef flagRef, DialogInterface dialog) {
        if (flagRef.flag) {
            clearPendingRequest();
        }
    }

    private static ColorStateList tintColorList() {
        return ColorStateList.valueOf(ThemeUtils.getThemeColor());
    }

    /**
     * Grants the user role with the chosen expiry and the requested permissions. The button stays
     * disabled until onJoinResult re-enables it.
     */
    void permitJoin(BitUtils.MutableRef<JoinRequest.AuthorizationTerm> expiresRef, NetSyncTrans.ShareOps.Permissions perms, GlobalNetwork net, NetSyncTrans.ShareOps.UserInfo user
            , Dialog dialog, View v) {
        AppHelper.showToastRes(R.string.processing, false);
        v.setEnabled(false);
        NetSyncTrans.ShareOps.Role role = new NetSyncTrans.ShareOps.Role();
        role.expires = expiresRef.value.expires;
        role.role = "network.user.role.user";
        role.permissions = perms;
        NetSyncTrans.ShareOps.ShareRequest req = new NetSyncTrans.ShareOps.ShareRequest(net.getNetworkId(), user.extraId, role);
        req.send((int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) -> handleJoinResult(v, dialog, code, msg, request, response));
    }

    private void rejectJoin(GlobalNetwork net, NetSyncTrans.ShareOps.UserInfo user, Dialog dialog, View v) {
        // A null role sends a refusal. Its result is ignored, and the dialog closes at once, which
        // releases the pending request.
        NetSyncTrans.ShareOps.ShareRequest req = new NetSyncTrans.ShareOps.ShareRequest(net.getNetworkId(), user.extraId, null);
        req.send((int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) -> ignoreResult(code, msg, request, response));
        dialog.dismiss();
    }

    /**
     * Opens a second bottom sheet listing every term. Picking one updates tvExpires and expiresRef
     * and closes only that sheet.
     */
    private void showExpiresDialog(TextView tvExpires, BitUtils.MutableRef<JoinRequest.AuthorizationTerm> expiresRef, View v) {
        AppHelper.showBottomDialog(this, R.layout.dialog_share_expires, (dialog, contentView) -> setupTermList(tvExpires, expiresRef, dialog, contentView));
    }

    private void setupTermList(TextView tvExpires, BitUtils.MutableRef<JoinRequest.AuthorizationTerm> expiresRef, Dialog dialog, Window contentView) {
        RecyclerView rvMain = (RecyclerView) contentView.findViewById(R.id.rvMain);
        rvMain.setLayoutManager(new LinearLayoutManager(this));
        rvMain.addItemDecoration(AppHelper.createHorizontalDivider(this));

        ItemAdapter adapter = new ItemAdapter((position) -> selectAuthorizationTerm(tvExpires, expiresRef, dialog, position));

        rvMain.setAdapter(adapter);
    }
    //endregion

    //region recyclerView
    public static class ItemAdapter extends RecyclerView.Adapter {

        /**
         * The enum order fixes the row order; selectAuthorizationTerm relies on the same order to
         * map a row back to its term.
         */
        private JoinRequest.AuthorizationTerm[] terms = JoinRequest.AuthorizationTerm.values();
        private IntCallback listener;

        public ItemAdapter(IntCallback listener) {

            this.listener = listener;
        }

        /**
         * With a null listener, taps on rows do nothing.
         */
        private void onItemClick(int position, View view) {

            if (listener != null) {
                listener.onResponse(position);
            }
        }

        public TextViewHolder createHolder(ViewGroup parent, int viewType) {

            return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        /**
         * Each bind sets a fresh click listener that captures this row's position.
         */
        public void bindHolder(TextViewHolder holder, int position) {

            holder.textView.setText(terms[position].text);
            holder.itemView.setOnClickListener((v) -> onItemClick(position, v));
        }

        @Override
        public int getItemCount() {
            return terms.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TextViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);

            // The cast works because the root view of simple_list_item_1 is a TextView. Text is
            // centred once, when the holder is created.
            this.textView = (TextView) itemView;
            this.textView.setGravity(Gravity.CENTER);
        }
    }
    //endregion

    //region lifecycle
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes devices and checks the location permission with no callback. It always returns
     * true, so sessionReset ends up set.
     */
    private boolean resetLoginState() {
        NetworkUiHelper.refreshDevice(-1);
        BluetoothLocationHelper.checkLocationPermission(null);
        return true;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        sessionListener.onLogout();
    }

    private void onConfirmed(DialogInterface dialog, int button) {
        sessionListener.onLogout();
        dialog.dismiss();
    }

    /**
     * Built once by showExpiredDialog and reused, so repeated token errors don't stack dialogs.
     */
    private DialogBuilder dialogBuilder;
    private AccountListener sessionListener = new AccountListener() {
        // Replaces the whole stack with the settings-style screen: there is no from screen, and
        // the back stack is cleared first.
        private void navigateToLogin() {
            showFragment(null, DeviceStyleRegistry.getSettingsStyle(), null, false, true, true);
        }

        private void showExpiredDialog() {
            if (dialogBuilder == null) {
                dialogBuilder = new DialogBuilder(MainActivity.this)
                        .setTitle(R.string.cozy_tips)
                        .setMsg(getString(R.string.login_expired))
                        .setCancelable(false)
                        .setButtonListener((dialog, button) -> onConfirmed(dialog, button));
            }

            // Shows the dialog only if it is not already visible. The dismiss listener is attached
            // again on every call.
            if (!dialogBuilder.getDialog().isShowing()) {
                dialogBuilder.show();
            }
            dialogBuilder.getDialog()
                    .setOnDismissListener((d) -> onDialogDismissed(d));
        }

        @Override
        public void onTokenInvalid() {
            AccountListener.super.onTokenInvalid();
            // Skips the dialog when a Sim, Blue or Green login screen is already current.
            if (currentFragment != null && (currentFragment.getClass().getCanonicalName().equals(SimAccountFragment.class.getCanonicalName()) ||
                    currentFragment.getClass().getCanonicalName().equals(BlueLogin.class.getCanonicalName()) ||
                    currentFragment.getClass().getCanonicalName().equals(GreenLogin.class.getCanonicalName()))) {
                return;
            }
            // The dialog is UI work, so it is posted with runOnUiThread.
            runOnUiThread(() -> showExpiredDialog());
        }

        @Override
        public void onLogout() {
            if (currentFragment != null && (currentFragment.getClass().getCanonicalName().equals(SimAccountFragment.class.getCanonicalName()) ||
                    currentFragment.getClass().getCanonicalName().equals(BlueLogin.class.getCanonicalName()) ||
                    currentFragment.getClass().getCanonicalName().equals(GreenLogin.class.getCanonicalName()))) {
                return;
            }
            // Navigation runs 300 ms later on the main handler. If a second back press exits
            // first, onBackPressed's removeCallbacksAndMessages(null) drops it.
            handler.postDelayed(() -> navigateToLogin(), 300);
        }
    };

    private boolean backPressedOnce = false;

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * True only when the focused view is an EditText and the touch lies strictly outside its
     * window bounds. A field at (100,200) sized 300×50 spans x 100–400 and y 200–250, so a touch
     * at (150,260) is outside and (150,230) is inside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked; every event still goes on to normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                // Touched outside of the EditText: hide the keyboard
                AppHelper.hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current fragment gets the result first; returning true consumes it.
        if (currentFragment != null && currentFragment.dispatchActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the fragment, then pops the back stack, then needs a second press
        // within 2000 ms to leave. Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms
        // only show the toast twice.
        BaseFragment f = currentFragment;
        if (currentFragment != null) {
            if (currentFragment.onBackPressed()) {
                return;
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }

        if (!backPressedOnce) {
            backPressedOnce = true;
            AppHelper.showShortToastRes(R.string.press_again);
            handler.postDelayed(() -> resetBackPressed(), 2000);
        } else {
            // Clears the pending reset, and every other post on this handler, before finishing.
            handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers itself with App before anything else; onDestroy clears App.mainActivity again.
        App.setMainActivity(this);
        overridePendingTransition(0, 0);
        AppConfig.setLanguage(AppConfig.getLanguage(), this);
        // Passing null stops the base classes from restoring saved fragments, so the start screen
        // below is always created fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // The inflated layout variant decides the mode. A layout containing padFlag sets
        // AppSettings.enabled and locks landscape; otherwise the screen is locked to portrait.
        AppSettings.enabled = findViewById(R.id.padFlag) != null;
        if (!AppSettings.enabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        findViewById(R.id.activity_main).setBackgroundColor(ThemeUtils.getBackgroundColor());
        findViewById(R.id.fl_content).setBackgroundColor(ThemeUtils.getBackgroundColor());
        // The theme colour becomes the global default for TintImageView and TintedProgressDialog.
        TintImageView.setDefaultTintColorGenerator(MainActivity::tintColorList);
        TintedProgressDialog.defaultColor = ThemeUtils.getThemeColor();

        // An intent extra "splash" set to false skips straight to the main-style screen; by
        // default the splash screen is shown.
        boolean splashAtStartup = getIntent().getBooleanExtra("splash", true);
        // There is no current fragment and addToBackStack is false, so this becomes the root
        // screen.
        startFragment(splashAtStartup ? SplashFragment.class : DeviceStyleRegistry.getMainStyle(), null, false);

        if (!sessionReset) {
            // The login state is reset six seconds after startup, unless that has already
            // happened.
            AppHelper.postToMainThreadDelayed(() -> resetSession(), 6 * 1000);
        }

        // set wifi state listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, filter);

        // Both listeners are removed again in onDestroy.
        Account.getInstance().getRefresher().listeners.add(sessionListener);
        CoreData.getInstance().listeners.add(joinListener);

        long lastCheckUpdateTime = AppHelper.getPrefLong("config", "last_update_app", 0L);
        // 24 × 3600 × 1000 = 86,400,000 ms, so automatic checks run at most once a day. An install
        // that has never checked reads 0 and checks at once.
        if (System.currentTimeMillis() - lastCheckUpdateTime > 24 * 3600 * 1000L) {
            checkUpdate(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        App.mainActivity = null;
        Account.getInstance().getRefresher().listeners.remove(sessionListener);
        CoreData.getInstance().listeners.remove(joinListener);
        unregisterReceiver(wifiReceiver);
        MusicController.stopMusic();
        AudioAnalyzer.releaseInstance();
        // Saves the current network id for this user at index 3 of the prefs store.
        PrefsStore.saveObjectByIndex(AppHelper.getContext(), Account.getInstance().userName, 3, AppSettings.currentNetworkId);
    }

    private void resetSession() {
        sessionReset = resetLoginState();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing resumed holds back new permission dialogs while paused. pausedAt feeds the
        // long-background check in onResume.
        resumed = false;
        pausedAt = System.currentTimeMillis();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Callbacks are one-shot: each is removed after it runs, so a later result with the same
        // code goes to super.
        if (!permissionCallbacks.isEmpty() && permissionCallbacks.containsKey(requestCode)) {
            permissionCallbacks.get(requestCode).onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionCallbacks.remove(requestCode);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setFitsSystemWindows(true);
        resumed = true;
        // Shows any join request that was queued while paused.
        applyDefaultStatusBar();

        // Skips the Bluetooth tip while AppConfig reports a connection.
        if (AppConfig.connected) {
            return;
        }
        BluetoothManager bluetoothManager;
        BluetoothAdapter bluetoothAdapter;
        // BluetoothManager exists from API 18. Older devices, or a null manager, fall back to the
        // default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && (bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)) != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // When there is no adapter or the adapter is on, and the pause lasted over 15 × 60 × 1000
        // = 900,000 ms, a tip appears whose button 1 opens Bluetooth settings. A 20-minute absence
        // shows it; a 10-minute one does not.
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {
            if (System.currentTimeMillis() - pausedAt > 15 * 60 * 1000) {
                new DialogBuilder(this)
                        .setTitle(R.string.cozy_tips)
                        .setMsg(R.string.background_for_long_time)
                        .setButtonListener((dialog, button) -> openBluetoothSettings(dialog, button))
                        .show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Handling is posted to TaskScheduler rather than done inside onReceive; fragments
            // receive the event from there.
            TaskScheduler.getInstance().post(() -> handleWifiEvent(intent, context));
        }

        private void handleWifiEvent(Intent intent, Context context) {

            String action = intent.getAction();
            // Every branch below either sets a code or returns, so 0 never reaches
            // notifyFragments.
            int whatId = 0;
            // wifi状态改变
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Any network state other than disconnected or connected maps to the catch-all
                // code.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    whatId = 3000;
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // 获取到当前wifi地址
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        wifiManager.getConnectionInfo();
                    }
                    whatId = 3001;
                } else {
                    whatId = 3004;
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as disabled. Intermediate enabling and disabling states
                // return without notifying anyone.
                int extraWifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (extraWifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        whatId = 3002;
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        whatId = 3003;
                        break;
                    default:
                        return;
                }
            } else {
                return;
            }
            notifyFragments(whatId);
        }
    }
    //endregion
}
