/*
 * Shows a gateway device's Wi-Fi binding state and lets the user send the phone's current Wi-Fi
 * name and a typed password to that device. createContentView resolves the device id from the
 * arguments, and refreshGatewayState then reads the device's stored router config and the phone's
 * SSID to pick one of three panes: same network, different network, or not bound. Pressing bind
 * takes the bindingInProgress flag and sends a LinkDeviceTrans. On a success code, bindCheckTask
 * polls the device until its router config matches the sent SSID and password or 40 seconds pass.
 * The flag is shared by UI callbacks and that task, and is cleared on success, send failure,
 * timeout, Wi-Fi loss or a cancelled empty-password prompt.
 */
package com.oe.platform.android.styles.sim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.BluetoothLocationHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.NetworkUtil;
import com.oe.platform.android.widget.TintImageView;
import com.peldebex.widget.dialog.DialogBuilder;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;
import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.CommAddr.IpAddr;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.WifiLinkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimGatewayFragment extends BaseFragment {

    private static final String TAG32 = "bg";

    private RelativeLayout titleBar;
    private RelativeLayout contentLayout;
    private TintImageView backButton;
    private TextView titleText;
    private TintImageView moreButton;
    private ImageView successIcon;
    private TextView deviceWifiText;
    private LinearLayout bindLayout;
    private TextView phoneWifiText;
    private TextView notSameText;
    private LinearLayout passwordLayout;
    private EditText passwordInput;
    private TextView bindButton;
    private TextView rebindButton;
    private LinearLayout messageLayout;
    private LinearLayout normalLayout;
    private TextView messageText;
    private TextView ipMessageText;
    private ProgressBar progressBar;
    private WifiLinkConfig router;
    private String currentWifi;
    /**
     * Starts as an all-zero id and is replaced from the arguments; a non-negative shortId wins
     * over the uniId string because it is read second.
     */
    private UniId uniId = new UniId(0L, 0L);
    private String wifiPassword;
    /**
     * Created on first use and reused on later refreshes, so each refresh reconfigures the same
     * builder.
     */
    private DialogBuilder broadcastDialog = null;

    private DialogBuilder band24gDialog = null;

    // 是否正在执行绑定操作（点击绑定按钮时设置为true，绑定结束时设置为false）
    private AtomicBoolean bindingInProgress = new AtomicBoolean(false);
    // 发送绑定指令的时间戳
    long lastBindTime = 0;
    // 周期性检查是否绑定成功的任务
    private Runnable bindCheckTask = new Runnable() {
        // Asks the device for its related devices, blocks five seconds on the calling thread, then
        // reads the device's router config. Success needs that config to match both currentWifi
        // and wifiPassword as they were when binding started. Only the view changes are posted
        // back through postRunnable.
        @Override
        public void run() {
            // 检测是否链接成功
            network.getRelatedDevices(uniId);
            // 等待一段时间再查询
            android.os.SystemClock.sleep(5000L);
            // 查询路由器最新状态
            final WifiLinkConfig router = network.getWifiLinkConfig(uniId);
            // This local router shadows the field, so the field keeps the value from the last
            // refreshGatewayState.
            final boolean bindSuccess = router != null && router.matches(currentWifi, wifiPassword);
            // 切换到 UI 线程处理结果
            postRunnable(() -> {
                // A non-matching result less than 40,000 ms after startBindCheck does nothing, so
                // the next scheduled run simply tries again.
                if (bindSuccess) {
                    // 停止检查任务
                    TaskScheduler.getInstance().cancel(this);
                    bindingInProgress.set(false);
                    // 绑定成功
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.VISIBLE);
                    messageText.setText(R.string.bind_success);
                    deviceWifiText.setText(currentWifi);
                } else if (System.currentTimeMillis() - lastBindTime > 40 * 1000) {
                    // 超时后提示绑定失败，并停止检查任务
                    showBindFailedDialog();
                    // showBindFailedDialog runs first because it returns early once the flag is
                    // false; it clears the flag, and showBindState then restores the password
                    // form.
                    showBindState();
                    TaskScheduler.getInstance().cancel(this);
                }
            });
        }
    };

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up here before any listener or refresh, because refreshGatewayState
        // and the bind flow use these fields without null checks.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.frag_sim_gateway, container, false);
        titleBar = (RelativeLayout) view.findViewById(R.id.rl_title);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_white);
        backButton = (TintImageView) view.findViewById(R.id.iv_back);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        moreButton = (TintImageView) view.findViewById(R.id.iv_more);
        deviceWifiText = (TextView) view.findViewById(R.id.tv_device_curr_wifi);
        bindLayout = (LinearLayout) view.findViewById(R.id.ll_bind);
        phoneWifiText = (TextView) view.findViewById(R.id.tv_phone_curr_wifi);
        notSameText = (TextView) view.findViewById(R.id.tv_not_same);
        passwordLayout = (LinearLayout) view.findViewById(R.id.ll_password);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        bindButton = (TextView) view.findViewById(R.id.tv_bind);
        rebindButton = (TextView) view.findViewById(R.id.tv_rebind);
        messageLayout = (LinearLayout) view.findViewById(R.id.ll_message);
        normalLayout = (LinearLayout) view.findViewById(R.id.ll_normal);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        ipMessageText = (TextView) view.findViewById(R.id.tvIpMsg);
        successIcon = (ImageView) view.findViewById(R.id.iv_success);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_processing);

        backButton.setOnClickListener(this::onBackClick);

        // 获取主机的uniId
        Bundle bundle = getArguments();

        // Without arguments the zero uniId stays, and the device lookups below run against it.
        if (bundle != null) {
            String uniIdStr = bundle.getString("uniId", "");

            if (!TextUtils.isEmpty(uniIdStr)) {
                uniId = new UniId(uniIdStr);
            }

            int shortId = bundle.getInt("shortId", -1);

            if (shortId >= 0) {
                uniId = NetworkUiHelper.getUniIdOf(shortId);
            }
        }

        if (network == null) {
            network = getGlobalNetwork();
        }

        // Without a network the toast shows error code 1004 and the bare layout is returned;
        // refreshNetwork never runs, so the panes keep their layout defaults.
        if (network == null) {
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + "1004");
            return view;
        }

        DeviceInfo device = network.findDevice(uniId);

        // The title and the more button are wired only when the device is known locally; otherwise
        // the more button has no listener.
        if (device != null) {
            titleText.setText(device.name);
            moreButton.setOnClickListener(v -> onMoreClick(device, v));
        }

        refreshNetwork();

        return view;
    }

    @Override
    public void dispatchChildEvent(int eid) {
        super.dispatchChildEvent(eid);

        // While idle, any child event re-reads the whole state. While binding, losing Wi-Fi is
        // treated as a failed bind: the dialog clears the flag and the screen is refreshed.
        if (!bindingInProgress.get()) {
            refreshNetwork();
        } else if (!BluetoothLocationHelper.isWifiConnected(getActivity().getApplicationContext())) {
            postRunnable(() -> retryBind());
        }
    }

    private void retryBind() {
        showBindFailedDialog();
        refreshNetwork();
    }

    private void onBackClick(View v) {
        popBack();
    }

    /**
     * 检查路由器网络连接状态
     */
    private void refreshNetwork() {
        // Goes through postRunnable instead of calling refreshGatewayState inline, so callers off
        // the UI thread can use it.
        postRunnable(this::refreshGatewayState);
    }

    /**
     * 刷新网关连接状态
     */
    private void refreshGatewayState() {
        // Every pane is hidden first and then exactly one layout state is chosen below, so a state
        // left from an earlier refresh never stays visible.
        router = network.getWifiLinkConfig(uniId);
        currentWifi = getCurrentWifiSsid();
        contentLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        notSameText.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);

        phoneWifiText.setText(getString(R.string.phone_currently_connected_wifi) + ":" +
                ((currentWifi == null ? AppHelper.getString2(R.string.none) : currentWifi)));
        if (currentWifi != null) {
            ipMessageText.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            sb.append(AppHelper.getString2(R.string.phone_wifi_ip)).append(NetworkUtil.getWifiIpAddress()).append("\n");

            // Any exception while reading the broadcast address is printed and skipped; the IP
            // line collected so far is still shown.
            try {
                String broadcastAddress = NetworkUtil.getBroadcastAddress();
                boolean broadcastAddressIncomplete = false;

                if (broadcastAddress != null) {
                    sb.append(AppHelper.getString2(R.string.phone_wifi_broadcast_address)).append(broadcastAddress);
                    // 广播地址除分隔符外全为 0 时视为异常
                    broadcastAddressIncomplete = TextUtils.isEmpty(broadcastAddress.replaceAll("\\.", "").replaceAll(":", "").replace("0", ""));
                }

                if (broadcastAddressIncomplete) {
                    if (broadcastDialog == null) {
                        broadcastDialog = new DialogBuilder(getActivity());
                    }
                    broadcastDialog.setTitle(R.string.cozy_tips).setMsg(R.string.phone_broadcast_address_may_be_abnormal).setCancelable(false)
                            .setButtonListener((di, which) -> di.dismiss()).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ipMessageText.setText(sb.toString());
        } else {
            ipMessageText.setVisibility(View.GONE);
        }

        // A device with no router config always gets the bind form; with a config, the SSIDs are
        // compared by exact string equality.
        if (router != null) {
            String wifiName = router.ssid;
            deviceWifiText.setText(getString(R.string.bound_router) + ":" + wifiName);
            // Same network shows the normal pane with rebind; a null stored SSID or any difference
            // goes to the not-same pane.
            if (wifiName != null && wifiName.equals(currentWifi)) {
                normalLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                rebindButton.setOnClickListener(this::onRebindClick);
            } else {
                showNotSameWifiState();
            }

        } else {
            showBindState();
        }
    }

    private String getCurrentWifiSsid() {
        WifiManager wifiManager = (WifiManager) AppHelper.getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as
                // UTF-8, so the quotes are stripped below.
                String wifiSSID = wifiInfo.getSSID();
                // The platform's placeholder for no connected network means no SSID.
                if ("<unknown ssid>".equals(wifiSSID)) {
                    return null;
                }

                // For example "\"Home\"" becomes Home, while a value without both quotes is
                // returned unchanged.
                return wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"") ? wifiSSID.substring(1, wifiSSID.length() - 1) : wifiSSID;
            }
        }

        return null;
    }

    /**
     * 展示 Wi-Fi 不一致的提示
     */
    private void showNotSameWifiState() {
        contentLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
        notSameText.setVisibility(View.VISIBLE);

        // A connected phone gets a left-aligned mismatch note and a bind button that leads to the
        // bind form; with no Wi-Fi, a centred note shows and the button is hidden.
        if (currentWifi != null) {
            bindButton.setOnClickListener(this::openBluetoothSettings);
            notSameText.setText(R.string.wifi_not_same);
            notSameText.setGravity(Gravity.LEFT);
            bindButton.setVisibility(View.VISIBLE);
        } else {
            notSameText.setText(R.string.wifi_not_connected);
            notSameText.setGravity(Gravity.CENTER);
            bindButton.setVisibility(View.GONE);
        }

        passwordLayout.setVisibility(View.GONE);
    }

    private void openBluetoothSettings(View v) {
        showBindState();
    }

    /**
     * 展示绑定界面
     */
    private void showBindState() {
        // The band warning is shown only on API 21 and above; it appears whenever the phone is on
        // Wi-Fi that is 5 GHz, and an older warning is dismissed otherwise.
        if (Build.VERSION.SDK_INT >= 21) {
            // A null context returns before the panes below are set, so the bind form is not shown
            // in that case.
            if (AppHelper.is5GHzWifi() && currentWifi != null) {
                Context context = getContext();

                if (context == null) {
                    return;
                }

                if (band24gDialog == null) {
                    band24gDialog = new DialogBuilder(context);
                }
                band24gDialog.setTitle(R.string.cozy_tips).setMsg(R.string.current_wifi_is_not_24g).setCancelable(true)
                        .setButtonListener(this::onWifiDialogResult).show();
            } else if (band24gDialog != null) {
                // The warning is dismissed when the phone is no longer on 5 GHz, so a stale prompt
                // from an earlier call goes away.
                band24gDialog.getDialog().dismiss();
            }
        }

        contentLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
        notSameText.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        bindButton.setEnabled(true);

        bindButton.setOnClickListener(this::openLocationSettings);
    }

    private void onWifiDialogResult(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Only button index 1 opens the system Wi-Fi settings; every other index just dismisses.
        if (which == 1) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    private void openLocationSettings(View v) {
        // The SSID is read again here in case Wi-Fi connected after the last refresh.
        if (currentWifi == null) {
            currentWifi = getCurrentWifiSsid();
        }

        if (currentWifi == null) {
            showWifiNotConnectedDialog();
            return;
        }

        // The flag is set before the password check, so cancelling the empty-password dialog must
        // clear it again or binding stays locked.
        if (!bindingInProgress.compareAndSet(false, true)) {
            return; // 已经在绑定过程中时，不再执行绑定操作
        }

        // The password is trimmed, so a whitespace-only entry counts as empty and triggers the
        // confirmation prompt.
        wifiPassword = passwordInput.getText().toString().trim();

        Runnable run = () -> sendBindMessage();

        if (TextUtils.isEmpty(wifiPassword)) {
            // Confirming posts the send; pressing cancel or dismissing the dialog clears the flag
            // taken above.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_empty_password).setPositiveButton(R.string.confirm,
                    (dialog, which) -> runAfterConfirm(run, dialog, which)).setNegativeButton(R.string.cancel,
                    (dialog, which) -> {
                        dialog.dismiss();
                        bindingInProgress.set(false);
                    }).setOnCancelListener(dialog -> bindingInProgress.set(false)).create().show();
        } else {
            run.run();
        }
    }

    private void runAfterConfirm(Runnable run, DialogInterface dialog, int which) {
        dialog.dismiss();
        postRunnable(run);
    }

    private void sendBindMessage() {
        // Switches from the form to the progress pane before the request goes out, so the button
        // cannot be pressed again.
        bindLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        successIcon.setVisibility(View.GONE);
        messageText.setText(R.string.sending_message);
        sendBindRequest(wifiPassword); // 发送绑定指令
    }

    private void sendBindRequest(String  password) {
        // 检查手机当前 Wi-Fi 网络是否属于已知的局域网，不属于时提示重连
        List<GlobalNetwork.SimpleLanConf> lans = network.getLansOnly();
        List<IpAddr> knownNetworks = new ArrayList<>();
        IpAddr lastMatchedNetwork = null;

        for (GlobalNetwork.SimpleLanConf lan : lans) {
            CommAddr address = null;

            if (lan.realLan != null) {
                address = lan.realLan.getCommAddr();
            }

            IpAddr network = address != null ? address.getIpAddr() : null;

            if (network != null) {
                knownNetworks.add(network);

                if (lastMatchedNetwork == null) {
                    if (!network.isLoopback()) {
                        lastMatchedNetwork = network;
                    }
                }
            }
        }

        int ip = NetworkUtil.getWifiIpAddressInt();
        byte[] wifiNetwork = Util.intToIpBytes(ip);
        boolean matched = false;

        for (IpAddr address : knownNetworks) {
            if (Arrays.equals(wifiNetwork, address.getIpBytes())) {
                matched = true;
                break;
            }
        }

        // Warns when the phone's Wi-Fi IP equals none of the LAN addresses, is 0 (no address), or
        // no non-loopback LAN exists. The dialog only informs, and the request below is still
        // sent.
        if (!matched || ip == 0 || lastMatchedNetwork == null) {
            DialogBuilder dialog = new DialogBuilder(getActivity());
            int padding = AppHelper.dpToPx(16);
            dialog.getContentView().setPadding(padding, padding, padding, padding);
            dialog.setMsg(R.string.wifi_not_stable_and_restart).setButtonListener((di, which) -> di.dismiss()).setCancelable(false).show();
        }

        NetTrans.LinkDeviceTrans trans = new NetTrans.LinkDeviceTrans(uniId, currentWifi, password);
        // The callback is routed through onSendResult, which posts the result to the UI queue.
        trans.setCallback(this::onSendResult);

        sendCommand(trans);
    }

    /**
     * 将发送结果抛到界面线程处理。
     */
    private void onSendResult(NetTrans messageTrans, int code, String message) {
        postRunnable(() -> onBindResult(code));
    }

    /**
     * 处理绑定结果
     */
    private void onBindResult(int code) {
        // A success code means the message went out, not that the device joined the router. The
        // waiting text replaces the sending text after two seconds, and polling decides the
        // outcome.
        if (code == TransDispatcher.CODE_SUCCESS) {
            postRunnableDelayed(this::showWaitingText, 2000);
            startBindCheck(); // 消息已发出，开始检查 Wi-Fi 绑定结果
        } else {
            bindingInProgress.set(false);
            showBindState();
            // On a send failure the flag is cleared and the form restored before the failure
            // dialog shows, so the user can retry at once.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(R.layout.dialog_send_message_failed).create();
            dialog.setOnShowListener(d -> bindConnectionDialog(dialog, d));
            dialog.show();
        }
    }

    private static void bindConnectionDialog(AlertDialog dialog, DialogInterface d) {
        // The confirm view is looked up in the show listener, once the dialog window holds the
        // inflated layout.
        dialog.getWindow().findViewById(R.id.tv_confirm).setOnClickListener(v -> d.dismiss());
    }

    /**
     * 展示未连接 Wi-Fi 提示框
     */
    private void showWifiNotConnectedDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.phone_not_connect_wifi)
                .setNegativeButton(R.string.no, (dialog, which) -> dismissDialogOnClick(dialog, which))
                .setPositiveButton(R.string.yes, (dialog, which) -> openAirplaneSettings(dialog, which)).create().show();
    }

    /**
     * 网络未连接提示【否】
     */
    private static void dismissDialogOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 网络未连接提示【是】
     */
    private void openAirplaneSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void showWaitingText() {
        messageText.setText(R.string.wait_for_linking_router);
    }

    private void startBindCheck() {
        // lastBindTime starts the 40-second timeout used by bindCheckTask; the task first runs
        // after one second and is then rescheduled with a five-second period.
        lastBindTime = System.currentTimeMillis();
        TaskScheduler.getInstance().schedule(bindCheckTask, 1000L, 5000L);
    }

    private void onRebindClick(View v) {
        showBindState();
    }

    private void onMoreClick(DeviceInfo device, View v) {
        // Passes callbacks that rename the device in place and leave the page on confirm.
        NetworkUiHelper.showTargetMore(this, new Target(device), false, SimGatewayFragment::onIndexSelected,
                newDevName -> renameTarget(device, newDevName), this::reload, null);
    }

    /**
     * 网关索引选中后的操作
     */
    private static void onIndexSelected(int position) {
    }

    /**
     * 重命名名字，并更改TextView
     */
    private void renameTarget(DeviceInfo device, String newDevName) {
        // A null name leaves both the device and the title unchanged.
        if (newDevName == null) {
            return;
        }

        device.name = newDevName;
        titleText.setText(device.name);
    }

    /**
     * 确认后返回上一页
     */
    private void reload(boolean confirm) {
        if (confirm) {
            popBack();
        }
    }

    /**
     * 展示绑定失败提示框
     */
    private void showBindFailedDialog() {
        // Acts only while binding and clears the flag first, so when Wi-Fi loss and the timeout
        // both report a failure, only the first shows a dialog.
        if (!bindingInProgress.get()) {
            return;
        }

        bindingInProgress.compareAndSet(true, false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_bind_router_failed).create();
        dialog.setOnShowListener(v -> setupOkListener(dialog, v));
        dialog.show();
    }

    private static void setupOkListener(AlertDialog dialog, DialogInterface d) {
        Window window = dialog.getWindow();
        window.findViewById(R.id.tv_ok).setOnClickListener(v -> dialog.dismiss());
        // ColorDrawable(0) is fully transparent, so only the custom layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onResumeHook() {

        // The status bar is tinted on every resume, and the phone's SSID is read again.
        final View bar = getStatusBarView();

        if (bar != null) {
            bar.setBackgroundColor(resolveColor(R.color.gatewayBackground));
        }

        String ssid = getCurrentWifiSsid();
        if (ssid == null) {
            // Without Wi-Fi the prompt is delayed 300 ms; with Wi-Fi only the phone label is
            // updated, and the panes wait for the next refresh.
            postRunnableDelayed(this::showWifiNotConnectedDialog, 300);
        } else {
            phoneWifiText.setText(getString(R.string.phone_currently_connected_wifi) + ":" +
                    ((ssid == null ? AppHelper.getString2(R.string.none) : ssid)));
        }
    }

    /**
     * 销毁界面
     */
    @Override
    public void onDestroyViewHook() {
        // Cancels polling before the view goes away, so bindCheckTask does not post updates to
        // destroyed views.
        TaskScheduler.getInstance().cancel(bindCheckTask);
        super.onDestroyViewHook();
    }
}
