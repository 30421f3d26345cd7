/*
 * Screen for creating a room or editing an existing one: its name, its cover image and, through a
 * separate member screen, the devices and groups it holds. The arguments decide the mode. A
 * non-empty "uniId" edits that room; otherwise a fresh random id marks a new room. A cover picked
 * from the preset grid, the gallery or the camera is held in pendingCoverPath while the room is
 * new, and is applied at once for an existing room. Saving sends an add or rename transaction and
 * pops back on success. A network observer registered in createContentView and removed in
 * onDestroyViewHook recounts members when this room's records change.
 */
package com.oe.platform.android.styles.sim;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.ResourceIds;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.FileUtils;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.callback.IntCallback;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.oe.platform.android.widget.replace.RecyclerView;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RoomEditFragment extends TitleBarFragment {
    private static final String TAG = SimRoomFragment.class.getSimpleName();
    private RelativeLayout topBar;
    private TintImageView backButton;
    private TextView titleView;
    private LinearLayout coverLayout;
    private LinearLayout countLayout;
    private ImageView coverImage;
    private EditText nameInput;
    private TextView countView;
    private TextView saveButton;
    /**
     * Zero placeholder until createContentView assigns either the id from the arguments or a
     * random one.
     */
    private UniId roomId = new UniId(0L, 0L);
    /**
     * Stays true until arguments name an existing room or the add transaction succeeds. It decides
     * whether cover changes are deferred and what the count row does.
     */
    private boolean isNew = true;
    /**
     * Name from the arguments, or the name just saved. onSaveClick compares the typed text against
     * it to choose between rename, add and plain exit.
     */
    private String originalName = null;
    /**
     * Holds either a preset index as decimal text (for example "4") or a local image file path. It
     * is applied only when onSaveClick runs.
     */
    private String pendingCoverPath;
    /**
     * Both callbacks compare the event's tagId with roomId, so only changes to this room trigger a
     * recount of its devices and groups.
     */
    private NetworkDispatcher.NoOpListener roomChangeListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onCfReceived(GlobalNetwork network, NetworkModels.TagItem item, int type) {
            if (item.tagId.equals(RoomEditFragment.this.roomId)) {
                RoomEditFragment.this.reloadDevices();
            }
        }

        @Override
        public void onCeReceived(GlobalNetwork network, NetworkModels.ConditionRecord record, int type) {
            if (record.tagId.equals(RoomEditFragment.this.roomId)) {
                RoomEditFragment.this.reloadDevices();
            }
        }
    };

    @Override
    protected ViewGroup createTitleBar() {
        topBar.setTag(Boolean.valueOf(true));
        return this.topBar;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.frag_sim_edit_room, group, false);
        this.topBar = (RelativeLayout) container.findViewById(R.id.rl_top);
        this.backButton = (TintImageView) container.findViewById(R.id.iv_back);
        this.titleView = (TextView) container.findViewById(R.id.tv_title);
        this.coverLayout = (LinearLayout) container.findViewById(R.id.ll_cover);
        this.countLayout = (LinearLayout) container.findViewById(R.id.ll_count);
        this.coverImage = (ImageView) container.findViewById(R.id.iv_cover);
        this.nameInput = (EditText) container.findViewById(R.id.et_name);
        this.countView = (TextView) container.findViewById(R.id.tv_count);
        this.saveButton = (TextView) container.findViewById(R.id.tv_save);
        // mutate() gives this drawable its own state, so tinting it with the theme colour leaves
        // other users of round_rect_white untouched.
        Drawable bg = getResources().getDrawable(R.drawable.round_rect_white).mutate();
        DrawableCompat.setTint(bg, ThemeUtils.getThemeColor());
        this.saveButton.setBackground(bg);
        Bundle arg = getArguments();
        // Mode selection, for example: arguments {"uniId": "", "name": "Kitchen"} prefill
        // "Kitchen" but keep a random id and new mode. A non-empty uniId switches to edit mode for
        // that id.
        if (arg == null || !this.isNew) {
            this.isNew = true;
            this.roomId = UniId.randomUUID();
        } else {
            String uniid = arg.getString("uniId", "");
            this.originalName = arg.getString("name", "");
            this.nameInput.setText(this.originalName);
            // Places the cursor after the prefilled name.
            this.nameInput.setSelection(this.originalName.length());
            if (TextUtils.isEmpty(uniid)) {
                this.isNew = true;
                this.roomId = UniId.randomUUID();
            } else {
                this.roomId = new UniId(uniid);
                this.isNew = false;
            }
        }
        if (this.network == null) {
            this.network = getGlobalNetwork();
        }
        // Without a network, an error toast is shown and the bare layout is returned: no click
        // handlers, observer or cover are set, so the controls do nothing.
        if (this.network == null) {
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004");
            return container;
        }
        updateDivider();
        // The observer list is global, so this registration must be paired with the removal in
        // onDestroyViewHook to stop callbacks after the view is gone.
        CoreData.getInstance().networkEventObservers.add(this.roomChangeListener);
        if (this.isNew) {
            // A new room shows the first default cover. An existing room loads its stored icon
            // through the shared image cache.
            loadImageRes(this.coverImage, R.drawable.default_room_1);
        } else {
            AppConfig.imageCache.loadRoomIcon(this.roomId, this.coverImage);
        }
        return container;
    }

    /**
     * Wires the back, cover, count and save click handlers. A new room has nothing to count, so it
     * shows the add prompt; an existing room starts a background recount.
     */
    private void updateDivider() {
        this.backButton.setOnClickListener(now -> this.onBackClick(now));
        this.coverLayout.setOnClickListener(now -> this.onCoverPickClick(now));
        if (this.isNew) {
            this.countView.setText(R.string.click_to_add);
        } else {
            reloadDevices();
        }
        this.countLayout.setOnClickListener(now -> this.onCountClick(now));
        this.saveButton.setOnClickListener(now -> this.onSaveClick(now));
    }

    private void onBackClick(View view) {
        popBack();
    }

    private void onCoverPickClick(View view) {
        AppHelper.showBottomDialog(getActivity(), R.layout.dialog_pick_room_cover_multi, (dialog, window) -> this.setupCoverDialog(dialog, window));
    }

    private void setupCoverDialog(Dialog dialog, Window window) {
        window.findViewById(R.id.tv_take_by_camera).setOnClickListener(now -> this.takeByCamera(dialog, now));
        window.findViewById(R.id.tv_use_local).setOnClickListener(now -> this.pickFromLocal(dialog, now));
        window.findViewById(R.id.tv_cancel).setOnClickListener(now -> dismissDialog(dialog, now));
        RecyclerView rv = (RecyclerView) window.findViewById(R.id.rv_cover);
        // The adapter records or sends the chosen cover itself before this callback closes the
        // dialog and previews the preset.
        rv.setAdapter(new CoverAdapter(position -> onCoverSelected(dialog, position)));
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onCoverSelected(Dialog dialog, int position) {
        dialog.dismiss();
        // position indexes iconIds, the same array that sets the adapter's item count, so it stays
        // in range.
        loadImageRes(this.coverImage, ResourceIds.DrawableIds.iconIds[position]);
    }

    private void pickFromLocal(Dialog dialog, View view) {
        // The dialog is dismissed right away, without waiting for the permission result delivered
        // to pickImage.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).requestEach("android.permission.READ_EXTERNAL_STORAGE").subscribe(permission -> this.pickImage(permission));
        dialog.dismiss();
    }

    private void pickImage(com.tbruyelle.rxpermissions2.Permission permission) {
        if (permission.granted) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            intent.addCategory("android.intent.category.OPENABLE");
            // Started on the activity with request code 2000, so the picked image comes back
            // through dispatchActivityResult.
            getActivity().startActivityForResult(intent, 2000);
        } else {
            showErrorDialog(AppHelper.getString(R.string.need_to_read_storage_for_picture));
        }
    }

    private void takeByCamera(Dialog dialog, View view) {
        // Unlike the gallery path, the dialog stays open here; takePhoto dismisses it only once
        // permission is granted.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).requestEach("android.permission.CAMERA").subscribe(permission -> this.takePhoto(dialog, permission));
    }

    private void takePhoto(Dialog dialog, com.tbruyelle.rxpermissions2.Permission permission) {
        if (permission.granted) {
            dialog.dismiss();
            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Request code 2001; the capture result is handled in dispatchActivityResult. A
                // launch failure, such as no activity handling the capture intent, shows the
                // check-camera toast instead.
                getActivity().startActivityForResult(intent, 2001);
                return;
            } catch (Exception e) {
                AppHelper.showShortToastRes(R.string.check_camera);
                return;
            }
        }
        // On denial the dialog stays open and an explanation dialog is shown.
        showErrorDialog(getString(R.string.need_camera_to_take_picture));
    }

    private void reloadDevices() {
        // The lookup runs off the main thread; loadAndShowItems posts the text update back itself.
        postBackgroundTask(() -> this.loadAndShowItems());
    }

    private void openRoomDetail() {
        Bundle bundle = new Bundle();
        bundle.putString("uniId", this.roomId.toString());
        // The member screen reads the room id from the "uniId" key.
        openPageWithArgs(SimRoomMemberFragment.class, bundle);
    }

    /**
     * A new room must exist before members can be edited. The name must be non-empty and the user
     * an admin; the room is then created with enterDetail true, so success opens the member
     * screen. The row stays disabled until onRoomSaved re-enables it, which blocks duplicate adds.
     * For an existing room, the member screen opens directly.
     */
    private void onCountClick(View view) {
        if (this.isNew) {
            String name = this.nameInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                AppHelper.showToastRes(R.string.please_input_room_name, false);
            } else {
                if (!this.network.isAdmin()) {
                    AppHelper.showToastRes(R.string.admin_permission_req, false);
                    return;
                }
                view.setEnabled(false);
                saveRoomName(view, name, true);
            }
        } else {
            openRoomDetail();
        }
    }

    private void loadAndShowItems() {
        // Each record's targetId is resolved first as a device, then as a group. Ids that match
        // neither are left out of both counts. Empty or null records give zero for both.
        List<NetworkModels.TagItem> devices = this.network.getRecordsOf(this.roomId);
        List<NetworkModels.DeviceInfo> deviceInfoList = new ArrayList<>();
        List<NetworkModels.GroupItem> groupList = new ArrayList<>();
        if (!(devices == null || devices.isEmpty())) {
            for (int i = 0; i < devices.size(); i++) {
                UniId targetId = devices.get(i).targetId;
                NetworkModels.DeviceInfo device = this.network.findDevice(targetId);
                NetworkModels.GroupItem group = this.network.getGroup(targetId);
                if (device != null) {
                    deviceInfoList.add(device);
                } else if (group != null) {
                    groupList.add(group);
                }
            }
        }
        postRunnable(() -> this.updateCountText(deviceInfoList, groupList));
    }

    private void updateCountText(List<NetworkModels.DeviceInfo> deviceInfoList, List<NetworkModels.GroupItem> groupList) {
        // Counts are joined with classifier strings, for example 3 devices and 1 group give "3" +
        // devices label + "1" + groups label.
        this.countView.setText(deviceInfoList.size() + getString(R.string.classifer_devices) + groupList.size() + getString(R.string.classifer_groups));
    }

    /**
     * Disables save, applies any pending cover first, then picks one branch. With originalName
     * "Kitchen": typing "Den" sends a rename, while typing "Kitchen" or clearing the field just
     * pops back. With no originalName, typing "Bath" adds the room.
     */
    private void onSaveClick(View view) {
        this.saveButton.setEnabled(false);
        if (!TextUtils.isEmpty(this.pendingCoverPath)) {
            updateRoomCover(this.roomId, this.pendingCoverPath);
        }
        String name = this.nameInput.getText().toString();
        if (!TextUtils.isEmpty(this.originalName) && !TextUtils.isEmpty(name) && !this.originalName.equals(name)) {
            NetTrans trans = new NetTrans.ModifyTagTrans(this.roomId, name);
            trans.setCallback((request, code, errorInfo) -> this.onRenameResult(view, request, code, errorInfo));
            sendCommand(trans);
        } else if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(this.originalName)) {
            saveRoomName(view, name, false);
        } else {
            popBack();
        }
    }

    /**
     * Creates the room as a record keyed by this network's id and roomId. The callback carries the
     * clicked view so it can be re-enabled.
     */
    private void saveRoomName(View view, String name, boolean enterDetail) {
        UniId networkId = this.network.getNetworkId();
        UniId uniId = this.roomId;
        NetTrans trans = new NetTrans.AddTagTrans(new NetworkModels.ConditionRecord(networkId, uniId, name, 0));
        trans.setCallback((request, code, errorInfo) -> this.onRoomSaved(name, enterDetail, view, request, code, errorInfo));
        sendCommand(trans);
    }

    /**
     * Success sets originalName and clears isNew, so a later save renames instead of adding the
     * room again. The view is re-enabled on the main thread after every outcome.
     */
    private void onRoomSaved(String name, boolean enterDetail, View view, NetTrans request, int code, String errorInfo) {
        if (code == TransDispatcher.CODE_TIMEOUT) {
            AppHelper.showToastRes(R.string.timeout, false);
        } else if (code == TransDispatcher.CODE_SUCCESS) {
            this.originalName = name;
            this.isNew = false;
            if (enterDetail) {
                openRoomDetail();
            } else {
                popBack();
            }
        } else {
            AppHelper.showToastRes(R.string.internal_error, false);
        }
        postRunnable(() -> enableView(view));
    }

    private void updateRoomCover(UniId roomId, String cover) {
        // The cover is stored locally by network and room id before anything is sent, so it is
        // kept even if the send is skipped.
        AppConfig.roomCover.savePath(this.network.getNetworkId(), roomId, cover);
        try {
            // Long.parseLong accepts only a numeric cover, such as preset index "4". For a file
            // path it throws, and the empty catch leaves just the local record.
            sendCommand(new NetTrans.RenameUniIdTrans(13, this.roomId, Long.parseLong(cover)));
        } catch (Exception e) {
        }
    }

    private static void enableView(View view) {
        view.setEnabled(true);
    }

    /**
     * Success pops back without re-enabling, since the page closes. A timeout or any other code
     * shows a toast and re-enables the view on the main thread.
     */
    private void onRenameResult(View view, NetTrans request, int code, String errorInfo) {
        Runnable runnable;
        if (code == TransDispatcher.CODE_TIMEOUT) {
            AppHelper.showToastRes(R.string.timeout, false);
            runnable = () -> enableView(view);
        } else if (code == TransDispatcher.CODE_SUCCESS) {
            popBack();
            return;
        } else {
            AppHelper.showToastRes(R.string.internal_error, false);
            runnable = () -> enableView(view);
        }
        postRunnable(runnable);
    }

    /**
     * Preset cover grid. The item count comes from iconIds, and bindHolder indexes labelIds with
     * the same position, so labelIds must be at least as long as iconIds.
     */
    private class CoverAdapter extends android.support.v7.widget.RecyclerView.Adapter {
        private int[] labelIds = new int[]{R.string.office, R.string.office, R.string.kitchen, R.string.basement, R.string.children_room, R.string.back_yard, R.string.back_yard, R.string.living_room, R.string.study, R.string.bedroom, R.string.toilet, R.string.balcony};
        private IntCallback itemCallback;

        CoverAdapter(IntCallback itemCallback) {
            this.itemCallback = itemCallback;
        }

        public CoverViewHolder createHolder(ViewGroup group, int viewType) {
            return new CoverViewHolder(RoomEditFragment.this.getLayoutInflater().inflate(R.layout.item_room_cover, group, false));
        }

        public void bindHolder(CoverViewHolder holder, int position) {
            holder.label.setText(this.labelIds[position]);
            RoomEditFragment.this.loadImageRes(holder.image, ResourceIds.DrawableIds.iconIds[position]);
            holder.itemView.setOnClickListener(v -> this.onItemClick(position, v));
        }

        /**
         * Acts before calling back: a new room keeps the index text (position 2 becomes "2") as
         * pending; an existing room stores and sends it at once.
         */
        private void onItemClick(int position, View v) {
            if (RoomEditFragment.this.isNew) {
                RoomEditFragment.this.pendingCoverPath = position + "";
            } else {
                RoomEditFragment.this.updateRoomCover(RoomEditFragment.this.roomId, position + "");
            }
            if (this.itemCallback != null) {
                this.itemCallback.onResponse(position);
            }
        }

        @Override
        public int getItemCount() {
            return ResourceIds.DrawableIds.iconIds.length;
        }

        /**
         * Delegates to bindHolder with a cast, since the adapter is declared untyped but only ever
         * creates CoverViewHolder instances.
         */
        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            bindHolder((CoverViewHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return createHolder(group, viewType);
        }
    }

    private class CoverViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView label;

        public CoverViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv);
            this.label = (TextView) view.findViewById(R.id.tv);
        }
    }

    /**
     * Consumes request codes 2000 (gallery) and 2001 (camera) and passes other codes to the
     * superclass. Only the returned intent is checked: a null intent, as from a cancelled pick,
     * ends handling with nothing changed.
     */
    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000 || requestCode == 2001) {
            if (data == null) {
                return true;
            }
            Uri uri;
            String path;
            switch (requestCode) {
                case 2000:
                    uri = data.getData();
                    // The content Uri is turned into a file path for preview and storage. Preview
                    // load errors are swallowed, so the path is still kept or sent.
                    path = FileUtils.getPathFromUri(AppHelper.getContext(), uri);
                    try {
                        loadImageUrlWithRes(this.coverImage, path, R.drawable.room_cover_default);
                    } catch (Exception e) {
                    }
                    if (this.isNew) {
                        this.pendingCoverPath = path;
                        break;
                    } else {
                        updateRoomCover(this.roomId, path);
                        break;
                    }
                case 2001:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The camera returns its image as a Bitmap in the "data" extra.
                        // Compressing and writing it happens on a background thread.
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        if (bitmap != null) {
                            postBackgroundTask(() -> this.saveBitmap(bitmap));
                            break;
                        }
                    }
                    return true;
                default:
                    break;
            }
            return true;
        }
        return super.dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes a PNG named by the current time in milliseconds to the external storage root. On
     * success the preview is posted to the main thread and the path is held or sent like a gallery
     * pick. A compress failure shows a toast; a FileNotFoundException is swallowed and leaves the
     * cover unchanged.
     */
    private void saveBitmap(Bitmap bitmap) {
        try {
            String res = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
            FileOutputStream out = new FileOutputStream(res);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                if (this.coverImage != null) {
                    AppHelper.postToMainThread(() -> this.showCover(res));
                }
                if (this.isNew) {
                    this.pendingCoverPath = res;
                } else {
                    updateRoomCover(this.roomId, res);
                }
            } else {
                AppHelper.showToastRes(R.string.pic_save_failed, false);
            }
        } catch (FileNotFoundException e) {
        }
    }

    private void showCover(String cover) {
        loadImageUrlWithRes(this.coverImage, cover, R.drawable.room_cover_default);
    }

    @Override
    public void onDestroyViewHook() {
        // Unregisters the observer added in createContentView before the base teardown runs.
        CoreData.getInstance().networkEventObservers.remove(this.roomChangeListener);
        super.onDestroyViewHook();
    }
}
