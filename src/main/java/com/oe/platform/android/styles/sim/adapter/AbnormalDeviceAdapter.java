/*
 * Builds the rows of a list of devices in a warning, error or offline state, with deviceType
 * picking which reading each row describes. bindDevice tags the row view with the item key, fills
 * the name, icon and description text, and then seeds the icon's selected state from two
 * NetworkUiHelper maps keyed by shortId. If the local network knows the device, bindDevice posts a
 * task that checks the connection and reports back through a main-looper Handler. That callback
 * applies its result only if the row's tag still holds the same key, and it also writes both maps
 * so the next bind starts from that result. The on and off buttons send switch commands through
 * their own listener classes.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.SimMaintainFragment;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.base.protocol.ProtocolFields;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.BitUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 警告/错误/离线的设备列表
 */
public final class AbnormalDeviceAdapter extends ItemViewBinder {

    /**
     * Fixed for each adapter instance; it chooses both the timer field read in bindDevice and
     * which description string is built.
     */
    private final int deviceType;

    private final String tag = AbnormalDeviceAdapter.class.getSimpleName();

    /**
     * Bound to the main looper, so the result of the background check in bindDevice is applied on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbnormalDeviceAdapter(int deviceType) {
        this.deviceType = deviceType;
    }

    public final Handler getHandler() {
        return mainHandler;
    }

    protected BaseDeviceAdapter.DeviceHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseDeviceAdapter.DeviceHolder(inflater.inflate(R.layout.item_abnormal_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindDevice((BaseDeviceAdapter.DeviceHolder) holder, (NetworkModels.DeviceInfo) item);
    }

    protected void bindDevice(final BaseDeviceAdapter.DeviceHolder holder, final NetworkModels.DeviceInfo target) {

        // The key stored as the view tag lets the delayed callback tell whether this holder has
        // since been rebound to a different item.
        final long itemKey = getItemId(target);
        View itemView = holder.itemView;
        itemView.setTag(itemKey);

        final int shortId = target.shortId;

        TextView nameView = holder.nameText;
        nameView.setText(target.name);


        AppConfig.imageCache.setDeviceIcon(target, holder.icon);

        // statusText and extraText may be absent from the inflated layout, so every use of them is
        // null-checked.
        if (holder.statusText != null) {
            holder.statusText.setVisibility(View.GONE);
        }

        if (holder.extraText != null) {
            holder.extraText.setVisibility(View.VISIBLE);
        }

        if (holder.extraText != null) {
            holder.extraText.setTextColor(AppHelper.getColor(R.color.warning));
        }

        // Reads the raw value stored under deviceType, with 0 as the default, and converts it
        // through RangeTable; only the non-offline branches use the converted value.
        long parameter = target.getTimer().readLong(deviceType, 0);
        final double value = ProtocolFields.RangeTable.convert(deviceType, parameter);
        if (holder.extraText != null) {
            String desc = "";
            // The offline filter's tag id is tested before the fixed codes; 17, 16, 160, 35 and 36
            // format the converted value, while 42 and 41 map it to a level, and any other code
            // leaves desc empty.
            if (deviceType == SimMaintainFragment.Companion.getOfflineFilter().getTagId()) {
                // lastSeen of 0 or less means nothing was ever received. Otherwise the
                // elapsed time is now minus that value, e.g. 90000 ms.
                if (target.lastSeen > 0) {
                    long offline = System.currentTimeMillis() - target.lastSeen;
                    desc = AppHelper.getFormattedString(R.string.offline_more_than, AppHelper.formatDuration(offline));
                } else {
                    desc = AppHelper.getString(R.string.never_online);
                }
            } else if (deviceType == 17) {
                desc = AppHelper.getFormattedString(R.string.internal_temp_n_degree, value);
            } else if (deviceType == 16) {
                desc = AppHelper.getFormattedString(R.string.battery_n_percent, value);
            } else if (deviceType == 160) {
                desc = AppHelper.getFormattedString(R.string.power_consum_n_kwh, value);
            } else if (deviceType == 35) {
                desc = AppHelper.getFormattedString(R.string.temp_n_degree, value);
            } else if (deviceType == 36) {
                desc = AppHelper.getFormattedString(R.string.humidity_n_percent, value);
            } else if (deviceType == 42) {
                // The value is truncated to int before matching: 1 is great, 2 is good, 3 is mild
                // pollution, and anything else, including 0, is severe; for example 2.7 becomes 2
                // and shows good.
                int pm25Res = (int) value == 1 ? R.string.great : (((int) value == 2) ? R.string.good :
                        ((int) value == 3 ? R.string.mild_pollution :
                                R.string.severe_pollution));
                CharSequence pm25String = AppHelper.getString(pm25Res);
                desc = AppHelper.getFormattedString(R.string.pm25_n_level, pm25String);
            } else if (deviceType == 41) {
                int airRes = (int) value == 1 ? R.string.great : (((int) value == 2) ? R.string.good :
                        ((int) value == 3 ? R.string.mild_pollution :
                                R.string.severe_pollution));
                CharSequence airString = AppHelper.getString(airRes);
                desc = AppHelper.getFormattedString(R.string.air_quality_n_level, airString);
            }
            holder.extraText.setText(desc);
        }

        final int category = target.getValue();

        // With no cached status the device counts as online.
        Boolean status = NetworkUiHelper.statusById.get(shortId);
        boolean isOnline = status != null ? status : true;

        GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
        // Returning here also skips the switch layout, the marks and the click listeners set
        // further down.
        if (network == null) {
            return;
        }

        final BaseDevice device = network.getDeviceByShortId(shortId);
        if (device != null) {

            Boolean prevFlag = NetworkUiHelper.flagsById.get(shortId);
            // With no cached flag the device counts as not flagged.
            boolean isDirty = prevFlag != null ? prevFlag : false;

            ImageView iconView = holder.icon;
            // Uses the cached values so the icon shows the last known state until the posted task
            // reports.
            iconView.setSelected(isOnline && isDirty && !target.countAll());

            // The task id is this adapter's hashCode times 31 plus the item id.
            AppHelper.postToMainThread(new IdRunnable(hashCode() * 31 + getItemId(target)) {

                @Override
                public void run() {
                    device.getStatus();

                    BitUtils.MutableRef<Object> ref = new BitUtils.MutableRef<>(null);
                    // For the merged category, success also needs a non-null WiFi link config for
                    // devId; if that config is null, the result is false even when ensureConnected
                    // succeeded.
                    boolean result = device.ensureConnected();
                    if (category == NetworkModels.DeviceCatalog.Kinds.MERGED) {
                        ref.value = network.getWifiLinkConfig(target.devId);
                        result = result && ref.value != null;
                    }

                    final boolean finished = result;
                    boolean flag = device.isFlagged();

                    // Holds the final result for the inner runnable that runs on the main looper.
                    final AtomicBoolean status = new AtomicBoolean(finished);

                    getHandler().post(new Runnable() {

                        @Override
                        public final void run() {

                            View itemView = holder.itemView;
                            Object tagObj = itemView.getTag();
                            // If the tag no longer equals itemKey, the row now shows another item,
                            // and the result is dropped: neither the icon nor the caches change.
                            if (tagObj != null && tagObj instanceof Long && tagObj.equals(itemKey)) {

                                ImageView iconView = holder.icon;
                                iconView.setSelected(status.get() && flag && !target.countAll());
                                // The only place the two caches are written, so a later bind of
                                // this shortId starts from this result.
                                NetworkUiHelper.flagsById.put(shortId, flag);
                                NetworkUiHelper.statusById.put(shortId, status.get());

                            }
                        }
                    });
                }
            });

            LinearLayout switchOuterView = holder.switchLayout;
            // The switch buttons are shown only for modes that isSwitchable accepts; a device the
            // network does not know always hides them.
            switchOuterView.setVisibility(NetworkUiHelper.isSwitchable(device.getMode()) ? View.VISIBLE : View.GONE);
        } else {
            LinearLayout switchOuterView = holder.switchLayout;
            switchOuterView.setVisibility(View.GONE);
        }

        ImageView devTestView = holder.testMark;
        devTestView.setVisibility(View.GONE);

        ImageView devTopView = holder.topMark;
        devTopView.setVisibility(View.GONE);

        // The listeners are replaced on every bind, so a recycled holder acts on the item it
        // currently shows.
        TargetAdapterHelper.setClickListeners(holder, holder.icon, new Target(target));
        holder.onButton.setOnClickListener(new OnSwitchOnClickListener(target));
        holder.offButton.setOnClickListener(new OnSwitchOffClickListener(target));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }
}
