/*
 * Builds the screen for creating a new scene or editing an existing one, where each room or each
 * device can be given an on or off action. createContentView resolves the scene id, loads the
 * rooms, devices and any stored actions, and fills a RecyclerView through SceneAdapter. Tapping a
 * row opens a bottom dialog, and closing that dialog records the chosen state. For a new scene,
 * choices wait in pendingSaves until the save button adds the scene, and only then is each item
 * sent. For an existing scene, each change or deletion is sent at once and copied into
 * existingActions when it succeeds; the room/device tab decides both which list is shown and how a
 * row's target id is taken.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.PrefsStore;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels.ActionSpec;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ChannelRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GreenCreateScene extends GreenBaseFragment {
    private static final String TAG = "GreenCreateScene";
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_add)
    ImageView mIvAdd;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.iv_select_room)
    ImageView mIvSelectRoom;
    @BindView(R.id.iv_select_device)
    ImageView mIvSelectDevice;
    @BindView(R.id.ll_group)
    LinearLayout mLlGroup;
    @BindView(R.id.ll_device)
    LinearLayout mLlDevice;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.ll_select_icon)
    LinearLayout mLlSelectIcon;
    @BindView(R.id.ll_choose)
    LinearLayout mLlChoose;
    @BindView(R.id.rv_create_scene)
    RecyclerView mRvCreateScene;
    /**
     * These are the only two mode values; refreshItems flips currentMode between them.
     */
    private static int MODE_ROOM = 0;
    private static int MODE_DEVICE = 1;
    /**
     * Id of the scene being edited. It is set only while null, so it survives later rebuilds of
     * the view.
     */
    private UniId sceneId;
    private List<GroupItem> roomList;
    private List<DeviceInfo> deviceList;
    /**
     * Rows shown by the adapter: GroupItem objects in room mode and DeviceInfo objects in device
     * mode. bindItem casts by currentMode, so the list contents and the mode must always change
     * together.
     */
    private List<Object> items;
    private SceneAdapter adapter;
    private BatchRecord scene;
    /**
     * True when the network held no scene for sceneId; it decides whether row edits are kept
     * locally or sent at once.
     */
    private boolean isNewScene;
    private List<ChannelRecord> sceneActions;
    /**
     * Index into iconIds of the chosen scene icon. It is static and public, so it outlives this
     * fragment's view and any other class can set it; createContentView clamps it and onDestroy
     * resets it.
     */
    public static int iconIndex = 6;
    private int[] iconIds = {R.drawable.scene_icon_film, R.drawable.scene_icon_sport, R.drawable.scene_icon_music,
            R.drawable.scene_icon_drink, R.drawable.scene_icon_computer, R.drawable.scene_icon_read,
            R.drawable.scene_icon_house, R.drawable.scene_icon_pill, R.drawable.scene_icon_coffee};
    private int currentMode = MODE_ROOM;
    /**
     * Actions chosen for a new scene, keyed by target id, kept here until the scene itself has
     * been added.
     */
    private Map<UniId, ChannelRecord> pendingSaves = new HashMap<>();
    /**
     * Actions stored on the network for an existing scene, keyed by target id, so there is one
     * action per room or device. It is filled from getSceneRecords and changed only after a
     * successful add, update or delete.
     */
    private Map<UniId, ChannelRecord> existingActions = new HashMap<>();
    /**
     * Counters for the per-item add transactions sent by onSceneAdded; onItemSaved compares them
     * with pendingSaves.size() to know when every reply has arrived.
     */
    private int successCount = 0;
    private int completedCount = 0;
    /**
     * Shared callback for those item transactions, routing every reply to onItemSaved.
     */
    private TransDispatcher.TransListener<NetTrans> operateCallback = (t, code, flag) -> {
        onItemSaved(t, code, flag);
    };
    /**
     * Guards the one-time load of iconIndex from PrefsStore, so an icon picked after the first
     * view creation is not overwritten when the view is built again.
     */
    private boolean firstLoad = true;

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_create_scene, container, false);
        unbinder = bindViews(this, layout);
        layout.setOnClickListener(v -> onRootClick(v));
        mIvBack.setOnClickListener(v -> onBackClick(v));
        mLlSelectIcon.setOnClickListener(v -> onIconClick(v));
        roomList = super.network.getGroups();
        deviceList = super.network.getAllDevices();
        // The list object is reused when the view is rebuilt, so the adapter keeps reading the
        // same reference; the initial capacity is only a sizing hint.
        if (items == null) {
            items = new ArrayList<>(roomList.size());
        } else {
            items.clear();
        }
        items.addAll(currentMode == MODE_ROOM ? roomList : deviceList);
        if (sceneId == null) {
            // With no arguments bundle a random id is used. With a bundle but no "sceneId" key,
            // the default is a random UUID string that is parsed back into a UniId.
            sceneId = (getArguments() != null ? new UniId(getArguments().getString("sceneId",
                    UniId.randomUUID().toString())) : UniId.randomUUID());
        }
        scene = super.network.getScene(sceneId);
        isNewScene = scene == null;
        if (isNewScene) {
            // A new scene gets a placeholder name of one space; onSaveClick replaces it with the
            // typed name before the scene is added.
            scene = new BatchRecord(super.network.getNetworkId(),
                    sceneId, " ");
            scene.sceneId = sceneId;
            mIvSelectRoom.setImageResource(currentMode == MODE_ROOM ?
                    R.drawable.green_circle_selected : R.drawable.green_circle_gray);
            mIvSelectDevice.setImageResource(currentMode != MODE_ROOM ?
                    R.drawable.green_circle_selected : R.drawable.green_circle_gray);
        } else {
            // For an existing scene the chooser is hidden, and the list mode comes from its first
            // stored action, checked below.
            mLlChoose.setVisibility(View.GONE);
            mTvTitle.setText(scene.name);
            mEtName.setText(scene.name);
            // existingActions is refilled from the network on every view creation.
            existingActions.clear();
            sceneActions = super.network.getSceneRecords(sceneId);
            // If the room list is shown and the first action's target is found by getItem,
            // refreshItems is called. That flips the mode, which from room mode shows the device list.
            if (currentMode != MODE_DEVICE && !sceneActions.isEmpty() && (super.network.getDevice((sceneActions.get(0).targetId))) != null) {
                refreshItems();
            }
            // If two records share a target id, the later one in the list wins.
            for (ChannelRecord a : sceneActions) {
                existingActions.put(a.targetId, a);
            }
        }
        if (firstLoad) {
            // The icon index is stored per user name, gateway id and scene id, the same key that
            // onSceneAdded writes.
            iconIndex = PrefsStore.loadIdInt(AppHelper.getContext(),
                    Account.getInstance().userName, String.valueOf(super.network.getGatewayId()), sceneId);
            firstLoad = false;
        }
        // Any value outside 0 to 8, the nine icons, falls back to index 6.
        if (iconIndex < 0 || iconIndex >= iconIds.length) {
            iconIndex = 6;
        }
        mIvIcon.setImageResource(iconIds[iconIndex]);
        mLlGroup.setOnClickListener(v -> onRoomTabClick(v));
        mLlDevice.setOnClickListener(v -> onDeviceTabClick(v));
        mIvAdd.setOnClickListener(v -> onSaveClick(v));
        // refreshItems can run earlier in this method, before the adapter made here exists, which
        // is why it checks for a null adapter.
        adapter = new SceneAdapter();
        mRvCreateScene.setAdapter(adapter);
        mRvCreateScene.setLayoutManager(new LinearLayoutManager(getActivity()));
        return layout;
    }


    private void onRootClick(View v) {
        AppHelper.hideKeyboard(mEtName.getWindowToken());
    }

    private void onBackClick(View v) {
        AppHelper.hideKeyboard(mEtName.getWindowToken());
        popBack();
    }

    private void onIconClick(View v) {
        openPageKeepBack(GreenSceneIconPic.class, null);
    }

    /**
     * Reads currentMode, pendingSaves and existingActions from the fragment on each bind, so a
     * change to them shows only after notifyDataSetChanged or a direct row update.
     */
    private class SceneAdapter extends RecyclerView.Adapter {
        public SceneItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new SceneItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_create_scene, parent, false));
        }

        public void bindItem(SceneItemHolder holder, int position) {
            UniId targetId;
            // The target id is the group id in room mode and the device id in device mode; it keys
            // both action maps.
            if (currentMode == MODE_ROOM) {
                GroupItem item = (GroupItem) items.get(position);
                holder.nameView.setText(item.name);
                targetId = item.groupId;
            } else {
                DeviceInfo item = (DeviceInfo) items.get(position);
                holder.nameView.setText(item.name);
                targetId = item.devId;
            }
            ChannelRecord actionRecord = existingActions.get(targetId);
            // A row with neither a pending nor a stored action shows the prompt; otherwise a
            // pending choice takes priority over the stored action.
            if (!pendingSaves.containsKey(targetId) && actionRecord == null) {
                holder.clickToSetView.setVisibility(View.VISIBLE);
                holder.functionLayout.setVisibility(View.INVISIBLE);
            } else {
                ActContext.SwitchContext task;
                ChannelRecord actionRecord2 = pendingSaves.get(targetId) != null ? pendingSaves.get(targetId) : actionRecord;
                holder.clickToSetView.setVisibility(View.INVISIBLE);
                holder.functionLayout.setVisibility(View.VISIBLE);
                // Actions are read as switch contexts: payload.on equal to 1 shows the on label,
                // and any other value shows the off label.
                task = (ActContext.SwitchContext) actionRecord2.act.toContext();
                holder.taskView.setText(task.payload.on == 1 ? R.string.on : R.string.off);
            }
            // Listeners are set on every bind so they capture this row's current target id, not
            // one from an earlier binding of the same holder.
            holder.itemView.setOnClickListener(v -> showEditDialog(holder, targetId, v));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(targetId, holder, v));
        }

        private void showEditDialog(SceneItemHolder holder, UniId targetId, View v) {
            AppHelper.hideKeyboard(mEtName.getWindowToken());
            AppHelper.showBottomDialog(getActivity(), R.layout.dialog_edit_scene_item,
                    (dialog, window) -> bindEditDialog(holder, targetId, dialog, window));
        }

        private void bindEditDialog(SceneItemHolder holder, UniId targetId, Dialog dialog, Window window) {
            TextView tvFunction = (TextView) window.findViewById(R.id.tv_function);
            LinearLayout onLayout = (LinearLayout) window.findViewById(R.id.ll_on);
            LinearLayout offLayout = (LinearLayout) window.findViewById(R.id.ll_off);
            ImageView onImg = (ImageView) window.findViewById(R.id.iv_select_on);
            ImageView offImg = (ImageView) window.findViewById(R.id.iv_select_off);
            // The dialog's starting state is read back from the row's displayed text, not from the
            // action record. A row with no action starts empty.
            String currentTask = pendingSaves.containsKey(targetId) || existingActions.containsKey(targetId) ? holder.taskView.getText().toString().trim() : "";
            // The starting text is compared with the on string, and any other non-empty text
            // counts as off.
            if (!TextUtils.isEmpty(currentTask)) {
                tvFunction.setText(currentTask);
                if (getResources().getString(R.string.on).equals(currentTask)) {
                    onLayout.callOnClick();
                } else {
                    offLayout.callOnClick();
                }
            } else {
                tvFunction.setText(getResources().getString(R.string.not_set));
            }
            // Picking on or off closes the dialog, and the dismiss listener below turns that
            // choice into an action.
            onLayout.setOnClickListener(v -> selectOn(tvFunction, onImg, offImg, dialog, v));
            offLayout.setOnClickListener(v -> selectOff(tvFunction, offImg, onImg, dialog, v));
            // Any dismissal, including back or a tap outside, runs saveItemState, which returns
            // early when no choice text is set.
            dialog.setOnDismissListener(d -> saveItemState(tvFunction, targetId, holder, d));
        }

        private void saveItemState(TextView tvFunction, UniId targetId, SceneItemHolder holder, DialogInterface d) {
            ChannelRecord itemAction;
            String task = tvFunction.getText().toString();
            boolean isSelectOn = getResources().getString(R.string.on).equals(task);
            // Closing the dialog without a choice leaves the function text empty or at "not set",
            // so nothing is saved.
            if (TextUtils.isEmpty(task) || task.equals(getResources().getString(R.string.not_set))) {
                return;
            }
            // For a new scene the action is only built and kept in pendingSaves; onSceneAdded
            // sends it once the scene exists.
            if (isNewScene) {
                itemAction = scene.createItem(targetId, new ActionSpec.OnOffTrigger(isSelectOn), 0L);
                pendingSaves.put(targetId, itemAction);
                notifyDataSetChanged();
                return;
            }
            itemAction = existingActions.get(targetId);
            boolean isAddMode = itemAction == null;
            // A target with no stored action gets a new item whose third argument is a random
            // value masked to 0..255. A stored action has its act replaced only when the on/off
            // state differs.
            if (isAddMode) {
                itemAction = scene.createItem(targetId, new ActionSpec.OnOffTrigger(isSelectOn),
                        new Random().nextInt() & 0xff);
            } else if (isSelectOn != ((ActContext.SwitchContext) itemAction.act.toContext()).payload.isOn()) {
                itemAction.act = new ActionSpec.OnOffTrigger(isSelectOn);
            }
            // The second argument is true when updating a stored action and false when adding one;
            // the transaction is submitted even when the state did not change.
            NetTrans trans = new NetTrans.AddSceneItemTrans(itemAction, !isAddMode);
            // itemAction is reassigned above, so it is not effectively final; this copy lets the
            // callback lambda use it.
            ChannelRecord record = itemAction;
            trans.setCallback((t, code, flag) -> {
                if (code == TransDispatcher.CODE_SUCCESS) {
                    // The map changes only on success, inside the posted runnable, so a failed add
                    // leaves the target without a stored action.
                    postRunnable(() -> existingActions.put(targetId, record));
                }
                onItemUpdated(holder, task, t, code, flag);
            });
            network.dispatcher.submit(trans);
        }

        /**
         * Returns true so the long press is consumed. For a new scene the pending choice is
         * dropped with no prompt; for an existing scene, only a target with a stored action offers
         * deletion.
         */
        private boolean onItemLongClick(UniId targetId, SceneItemHolder holder, View v) {
            if (isNewScene) {
                pendingSaves.remove(targetId);
                notifyDataSetChanged();
            } else if (existingActions.containsKey(targetId)) {
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton(R.string.confirm, (dialog, which) -> deleteItem(targetId, holder, dialog, which))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                        .setMessage(getResources().getString(R.string.confirm_to_delete_item))
                        .show();
            }
            return true;
        }

        private void deleteItem(UniId targetId, SceneItemHolder holder, DialogInterface dialog, int which) {
            // Reached only after the long-click check that the target is in existingActions; the
            // delete names the action by its item id within this scene.
            ChannelRecord channelRecord = existingActions.get(targetId);
            NetTrans transDelSceneItem =
                    new NetTrans.DelSceneItemTrans(sceneId, channelRecord.itemId);
            transDelSceneItem.setCallback((t, code, flag) -> {
                if (code == TransDispatcher.CODE_SUCCESS) {
                    postRunnable(() -> existingActions.remove(targetId));
                }
                onItemDeleted(holder, t, code, flag);
            });
            network.dispatcher.submit(transDelSceneItem);
        }

        private void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * Reports the delete result with a toast; on success the bound row goes back to the prompt
         * directly, without rebinding the list.
         */
        private void onItemDeleted(SceneItemHolder holder, NetTrans trans, int code, String flag) {
            int textId;
            if (code == TransDispatcher.CODE_SUCCESS) {
                textId = R.string.operate_success;
                postRunnable(() -> showToggleView(holder));
            } else {
                textId = R.string.operate_failed;
            }
            AppHelper.postToastRes(textId, 0);
        }

        /**
         * On success the row shows the chosen label directly. On failure only the toast appears,
         * and the row keeps its earlier look.
         */
        private void onItemUpdated(SceneItemHolder holder, String task, NetTrans t, int code, String flag) {
            int textId;
            if (code == TransDispatcher.CODE_SUCCESS) {
                textId = R.string.operate_success;
                postRunnable(() -> showState(holder, task));
            } else {
                textId = R.string.operate_failed;
            }
            AppHelper.postToastRes(textId, 0);
        }

        private void showToggleView(SceneItemHolder holder) {
            holder.functionLayout.setVisibility(View.INVISIBLE);
            holder.clickToSetView.setVisibility(View.VISIBLE);
        }

        private void showState(SceneItemHolder holder, String task) {
            holder.taskView.setText(task);
            holder.functionLayout.setVisibility(View.VISIBLE);
            holder.clickToSetView.setVisibility(View.INVISIBLE);
        }

        private void selectOn(TextView tvFunction, ImageView onImg, ImageView offImg, Dialog dialog, View v) {
            tvFunction.setText(R.string.on);
            onImg.setImageResource(R.drawable.green_circle_selected);
            offImg.setImageResource(R.drawable.green_circle_gray);
            dialog.dismiss();
        }

        private void selectOff(TextView tvFunction, ImageView offImg, ImageView onImg, Dialog dialog, View v) {
            tvFunction.setText(R.string.off);
            offImg.setImageResource(R.drawable.green_circle_selected);
            onImg.setImageResource(R.drawable.green_circle_gray);
            dialog.dismiss();
        }

        @Override
        public int getItemCount() {
            // Returns 0 while items is still null.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SceneItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    private void onRoomTabClick(View view) {
        if (currentMode != MODE_ROOM) {
            refreshItems();
        }
    }

    /**
     * Whichever list is entered replaces items, and pendingSaves is cleared because its keys
     * belong to the list being left. existingActions is kept, since its keys stay valid when the
     * user switches back.
     */
    private void refreshItems() {
        if (currentMode != MODE_ROOM) {
            currentMode = MODE_ROOM;
            mIvSelectRoom.setImageResource(R.drawable.green_circle_selected);
            mIvSelectDevice.setImageResource(R.drawable.green_circle_gray);
            items.clear();
            pendingSaves.clear();
            items.addAll(roomList);
        } else if (currentMode != MODE_DEVICE) {
            currentMode = MODE_DEVICE;
            mIvSelectRoom.setImageResource(R.drawable.green_circle_gray);
            mIvSelectDevice.setImageResource(R.drawable.green_circle_selected);
            items.clear();
            pendingSaves.clear();
            items.addAll(deviceList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onDeviceTabClick(View view) {
        if (currentMode != MODE_DEVICE) {
            refreshItems();
        }
    }

    /**
     * An empty or blank name only shows a toast. A new scene is added with the typed name, and an
     * existing scene is renamed only when the name changed. The save button is disabled while a
     * request is out and enabled again on failure.
     */
    private void onSaveClick(View v) {
        AppHelper.hideKeyboard(mEtName.getWindowToken());
        String sceneName = mEtName.getText().toString().trim();
        NetTrans transAddScene;
        if (TextUtils.isEmpty(sceneName)) {
            AppHelper.postToastRes(R.string.input_name, 0);
        } else if (isNewScene) {
            mIvAdd.setEnabled(false);
            scene.name = sceneName;
            transAddScene = new NetTrans.AddSceneTrans(scene);
            transAddScene.setCallback((t, code, flag) -> onSceneAdded(t, code, flag));
            network.dispatcher.submit(transAddScene);
        } else {
            mIvAdd.setEnabled(false);
            // An unchanged name closes the page with no request. The icon choice is written to
            // PrefsStore only in onSceneAdded, so it is not stored on this path.
            if (sceneName.equals(scene.name)) {
                popBack();
            } else {
                NetTrans transModifyScene = new NetTrans.ModifySceneTrans(sceneId, sceneName);
                transModifyScene.setCallback((t, code, flag) -> onSceneSaved(t, code, flag));
                network.dispatcher.submit(transModifyScene);
            }
        }
    }

    private void onSceneSaved(NetTrans t, int code, String flag) {
        int textId;
        if (code == TransDispatcher.CODE_SUCCESS) {
            textId = R.string.operate_success;
            popBack();
        } else {
            textId = R.string.operate_failed;
            mIvAdd.setEnabled(true);
        }
        AppHelper.postToastRes(textId, 0);
    }

    /**
     * After a successful add, the icon index is saved and each pending item is sent as a new item
     * (second argument false). With no pending items the page closes at once; otherwise
     * onItemSaved closes it after the last reply.
     */
    private void onSceneAdded(NetTrans t, int code, String flag) {
        if (code == TransDispatcher.CODE_SUCCESS) {
            PrefsStore.saveIdInt(AppHelper.getContext(), Account.getInstance().userName,
                    String.valueOf(network.getGatewayId()), sceneId, iconIndex);
            if (!pendingSaves.isEmpty()) {
                // the new scene exists now, so its pending items can be sent
                for (UniId id : pendingSaves.keySet()) {
                    NetTrans transAddItem = new NetTrans.AddSceneItemTrans(pendingSaves.get(id), false);
                    transAddItem.setCallback(operateCallback);
                    network.dispatcher.submit(transAddItem);
                }
            } else {
                AppHelper.postToastRes(R.string.operate_success, 0);
                popBack();
            }
        } else {
            AppHelper.postToastRes(R.string.operate_failed, 0);
            mIvAdd.setEnabled(true);
        }
    }

    @Override
    public void sendCommand(NetTrans trans) {
        trans.setCallback((t, code, flag) -> onOperateResult(t, code, flag));
        super.sendCommand(trans);
    }

    /**
     * On success the list is redrawn on the main thread; on failure the save button is enabled
     * again.
     */
    private void onOperateResult(NetTrans t, int code, String flag) {
        int textId;
        if (code == TransDispatcher.CODE_SUCCESS) {
            textId = R.string.operate_success;
            if (adapter != null) {
                AppHelper.postToMainThread(() -> notifyAdapter());
            }
        } else {
            textId = R.string.operate_failed;
            mIvAdd.setEnabled(true);
        }
        AppHelper.postToastRes(textId, 0);
    }

    /**
     * Counts replies to the item adds. Example: three pending items answered success, failure,
     * success give completedCount 3 and successCount 2, so the page closes with no success toast.
     * The success toast appears only when all three succeed.
     */
    private void onItemSaved(NetTrans t, int code, String flag) {
        completedCount += 1;
        if (code == TransDispatcher.CODE_SUCCESS) {
            successCount += 1;
        }
        if (completedCount == pendingSaves.size()) {
            if (completedCount == successCount) {
                AppHelper.postToastRes(R.string.operate_success, 0);
            }
            popBack();
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the row views, looked up once per inflated row and reused by bindItem.
     */
    private class SceneItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView taskView;
        ImageView iconView;
        LinearLayout functionLayout;
        TextView clickToSetView;

        public SceneItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_target_name);
            taskView = (TextView) itemView.findViewById(R.id.tv_task);
            iconView = (ImageView) itemView.findViewById(R.id.iv_task_icon);
            functionLayout = (LinearLayout) itemView.findViewById(R.id.ll_function);
            clickToSetView = (TextView) itemView.findViewById(R.id.tv_click_to_set);
        }
    }

    @Override
    public void onReadyHook() {
        super.onReadyHook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the shared static icon index back to its default, index 6.
        iconIndex = 6;
    }
}
