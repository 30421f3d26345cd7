/*
 * Lists every device and group of the current network in a scrolling list, each row with on and
 * off buttons, and offers adding a device or creating a group. onReadyHook rebuilds the shared
 * deviceItems list, devices first and then groups, and posts the adapter setup; the adapter reads
 * that list directly by position. While the page is resumed, a network listener reloads the
 * network and refreshes the list when a device's phone code changes. Row taps open the device's
 * registered control page or the group light page, and long presses open the edit menu. Creating a
 * group submits a transaction whose success opens the group editor.
 */
package com.oe.platform.android.styles.green;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import java.util.ArrayList;
import java.util.List;

public class GreenDevice extends BaseFragment {
    private final static String TAG = "GreenDevice";

    @BindView(R.id.rv_device)
    RecyclerView mRvDevice;

    @BindView(R.id.iv_add)
    ImageView mIvAdd;

    @BindView(R.id.iv_ble_state)
    ImageView mIvBleState;

    /**
     * Mixed list of DeviceInfo and GroupItem objects; the adapter tells them apart with instanceof
     * and treats anything that is not a DeviceInfo as a GroupItem.
     */
    private List<Object> deviceItems = new ArrayList<>();

    private DeviceAdapter adapter;

    /**
     * Added in onResumeHook and removed in onPauseHook, so list refreshes from network events only
     * happen while the page is resumed.
     */
    private final NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo deviceInfo, int oldCode) {
            // Events without a device are ignored; otherwise loadNetwork runs, then the adapter
            // notification is posted.
            if (deviceInfo == null) return;
            loadNetwork(network);
            postRunnable(this::notifyChanged);
        }

        private void notifyChanged() {
            // The adapter exists only after setupDeviceList has run, so an event that arrives
            // earlier finds it null.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_green_device, container, false);
        unbinder = bindViews(this, view);
        mIvAdd.setOnClickListener(this::showAddDialog);
        // onReadyHook is queued on the main thread instead of being run inside view creation.
        AppHelper.runOnMainThread(this::onReadyHook);
        return (LinearLayout) view;
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean isCurrent, boolean cloudVisible, boolean isLogin) {
        // The null check covers calls that arrive before binding or after unbind has cleared the
        // field.
        ImageView mIvCloudState = this.mIvBleState;
        if (mIvCloudState == null) return;
        // Full opacity marks the current network; any other network dims the icon to 0.372.
        mIvCloudState.setAlpha(isCurrent ? 1f : 0.372f);
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        CoreData.getInstance().networkEventObservers.remove(networkListener);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        setUserVisible(true);
        CoreData.getInstance().networkEventObservers.add(networkListener);
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }

    @Override
    public void onReadyHook() {
        // Clearing first stops repeated calls, such as the one after a successful edit, from
        // duplicating rows; with no network the list stays empty.
        deviceItems.clear();
        if (network != null) {
            deviceItems.addAll(network.getAllDevices());
            deviceItems.addAll(network.getGroups());
        }
        // Each call creates a new layout manager and adapter, which also redraws the whole list.
        postRunnable(this::setupDeviceList);
    }

    private void setupDeviceList() {
        mRvDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvDevice.setAdapter(adapter = new DeviceAdapter());
    }

    private void showAddDialog(View view) {
        AppHelper.showBottomDialog(getActivity(), R.layout.dialog_green_add_device, this::setupAddDialog);
    }

    // On success the newly created group is opened for editing.
    private void onGroupSaved(NetTrans.AddGroupTrans trans, NetTrans result, int resultCode, String originMessage) {
        // Any code other than CODE_1 is a failure, shown with the returned message appended.
        if (resultCode != TransDispatcher.CODE_1) {
            AppHelper.showToastNow(getString(2131755438) + ":" + originMessage, Toast.LENGTH_SHORT);
        } else {
            Bundle bundle = new Bundle();
            // The new group's shortId comes from the result transaction, while its name comes from
            // the submitted one.
            bundle.putInt("shortId", ((NetTrans.AddGroupTrans) result).group.shortId);
            bundle.putString("name", trans.groupName);
            bundle.putBoolean("isEdit", true);
            openPageKeepBack(GreenEditGroup.class, bundle);
        }
    }

    private void setupAddDialog(Dialog dialog, Window window) {
        // Without a network neither option gets a handler, so tapping either row does nothing.
        if (network == null) return;
        window.findViewById(R.id.ll_add_device).setOnClickListener(v -> onAddDeviceClick(dialog, v));
        window.findViewById(R.id.ll_add_group).setOnClickListener(v -> onAddGroupClick(dialog, v));
    }

    private void onAddGroupClick(Dialog dialog, View view) {
        dialog.dismiss();
        // The name dialog's views are wired in the show listener, once the dialog has been shown
        // and its content view set up.
        final AlertDialog customDialog = new AlertDialog.Builder(getActivity()).setView(R.layout.dialog_create_group).create();
        customDialog.setOnShowListener(d -> setupGroupNameDialog(customDialog, d));
        customDialog.show();
    }

    private void onAddDeviceClick(Dialog dialog, View view) {
        dialog.dismiss();
        openPageKeepBack(GreenAddDevice.class, null);
    }

    private void setupGroupNameDialog(AlertDialog customDialog, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Window window = dialog.getWindow();
        EditText editText = window.findViewById(R.id.edit);
        View tvConfirm = window.findViewById(R.id.confirm);
        View tvCancel = window.findViewById(R.id.cancel);
        tvConfirm.setOnClickListener(v -> onNameConfirm(editText, customDialog, v));
        tvCancel.setOnClickListener(v -> onNameCancel(editText, customDialog, v));
    }

    private void onNameConfirm(EditText edit, AlertDialog dialog, View v) {
        AppHelper.hideKeyboard(edit.getWindowToken());
        String name = edit.getText().toString().trim();
        // A blank or whitespace-only name keeps the dialog open and shows a toast; a valid name
        // submits the group and closes the dialog at once, before the result arrives.
        if (TextUtils.isEmpty(name)) {
            AppHelper.postToastRes(R.string.input_cannot_be_empty, Toast.LENGTH_SHORT);
        } else {
            NetTrans.AddGroupTrans trans = new NetTrans.AddGroupTrans(name);
            trans.setCallback((result, code, message) -> onGroupSaved(trans, result, code, message));
            network.dispatcher.submit(trans);
            dialog.dismiss();
        }
    }

    private static void onNameCancel(EditText edit, AlertDialog dialog, View v) {
        AppHelper.hideKeyboard(edit.getWindowToken());
        dialog.dismiss();
    }

    /**
     * Holds the row views of item_green_device so that binding does not look them up again.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        TextView tvOn;
        TextView tvOff;
        LinearLayout onOffLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            count = itemView.findViewById(R.id.tv_count);
            tvOn = itemView.findViewById(R.id.tv_on);
            tvOff = itemView.findViewById(R.id.tv_off);
            onOffLayout = itemView.findViewById(R.id.ll_onoff);
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private DeviceAdapter() {
            // Stable ids come from getItemId, which lets the list track rows across full data
            // refreshes.
            setHasStableIds(true);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_green_device, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            Object item = deviceItems.get(position);
            int shortId;
            boolean isGroup;
            // A one-element array lets the click lambda read the device type value that is set
            // later in this method; it stays 0 for groups.
            int[] value = new int[]{0};
            if (item instanceof DeviceInfo) {
                DeviceInfo device = (DeviceInfo) item;
                loadImageByKeyDeferred(device, holder.icon);
                holder.name.setText(device.name);
                holder.count.setVisibility(View.GONE);
                shortId = device.shortId;
                isGroup = false;
                // On and off buttons are shown only for lighting device types; for other devices
                // they are hidden but still take up their space.
                holder.onOffLayout.setVisibility(DeviceCatalog.LightTypes.isLight(device.getValue()) ? View.VISIBLE : View.INVISIBLE);
                BaseDevice deviceHandler = network.getDeviceHandler(device.devId);
                if (deviceHandler != null) {
                    // The row's on/off state starts from the handler's link check; with no
                    // handler, the colors are not touched here.
                    updateOnOffState(holder, deviceHandler.checkLink(), false);
                }
                value[0] = device.getValue();
            } else {
                GroupItem group = (GroupItem) item;
                shortId = group.shortId;
                isGroup = true;
                loadTarget(group.groupId, holder.icon, true);
                holder.name.setText(group.name);
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(getString(R.string.total) + network.getMemberCount(group.groupId) + getString(R.string.classifer_devices));
                // Groups always start in the off state, since no group state is read.
                updateOnOffState(holder, false, true);
            }
            // Copies that are effectively final, so the listeners below can capture them.
            int finalShortId = shortId;
            boolean finalIsGroup = isGroup;
            holder.tvOn.setOnClickListener(v -> onTurnOnClick(finalShortId, holder, finalIsGroup, v));
            holder.tvOff.setOnClickListener(v -> onTurnOffClick(finalShortId, holder, finalIsGroup, v));
            holder.itemView.setOnClickListener(v -> onItemClick(finalShortId, finalIsGroup, value, v));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(item, finalShortId, finalIsGroup, v));
        }

        private boolean onItemLongClick(Object item, int shortId, boolean isGroup, View v) {
            // The group with shortId 0 cannot be edited and only shows a toast; the long press is
            // consumed either way.
            if (item instanceof GroupItem && ((GroupItem) item).shortId == 0) {
                AppHelper.postToastRes(R.string.cannot_edit_all, Toast.LENGTH_SHORT);
            } else {
                NetworkUiHelper.showMoreDialog(GreenDevice.this, shortId,
                        GreenAboutDevice.class, GreenEditGroup.class,
                        getString(isGroup ? R.string.edit_group : R.string.edit_device),
                        null, new NetworkUiHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful edit, the whole list is rebuilt on the main thread.
                        AppHelper.runOnMainThread(GreenDevice.this::onReadyHook);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
            return true;
        }

        private void onItemClick(int shortId, boolean isGroup, int[] value, View v) {
            Class fragment;
            Bundle bundle = new Bundle();
            bundle.putInt("shortId", shortId);
            bundle.putBoolean("isGroup", isGroup);
            if (!isGroup) {
                // The device's type value selects a control page from the style registry; a type
                // with no page shows a not supported toast and opens nothing.
                fragment = DeviceStyleRegistry.getStyleForType(value[0]);
                if (fragment == null) {
                    AppHelper.showToastRes(R.string.device_not_support, false);
                    return;
                }
            } else {
                fragment = GreenLightControl.class;
            }
            openPageKeepBack(fragment, bundle);
        }

        private void onTurnOnClick(int shortId, DeviceViewHolder holder, boolean isGroup, View v) {
            // The switch command is sent by shortId, then the row is recolored at once without
            // waiting for a reply.
            ActContext.BaseContext context = new ActContext.SwitchContext(true);
            NetworkUiHelper.sendContext(shortId, context);
            animatePress(v);
            updateOnOffState(holder, true, isGroup);
        }

        private void onTurnOffClick(int shortId, DeviceViewHolder holder, boolean isGroup, View v) {
            ActContext.BaseContext context = new ActContext.SwitchContext(false);
            NetworkUiHelper.sendContext(shortId, context);
            animatePress(v);
            updateOnOffState(holder, false, isGroup);
        }

        /**
         * On highlights the on label in green, off highlights the off label in red, and the icon's
         * selected state follows isOn.
         */
        private void updateOnOffState(DeviceViewHolder holder, boolean isOn, boolean isGroup) {
            holder.tvOn.setTextColor(getResources().getColor(isOn ? R.color.greenDefault : R.color.greenDefaultTextColor));
            holder.tvOff.setTextColor(getResources().getColor(!isOn ? R.color.red : R.color.greenDefaultTextColor));
            holder.icon.setSelected(isOn);
        }

        @Override
        public int getItemCount() {
            return deviceItems != null ? deviceItems.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            if (position < deviceItems.size() && deviceItems.get(position) != null) {
                Object data = deviceItems.get(position);
                // Devices use their long id and groups use their key; positions outside the list,
                // or null entries, fall back to the default id.
                return data instanceof DeviceInfo ? ((DeviceInfo) data).getLongId() : ((GroupItem) data).getKey();
            }
            return super.getItemId(position);
        }
    }
}
