/*
 * Shows a screen for naming a group and, once a group is resolved, a list of devices whose
 * membership in that group can be toggled one at a time. createContentView reads shortId, isEdit
 * and name from the arguments and gets the group id from the network node for shortId. It then
 * wires the back and confirm buttons and the list. Confirming with a changed, non-empty name
 * submits a ModifyGroupTrans behind a progress dialog; the transaction callback hides the dialog
 * and pops back on success. Each row submits an add or delete transaction for its device and
 * updates its icon, label and spinner from the posted result.
 */
package com.oe.platform.android.fragment;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels;

import java.util.List;

public abstract class EditGroup extends BaseFragment {
   private static final String TAG = "EditGroup";
   @BindView(R.id.add_group_tip)
   public View mAddGroupTip;
   @BindView(R.id.back)
   public ImageView mBack;
   @BindView(R.id.confirm)
   public ImageView mConfirm;
   @BindView(R.id.name)
   public EditText mName;
   @BindView(R.id.rl_top)
   public RelativeLayout mRlTop;
   @BindView(R.id.rv_device)
   public RecyclerView mRvDevice;
   @BindView(R.id.title)
   public TextView mTitle;
   /**
    * Stays null when there are no arguments; the list setup and every group transaction use it.
    */
   private UniId groupId;
   /**
    * The name the screen starts with; confirming the same name pops back without sending anything.
    */
   private String groupName;
   /**
    * Defaults to true when the argument is absent; only then does the title switch to edit mode
    * and does a row count as already in the group.
    */
   private boolean isEdit;
   private ProgressDialog progressDialog;

   /**
    * Dialog work is posted to the main thread. On failure a toast shows the rename-failed text
    * followed by the server message; on success the fragment pops back.
    */
   private void onOperationResult(NetTrans trans, int code, String message) {
      AppHelper.postToMainThread(this::hideProgressDialog);
      if(code != TransDispatcher.SUCCESS) {
         AppHelper.postToMainThread(this::dismissProgress);
         // A duration of 0 is Toast.LENGTH_SHORT.
         AppHelper.showToastNow(this.getString(R.string.rename_field) + ":" + message, 0);
      } else {
         this.popBack();
      }

   }

   private void onConfirmClick(View view) {
      // The text is trimmed, so a name made only of spaces counts as empty and gets the input
      // prompt.
      String name = this.mName.getText().toString().trim();
      if(TextUtils.isEmpty(name)) {
         AppHelper.postToastRes(R.string.input_group_name, 0);
      } else {
         // The trimmed input is compared with groupName; e.g. a starting name "Kitchen" with input
         // " Kitchen " pops back and sends no transaction.
         if(!name.equals(this.groupName)) {
            // A new dialog is made on each confirm and kept in the field, so the result callback
            // and onPauseHook can dismiss it.
            this.progressDialog = new ProgressDialog(this.getActivity());
            ProgressDialog dialog = this.progressDialog;
            int messageRes;
            if(this.isEdit) {
               messageRes = R.string.saving;
            } else {
               messageRes = R.string.creating;
            }

            dialog.setMessage(this.getString(messageRes));
            this.progressDialog.show();
            // The same ModifyGroupTrans is sent for edit and create; only the dialog text differs
            // between saving and creating.
            NetTrans trans = new NetTrans.ModifyGroupTrans(this.groupId, name);
            trans.setCallback(this::onOperationResult);
            this.network.dispatcher.submit(trans);
         } else {
            this.popBack();
         }

      }
   }

   private void onBackClick(View view) {
      this.popBack();
   }

   private List<NetworkModels.DeviceInfo> loadDevices() {
      return this.network.getAllDevices();
   }

   private void dismissProgress() {
      if(this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

   }

   /**
    * Does nothing if no dialog was ever created, e.g. when confirm only popped back.
    */
   private void hideProgressDialog() {
      if(this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

   }

   @Override
   public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      int shortId;
      View view;
      view = inflater.inflate(R.layout.fragment_green_edit_group, container, false);
      this.unbinder = this.bindViews(this, view);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         // Bundle.getInt returns 0 for a missing key, and the list check below treats a shortId of
         // 0 like having no group.
         shortId = arguments.getInt("shortId");
         this.isEdit = arguments.getBoolean("isEdit", true);
         // The fallback name comes from NetworkUiHelper for this shortId and is used only when no
         // name argument is given.
         this.groupName = arguments.getString("name", NetworkUiHelper.getDeviceName(shortId));
         if(this.isEdit) {
            this.mTitle.setText(R.string.edit_group);
            this.mName.setText(this.groupName);
         }

         // The node lookup result is dereferenced directly, so shortId must name a node the
         // network knows.
         this.groupId = this.network.getNodeByShortId(shortId).groupId;
      } else {
         // With shortId -1 and groupId still null, the screen takes the no-list branch below.
         shortId = -1;
      }

      this.mBack.setOnClickListener(this::onBackClick);
      // The device list and its tip appear only with a resolved group and a non-zero shortId.
      // Otherwise both are GONE.
      if(this.groupId != null && shortId != 0) {
         this.mRvDevice.setVisibility(View.VISIBLE);
         this.mAddGroupTip.setVisibility(View.VISIBLE);
         // The adapter removes entries in place from the list it is given.
         this.mRvDevice.setAdapter(new EditGroup.DeviceAdapter(this.loadDevices()));
         this.mRvDevice.setLayoutManager(new LinearLayoutManager(this.getActivity()));
      } else {
         this.mRvDevice.setVisibility(View.GONE);
         this.mAddGroupTip.setVisibility(View.GONE);
      }

      this.mConfirm.setOnClickListener(this::onConfirmClick);
      return (LinearLayout)view;
   }

   /**
    * Empty hook called at the end of each bind of a visible row; subclasses override it to add to
    * the row.
    */
   protected void onBindDeviceItem(EditGroup.DeviceViewHolder holder, int position) {
   }

   @Override
   public void onPauseHook() {
      // A dialog that is still showing is dismissed when the fragment pauses, before the base
      // pause hook runs.
      if(this.progressDialog != null && this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      super.onPauseHook();
   }

   /**
    * Adapter with stable ids taken from each device's getLongId. These ids must stay unique
    * per device for stable ids to hold.
    */
   protected class DeviceAdapter extends RecyclerView.Adapter {
      /**
       * Shared by every method here: its size drives getItemCount and the bounds checks in
       * getItemId and canBindDevice, and removeDevice shrinks it.
       */
      private final List<NetworkModels.DeviceInfo> devices;

      public DeviceAdapter(List<NetworkModels.DeviceInfo> devices) {
         this.setHasStableIds(true);
         this.devices = devices;
      }

      /**
       * This runs as a posted task, so the list may have changed since the row was checked. The
       * bound and id match keep it from removing the wrong entry: if positions 3 and 4 were both
       * queued, removing 3 shifts the old 4 down, so the request for 4 sees another id and is
       * skipped until a rebind queues it again.
       */
      private void removeDevice(int position, long itemId) {
         if(position < this.devices.size() && itemId == this.devices.get(position).getLongId()) {
            this.devices.remove(position);
            // A full refresh, so every visible row is rebound and checked again by canBindDevice.
            this.notifyDataSetChanged();
         }

      }

      private void showAddedState(EditGroup.DeviceViewHolder holder) {
         this.setAddedState(holder, true);
      }

      /**
       * The spinner is hidden first. SUCCESS shows the add icon; any other code shows the added
       * label and posts a failure toast.
       */
      private void onAddResult(EditGroup.DeviceViewHolder holder, NetTrans trans, int code, String message) {
         EditGroup.this.postRunnable(() -> hideProgressView(holder));
         if(code == TransDispatcher.SUCCESS) {
            EditGroup.this.postRunnable(() -> this.showAddIcon(holder));
         } else {
            EditGroup.this.postRunnable(() -> this.showAddedState(holder));
            AppHelper.postToastRes(R.string.operate_failed, 0);
         }
      }

      private void onAddClick(EditGroup.DeviceViewHolder holder, NetworkModels.DeviceInfo device, View view) {
         // checkAdmin(true) gates every membership change; without it the row is left as it was.
         if(!NetworkUiHelper.checkAdmin(true)) {
            return;
         }
         // Both state views stay hidden and the spinner shows until a result callback restores one
         // of them.
         holder.addIcon.setVisibility(View.INVISIBLE);
         holder.addedText.setVisibility(View.INVISIBLE);
         holder.progress.setVisibility(View.VISIBLE);
         NetTrans trans;
         TransDispatcher.TransListener<NetTrans> listener;
         // A device that already has a slot in this group (checked only in edit mode) gets a
         // delete transaction; any other device gets an add.
         if(EditGroup.this.isEdit && EditGroup.this.network.getGroupSlot(device.devId, EditGroup.this.groupId) != null) {
            trans = new NetTrans.DelGroupItemTrans(EditGroup.this.groupId, device.devId);
            listener = (result, code, message) -> this.onAddResult(holder, result, code, message);
         } else {
            trans = new NetTrans.AddGroupItemTrans(EditGroup.this.groupId, device.devId);
            listener = (result, code, message) -> this.onRemoveResult(holder, result, code, message);
         }

         trans.setCallback(listener);
         EditGroup.this.sendCommand(trans);
      }

      private void setAddedState(EditGroup.DeviceViewHolder holder, boolean added) {
         if(added) {
            holder.addIcon.setVisibility(View.INVISIBLE);
            holder.addedText.setVisibility(View.VISIBLE);
         } else {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addedText.setVisibility(View.INVISIBLE);
         }

      }

      // Sensors, remotes/panels and one further type are not listed; they are removed from the list instead.
      private boolean canBindDevice(int position) {
         boolean result;
         if(position >= this.devices.size()) {
            result = true;
         } else {
            NetworkModels.DeviceInfo device = this.devices.get(position);
            int type = device.getValue();
            if(!NetworkModels.DeviceCatalog.SensorTypes2.isSensor(type) && !NetworkModels.DeviceCatalog.RemoteTypes.isRemoteOrPanel(type) && NetworkModels.DeviceCatalog.UngroupableType.baseId != type) {
               result = true;
            } else {
               // The id is captured now so removeDevice can confirm the same device is still at
               // that position when the posted task runs.
               long itemId = device.getLongId();
               // Removal is posted instead of done here because RecyclerView does not allow
               // adapter changes during a bind pass.
               EditGroup.this.postRunnable(() -> this.removeDevice(position, itemId));
               result = false;
            }
         }

         return result;
      }

      private void showAddIcon(EditGroup.DeviceViewHolder holder) {
         this.setAddedState(holder, false);
      }

      private void showRemoveFailed(EditGroup.DeviceViewHolder holder) {
         this.setAddedState(holder, false);
      }

      private void showRemoved(EditGroup.DeviceViewHolder holder) {
         this.setAddedState(holder, true);
      }

      /**
       * Besides the generic failure toast, GROUP_FULL gets its own message. NOT_SUPPORTED and
       * UNSUPPORTED_TYPE show the not-supported toast and return early.
       */
      private void onRemoveResult(EditGroup.DeviceViewHolder holder, NetTrans trans, int code, String message) {
         EditGroup.this.postRunnable(() -> hideRemoveProgress(holder));
         if(code == TransDispatcher.SUCCESS) {
            EditGroup.this.postRunnable(() -> this.showRemoved(holder));
         } else {
            EditGroup.this.postRunnable(() -> this.showRemoveFailed(holder));
            int messageRes = R.string.operate_failed;
            if(code == TransDispatcher.GROUP_FULL) {
               messageRes = R.string.group_full;
            } else if(code == TransDispatcher.NOT_SUPPORTED || code == TransDispatcher.UNSUPPORTED_TYPE) {
               AppHelper.postToastRes(R.string.group_not_support, 0);
               return;
            }

            AppHelper.postToastRes(messageRes, 0);
         }

      }

      private void hideProgressView(EditGroup.DeviceViewHolder holder) {
         holder.progress.setVisibility(View.INVISIBLE);
      }

      private void hideRemoveProgress(EditGroup.DeviceViewHolder holder) {
         holder.progress.setVisibility(View.INVISIBLE);
      }

      public EditGroup.DeviceViewHolder createDeviceHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(EditGroup.this.getActivity()).inflate(R.layout.item_green_add_device, parent, false);
         // DeviceViewHolder is an inner class of the fragment, so it is created through
         // EditGroup.this.
         EditGroup.DeviceViewHolder holder = EditGroup.this.new DeviceViewHolder(view);
         holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
         holder.addIcon = (ImageView)view.findViewById(R.id.iv_add);
         holder.nameText = (TextView)view.findViewById(R.id.tv_name);
         holder.switchLayout = (RelativeLayout)view.findViewById(R.id.rl_switch);
         holder.addedText = (TextView)view.findViewById(R.id.tv_added);
         holder.progress = (ProgressBar)view.findViewById(R.id.progress);
         return holder;
      }

      public void bindDevice(EditGroup.DeviceViewHolder holder, int position) {
         if(!this.canBindDevice(position)) {
            // Holders are recycled, so a hidden row must not keep the click action of the device
            // it showed before.
            holder.switchLayout.setOnClickListener(null);
            holder.itemView.setVisibility(View.GONE);
         } else {
            holder.itemView.setVisibility(View.VISIBLE);
            NetworkModels.DeviceInfo device = this.devices.get(position);
            holder.nameText.setText(device.name);
            EditGroup.this.loadImageByKeyDeferred(device, holder.icon);
            boolean added;
            // In create mode every row starts as not added.
            if(EditGroup.this.isEdit && EditGroup.this.network.getGroupSlot(device.devId, EditGroup.this.groupId) != null) {
               added = true;
            } else {
               added = false;
            }

            this.setAddedState(holder, added);
            // The lambda captures this row's device, and each bind replaces the listener, so a
            // recycled holder always acts on its current device.
            holder.switchLayout.setOnClickListener(view -> this.onAddClick(holder, device, view));
            EditGroup.this.onBindDeviceItem(holder, position);
         }

      }

      @Override
      public int getItemCount() {
         return this.devices.size();
      }

      @Override
      public long getItemId(int position) {
         long itemId;
         // Positions in range use the device's getLongId; any position past the end falls back to
         // the base adapter id.
         if(this.devices.size() > position) {
            itemId = this.devices.get(position).getLongId();
         } else {
            itemId = super.getItemId(position);
         }

         return itemId;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         this.bindDevice((EditGroup.DeviceViewHolder)holder, position);
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return this.createDeviceHolder(parent, viewType);
      }
   }

   /**
    * A plain holder whose views are filled by createDeviceHolder with findViewById, not by binding
    * annotations.
    */
   public class DeviceViewHolder extends RecyclerView.ViewHolder {
      public ImageView addIcon;
      public TextView addedText;
      public ImageView icon;
      public TextView nameText;
      public ProgressBar progress;
      public RelativeLayout switchLayout;
      public View rootView;

      public DeviceViewHolder(View rootView) {
         super(rootView);
         this.rootView = rootView;
      }
   }
}
