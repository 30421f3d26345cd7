/*
 * Adds a new room or edits an existing one. The room is a tag record, and `client` holds the one
 * being edited. A header row holds the cover image and the name field; below it, the network's
 * groups and devices load on a background task into two parallel lists, `items` and `selected`.
 * When creating, item toggles stay local. Confirm then sends `AddTagTrans`, and after it succeeds,
 * one `AddTagItemTrans` per selected item; counters track those replies before leaving. When
 * editing, each toggle sends its own add or delete at once, confirm offers deletion, and back
 * sends a rename if the name changed.
 */
package com.oe.platform.android.styles.green;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.FileUtils;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.PrefsStore;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.TransDispatcher.TransListener;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetTrans.AddTagItemTrans;
import com.ws.up.frame.network.NetTrans.AddTagTrans;
import com.ws.up.frame.network.NetTrans.DelTagItemTrans;
import com.ws.up.frame.network.NetTrans.ModifyTagTrans;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.TagItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加/编辑房间
 */
public class GreenEditRoom extends GreenStyleBase {

    private static final String TAG = "GreenEditRoom";

    @BindView(R.id.iv_back)
    ImageView mIvBack;//返回


    @BindView(R.id.tv_title)
    TextView mTvTitle;//title
    @BindView(R.id.iv_confirm)
    ImageView mIvConfirm;//确定
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.rv_choose)
    RecyclerView mRvChoose;//choose recy

    /**
     * Cover chosen while creating a room; it is held here because the room id does not exist yet,
     * and `onCreateRoomResult` saves it. When binding the header, this path wins over any stored
     * cover.
     */
    private String coverPath;
    private RoomAdapter adapter;
    /**
     * Chooses between the two flows. It comes from the "isNew" argument and is forced true when
     * `client` is null.
     */
    private boolean isNewRoom;//新增房间

    /**
     * Adapter position p shows `items.get(p - 1)`, because position 0 is the header. `selected`
     * holds membership flags at the same indices, so the two lists must always be swapped
     * together.
     */
    private List<Object> items = new ArrayList<>();
    private List<Boolean> selected = new ArrayList<>();

    /**
     * Only changed by new-room toggles. `onAddTargetResult` waits until `finishedCount` reaches
     * this value, then compares `successCount` with it to choose the toast.
     */
    private int selectedCount = 0;
    private int successCount = 0;
    private int finishedCount = 0;

    /**
     * Set just before the camera starts; the 2001 result checks whether a file now exists at this
     * path.
     */
    private String cameraImagePath = null;
    /**
     * Filled only by the header's `TextWatcher`, so it stays null until the field's text changes
     * after the watcher is attached; null or empty means no rename and no valid new name.
     */
    private String roomName = null;

    public GreenEditRoom() {
        // These two listeners are shared by many transactions, so they are built once here rather
        // than per request.
        addMemberCallback = (trans, succ, info) -> onAddTargetResult(trans, succ, info);
        roomOpCallback = (trans, succ, info) -> onOperateResult(trans, succ, info);
    }


    private static void dismissOnCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Receives the reply of every member add sent after a room is created; the counters tie these
     * replies together.
     */
    private TransListener<NetTrans> addMemberCallback;
    /**
     * Used for delete and rename replies; `onOperateResult` decides whether to leave the screen.
     */
    private TransListener<NetTrans> roomOpCallback;

    /**
     * `id` is the id generated in `onConfirmClick`, so the cover and members attach to the room
     * just created. On success, one add transaction goes out per true flag, and the screen stays
     * open until `onAddTargetResult` has seen `selectedCount` replies. If nothing was selected it
     * returns here and sends nothing. On failure the server info is appended to the toast, and
     * confirm is re-enabled so the user can retry.
     */
    private void onCreateRoomResult(UniId id, NetTrans trans, int succ, String info) {
        if (succ == TransDispatcher.CODE_1) {
            AppHelper.showToastNow(getString(R.string.create_room_success), Toast.LENGTH_SHORT);
            if (coverPath != null)
                saveCover(id, coverPath);

            if (selectedCount == 0)
                return;

            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    // Index i of `selected` maps to `items.get(i)`, whose `UniId` becomes the
                    // member of room `id`.
                    TagItem ti = new TagItem(network.getNetworkId(), NetworkUiHelper.getUniId(items.get(i)), id);
                    NetTrans atrans = new AddTagItemTrans(ti);
                    atrans.setCallback(addMemberCallback);
                    network.dispatcher.submit(atrans);
                }
            }
        } else {
            AppHelper.showToastNow(getString(R.string.create_room_failed) + info, Toast.LENGTH_SHORT);
            postRunnable(() -> enableConfirm());
        }
    }

    /**
     * Stored per user name, network name and room id; loadCover reads the same key back.
     */
    private void saveCover(UniId id, String coverPath) {
        PrefsStore.saveIdStringAsync(AppHelper.getContext(),
                Account.getInstance().userName, network.getNetworkName(), id, coverPath);
    }

    /**
     * On success any operation leaves the screen. On failure only a rename leaves: a failed delete
     * keeps the user on the edit screen, while a failed rename still exits after the failure
     * toast.
     */
    private void onOperateResult(NetTrans trans, int succ, String result) {
        if (succ == ProcCodes.SUCC) {
            AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);
        } else {
            AppHelper.postToastRes(R.string.operate_failed, Toast.LENGTH_SHORT);
            if (!(trans instanceof NetTrans.ModifyTagTrans))
                return;
        }
        popBack();
    }

    /**
     * Both lists are replaced in one step, so `selected.get(i)` never points past a shorter list.
     * The null check covers a load that finishes before the adapter exists.
     */
    private void updateSelection(ArrayList itemList, ArrayList selList) {
        items = itemList;
        selected = selList;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the room in `client`; the reply goes to `roomOpCallback`, which pops back on
     * success.
     */
    private void onDeleteConfirm(DialogInterface dialogInterface, int i) {
        NetTrans _trans = new NetTrans.DelTagTrans(client);
        _trans.setCallback(roomOpCallback);
        sendCommand(_trans);
    }

    /**
     * Confirm means create when adding and delete when editing (`showEditTitle` swaps its icon).
     * When creating, it is disabled first so a second tap cannot send a second `AddTagTrans`. It
     * is re-enabled only for an empty name or a failed create.
     */
    private void onConfirmClick(View v) {
        if (isNewRoom) {
            mIvConfirm.setEnabled(false);
            String name = roomName;
            if (TextUtils.isEmpty(name)) {
                AppHelper.showToastNow(getString(R.string.please_input_room_name), Toast.LENGTH_SHORT);
                enableConfirm();
            } else {
                // The room id is generated on the client so the callback can capture it for the
                // cover and member requests.
                UniId id = UniId.randomUUID();
                ConditionRecord rec = new ConditionRecord(network.getNetworkId(),id, name, 0);
                NetTrans _trans = new AddTagTrans(rec);
                _trans.setCallback((trans, succ, info) -> onCreateRoomResult(id, trans, succ, info));
                sendCommand(_trans);
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.tip_delete_room)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> onDeleteConfirm(dialog, which))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dismissOnCancel(dialog, which))
                    .show();
        }
    }

    /**
     * Example: `selectedCount` is 3 and two adds succeed. After the third reply `finishedCount` is
     * 3, the screen pops, and the toast reads 2 added and 1 failed. All 3 succeeding gives the
     * plain success toast instead.
     */
    private void onAddTargetResult(NetTrans trans, int succ, String info) {
        finishedCount++;
        if (succ == ProcCodes.SUCC)
            successCount++;

        if (finishedCount == selectedCount) {
            popBack();
            if (successCount == selectedCount)
                AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);
            else
                AppHelper.showToastNow(successCount + getString(R.string.phrase_target_add_succ) +
                                (selectedCount - successCount) + getString(R.string.phrase_target_add_failed),
                        Toast.LENGTH_SHORT);
        }
    }

    /**
     * Back saves a rename in edit mode. If the name is non-empty and differs from `client.name`,
     * it sends `ModifyTagTrans` and leaves the exit to `onOperateResult`, which pops on success
     * and on failure. In every other case it pops at once.
     */
    private void onBackClick(View v) {
        String name = roomName;
        if (isNewRoom || TextUtils.isEmpty(name) || client.name.equals(name)) {
            popBack();
        } else {
            ModifyTagTrans rtrans = new ModifyTagTrans(client.tagId, name);
            rtrans.setCallback(roomOpCallback);
            network.dispatcher.submit(rtrans);
        }
    }

    /**
     * Uses the same user, network and id key that `saveCover` writes. A null result makes the
     * header show the default cover.
     */
    private String loadCover() {
        return PrefsStore.loadStringForId(AppHelper.getContext(),
                Account.getInstance().userName, network.getNetworkName(), client.tagId);
    }

    private void enableConfirm() {
        mIvConfirm.setEnabled(true);
    }

    /**
     * Runs as a background task. Groups come first, then devices, and everything that is not a
     * `GroupItem` is read as a `DeviceInfo`. When editing, an item counts as a member when
     * `getCeLink` finds a link between the room and the item's id. The lists are built locally and
     * handed over through `postRunnable`, so the adapter never sees a half-filled list.
     */
    private void loadRoomItems() {
        ArrayList itemList = new ArrayList();
        ArrayList selList = new ArrayList();
        itemList.addAll(network.getGroups());
        itemList.addAll(network.getAllDevices());
        if(isNewRoom) {
            for (int i = 0; i < itemList.size(); i++) {
                selList.add(false);
            }
        } else{
            for (int i = 0; i < itemList.size(); i++) {
                Object obj = itemList.get(i);
                UniId targetId;
                if(obj instanceof GroupItem) {
                    targetId = ((GroupItem) obj).groupId;
                }else{
                    targetId = ((DeviceInfo) obj).devId;
                }
                if(network.getCeLink(client.tagId, targetId) != null) {
                    //在房间中
                    selList.add(i, true);
                }else {
                    //不在房间中
                    selList.add(i, false);
                }
            }
            // Edit mode only: a new room keeps the layout's own title and confirm icon.
            postRunnable(() -> showEditTitle());
        }
        postRunnable(() -> updateSelection(itemList,selList));
    }

    private void showEditTitle() {
        mTvTitle.setText(R.string.edit_room);
        mIvConfirm.setImageResource(R.drawable.green_delete_white);
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_create_room, container, false);
        unbinder = bindViews(this, root);
        if (getArguments() != null) {
            isNewRoom = getArguments().getBoolean("isNew", false);
        }
        if (client == null) {
            isNewRoom = true;//没有当前房间时默认为新房间
        }

        items.clear();
        selected.clear();
        postBackgroundTask(() -> loadRoomItems());

        adapter = new RoomAdapter();
        mRvChoose.setAdapter(adapter);
        mRvChoose.setLayoutManager(new LinearLayoutManager(getActivity()));

        mIvBack.setOnClickListener(v -> onBackClick(v));
        mIvConfirm.setOnClickListener(v -> onConfirmClick(v));
        return root;
    }

    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 2000 && requestCode != 2001) {
            return super.dispatchActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 2000: {
                if (data != null) {
                    Uri uploadUri = data.getData();
                    String uploadFrom = FileUtils.getPathFromUri(AppHelper.getContext(), uploadUri);
                    try {
                        if (adapter != null)
                            adapter.notifyItemChanged(0);
                    } catch (Exception ignore) {
                    }
                    if (!isNewRoom) {
                        saveCover(client.tagId, uploadFrom);
                    } else {
                        coverPath = uploadFrom;
                    }
                } else {
                    AppHelper.showToastNow(getString(R.string.data_is_null), Toast.LENGTH_SHORT);
                }
                break;
            }
            case 2001: {

                // The camera wrote to this path through `EXTRA_OUTPUT`, so a missing file means no
                // photo was taken.
                if (cameraImagePath != null && new File(cameraImagePath).exists()) {
                    if (!isNewRoom) {
                        saveCover(client.tagId, cameraImagePath);
                    } else {
                        coverPath = cameraImagePath;
                    }
                    if (adapter != null)
                        adapter.notifyItemChanged(0);
                } else {
                    AppHelper.showToastNow(getString(R.string.data_is_null), Toast.LENGTH_SHORT);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }


    /**
     * Row 0 is the header and rows 1..n map to `items`. `tagCounter` gives every item bind a new
     * tag, so an async reply can tell whether its holder still shows the same bind.
     */
    private class RoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private long tagCounter;

        private RoomAdapter() {
            setHasStableIds(true);
            tagCounter = 0;
        }

        @Override
        public int getItemCount() {
            // The +1 is the header, so the count is 1 while the items are still loading.
            return items.size() + 1;
        }

        @Override
        public long getItemId(int pos) {
            // Fixed id for the header; item rows use the device's long id or the group's key.
            if (pos == 0)
                return Long.MAX_VALUE;

            Object item = items.get(pos - 1);
            if (item instanceof DeviceInfo)
                return ((DeviceInfo) item).getLongId();
            else
                return ((GroupItem) item).getKey();
        }

        @Override
        public int getItemViewType(int pos) {
            if (pos == 0)
                return 0;
            else
                return 1;
        }

        /**
         * Header cover precedence: a pending `coverPath`, else the stored cover of an existing
         * room, else the default drawable. The name field is filled from `client.name` only while
         * it is empty, so text already typed survives rebinds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder wh, int pos) {
            if (getItemViewType(pos) == 0) {
                HeaderHolder h = (HeaderHolder) wh;
                String path;
                if (coverPath == null) {
                    if (isNewRoom)
                        path = null;
                    else {
                        //获取过改房间封面的 展示自定义封面
                        path = loadCover();
                    }
                } else {
                    path = coverPath;
                }
                if (path != null) {
                    loadImageUrlWithRes(h.coverView, path, R.drawable.room_cover_default);
                } else {
                    h.coverView.setImageResource(R.drawable.room_cover_default);
                }
                if (!isNewRoom && client != null) {
                    if (TextUtils.isEmpty(h.nameEdit.getText().toString())) {
                        h.nameEdit.setText(client.name);
                    }
                }

                h.nameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null)
                            return;

                        roomName = s.toString();
                    }
                });


                h.pickView.setOnClickListener(v -> {
                    showCoverDialog(h, v);
                });
            } else {
                // Example: the first item bind gets tag 0 and the next gets 1. If a holder is
                // rebound before its transaction returns, its tag changes and `refreshItemState`
                // leaves the view alone.
                long tag = tagCounter;
                tagCounter++;
                ItemHolder h = (ItemHolder) wh;
                h.itemView.setTag(tag);

                int idx = pos - 1;
                Object item = items.get(idx);
                if (item instanceof GroupItem) {
                    AppConfig.imageCache.setGroupIcon((GroupItem) item,h.iconView);
                    h.nameView.setText(((GroupItem) item).name);
                } else if (item instanceof DeviceInfo) {
                    AppConfig.imageCache.setDeviceIcon((DeviceInfo) item,h.iconView);
                    h.nameView.setText(((DeviceInfo) item).name);
                }
                // The two indicators are exclusive: the add icon shows for non-members and the
                // added label shows for members.
                h.addView.setVisibility(selected.get(idx) ? View.INVISIBLE : View.VISIBLE);
                h.addedView.setVisibility(selected.get(idx) ? View.VISIBLE : View.INVISIBLE);
                h.switchView.setOnClickListener(v -> onItemToggle(idx, h, item, tag, v));
            }
        }

        /**
         * New room: the flag flips locally and `selectedCount` follows it, for example two taps on
         * one item give +1 then -1. Existing room: the current flag picks delete or add, and the
         * flag flips only when the reply is `CODE_1`. This keeps the list matching the server;
         * failures just toast.
         */
        private void onItemToggle(int idx, ItemHolder h, Object item, long tag, View v) {
            if (isNewRoom) {
                selected.set(idx, !selected.get(idx));
                if (selected.get(idx))
                    selectedCount++;
                else
                    selectedCount--;
                h.addView.setVisibility(selected.get(idx) ? View.INVISIBLE : View.VISIBLE);
                h.addedView.setVisibility(selected.get(idx) ? View.VISIBLE : View.INVISIBLE);
            } else {
                NetTrans _trans;
                if (selected.get(idx)) {
                    _trans = new DelTagItemTrans(client.tagId, NetworkUiHelper.getUniId(item));
                } else {
                    _trans = new AddTagItemTrans(new TagItem(network.getNetworkId() ,NetworkUiHelper.getUniId(item), client.tagId));
                }
                _trans.setCallback((trans, succ, info) -> {
                    if (succ == TransDispatcher.CODE_1) {
                        selected.set(idx, !selected.get(idx));
                        postRunnable(() -> refreshItemState(h, tag, idx));
                    } else {
                        AppHelper.postToastRes(R.string.operate_failed, Toast.LENGTH_SHORT);
                    }
                });
                sendCommand(_trans);
            }
        }

        /**
         * The view is refreshed only if the holder's tag still equals the one captured at bind
         * time. The success toast shows either way.
         */
        private void refreshItemState(ItemHolder h, long newTag, int idx) {
            // 只在该holder仍显示同一条目时刷新
            Object tag = h.itemView.getTag();
            if (tag instanceof Long && ((Long) tag).longValue() == newTag) {
                h.addView.setVisibility(selected.get(idx) ? View.INVISIBLE : View.VISIBLE);
                h.addedView.setVisibility(selected.get(idx) ? View.VISIBLE : View.INVISIBLE);
            }
            AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (viewType == 0)
                return new HeaderHolder(inflater.inflate(R.layout.header_edit_room, parent, false));
            else
                return new ItemHolder(inflater.inflate(R.layout.item_create_room, parent, false));
        }

        /**
         * Opens the bottom sheet with three cover options; `bindCoverOptions` wires them once the
         * dialog's window exists.
         */
        private void showCoverDialog(HeaderHolder h, View v) {
            AppHelper.showBottomDialog(getActivity(), R.layout.dialog_pick_room_cover,
                    (dialog, window) -> bindCoverOptions(h, dialog, window));
        }

        private void bindCoverOptions(HeaderHolder h, Dialog dialog, Window window) {
            window.findViewById(R.id.ll_take_by_camera).setOnClickListener(v -> onTakePhoto(dialog, v));
            window.findViewById(R.id.ll_use_local).setOnClickListener(v -> onPickFromGallery(dialog, v));
            window.findViewById(R.id.ll_use_default).setOnClickListener(v -> onUseDefaultCover(h, dialog, v));
        }

        /**
         * Resets to the default cover. For an existing room it removes the stored path; for a new
         * room it drops the pending `coverPath`.
         */
        private void onUseDefaultCover(HeaderHolder h, Dialog dialog, View v) {
            h.coverView.setImageResource(R.drawable.room_cover_default);
            if (!isNewRoom) {
                PrefsStore.removeIdStringAsync(AppHelper.getContext(),
                        Account.getInstance().userName, network.getNetworkName(), client.tagId);
            } else {
                coverPath = null;
            }
            dialog.dismiss();
        }

        /**
         * Started from the activity with code 2000, so the result comes back through
         * `dispatchActivityResult`.
         */
        private void onPickFromGallery(Dialog dialog, View v) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);

            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            getActivity().startActivityForResult(intent, 2000);
            dialog.dismiss();
        }

        /**
         * The photo goes to a timestamp-named jpg in external storage, and the path is kept in
         * `cameraImagePath` for the 2001 result. The dialog is dismissed before the camera starts.
         */
        private void onTakePhoto(Dialog dialog, View v) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            dialog.dismiss();
            cameraImagePath = Environment.getExternalStorageDirectory().getPath() + "/"
                    + System.currentTimeMillis() + ".jpg";
            Uri iconUri = Uri.fromFile(new File(cameraImagePath));
            intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, iconUri);
            getActivity().startActivityForResult(intent, 2001);
        }
    }

    /**
     * Holds the header's cover image, the tappable area that opens the cover dialog, and the room
     * name field.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        LinearLayout pickView;
        EditText nameEdit;

        public HeaderHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            pickView = (LinearLayout) itemView.findViewById(R.id.ll_pick);/*点击后编辑room封面使用*/
            nameEdit = (EditText) itemView.findViewById(R.id.et_room_name);
        }
    }

    /**
     * `switchView` takes the toggle tap; `addView` and `addedView` are shown one at a time to
     * reflect membership.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView addView;
        TextView addedView;
        RelativeLayout switchView;

        public ItemHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            addView = (ImageView) itemView.findViewById(R.id.iv_add);
            addedView = (TextView) itemView.findViewById(R.id.tv_added);
            switchView = (RelativeLayout) itemView.findViewById(R.id.rl_switch);
        }
    }
}
