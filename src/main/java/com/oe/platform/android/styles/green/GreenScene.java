/*
 * Lists the current network's scenes and lets the user run, edit, delete or add one.
 * createContentView binds the views and schedules loadScenes, which fills sceneList from the
 * network (or an empty list) and then posts setupRecycler, so the adapter is attached only once
 * the list exists. Tapping a row runs that scene's controller. A long press opens a bottom dialog
 * whose edit button opens GreenCreateScene with the scene id, and whose delete button submits a
 * delete transaction; on success the callback reloads sceneList and refreshes the adapter. Each
 * row's icon comes from a per-user, per-gateway preference index into sceneIcons.
 */
package com.oe.platform.android.styles.green;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.PrefsStore;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.scene.SceneController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Scene list page for the green theme.
 */
public class GreenScene extends BaseFragment {

    private static final String TAG17 = "GreenScene";

    /**
     * Shared by the adapter and the delete callback; it must be assigned before the adapter is
     * attached, since getItemCount and bindItem read it directly.
     */
    private List<NetworkModels.BatchRecord> sceneList;

    @BindView(R.id.rl_top) RelativeLayout mRlTop;
    @BindView(R.id.iv_add) ImageView mIvAdd;
    @BindView(R.id.rv_scene) RecyclerView mRvScene;
    @BindView(R.id.tv_title) TextView mTvTitle;
    @BindView(R.id.iv_ble_state) TintImageView mIvBleState;

    /**
     * Icon indices saved per scene resolve against this array, so its order matters; index 6 is
     * the house fallback, and GreenSceneIconPic lists the same drawables in the same order.
     */
    private int[] sceneIcons = {R.drawable.scene_icon_film,
            R.drawable.scene_icon_sport,
            R.drawable.scene_icon_music,
            R.drawable.scene_icon_drink,
            R.drawable.scene_icon_computer,
            R.drawable.scene_icon_read,
            R.drawable.scene_icon_house,
            R.drawable.scene_icon_pill,
            R.drawable.scene_icon_coffee};

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mRootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_scene, container, false);
        unbinder = bindViews(this, mRootLayout);
        mIvAdd.setOnClickListener(this::onAddClick);

        // Loading is handed to AppHelper.runOnMainThread instead of running inline; the list and
        // the recycler are ready only after it has run.
        AppHelper.runOnMainThread(this::loadScenes);

        setUserVisible(true);

        return mRootLayout;
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork net, boolean cloudConnected, boolean lanUnreach, boolean reqLogin) {
        // The binding's unbind() nulls this field, so a network callback that arrives while no
        // view is bound stops here.
        if (mIvBleState == null) {
            return;
        }

        mIvBleState.setAlpha(cloudConnected ? 1f : 0.372f);
    }

    private void loadScenes() {
        // Without a network the list is empty, so bindItem, which calls network.getGatewayId(), is
        // never reached.
        sceneList = network != null ?
                network.getSchedules() :
                new ArrayList<>();

        postRunnable(this::setupRecycler);
    }

    private void setupRecycler() {
        mRvScene.setAdapter(new SceneAdapter());
        mRvScene.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
    }

    private void onAddClick(View view) {
        openPageKeepBack(GreenCreateScene.class, null);
    }

    private class SceneAdapter extends RecyclerView.Adapter {


        /**
         * Called from onCreateViewHolder; each row is inflated from item_green_scene without being
         * attached to the parent.
         */
        public SceneViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_green_scene, parent, false);
            return new SceneViewHolder(itemView);
        }

        public void bindItem(SceneViewHolder holder, int p) {
            NetworkModels.BatchRecord scene = sceneList.get(p);
            holder.name.setText(scene.name);

            // Fall back to the house icon when no valid icon index is stored
            int iconId = PrefsStore.loadIdInt(AppHelper.getContext(),
                    Account.getInstance().userName, String.valueOf(network.getGatewayId()), scene.sceneId);   // the key GreenCreateScene saves under
            // Any stored index outside 0..8 falls back to sceneIcons[6]. For example, 9 fails
            // iconId < 9 and -1 fails iconId >= 0, so both show the house icon, while 2 shows the
            // music icon.
            int resId = iconId < sceneIcons.length && iconId >= 0 ? sceneIcons[iconId] : sceneIcons[6];
            holder.icon.setImageResource(resId);

            holder.itemView.setOnClickListener(view -> onItemClick(scene, view));
            holder.itemView.setOnLongClickListener(view -> onItemLongClick(scene, view));
        }

        @Override
        public int getItemCount() {
            return sceneList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SceneViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        private void onItemClick(NetworkModels.BatchRecord scene, View view) {
            // A scene with no controller on this network is ignored silently.
            SceneController sc = network.getSceneController(scene.sceneId);
            if (sc != null) sc.run(null);
        }

        private boolean onItemLongClick(NetworkModels.BatchRecord scene, View view) {
            AppHelper.showBottomDialog(getActivity(), R.layout.dialog_green_scene, (dialog, window) -> bindDialogButtons(scene, dialog, window));

            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }

        private void bindDialogButtons(NetworkModels.BatchRecord scene, Dialog dialog, Window window) {
            // Both buttons are wired from the dialog's window after AppHelper builds it, and each
            // closes over the same scene and dialog.
            window.findViewById(R.id.rl_edit).setOnClickListener(view -> onEditClick(scene, dialog, view));

            window.findViewById(R.id.rl_delete).setOnClickListener(view -> onDeleteClick(dialog, scene, view));
        }

        private void onEditClick(NetworkModels.BatchRecord scene, Dialog dialog, View view) {
            Bundle bundle = new Bundle();
            // The id travels as a string under the key sceneId.
            bundle.putString("sceneId", scene.sceneId.toString());
            openPageKeepBack(GreenCreateScene.class, bundle);

            dialog.dismiss();
        }

        private void onDeleteClick(Dialog dialog, NetworkModels.BatchRecord scene, View view) {
            // The dialog closes before the transaction is submitted, so it is gone whatever the
            // result.
            dialog.dismiss();
            NetTrans trans = new NetTrans.DelSceneTrans(scene);
            // The callback reaches the adapter through this reference, and refreshAdapter notifies
            // only while it still resolves.
            final WeakReference<SceneAdapter> ref = new WeakReference<>(this);
            trans.setCallback((t, code, msg) -> onOperateResult(ref, t, code, msg));
            network.dispatcher.submit(trans);
        }

        private void onOperateResult(WeakReference<SceneAdapter> ref, NetTrans trans, int code, String msg) {
            // Any code other than CODE_SUCCESS counts as failure and leaves sceneList unchanged.
            if (code == TransDispatcher.CODE_SUCCESS) {
                AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);

                // Reload the scene list
                sceneList = network.getSchedules();
                // The list is replaced first and the notify is posted after it, so the adapter
                // redraws from the reloaded data.
                postRunnable(() -> refreshAdapter(ref));
            } else {
                AppHelper.postToastRes(R.string.operate_failed, Toast.LENGTH_SHORT);
            }
        }

        private void refreshAdapter(WeakReference<SceneAdapter> weakRef) {
            if (weakRef.get() != null) {
                weakRef.get().notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    /**
     * Looks up the icon and name views once per inflated row so bindItem can reuse them.
     */
    private class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public SceneViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
