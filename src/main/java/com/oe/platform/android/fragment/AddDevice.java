/*
 * Scans for nearby devices and lists them, strongest signal first, so they can be added to the
 * local network. deviceListener receives detections from CoreData's network observers and keeps
 * one ScanResult2 per device id in scanResults. New results are appended to devices, which backs
 * DeviceAdapter. The handler spins the refresh icon and restarts the comm-state scan timer, and
 * stopScanTask switches to a not-found state if nothing turns up. Tapping a row's add button
 * submits an AddDeviceTrans and marks the shared ScanResult2 as connecting, then as connected on
 * success.
 */
package com.oe.platform.android.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.SignalView;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.ColorUtils;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class AddDevice extends BaseFragment {

    private static String TAG3 = "AddDevice";
    @BindView(R.id.ll_scanning)
    public LinearLayout mLlScanning;

    @BindView(R.id.iv_bluetooth_state)
    public TImageView ivBleState;

    @BindView(R.id.tv_add_dev_total)
    public TextView tvAddDevTotal;

    @BindView(R.id.tv_add_dev_tip)
    public TextView tvAddDevTip;

    @BindView(R.id.ll_tip)
    public LinearLayout llTip;

    @BindView(R.id.iv_scanning)
    public AVLoadingIndicatorView mIvScanning;
    @BindView(R.id.iv_not_found)
    public ImageView mIvNotFound;
    @BindView(R.id.iv_refresh)
    public TintImageView mIvRefresh;
    @BindView(R.id.tv_scan_message)
    public TextView mTvScanMessage;



    @BindView(R.id.rv_add_device)
    public RecyclerView mRvAddDevice;

    @BindView(R.id.rl_top)
    public RelativeLayout mRlTop;
    @BindView(R.id.iv_back)
    public TintImageView mIvBack;
    @BindView(R.id.tv_title)
    public TextView mTvTitle;
    /**
     * Counts deliveries of message 0, so the periodic restarts end after ten rounds.
     */
    private int retryCount = 0;


    /**
     * Message 0 reschedules itself every 7000 ms and falls through into case 1, so each delivery
     * also restarts the rotation and the scan timer. Message 1 (a refresh tap) does this once and
     * schedules message 2 to end it. Message 2 clears the scanning flag and stops both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The counter is pre-incremented: deliveries 1 to 9 reschedule, and the tenth
                    // leaves retryCount at 10 and sends nothing, so message 0 is handled ten
                    // times.
                    if(++retryCount < 10){
                        sendEmptyMessageDelayed(0, 7000);
                    }
                case 1: {
                    scanning = true;
                    // 开始旋转
                    if (rotateAnimation == null) {
                        // 3600 degrees over 6000 ms is ten full turns around the icon's centre;
                        // the animation is built once and then reused.
                        rotateAnimation = new RotateAnimation(
                                0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(6_000);
                        rotateAnimation.setFillAfter(false);
                    }
                    // Clearing first lets a new message restart a rotation that is already
                    // running.
                    mIvRefresh.clearAnimation();
                    mIvRefresh.startAnimation(rotateAnimation);
                    // Only the refresh-tap path schedules message 2; the message 0 path ends
                    // through its retry cap.
                    if (msg.what == 1)
                        handler.sendEmptyMessageDelayed(2, 7000);

                    TaskScheduler.getDefault().post(() -> restartTimer());
                    break;
                }
                case 2:
                    scanning = false;
                    mIvRefresh.clearAnimation();
                    TaskScheduler.getDefault().post(() -> stopTimer());
                    break;
            }
        }

        private void stopTimer() {
            CoreData.getInstance().networkManager.commState.stop();
        }

        // Stopping and then starting restarts the scan, with the new start delayed by 6000 ms.
        private void restartTimer() {
            CoreData.getInstance().networkManager.commState.stop();
            CoreData.getInstance().networkManager.commState.startDelayed(6000L);
        }
    };

    // 界面逻辑处理
    private Util.CommandSender<Boolean> scanTask = new Util.CommandSender<Boolean>(new Util.ExecCallback<Boolean>() {
        // Runs when scanTask.send is called and only posts refreshList, so each valid signal
        // update from deviceListener re-sorts the whole list on the UI.
        @Override
        public long exec(long ret, Boolean param) {
            postRunnable(() -> refreshList());
            return 2382L;
        }

        // 刷新列表
        private void refreshList() {

            // 根据信号强度排序
            Collections.sort(devices, (o1, o2) -> (int) (o2.signalInfo.rssi - o1.signalInfo.rssi));

            // After the descending-rssi sort above (for example -40 before -70), the whole list is
            // redrawn and the scanning placeholder is hidden.
            adapter.notifyDataSetChanged();
            mLlScanning.setVisibility(View.GONE);

            refreshCount();
        }

    });


    /**
     * Restarts the comm state with a 6000 ms delay and posts stopScanTask to run 12 s later;
     * onNotFoundClick calls it through TaskScheduler.
     */
    private void startScan() {
        CoreData.getInstance().networkManager.commState.stop();
        CoreData.getInstance().networkManager.commState.startDelayed(6000L);
        // 12秒后强制停止
        handler.postDelayed(stopScanTask, 12_000);

    }

    /**
     * A single Runnable is scheduled by both the 66 s initial timeout and the 12 s rescan timeout,
     * and removeCallbacksAndMessages clears it on destroy.
     */
    private Runnable stopScanTask = () -> onScanTimeout();


    private NetworkDispatcher.NoOpDetectListener deviceListener = new NetworkDispatcher.NoOpDetectListener() {
        // 设备搜索的回调接口
        @Override
        public synchronized void onPhonePhone(NetworkModels.DeviceInfo dev, CommDetectors.DeviceLowInfo lowInfo) {
            // Keying by the devId string makes each device appear once; repeat detections update
            // the existing entry.
            if (scanResults.containsKey(dev.devId.toString()) == false) {
                // 不包括，则添加
                if (lowInfo.rssi >= 0) {
                    // A non-negative rssi is pinned to -127, the weakest value, so the signal bar
                    // (127 + rssi) shows 0.
                    lowInfo.rssi = -127;
                }
                // The same ScanResult2 object goes into scanResults now and into devices later on
                // the UI thread, so flags changed through the map are seen by the adapter.
                ScanResult2 r = new ScanResult2(dev, lowInfo);
                scanResults.put(dev.devId.toString(), r);


                // 发送刷新消息
                postRunnable(() -> addScanResult(r));

            } else {
                // 如果包括，则刷新UI
                ScanResult2 result = scanResults.get(dev.devId.toString());
                // For a known device, only a negative reading replaces the stored info;
                // non-negative ones are ignored.
                if (lowInfo.rssi < 0) {
                    result.device = dev;
                    result.signalInfo = lowInfo;

                    scanTask.send(true);
                }
            }
        }

        // 异步添加扫描结果
        private void addScanResult(ScanResult2 result) {
            // The sort runs before the append, so the newest device stays at the end until the
            // next refreshList.
            Collections.sort(devices, (o1, o2) -> (int) (o2.signalInfo.rssi - o1.signalInfo.rssi));
            devices.add(result);
            adapter.notifyDataSetChanged();
            mLlScanning.setVisibility(View.GONE);

            refreshCount();
        }
    };

    /**
     * Backing list for the adapter in display order, holding the same objects as scanResults.
     */
    protected List<ScanResult2> devices = new ArrayList<>();
    /**
     * True while the refresh rotation runs; onRefreshClick ignores taps meanwhile, and
     * onScanTimeout clears it.
     */
    private boolean scanning = false;
    private HashMap<String, ScanResult2> scanResults = new HashMap<>();
    private android.view.animation.Animation rotateAnimation;
    private DeviceAdapter adapter;

    public AddDevice() {

    }


    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_add_device, container, false);
        this.unbinder = bindViews(this, contentView);


        mIvBack.setOnClickListener(this::onBackClick);

        // Both collections are emptied so that a recreated view starts without earlier results.
        devices.clear();
        scanResults.clear();


        // Registration is undone in onDestroyViewHook.
        CoreData.getInstance().networkObservers.add(deviceListener);


        // 66秒后仍未扫描到任何设备，则显示未找到设备
        handler.postDelayed(stopScanTask, 66_000);

        adapter = new DeviceAdapter();
        mRvAddDevice.setAdapter(adapter);
        mRvAddDevice.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Message 0 starts the periodic rotation and scan restarts; the 66 s stopScanTask posted
        // above decides whether to show not-found.
        handler.sendEmptyMessage(0);

        mIvRefresh.setOnClickListener(this::onRefreshClick);
        llTip.setOnClickListener(this::onTipClick);
        return (LinearLayout) contentView;
    }

    /**
     * Returning 0 makes the adapter inflate item_add_device; subclasses may return their own row
     * layout.
     */
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean isConnected, boolean isRemote, boolean byTemp) {
        // The icon may not be bound yet, so the update is skipped until it is.
        if (ivBleState == null)
            return;
        // When connected the icon is in the primary theme colour at full opacity; otherwise it is
        // grey at 0.618 alpha.
        ivBleState.setTintColor(isConnected ? ThemeUtils.getPrimaryColor() : ColorUtils.parseColor("#999999"));
        ivBleState.setAlpha(isConnected ? 1 : 0.618f);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        mIvScanning.setIndicatorColor(AppSettings.getThemeColor());
        loadData(true);
        setUserVisible(true);
        refreshCount();
    }

    private void onBackClick(View view) {
        popBack();
    }

    /**
     * Click handler of the not-found panel: it restarts scanning through TaskScheduler, switches
     * back to the scanning look, and removes itself until the next timeout sets it again.
     */
    private void onNotFoundClick(View view){
        // 开始扫描
        TaskScheduler.getDefault().post(() -> startScan());
        mIvScanning.setVisibility(View.VISIBLE);
        mIvNotFound.setVisibility(View.INVISIBLE);
        mTvScanMessage.setText(R.string.scanning_device);
        mLlScanning.setOnClickListener(null);
    }

    /**
     * Counts the results not yet connected; this count drives the tip, while the total label shows
     * all devices found.
     */
    private void refreshCount() {
        // 统计未添加的设备数
        int i = 0;
        for (int j = 0; j < devices.size(); j++) {
            ScanResult2 result = devices.get(j);
            if (result != null && result.connected == false) {
                i++;
            }
        }
        int finalI = i;
        postRunnable(() -> updateFoundCount(finalI));
    }

    private void updateFoundCount(int i) {
        tvAddDevTotal.setText(UiHelper.getString(R.string.found_all_dev_total) + devices.size());
        // The tip shows once ten or more found devices are still unadded; for example, 12 found
        // with 2 added gives 10, so it shows.
        tvAddDevTip.setVisibility(i >= 10 ? View.VISIBLE : View.GONE);
    }

    private void onTipClick(View v) {

        showTipDialog();

    }


    private void showTipDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(R.layout.dialog_search_device_tip).create();
        // The dialog's views only exist once it is shown, so they are bound in the show listener.
        dialog.setOnShowListener(da -> bindConnectionDialog(dialog, da));
        dialog.show();
    }


    private void onRefreshClick(View v) {

        // Taps are ignored during a rotation, so stop messages do not pile up.
        if (scanning == false) {
            handler.sendEmptyMessage(1);
        }
    }

    private static void bindConnectionDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        Window dialogWindow = dialog.getWindow();
        ImageView imageView = (ImageView) dialogWindow.findViewById(R.id.iv_head);

        TextView mTyCancel = (TextView) dialogWindow.findViewById(R.id.tv_copy);

        mTyCancel.setOnClickListener(v -> dismissDialog(dialogInterface, v));


        // mutate() gives this button its own drawable, so the tint does not change other views
        // that share the background.
        Drawable drawable = mTyCancel.getBackground().mutate();
        DrawableCompat.setTint(drawable, ThemeUtils.getPrimaryColor());
        mTyCancel.setBackground(drawable);
    }

    private static void dismissDialog(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
    }


    @Override
    public void onDestroyViewHook() {
        // Unregisters first so no new detections post UI work, then stops the comm state through
        // TaskScheduler and drops queued messages and stopScanTask.
        CoreData.getInstance().networkObservers.remove(deviceListener);

        TaskScheduler.getDefault().post(() -> AddDevice.stopScan());
        handler.removeCallbacksAndMessages(null);
        super.onDestroyViewHook();
    }


    private static void stopScan() {
        CoreData.getInstance().networkManager.commState.stop();
    }

    /**
     * Ends the scanning state; only an empty list switches to the not-found look and makes the
     * panel tappable to scan again.
     */
    private void onScanTimeout() {
        scanning = false;
        if (adapter.getItemCount() == 0) {

            mIvScanning.setVisibility(View.INVISIBLE);
            mIvNotFound.setVisibility(View.VISIBLE);
            mTvScanMessage.setText(R.string.no_device_found);

            mLlScanning.setOnClickListener(this::onNotFoundClick);
        }
    }


    protected class DeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TintImageView addButton;
        public TextView title;
        public TextView desc;
        public ProgressBar progress;
        public SignalView signal;
        public View rootView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        private DeviceAdapter() {
            // Stable ids keep each row tied to the same device across re-sorts; see getItemId.
            this.setHasStableIds(true);
        }


        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int item_add_int = getItemLayoutId();
            View view = LayoutInflater.from(getActivity()).inflate(
                    (item_add_int == 0 ? R.layout.item_add_device :item_add_int) , parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            holder.icon = (ImageView) view.findViewById(com.yalantis.ucrop.R.id.icon);
            holder.addButton = (TintImageView) view.findViewById(com.yalantis.ucrop.R.id.add);
            holder.title = (TextView) view.findViewById(com.yalantis.ucrop.R.id.title);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            holder.progress = (ProgressBar) view.findViewById(R.id.progress);
            holder.signal = (SignalView) view.findViewById(R.id.signal);
            return holder;
        }


        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            // The connection flags are read from the scanResults entry, which is the same object
            // as devices.get(position).
            final NetworkModels.DeviceInfo dev = devices.get(position).device;

            // 网络管理器状态
            GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
            // 这个设备存在
            NetworkModels.DeviceInfo find = network != null ? network.findDevice(dev.devId) : null;
            Boolean connected = scanResults.get(dev.devId.toString()).connected;
            Boolean connecting = scanResults.get(dev.devId.toString()).connecting;
            // A device already in the local network but not added in this session gets the
            // device_exist_and_add_again hint.
            if (find != null && connected == false) {
                holder.desc.setText(R.string.device_exist_and_add_again);
                holder.desc.setVisibility(View.VISIBLE);
            } else {
                holder.desc.setVisibility(View.GONE);
            }

            loadImageByKeyDeferred(dev, holder.icon);
            holder.icon.setSelected(true);
            holder.title.setText(dev.name);
            // While connecting, the progress bar replaces the add button; once connected, the
            // button becomes a confirm icon in simplicityIcColor.
            holder.addButton.setVisibility(connecting ? View.GONE : View.VISIBLE);
            holder.addButton.setImageResource(connected ? R.drawable.simplicity_confirm : R.drawable.add);
            holder.addButton
                    .setTintColor(connected ? getResources().getColor(R.color.simplicityIcColor) : ThemeUtils.getPrimaryColor());

            holder.progress.setVisibility(connecting ? View.VISIBLE : View.GONE);
            holder.signal.setMax(127);
            holder.signal.setSignalColor(ThemeUtils.getPrimaryColor());
            // rssi from -127 to 0 maps onto 0 to 127, so -60 gives 67 out of 127.
            holder.signal.setSignal((int) (127 + devices.get(position).signalInfo.rssi));

            // Connected rows get no click handler, so a device cannot be submitted again after
            // success.
            holder.addButton.setOnClickListener(connected ? null : v -> {
                // 检查管理员或登陆状态
                boolean isAdmin = NetworkUiHelper.checkAdmin(true);
                // Adding needs checkAdmin to pass and a local network to exist; if either fails,
                // the row is left unchanged.
                if (!isAdmin)
                    return;
                GlobalNetwork localNetwork = CoreData.getInstance().networkManager.getLocalNetwork();
                if (localNetwork == null)
                    return;

                // 正在往网络中添加设备
                scanResults.get(dev.devId.toString()).connecting = true;
                // connecting was set on the shared result just before this, so a rebind during the
                // transaction keeps showing progress.
                holder.progress.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);

                // 添加事务
                NetTrans.AddDeviceTrans trans = new NetTrans.AddDeviceTrans(dev, devices.get(position).signalInfo,
                        find);
                // The adapter is held weakly so that a finished transaction does not keep a
                // discarded adapter alive.
                WeakReference<DeviceAdapter> ref = new WeakReference<>(this);
                // The callback always clears connecting. On success it stores the device as a
                // Target with weight 0, marks it connected and redraws the row at the position
                // captured at bind time.
                trans.setCallback((trans2, code, msg) -> {
                    ScanResult2 result = scanResults.get(dev.devId.toString());
                    if (result != null)
                        result.connecting = false;

                    // Default message: RESULT_SHORT_ID_FAILED and any other unlisted code keep it,
                    // while timeout and error choose their own.
                    int messageId = R.string.add_device_failed;
                    if (code == TransDispatcher.RESULT_SUCCESS) {
                        // 基础信息加载到本地
                        Target target = new Target(trans.devConf);
                        // 初始值为0
                        target.setWeight(0);
                        RecentStore.loadWeightAsync(target, null);

                        messageId = R.string.add_device_success;

                        if (result != null)
                            result.connected = true;

                        postRunnable(() -> notifyItemChangedSafe(ref, position));
                    } else if (code == TransDispatcher.RESULT_SHORT_ID_FAILED) {
                        // 保持默认提示
                    } else if (code == TransDispatcher.RESULT_TIMEOUT) {
                        messageId = R.string.add_device_timeout;
                    }  else if (code == TransDispatcher.RESULT_ERROR) {
                        messageId = R.string.add_device_error;
                    }

                    if (code == TransDispatcher.RESULT_SUCCESS)
                        AppHelper.postToastRes(messageId, 0);
                    else {
                        // Failure toasts append the code, giving text such as "<message>: <code>".
                        String str = AppHelper.getString2(messageId) + ": " + code;
                        AppHelper.showToastNow(str, 0);
                    }
                });
                localNetwork.dispatcher.submit(trans);
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions past the end of the list fall back to the base implementation.
            if (devices.size() <= position)
                return super.getItemId(position);
            long devId = devices.get(position).device.getLongId();
            // A device long id of -1 falls back to the position as the item id.
            return devId == -1 ? position : devId;
        }
    }

    /**
     * Static, so the posted runnable reaches the adapter only through the weak reference and skips
     * the update if it is gone.
     */
    private static void notifyItemChangedSafe(WeakReference<DeviceAdapter> ref, int position) {
        if (ref.get() != null)
            ref.get().notifyItemChanged(position);
    }

    /**
     * Scan state for one device, shared by scanResults and devices; device and signalInfo are
     * replaced when a newer negative reading arrives.
     */
    public class ScanResult2 {
        public NetworkModels.DeviceInfo device;
        public CommDetectors.DeviceLowInfo signalInfo;
        public boolean connected;
        public boolean connecting;

        ScanResult2(NetworkModels.DeviceInfo dev, CommDetectors.DeviceLowInfo signal) {
            device = dev;
            signalInfo = signal;
            connected = false;
            connecting = false;
        }
    }
}
