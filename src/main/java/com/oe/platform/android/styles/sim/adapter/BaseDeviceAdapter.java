/*
 * Binds device rows in a list: each bind first paints the row from the cached online and switch
 * values in NetworkUiHelper.statusById and flagsById, keyed by the target's short id. When the
 * local network knows the device, it then hands a runnable to AppHelper.postToMainThread that
 * reads live connection, switch, delay and power values. It posts the view update back through the
 * main-looper handler. That update applies only if the holder's tag still equals the item id, and
 * it writes the live values back into both caches. The on and off buttons send switch contexts and
 * update the same flag cache, and sub-unit rows open their parent device's page on click.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.styles.sim.SceneDetailFragment;
import com.oe.platform.android.styles.sim.SingleRoomFragment;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.BinaryPayload;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.dalvetec.utils.BitUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * T must extend DeviceHolder so the bind code can reach the icon, texts, marks and switch views
 * directly.
 */
public abstract class BaseDeviceAdapter<T extends BaseDeviceAdapter.DeviceHolder> extends BaseItemAdapter<T> {

    private static final String TAG = "e";

    /**
     * Bound to the main looper; the live-state update computed in the posted runnable is pushed
     * back through it before any view is touched.
     */
    protected Handler handler;

    /**
     * When true, each on or off press also calls RecentStore.loadWeightAsync for the target.
     */
    protected boolean detailsEnabled;
    /**
     * When true, every bound row gets the rounded white background; when false the background is
     * left as it is.
     */
    protected boolean whiteBackground;

    /**
     * Both flags default to false.
     */
    public BaseDeviceAdapter() {
        handler = new Handler(Looper.getMainLooper());
        detailsEnabled = false;
        whiteBackground = false;
    }

    public BaseDeviceAdapter(boolean detailsEnabled, boolean whiteBackground) {
        handler = new Handler(Looper.getMainLooper());
        this.detailsEnabled = detailsEnabled;
        this.whiteBackground = whiteBackground;
    }

    /**
     * The row id comes from the target's long hash. Two targets may share an id, and the stale-row
     * check in onBindViewHolder relies on the same value.
     */
    @Override
    protected long getItemId(Target t) {
        /// may not be unique, but ok
        return t.longHashCode(t.hashCode());
    }

    /**
     * Runs in two phases: a synchronous paint from cached values, then an asynchronous refresh
     * that may overwrite the icon, status and extra text once live state is read.
     */
    @Override
    public void onBindViewHolder(T h, Target t) {

        // The tag is the same id the async callback compares against, so a recycled holder rebound
        // to another item ignores the stale result.
        final long tagId = getItemId(t);
        h.itemView.setTag(tagId);

        if (this.whiteBackground) {
            h.itemView.setBackgroundResource(R.drawable.round_rect_white_alpha);
        }

        // The short id keys both caches and the switch commands sent by the buttons.
        int shortId = t.shortId();
        h.nameText.setText(t.name());

        TargetAdapterHelper.setClickListeners(h, h.icon, t);
        AppConfig.imageCache.setDeviceIcon(
                (DeviceInfo) t.getSubject(), h.icon);

        int rawType = t.rawType();
        Boolean statusValue = NetworkUiHelper.statusById.get(shortId);
        // A missing cached status counts as online for non-WiFi types, so such a row shows as
        // online until the live check says otherwise.
        boolean online = statusValue == null ? true : statusValue;

        if (h.statusText != null) {

            if (rawType == DeviceCatalog.DeviceType.WIFI) {
                // 没有返回值过，默认不在线
                online = statusValue != null && statusValue;
                // Example: statusValue null gives online false, so the status text is hidden until
                // a live result marks the device online.
                h.statusText.setVisibility(online ? View.VISIBLE : View.GONE);
            } else {
                // For other types the status text is visible only for device-like or excluded
                // types, whatever the cached value.
                h.statusText.setVisibility(NetworkUiHelper.isDeviceLike(rawType) || NetworkUiHelper.isExcludedType(rawType) ? View.VISIBLE : View.GONE);
            }
        }

        GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
        // With no current network, the live-state part is skipped; the marks and switch buttons
        // at the end of this method are still set.
        if (t.isDevice() && network != null) {
            final DeviceInfo dao = (DeviceInfo) t.getSubject();

            // For a sub-unit row, a click opens the parent device (getPid) when the network can
            // find it, replacing any item click listener set earlier; otherwise that earlier
            // listener stays.
            if (dao.hasUnitIndex()) {
                final UniId realId = dao.getPid();
                final DeviceInfo ddao = realId == null ? null : network.findDevice(realId);
                if (ddao != null) {
                    h.itemView.setOnClickListener(v -> openDevice(t, ddao, realId, v));
                }
            }

            final BaseDevice device = network.getDeviceByShortId(shortId);
            // With no live device the switch buttons are hidden and no async refresh is scheduled,
            // so the status text keeps only what was set above.
            if (device == null) {
                h.switchLayout.setVisibility(View.GONE);
            } else {

                if (NetworkUiHelper.isDeviceLike(rawType)) {    // 设备，要显示在线状态
                    if (h.statusText != null) {
                        h.statusText.setBackgroundResource(R.drawable.bg_online_offline);
                        if (online) {
                            h.statusText.setText(R.string.online);
                            h.statusText.setTextColor(AppHelper.getColor2(R.color.green));
                            h.statusText.setSelected(true);
                        } else {
                            h.statusText.setText(R.string.offline);
                            h.statusText.setTextColor(AppHelper.getColor2(R.color.red));
                            h.statusText.setSelected(false);
                        }
                    }
                } else if (NetworkUiHelper.isExcludedType(rawType)) {
                    if (h.statusText != null) {
                        h.statusText.setBackground(null);
                        h.statusText.setText(R.string.sleep_status);
                        h.statusText.setTextColor(AppHelper.getColor2(R.color.subSbTextColor));
                    }
                }

                // Missing values for non-sub-unit rows are also treated as off here.
                Boolean switchValue = NetworkUiHelper.flagsById.get(shortId);
                // 子单元如果没值先默认不开
                final boolean isSwitchOn = switchValue != null && switchValue;
                // The icon is selected only when online, switched on, and the row is a sub-unit or
                // countAll() is false.
                h.icon.setSelected(online && isSwitchOn
                        && (dao.hasUnitIndex() || !dao.countAll()));

                // The on and off buttons appear only for modes NetworkUiHelper.isSwitchable
                // accepts.
                h.switchLayout.setVisibility(NetworkUiHelper.isSwitchable(device.getMode()) ?
                        View.VISIBLE : View.GONE);

                // The runnable's id combines this adapter's hash with the item id as hashCode() *
                // 31 + getItemId(t).
                AppHelper.postToMainThread(new IdRunnable(hashCode() * 31 + getItemId(t)) {
                    @Override
                    public void run() {
                        final BinaryPayload dInfo = device.getStatus();
                        final long delay = device.getDelay();
                        final long power = dInfo.readLong(16, -1L);

                        // The type is used below only for the AUTH_TOOL check, where a value of 0
                        // or less shows the not-in-any-room message.
                        final int type = network.getTypeOf(t.uniId());
                        final BitUtils.MutableRef<Object> c = new BitUtils.MutableRef<>(null);
                        boolean connected = device.ensureConnected();
                        // A WiFi device counts as connected only if it is connected and also has a
                        // link config; the config is kept in c for the subtitle branch.
                        if (rawType == DeviceCatalog.DeviceType.WIFI) {
                            c.value = network.getWifiLinkConfig(t.uniId());
                            connected = connected && c.value != null;
                        }

                        // set switch status
                        boolean switchedOn = false;
                        // A sub-unit reads its state from one bit of the parent's timestamp, and
                        // only when the parent is flagged. Example: unit 2 and timestamp 5 (binary
                        // 101) give 5 & 4 = 4, so on; unit 1 gives 5 & 2 = 0, so off. A missing
                        // unitIndex gives -1 and leaves it off.
                        if (dao.hasUnitIndex()) {
                            final Integer unit = dao.getProp("unitIndex", -1);
                            final UniId powerId = dao.getPid();
                            if (unit >= 0 && powerId != null) {
                                final BaseDevice fd = network.getDeviceHandler(powerId);
                                if (fd != null && fd.isFlagged()) {
                                    switchedOn = (fd.getTimeStamp() & (1L << unit)) != 0L;
                                }
                            }
                        } else {
                            switchedOn = device.isFlagged();
                        }
                        // Final copies so the lambda posted below can capture the computed state.
                        final AtomicBoolean onlineState = new AtomicBoolean(connected);
                        final boolean switchState = switchedOn;

                        BaseDeviceAdapter.this.handler.post(() -> {
                            // skip if the holder has been rebound to another item meanwhile
                            Object v3 = h.itemView.getTag();
                            if (v3 instanceof Long && ((Long) v3) == tagId) {
                                h.icon.setSelected(onlineState.get() && switchState &&
                                        (dao.hasUnitIndex() || !dao.countAll()));

                                // Writing the live results into the caches lets the next bind
                                // paint this row correctly before its own async refresh finishes.
                                NetworkUiHelper.flagsById.put(shortId, switchState);
                                NetworkUiHelper.statusById.put(shortId, onlineState.get());
                                if (NetworkUiHelper.isDeviceLike(rawType)) {
                                    if (h.statusText != null) {
                                        if (onlineState.get()) {
                                            h.statusText.setText(R.string.online);
                                            h.statusText.setTextColor(AppHelper.getColor2(R.color.green));
                                            h.statusText.setSelected(true);
                                        } else {
                                            h.statusText.setText(R.string.offline);
                                            h.statusText.setTextColor(AppHelper.getColor2(R.color.red));
                                            h.statusText.setSelected(false);
                                        }
                                    }
                                }
                                //副标题的刷新
                                if (h.extraText == null) {
                                    // Rows whose layout has no extra text stop here, after the
                                    // icon and status update.
                                    return;
                                }
                                // For WiFi the subtitle only reports a missing config; an existing
                                // config leaves the extra text unchanged and just decides whether
                                // the status text shows.
                                if (rawType == DeviceCatalog.DeviceType.WIFI) {
                                    // WiFi灯：显示是否已配置
                                    if (c.value == null) {
                                        h.extraText.setVisibility(View.VISIBLE);
                                        h.extraText.setTextColor(AppHelper.getColor2(R.color.red));
                                        h.extraText.setText(R.string.wifi_no_config);
                                        // 隐藏在线状态
                                        if (h.statusText != null) {
                                            h.statusText.setVisibility(View.GONE);
                                        }
                                    } else if (onlineState.get()) {
                                        // 显示在线状态
                                        if (h.statusText != null) {
                                            h.statusText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // 隐藏在线状态
                                        if (h.statusText != null) {
                                            h.statusText.setVisibility(View.GONE);
                                        }
                                    }
                                } else if (rawType == DeviceCatalog.CurtainType.CURTAIN && delay >= 0) {
                                    // 百分比显示
                                    h.extraText.setVisibility(View.VISIBLE);
                                    // Shows 100 minus the delay, e.g. a delay of 30 displays 70; a
                                    // negative delay skips this branch.
                                    h.extraText.setText(AppHelper.getFormattedString(R.string.curtain_percent,
                                            100L - delay));
                                    h.extraText.setTextColor(AppHelper.getColor2(R.color.subSbTextColor));
                                } else if (rawType == DeviceCatalog.DeviceType.AUTH_TOOL &&
                                        type <= 0) {
                                    // An auth tool whose network type is 0 or less gets a red
                                    // not-in-any-room subtitle.
                                    h.extraText.setVisibility(View.VISIBLE);
                                    h.extraText.setText(R.string.auth_tool_not_in_any_room);
                                    h.extraText.setTextColor(AppHelper.getColor2(R.color.red));
                                } else if (power > 0L) {
                                    // 显示电量
                                    h.extraText.setText(AppHelper.getFormattedString(R.string.battery, power + "%"));
                                    // Battery is shown only when power is above zero; the -1
                                    // default for a missing value falls through to hiding the
                                    // extra text.
                                    h.extraText.setVisibility(View.VISIBLE);
                                } else {
                                    h.extraText.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
            }
        }

        // The test mark shows for non-release targets, and the top mark shows for any positive
        // weight.
        h.testMark.setVisibility(t.isRelease() ? View.GONE : View.VISIBLE);
        h.topMark.setVisibility(t.getWeight() > 0 ? View.VISIBLE : View.GONE);

        // The listeners capture this bind's shortId and target, so they are replaced on every
        // rebind.
        h.onButton.setOnClickListener(v -> switchOn(shortId, t, v)); // 开
        h.offButton.setOnClickListener(v -> switchOff(shortId, t, v)); // 关

    }


    /**
     * The cached flag is updated optimistically, and only when connected or syncing. The icon is
     * not redrawn here; the next bind reads the updated cache. The command itself is sent by
     * t.shortId().
     */
    private void switchOn(int shortId, Target t, View v) {
        //Set the switch status of the device to on
        if (AppConfig.connected || AppConfig.syncing) {
            NetworkUiHelper.flagsById.put(shortId, true);
        }
        AppHelper.pulseView(v);

        NetworkUiHelper.sendContext(t.shortId(), new ActContext.SwitchContext(true));
        if (this.detailsEnabled) {
            RecentStore.loadWeightAsync(t, null);
        }
    }

    /**
     * Mirror of switchOn with false.
     */
    private void switchOff(int shortId, Target t, View v) {
        //Set the switch status of the device to off
        if (AppConfig.connected || AppConfig.syncing) {
            NetworkUiHelper.flagsById.put(shortId, false);
        }
        AppHelper.pulseView(v);

        NetworkUiHelper.sendContext(t.shortId(), new ActContext.SwitchContext(false));
        if (this.detailsEnabled) {
            RecentStore.loadWeightAsync(t, null);
        }
    }

    /**
     * Records the target as recent, then builds page arguments from the parent device rather than
     * the sub-unit row. It resolves the page class from DeviceStyleRegistry, with tag targets
     * falling back to SingleRoomFragment. It returns silently when no class, main activity or
     * current fragment is available.
     */
    private static void openDevice(Target t, DeviceInfo ddao, UniId realId, View v) {

        RecentStore.loadWeightAsync(t, null);

        final Bundle args = new Bundle();
        args.putInt("shortId", ddao.shortId);
        args.putString("uniId", realId.toString());
        args.putBoolean("isGroup", false);
        args.putString("name", ddao.name);

        args.putInt("type", ddao.getValue());
        Class clazz = DeviceStyleRegistry.getStyleForTarget(t);
        if (clazz == null && t.isTag()) {
            clazz = SingleRoomFragment.class;
        }
        if (clazz == null) {
            return;
        }

        final MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) return;
        final BaseFragment frg = mainActivity.getCurrentFragment();
        if (frg == null) return;

        // Pending data, plus the scene key for scenes, is stored before the page is opened.
        AppConfig.setPendingData(t.getSubject());


        if (t.isScene()) {
            AppConfig.putObject(SceneDetailFragment.Companion.getSceneKey(), t.getSubject());
        }
        frg.openPageKeepBack(clazz, args);

    }

    /**
     * Views are looked up once by id. statusText and extraText are null-checked during binding,
     * but the others are used directly, so layouts using this holder need those ids.
     */
    public static class DeviceHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView testMark;  // 是否显示测试状态
        public ImageView topMark; // 是否置顶标记
        public TextView nameText; // 名字
        public TextView statusText; // 状态文字
        public TextView extraText; // 额外文字
        public TextView offButton; // 关闭按钮
        public TextView onButton; // 打开按钮
        public LinearLayout switchLayout;  // 开关按钮布局


        public DeviceHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            testMark = (ImageView) itemView.findViewById(R.id.ivTestMark);
            topMark = (ImageView) itemView.findViewById(R.id.ivTop);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            extraText = (TextView) itemView.findViewById(R.id.tvExtra);
            offButton = (TextView) itemView.findViewById(R.id.tvOff);
            onButton = (TextView) itemView.findViewById(R.id.tvOn);
            switchLayout = (LinearLayout) itemView.findViewById(R.id.llSwitch);
        }
    }
}
