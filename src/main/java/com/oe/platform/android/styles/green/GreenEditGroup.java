/*
 * Creates a new device group on the local network, or edits an existing one. createContentView
 * reads the group from the fragment arguments and lists every network device. Taps on the rows
 * fill two pending lists, newDevices and removedDevices. On confirm, a create sends AddGroupTrans
 * and, once the new group id comes back, one AddGroupItemTrans per pending device. An edit sends
 * an optional rename plus one removal or addition per listed device. The callbacks count results
 * in shared counters, and when a batch's count reaches its list size they toast a summary and
 * close the page.
 */
package com.oe.platform.android.styles.green;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

public class GreenEditGroup extends GreenBaseFragment {
    private static final String TAG = "GreenEditGroup";

    /**
     * Stays false when there are no arguments, so the screen creates a group; with arguments it
     * takes "isEdit", which defaults to true.
     */
    private boolean editMode;
    private GlobalNetwork network;
    /**
     * Taken from the arguments' short id, or, when creating, from the group returned in
     * onCreateResult.
     */
    private UniId groupId;
    private String groupName;
    /**
     * Both lists change only in toggleDeviceSelection, and their sizes are the result counts the
     * callbacks wait for, so they must not change while a save is running.
     */
    private List<NetworkModels.DeviceInfo> newDevices;
    private List<NetworkModels.DeviceInfo> removedDevices;
    /**
     * Each result callback increments a total and, on SUCCESS, a success count; the difference
     * between the two is the failure number put in the toast.
     */
    private volatile int addSuccessCount = 0;
    private volatile int addCount = 0;
    private volatile int deleteSuccessCount = 0;
    private volatile int deleteCount = 0;
    private ProgressDialog progressDialog;

    @BindView(R.id.name)
    EditText mName;
    @BindView(R.id.rv_device)
    RecyclerView mRvDevice;

    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.confirm)
    ImageView mConfirm;

    public GreenEditGroup() {
    }

    @Override
    public LinearLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_green_edit_group, viewGroup, false);
        unbinder = bindViews(this, inflate);
        // The local network supplies the device list, the group lookup and the dispatcher that
        // every transaction is submitted to.
        network = CoreData.getInstance().networkManager.getLocalNetwork();

        if (getArguments() != null) {
            // A group's short id alone (the more dialog's edit entry, NetworkUiHelper.onModifyClick)
            // opens the group for editing under its own name, as EditGroup reads the same arguments.
            editMode = getArguments().getBoolean("isEdit", true);
            // In edit mode this name is the baseline that decides whether onConfirmClick sends a
            // rename.
            groupName = getArguments().getString("name", NetworkUiHelper.getDeviceName(getArguments().getInt("shortId")));
            if (editMode) {
                mTitle.setText(R.string.edit_group);
                mName.setText(groupName);
            }

            // The node lookup is dereferenced directly, so the short id must belong to a node of
            // the local network.
            groupId = network.getNodeByShortId(getArguments().getInt("shortId")).groupId;
        }

        newDevices = new ArrayList<>();
        removedDevices = new ArrayList<>();

        mBack.setOnClickListener(this::onBackClick);
        List<NetworkModels.DeviceInfo> allDevices = network.getAllDevices();
        AddDeviceAdapter addDeviceAdapter = new AddDeviceAdapter(allDevices);
        mRvDevice.setAdapter(addDeviceAdapter);
        mRvDevice.setLayoutManager(new LinearLayoutManager(getActivity()));

        mConfirm.setOnClickListener(this::onConfirmClick);
        return (LinearLayout) inflate;
    }

    /**
     * Each flag is set once its batch has every result; checkSaveDone waits for both.
     */
    private boolean deleteDone = false;
    private boolean addDone = false;
    private void onConfirmClick(final View view) {

        // Trimmed first, so a name of only spaces counts as empty and is rejected before any
        // dialog is shown.
        final String name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AppHelper.postToastRes(R.string.input_group_name, Toast.LENGTH_SHORT);
            return;
        }

        // The dialog stays up until a result handler or onPauseHook dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(editMode ? R.string.saving : R.string.creating));
        progressDialog.show();
        //发送创建服务组消息
        if (!editMode) {
            // Only the group itself is sent here; devices can be added only after onCreateResult
            // has the new group id.
            NetTrans.AddGroupTrans addGroupTrans = new NetTrans.AddGroupTrans(name);
            addGroupTrans.setCallback(createCallback);
            network.dispatcher.submit(addGroupTrans);
        } else {

            // Rename is sent only when the name changed; a failed rename dismisses the dialog but
            // does not stop the device updates.
            // A list with nothing to send is done from the start, so checkSaveDone can close the page.
            addDone = newDevices.isEmpty();
            deleteDone = removedDevices.isEmpty();
            // The trimmed input is compared with the stored name, so changing only surrounding
            // spaces also triggers a rename.
            if (!groupName.equals(name)) {
                NetTrans.ModifyGroupTrans modifyGroupTrans = new NetTrans.ModifyGroupTrans(groupId, name);
                modifyGroupTrans.setCallback((task, code, err) -> onRenameResult(task, code, err));
                network.dispatcher.submit(modifyGroupTrans);

            }
            // Removals report through operationCallback, which counts them as deletes, and
            // additions through onAddDeviceResult; both paths end in checkSaveDone.
            for (NetworkModels.DeviceInfo removeDevice : removedDevices) {
                NetTrans.DelGroupItemTrans delGroupTrans = new NetTrans.DelGroupItemTrans(groupId, removeDevice.devId);

                delGroupTrans.setCallback(operationCallback);

                network.dispatcher.submit(delGroupTrans);
            }

            for (NetworkModels.DeviceInfo newDevice : newDevices) {
                NetTrans.AddGroupItemTrans addGroupTrans = new NetTrans.AddGroupItemTrans(groupId, newDevice.devId);

                addGroupTrans.setCallback((task, code, err) -> onAddDeviceResult(task, code, err));

                network.dispatcher.submit(addGroupTrans);
            }

        }
    }

    /**
     * Closes the add batch when the count reaches the list size. For example, with 3 new devices
     * the third result sets addDone, whether or not each one succeeded.
     */
    private void onAddDeviceResult(NetTrans task, int code, String err) {
        addCount++;
        if (code == TransDispatcher.SUCCESS) {
            addSuccessCount++;
        }
        if (addCount == newDevices.size()) {
            addDone = true;
            checkSaveDone();
        }
    }

    /**
     * Uses the same counting as onAddDeviceResult, but reports and closes by itself without
     * waiting for removals.
     */
    private void onSaveDeviceResult(NetTrans task, int code, String err) {
        addCount++;
        if (code == TransDispatcher.SUCCESS) {
            addSuccessCount++;
        }
        if (addCount == newDevices.size()) {
            if (addCount == addSuccessCount) {
                AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);
            } else {
                // The failure count is prefixed to the message: 3 sent and 1 succeeded shows "2"
                // before the text.
                AppHelper.showToastNow(addCount - addSuccessCount + getString(R.string.device_add_field), Toast.LENGTH_SHORT);
            }
            AppHelper.postToMainThread(this::dismissAndClose);
        }
    }

    /**
     * Failure is reported here; a successful rename closes the screen only when no device
     * changes are pending.
     */
    private void onRenameResult(NetTrans task, int code, String err) {
        if (code != TransDispatcher.SUCCESS) {
            progressDialog.dismiss();
            AppHelper.showToastNow(getString(R.string.rename_field) + ":" + err, Toast.LENGTH_SHORT);
        } else if (newDevices.isEmpty() && removedDevices.isEmpty()) {
            // Both done flags were already set at confirm with empty lists, and all counters are
            // 0, so this reports success and closes.
            checkSaveDone();
        }
    }

    private void onBackClick(final View view) {
        popBack();
    }

    /**
     * One listener serves the create path, both the group creation and each device addition, and
     * onCreateResult tells them apart by task type.
     */
    private TransDispatcher.TransListener<NetTrans> createCallback = (task, code, err) -> onCreateResult(task, code, err);

    private TransDispatcher.TransListener<NetTrans> operationCallback = (task, code, err) -> onOperationResult(task, code, err);

    /**
     * Branches on the task type: a rename only reports failure, while additions and removals are
     * counted separately, and checkSaveDone runs only for the result that completes its batch.
     */
    private void onOperationResult(NetTrans task, int code, String err) {
        if (task instanceof NetTrans.ModifyGroupTrans) {
            if (code != TransDispatcher.SUCCESS) {
                progressDialog.dismiss();
                AppHelper.showToastNow(getString(R.string.rename_field) + ":" + err, Toast.LENGTH_SHORT);
            }
        } else {
            if (task instanceof NetTrans.AddGroupItemTrans) {
                addCount++;
                if (code == TransDispatcher.SUCCESS) {
                    addSuccessCount++;
                }
                if (addCount == newDevices.size()) {
                    addDone = true;
                }else{
                    return;
                }
            } else {
                // Any task that is neither a rename nor an addition is counted as a removal.
                deleteCount++;
                if (code == TransDispatcher.SUCCESS) {
                    deleteSuccessCount++;
                }
                if (deleteCount == removedDevices.size()) {
                    deleteDone = true;
                }else{
                    return;
                }
            }
            checkSaveDone();
        }

    }

    /**
     * Handles the create path. A successful group creation queues the device additions, and the
     * last addition result toasts the summary and closes the page.
     */
    private void onCreateResult(NetTrans task, int code, String err) {
        if (task instanceof NetTrans.AddGroupTrans) {
            if (code != TransDispatcher.SUCCESS) {
                progressDialog.dismiss();
                AppHelper.showToastNow(getString(R.string.create_group_failed) + ":" + err, Toast.LENGTH_SHORT);
            } else {
                // The new group's id must be known before any device can be added to it.
                groupId = ((NetTrans.AddGroupTrans) task).group.groupId;
                for (NetworkModels.DeviceInfo newDevice : newDevices) {
                    NetTrans.AddGroupItemTrans addGroupTrans = new NetTrans.AddGroupItemTrans(groupId, newDevice.devId);
                    addGroupTrans.setCallback(createCallback);
                    network.dispatcher.submit(addGroupTrans);
                }
                // With no devices queued, no further results will arrive, so the page has to close
                // here.
                if (newDevices == null || newDevices.size() == 0) {
                    popBack();
                }
            }
        } else if (task instanceof NetTrans.AddGroupItemTrans) {
            addCount++;
            if (code == TransDispatcher.SUCCESS) {
                addSuccessCount++;
            }
            if (addCount == newDevices.size()) {
                if (addCount == addSuccessCount) {
                    AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);
                } else {
                    AppHelper.showToastNow(addCount - addSuccessCount + getString(R.string.device_add_field), Toast.LENGTH_SHORT);
                }
                // Dismissal and closing are posted to the main thread instead of running inside
                // the callback.
                AppHelper.postToMainThread(this::dismissAndExit);

            }
        }
    }

    // Reports the result and closes once both the add and the delete batches have finished.
    private void checkSaveDone() {
        if (!deleteDone || !addDone) {
            return;
        }
        if (addCount == addSuccessCount && deleteCount == deleteSuccessCount) {
            AppHelper.postToastRes(R.string.saved_sucess, Toast.LENGTH_SHORT);
        } else {
            // For example, if 2 of 4 additions and 0 of 1 removal succeed, the toast reads "2"
            // plus the add text, then "1" plus the delete text.
            AppHelper.showToastNow(addCount - addSuccessCount + getString(R.string.device_add_field)
                    + (deleteCount - deleteSuccessCount) + getString(R.string.device_delete_field), Toast.LENGTH_SHORT);
        }
        AppHelper.postToMainThread(this::dismissAndFinish);
    }

    /**
     * Pops the page at once, whereas dismissAndFinish and dismissAndExit defer popBack through
     * postRunnable.
     */
    private void dismissAndClose() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        popBack();
    }

    private void dismissAndFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        postRunnable(this::popBack);
    }

    @Override
    public void onPauseHook() {
        // Dismisses a dialog that is still showing so it is not left on screen after the fragment
        // pauses.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onPauseHook();
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();

    }

    private void dismissAndExit() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        postRunnable(this::popBack);
    }

    /**
     * Shows every device of the network with an added or not-added state, which is derived from
     * the fragment's pending lists on each bind.
     */
    private class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceHolder> {

        private final List<NetworkModels.DeviceInfo> devices;

        public AddDeviceAdapter(List<NetworkModels.DeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public AddDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_green_add_device, parent, false);
            AddDeviceHolder holder = new AddDeviceHolder(inflate);
            holder.icon = inflate.findViewById(R.id.iv_icon);
            holder.addButton = inflate.findViewById(R.id.iv_add);
            holder.nameView = inflate.findViewById(R.id.tv_name);
            holder.switchLayout = inflate.findViewById(R.id.rl_switch);
            holder.addedView = inflate.findViewById(R.id.tv_added);
            return holder;
        }

        @Override
        public void onBindViewHolder(AddDeviceHolder holder, int position) {
            final NetworkModels.DeviceInfo deviceInfo = devices.get(position);
            holder.nameView.setText(deviceInfo.name);
            loadImageByKeyDeferred(deviceInfo, holder.icon);
            // contains relies on DeviceInfo equality, the same check that toggleDeviceSelection
            // uses.
            Boolean groupAdded = newDevices.contains(deviceInfo);
            // true when the device already belongs to the group being edited
            final boolean gropingAdded = editMode && network.getGroupSlot(deviceInfo.devId, groupId) != null;
            // A row shows as added if it is newly selected, or if it is already a member that is
            // not marked for removal. Rows are recycled, so both branches reset all three view
            // states.
            if (groupAdded || (gropingAdded && !removedDevices.contains(deviceInfo))) {
                holder.addButton.setSelected(true);
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.addedView.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setSelected(false);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addedView.setVisibility(View.INVISIBLE);
            }
            // Replaces any listener from an earlier bind of this recycled holder with one holding
            // this row's device and membership.
            holder.switchLayout.setOnClickListener(view -> {
                toggleDeviceSelection(holder, deviceInfo, gropingAdded, view);
            });
        }

        /**
         * Treats the button's selected state as the row's current status. Deselecting an existing
         * member queues its removal; selecting it again cancels that removal instead of queueing
         * an addition. Devices that are not members only move in and out of newDevices.
         */
        private void toggleDeviceSelection(AddDeviceHolder holder, NetworkModels.DeviceInfo deviceInfo, boolean gropingAdded, View view) {
            if (holder.addButton.isSelected()) {
                if (newDevices.contains(deviceInfo)) {
                    newDevices.remove(deviceInfo);
                }
                if (gropingAdded) {
                    removedDevices.add(deviceInfo);
                }
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addedView.setVisibility(View.INVISIBLE);
                holder.addButton.setSelected(false);
            } else {
                if (gropingAdded && removedDevices.contains(deviceInfo)) {
                    removedDevices.remove(deviceInfo);
                } else if (!newDevices.contains(deviceInfo)) {
                    newDevices.add(deviceInfo);
                }
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.addedView.setVisibility(View.VISIBLE);
                holder.addButton.setSelected(true);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * The view fields are assigned by onCreateViewHolder right after construction.
     */
    private class AddDeviceHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView addButton;
        public TextView nameView;
        public RelativeLayout switchLayout;
        public TextView addedView;
        public View itemView;

        public AddDeviceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

    }

}
