/*
 * Shows the user's networks as a grouped list and lets the user create, scan to join, use, rename,
 * share, upload, sync and delete them. onReadyHook is the only path that reloads the list: it
 * hands loadPlaces to the TaskScheduler, which builds the groups from CoreData and posts them into
 * places through setPlaces. PlaceAdapter flattens those groups into header and entry rows. Each
 * entry row opens a bottom action dialog whose handlers call into CoreData and then call
 * onReadyHook again. isViewActive stops late callbacks from reloading once the view is gone, and
 * subclasses supply the layout and the page class used for scanning and for opening a shared
 * network.
 */
package com.oe.platform.android.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkShare;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.PairKey;
import com.dalvetec.utils.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 空间fragment
 */
public abstract class Place extends BaseFragment {

    private static final String TAG = "Place";

    /**
     * Filled in by bindViews in createContentView, so the layout from getLayoutId must contain all
     * four of these ids.
     */
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.rv_place)
    RecyclerView mRvPlace;
    @BindView(R.id.add)
    ImageView mAdd;
    @BindView(R.id.scan)
    TintImageView mScan;
    /**
     * A new adapter is created each time the content view is built; setPlaces only notifies it
     * when it already exists.
     */
    private PlaceAdapter adapter;
    /**
     * Created lazily by uploadNetwork and reused for every upload; onDestroyViewHook dismisses it
     * if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Groups shown by the adapter: each pair's first is the owner id for the header row, and its
     * second holds the entries, which are GlobalNetwork or NetworkInfo2 objects. Only setPlaces
     * changes this field, replacing the whole reference; the list is never edited in place.
     */
    private List<PairKey<UniId, List<Object>>> places = new ArrayList<>();
    /**
     * True only between createContentView and onDestroyViewHook. onReadyHook and onUploadSuccess
     * do nothing while it is false, so callbacks that finish after the view is torn down neither
     * reload nor open dialogs.
     */
    private boolean isViewActive = false;

    /**
     * The clicked view is unused; this and the similar helpers only turn a click into a dismiss
     * call.
     */
    private static void dismissAlertDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Runs from the show listener set in onAddClick, once the dialog's content view exists, so the
     * views of dialog_create_net can be found in its window. The same layout is reused for
     * renaming in setupRenameDialog, which is why the title and tip are set here.
     */
    private void bindConnectionDialog(final AlertDialog mAlertDialog, DialogInterface dialog) {
        Window window = ((AlertDialog) dialog).getWindow();
        TextView title = (TextView) window.findViewById(com.yalantis.ucrop.R.id.title);
        TextView tips = (TextView) window.findViewById(R.id.tips);
        final EditText editText = (EditText) window.findViewById(R.id.edit);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView use = (TextView) window.findViewById(R.id.confirm);

        title.setText(R.string.create_network);
        tips.setText(R.string.inputNameToAddNetwork);

        cancel.setOnClickListener(v -> dismissCreateDialog(mAlertDialog, v));
        window.findViewById(R.id.close).setOnClickListener(v -> dismissAlertDialog(mAlertDialog, v));
        use.setOnClickListener(v -> submitNetworkName(editText, mAlertDialog, v));
    }

    private static void dismissCreateDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * A blank or whitespace-only name is rejected with a toast and leaves the dialog open.
     * Otherwise the dialog closes at once without waiting for createNetwork, and the outcome is
     * reported later through handleCreateNetworkResult.
     */
    private void submitNetworkName(EditText editText, AlertDialog alertDialog, View view) {
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AppHelper.postToastRes(R.string.inputNameToAddNetwork, Toast.LENGTH_SHORT);
            return;
        }
        CoreData.getInstance().networkManager.createNetwork(name, (state, stateString, globalNetwork) -> handleCreateNetworkResult(state, stateString, globalNetwork));
        alertDialog.dismiss();
    }

    /**
     * Only success triggers a list reload; a failure shows a toast and leaves the list as it was.
     */
    private void handleCreateNetworkResult(int state, String stateString, GlobalNetwork globalNetwork) {
        if (state == ProcCodes.SUCC) {
            AppHelper.showToastNow(getString(R.string.create_network_success), Toast.LENGTH_SHORT);
            postRunnable(this::onReadyHook);
        } else {
            AppHelper.showToastNow(getString(R.string.create_network_failed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The owner's e-mail is appended directly after the current_owner text, with no separator
     * added.
     */
    private void showOwnerName(TextView tvOwner, NetworkModels.BaseRecord.UserRecord record) {
        tvOwner.setText(String.format("%s%s", getString(R.string.current_owner), record.getEmail()));
    }

    /**
     * Fills the share dialog for one network. The dialog is held through a WeakReference, so the
     * delayed and asynchronous steps below first check that it still exists and is showing before
     * touching its views. The owner label is filled separately, and a share code is requested only
     * after checkNetworkSyncAsync succeeds; on failure the dialog is closed and a toast is shown.
     */
    private void setupNetworkDialog(GlobalNetwork globalNetwork, Dialog dialog, Window window) {
        TextView tvNetName = (TextView) window.findViewById(R.id.tv_net_name);
        tvNetName.setText(globalNetwork.getNetworkName());
        ImageView ivFinished = (ImageView) window.findViewById(R.id.iv_finished);
        ImageView ivCode = (ImageView) window.findViewById(R.id.iv_code);
        TextView tvState = (TextView) window.findViewById(R.id.tv_state);
        final TextView tvOwner = (TextView) window.findViewById(R.id.tv_owner);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        LinearLayout llRefresh = (LinearLayout) window.findViewById(R.id.ll_refresh);
        tvCancel.setOnClickListener(v -> dismissDialog(dialog, v));
        tvState.setTextColor(ThemeUtils.getThemeColor());
        WeakReference<Dialog> dialogWeakReference = new WeakReference<>(dialog);
        AppHelper.runOnMainThread(() -> updateOwnerLabel(globalNetwork, dialogWeakReference, tvOwner));
        NetworkUiHelper.checkNetworkSyncAsync(new NetworkUiHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                // Shares the network with the user role. The returned URL becomes the QR code, and
                // clearQrImage calls onSuccess again to repeat this request.
                CoreData.getInstance().accountServer.share
                        .shareNetwork(new NetworkShare.SharedNetwork(globalNetwork.getNetworkId(), "network.user.role.user"), NetworkUiHelper.getMainPackage(),
                            (state, stateString, shareUrl) -> handleShareResult(dialogWeakReference, ivCode, ivFinished, tvState, tvOwner, llRefresh, state, stateString, shareUrl));
            }

            @Override
            public void onFailure() {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AppHelper.showToastRes(R.string.sync_net_failed, false);
            }

            // A failed share shows a toast, while a success with a null URL does nothing. The QR
            // side is four fifths of the screen width, so a 1080-pixel-wide screen gives an 864 by
            // 864 bitmap. The bitmap is built before the delay, and any exception from encoding
            // shows the same share_failed toast.
            private void handleShareResult(WeakReference<Dialog> dialogWeakReference, ImageView ivCode, ImageView ivFinished, TextView tvState, TextView tvOwner, LinearLayout llRefresh, int state, String stateString, String shareUrl) {
                if (state != ProcCodes.SUCC) {
                    UiHelper.showToast(R.string.share_failed, true);
                } else if (null != shareUrl) {
                    try {
                        int screenWidth = (AppHelper.getScreenWidth() * 4) / 5;
                        Bitmap bitmap = com.google.zxing.encoding.EncodingHandler.createQRCode(shareUrl, screenWidth, screenWidth);
                        Place.this.postRunnableDelayed(() -> showQrAfterDelay(dialogWeakReference, ivCode, bitmap, ivFinished, tvState, tvOwner, llRefresh), 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showToastRes(R.string.share_failed, true);
                    }
                }
            }

            // Runs one second after encoding. If the dialog was dismissed or collected in the
            // meantime, the bitmap is dropped and no view is touched.
            private void showQrAfterDelay(WeakReference<Dialog> dialogWeakReference, ImageView ivCode, Bitmap bitmap, ImageView ivFinished, TextView tvState, TextView tvOwner, LinearLayout llRefresh) {
                if (null != dialogWeakReference.get() && dialogWeakReference.get().isShowing()) {
                    Place.this.postRunnable(() -> showSyncedState(ivCode, bitmap, ivFinished, tvState, tvOwner, llRefresh));
                }
            }

            // Switches the dialog to its synced state in one step and arms the refresh row.
            private void showSyncedState(ImageView ivCode, Bitmap bitmap, ImageView ivFinished, TextView tvState, TextView tvOwner, LinearLayout llRefresh) {
                ivCode.setImageBitmap(bitmap);
                ivCode.setVisibility(View.VISIBLE);
                ivFinished.setVisibility(View.VISIBLE);
                tvState.setText(R.string.sync_net_succ);
                tvOwner.setVisibility(View.VISIBLE);
                llRefresh.setVisibility(View.VISIBLE);
                llRefresh.setOnClickListener(v -> clearQrImage(ivCode, v));
            }

            // Requests a fresh share code
            private void clearQrImage(ImageView ivCode, View view) {
                // Clearing the image first leaves the view empty until the new code arrives,
                // because showSyncedState only sets it again after the repeated request and the
                // one-second delay.
                ivCode.setImageDrawable(null);
                onSuccess();
            }
        });
    }

    /**
     * Uses only the first record whose role is the owner role, and the loop stops there even when
     * the dialog is no longer showing. With no owner record, the label keeps its layout text.
     */
    private void updateOwnerLabel(GlobalNetwork globalNetwork, WeakReference<Dialog> dialogWeakReference, TextView tvOwner) {
        for (NetworkModels.BaseRecord.UserRecord record : globalNetwork.getAllPermissions()) {
            if ("network.user.role.owner".equals(record.role)) {
                if (null != dialogWeakReference.get()
                        && dialogWeakReference.get().isShowing()) {
                    postRunnable(() -> showOwnerName(tvOwner, record));
                }
                break;
            }
        }
    }

    /**
     * Reloads the list at once and looks up the joined network by id. If the network is already
     * known locally, a success toast is shown and a second reload runs five seconds later;
     * otherwise a failure toast is shown.
     */
    private void onShareNetworkFetched(NetworkShare.SharedNetwork sharedNetwork) {
        GlobalNetwork globalNetwork = CoreData.getInstance().networkManager.getNetwork(sharedNetwork.netId);
        onReadyHook();
        if (globalNetwork == null) {
            AppHelper.showToastNow(getString(R.string.get_share_net_failed), Toast.LENGTH_SHORT);
        } else {
            AppHelper.showToastNow(getString(R.string.get_share_net_success), Toast.LENGTH_LONG);
            AppHelper.runInBackgroundDelayed(this::onReadyHook, 5000L);
        }
    }

    /**
     * Reloads the list first, whatever the code. On success it waits three seconds before
     * onShareNetworkFetched checks whether the network has arrived locally. The listed failure
     * codes get their own toasts, ALREADY_JOINED reloads once more, and any other code is shown
     * with its message and number.
     */
    private void handleJoinResult(int code, String s, NetworkShare.SharedNetwork sharedNetwork) {
        onReadyHook();
        if (code == ProcCodes.SUCC) {
            UiHelper.showToast(R.string.operate_success, false);
            AppHelper.postToMainThreadDelayed(() -> onShareNetworkFetched(sharedNetwork), 3000L);
        } else if (code == ProcMessages.ProcTableB.SHARE_ID_INVALID || code == ProcMessages.ProcTableB.SHARE_NOT_FOUND) {
            UiHelper.showToast(R.string.share_id_failed, true);
        } else if (code == ProcMessages.ProcTableB.ALREADY_JOINED) {
            UiHelper.showToast(R.string.already_joined, true);
            onReadyHook();
        } else if (code == ProcMessages.ProcTableD.PERMISSION_DENIED) {
            UiHelper.showToast(R.string.permission_denied, true);
        } else {
            AppHelper.showToastNow(getString(R.string.get_share_net_failed) + ":" + ProcMessages.getMessage(code) + "(code: " + code + ")", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Replaces the reference rather than copying it, so the list built by loadPlaces becomes the
     * adapter's data. If the adapter does not exist yet, the data is picked up when the adapter is
     * installed.
     */
    private void setPlaces(List<PairKey<UniId, List<Object>>> list) {
        this.places = list;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the create-network dialog; its views are wired in bindConnectionDialog from the show
     * listener.
     */
    private void onAddClick(View view) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_create_net).create();
        mAlertDialog.setOnShowListener(dialog -> bindConnectionDialog(mAlertDialog, dialog));
        mAlertDialog.show();
    }

    /**
     * Page class passed to the camera scanner and opened from the login prompt in onShareClicked.
     */
    protected abstract Class<? extends BaseFragment> getTargetClass();

    /**
     * Layout for createContentView; its root must be a LinearLayout because the inflated view is
     * cast to one.
     */
    protected abstract int getLayoutId();

    /**
     * Shows the share dialog for a network and does nothing for null, for example when the lookup
     * after an upload finds no network.
     */
    private void reloadNetwork(GlobalNetwork globalNetwork) {
        if (null == globalNetwork) {
            return;
        }
        runOnMainThread(() -> showShareDialog(globalNetwork));
    }

    private void showShareDialog(GlobalNetwork globalNetwork) {
        AppHelper.showBottomDialog(getActivity(), R.layout.dialog_share_net, (dialog, window) -> setupNetworkDialog(globalNetwork, dialog, window));
    }

    /**
     * The scan's result comes back through dispatchActivityResult.
     */
    private void onScanClick(View view) {
        NetworkUiHelper.openCamera(this, getTargetClass());
    }

    private void onBackClicked(View view) {
        popBack();
    }

    /**
     * The first group is keyed by the current account id, holds getLocalUserNetworks, and is
     * always added even when empty, so its header always shows. A loopback group is added only
     * when the current id is not loopback and loopback owns at least one network. For example, two
     * local networks plus one loopback network give [(id,[n1,n2]),(LOOPBACK,[n3])], which is five
     * rows. The result is handed to setPlaces after 150 ms.
     */
    private void loadPlaces() {
        List<PairKey<UniId, List<Object>>> placeList = new ArrayList<>();
        Map<UniId, GlobalNetwork> networkMap = CoreData.getInstance().networkManager.getLocalUserNetworks();
        UniId virtualId = CoreData.getInstance().accountServer.getCurrentId();
        placeList.add(new PairKey<UniId, List<Object>>(virtualId, new ArrayList<>(networkMap.values())));
        if (!UniId.LOOPBACK_ID.equals(virtualId)) {
            List<GlobalNetwork> networks = new java.util.ArrayList<>(CoreData.getInstance().networkManager.getUserNetworks(UniId.LOOPBACK_ID).values());
            if (networks.size() > 0) {
                placeList.add(new PairKey<UniId, List<Object>>(UniId.LOOPBACK_ID, new ArrayList<>(networks)));
            }
        }
        postRunnableDelayed(() -> setPlaces(placeList), 150L);
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = bindViews(this, view);
        isViewActive = true;
        mBack.setOnClickListener(v -> onBackClicked(v));
        adapter = new PlaceAdapter();
        mRvPlace.setAdapter(adapter);
        mRvPlace.setLayoutManager(new LinearLayoutManager(getActivity()));
        mScan.setOnClickListener(v -> onScanClick(v));
        mAdd.setOnClickListener(v -> onAddClick(v));
        return (LinearLayout) view;
    }

    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the QR code scan
        if (requestCode == 49374) {
            // 0 and -1 are the platform's RESULT_CANCELED and RESULT_OK; a cancelled scan or any
            // other result code shows share_failed.
            if (resultCode == 0) {
                UiHelper.showToast(R.string.share_failed, true);
            } else if (resultCode == -1) {
                // The scanned text is sent to joinNetwork as the share id, together with a fixed
                // request message; handleJoinResult reports the outcome.
                String result = data.getStringExtra("qrcode_result");
                CoreData.getInstance().accountServer.share.joinNetwork(result, "Let me in", NetworkUiHelper.getMainPackage(), (i, s, sharedNetwork) -> handleJoinResult(i, s, sharedNetwork));
            } else {
                UiHelper.showToast(R.string.share_failed, true);
            }
            // This request code is consumed here whatever the result; all other request codes go
            // to the base class.
            return true;
        } else {
            return super.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResumeHook() {
        // Reloads on every resume, so networks changed on other pages appear when the user returns
        // here.
        super.onResumeHook();
        AppHelper.runOnMainThread(this::onReadyHook);
    }

    @Override
    public void onDestroyViewHook() {
        // Closes any pending upload progress dialog and clears isViewActive before the base
        // teardown, so callbacks that arrive later skip reloading.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isViewActive = false;
        super.onDestroyViewHook();
    }

    @Override
    public void onReadyHook() {
        if (!isViewActive) {
            return;
        }
        // loadPlaces runs through the TaskScheduler rather than here, and it hands its result back
        // through postRunnableDelayed.
        TaskScheduler.getInstance().execute(() -> loadPlaces());
    }

    /**
     * For header rows only nameView is set, and it is the TextView itself, so infoView and
     * usedView stay null there.
     */
    class PlaceViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameView;
        public TextView infoView;
        public LinearLayout usedView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Presents places as a flat list in which each group contributes one header row for its owner
     * id, followed by one row per entry. Positions are recomputed from places on every call, so
     * they stay consistent after setPlaces swaps the list.
     */
    private class PlaceAdapter extends RecyclerView.Adapter<PlaceViewHolder> {
        private final int headerViewType;
        private final int placeViewType;

        /**
         * 0 marks a header row and 1 an entry row.
         */
        private PlaceAdapter() {
            this.headerViewType = 0;
            this.placeViewType = 1;
        }

        /**
         * Header rows show the local user name for the loopback group and the account user name
         * for any other group. Entry rows take their name, time and id from whichever entry form
         * they hold. A null entry, reached only past the end of the data, shows "--" with no click
         * action.
         */
        public void bindPlaceViewHolder(PlaceViewHolder holder, int position) {
            if (getItemViewType(position) == headerViewType) {
                UniId network = (UniId) getItemAt(position);
                holder.nameView.setText(UniId.LOOPBACK_ID.equals(network) ? UiHelper.getString(R.string.local_user_name) : Account.getInstance().userName);
                return;
            }
            Object place = getItemAt(position);
            holder.infoView.setVisibility(View.GONE);
            if (place == null) {
                holder.nameView.setText("--");
                holder.itemView.setOnClickListener(null);
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                // Anything that is not a GlobalNetwork is cast to NetworkInfo2, so exactly one of
                // the two is non-null below.
                GlobalNetwork globalNetwork = (place instanceof GlobalNetwork) ? (GlobalNetwork) place : null;
                NetworkModels.NetworkInfo2 networkInfo = (globalNetwork != null) ? null : (NetworkModels.NetworkInfo2) place;
                String networkName = globalNetwork != null ? globalNetwork.getNetworkName() : networkInfo.name;
                // For a GlobalNetwork the time shown is its last full sync; for a NetworkInfo2 it
                // is the creation time.
                String networkCreateTime = UiHelper.getString(R.string.create_time)
                        + AppHelper.formatDateTime(globalNetwork != null ? globalNetwork.getLastFullSync() : networkInfo.createUtc);
                final UniId netId = globalNetwork != null ? globalNetwork.getNetworkId() : networkInfo.networkId;
                GlobalNetwork currentNetwork = CoreData.getInstance().networkManager.getLocalNetwork();
                // A row is in use when its id equals the current local network's id. With no local
                // network, netId.equals(null) is false, so no row is marked.
                boolean isUsing = netId.equals(currentNetwork != null ? currentNetwork.getNetworkId() : null);
                holder.nameView.setText(networkName);
                holder.infoView.setText(networkCreateTime);
                holder.usedView.setVisibility(isUsing ? View.VISIBLE : View.GONE);
                final GlobalNetwork finalGlobalNetwork = globalNetwork;
                final NetworkModels.NetworkInfo2 finalNetworkInfo = networkInfo;
                // The click keeps isUsing and position as they were at bind time; the action
                // dialog's use and delete handlers rely on them.
                holder.itemView.setOnClickListener(v -> onItemClicked(finalGlobalNetwork, finalNetworkInfo, isUsing, position, v));
            }
        }

        /**
         * Entry count of the first group, the one keyed by the current account id in loadPlaces.
         */
        private int getFirstGroupSize() {
            return ((List<Object>) places.get(0).second).size();
        }

        /**
         * Opens the bottom action dialog for one entry; setupActionDialog wires its rows.
         */
        private void onItemClicked(GlobalNetwork globalNetwork, NetworkModels.NetworkInfo2 networkInfo2, boolean isUsing, int position, View view) {
            AppHelper.showBottomDialog(getActivity(), R.layout.dialog_place, (dialog, window) -> setupActionDialog(globalNetwork, networkInfo2, isUsing, position, dialog, window));
        }

        // Each group takes one header row followed by its entries
        Object getItemAt(int position) {
            // currentNum is the position of the current group's header. For example, with groups
            // [A:[x,y], B:[z]], position 0 returns A, and 1 and 2 return x and y. Position 3
            // returns header B, because 3 is not below 1+2, so currentNum becomes 3. Position 4
            // returns z, and 5 or more falls through to null.
            int currentNum = 0;
            for (int groupsIndex = 0; groupsIndex < places.size(); groupsIndex++) {
                if (position == currentNum) {
                    return places.get(groupsIndex).first;
                }
                currentNum = currentNum + 1;
                List<Object> groups = places.get(groupsIndex).second;
                if (position < places.get(groupsIndex).second.size() + currentNum) {
                    return groups.get(position - currentNum);
                }
                currentNum = currentNum + groups.size();
            }
            return null;
        }

        /**
         * Entry rows inflate item_place and look up their three views. Any other view type gets a
         * plain padded TextView built in code, which serves as the group header.
         */
        public PlaceViewHolder createPlaceViewHolder(ViewGroup parent, int viewType) {
            if (viewType == placeViewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_place, parent, false);
                PlaceViewHolder placeViewHolder = new PlaceViewHolder(view);
                placeViewHolder.nameView = (TextView) view.findViewById(R.id.name);
                placeViewHolder.infoView = (TextView) view.findViewById(com.yalantis.ucrop.R.id.info);
                placeViewHolder.usedView = (LinearLayout) view.findViewById(R.id.used);
                return placeViewHolder;
            } else {
                TextView groupItemTextView = new TextView(getActivity());
                // 8 dp converted to pixels and applied to all four sides.
                int itemPaddingInDp = UiHelper.dpToPx(8);
                groupItemTextView.setBackgroundColor(0x10FFFFFF);
                groupItemTextView.setPadding(itemPaddingInDp, itemPaddingInDp, itemPaddingInDp, itemPaddingInDp);
                PlaceViewHolder placeViewHolder = new PlaceViewHolder(groupItemTextView);
                placeViewHolder.nameView = groupItemTextView;
                return placeViewHolder;
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            for (int i = 0; i < places.size(); i++) {
                size = size + places.get(i).second.size() + 1;
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // Walks the header positions (0, then the first group's size plus 1, and so on) and
            // returns the header type only on an exact match. Every other position, including ones
            // past the end, is an entry.
            int currentNum = 0;
            for (int i = 0; i < places.size(); i++) {
                if (position == currentNum) {
                    return headerViewType;
                }
                currentNum = currentNum + places.get(i).second.size() + 1;
            }
            return placeViewType;
        }

        @Override
        public void onBindViewHolder(PlaceViewHolder holder, int position) {
            bindPlaceViewHolder(holder, position);
        }

        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlaceViewHolder(parent, viewType);
        }

        /**
         * Shared result callback for both delete paths in onConfirmDelete; it hands only the state
         * to onDeleteResult through postToMainThread.
         */
        private void onNetworkCreated(int state, String stateString, GlobalNetwork globalNetwork) {
            AppHelper.postToMainThread(() -> onDeleteResult(state));
        }

        /**
         * Handler for the rename row. It returns without closing the action dialog when checkAdmin
         * fails. For a GlobalNetwork it opens dialog_create_net as a rename dialog; for a
         * NetworkInfo2 nothing follows, and setupActionDialog hides this row for such entries.
         */
        private void onUseClicked(Dialog dialogOfPlace, GlobalNetwork globalNetwork, View view) {
            if (!NetworkUiHelper.checkAdmin(true)) {
                return;
            }
            dialogOfPlace.dismiss();
            if (null != globalNetwork) {
                final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setView(R.layout.dialog_create_net).create();
                mAlertDialog.setOnShowListener(dialog -> setupRenameDialog(globalNetwork, mAlertDialog, dialogOfPlace, dialog));
                mAlertDialog.show();
            }
        }

        /**
         * A NetworkInfo2 entry is uploaded first, and onUploadFinished then offers to switch to
         * it. A GlobalNetwork is switched to directly unless it is already in use, and the rows
         * are redrawn so the in-use marker moves.
         */
        private void onUseNetwork(Dialog dialogOfPlace, GlobalNetwork globalNetwork, NetworkModels.NetworkInfo2 networkInfo2, boolean isUsing, View view) {
            dialogOfPlace.dismiss();
            if (null == globalNetwork) {
                uploadNetwork(networkInfo2.networkId, (procCode, stateString, uploadedNetwork) -> onUploadFinished(networkInfo2, procCode, stateString, uploadedNetwork));
                return;
            }
            if (!isUsing) {
                AppSettings.switchNetwork(globalNetwork);
                notifyDataSetChanged();
            }
        }

        /**
         * When the account id equals the fixed id compared here, the user is asked to log in, and
         * confirming opens the target page through openNetworkDetail. Otherwise a GlobalNetwork
         * can be shared only by its owner or an admin, and a NetworkInfo2 is uploaded first and
         * then shared through onNetworkLoaded.
         */
        private void onShareClicked(Dialog dialogOfPlace, NetworkModels.NetworkInfo2 networkInfo2, GlobalNetwork globalNetwork, View view) {
            if (!NetworkUiHelper.checkAdmin(true)) {
                return;
            }
            dialogOfPlace.dismiss();
            if ("00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId())) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.need_login)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dismissSyncDialog(dialog, which))
                        .setPositiveButton(R.string.confirm, (dialog, which) -> openNetworkDetail(networkInfo2, globalNetwork, dialog, which))
                        .show();
            } else {
                if (null != globalNetwork) {
                    if (!globalNetwork.isLocalOwnerOrAdmin()) {
                        AppHelper.showToastNow(getString(R.string.not_admin), Toast.LENGTH_LONG);
                        return;
                    }
                    reloadNetwork(globalNetwork);
                } else {
                    uploadNetwork(networkInfo2.networkId, (procCode, stateString, uploadedNetwork) -> onNetworkLoaded(networkInfo2, procCode, stateString, uploadedNetwork));
                }
            }
        }

        /**
         * Closes the action dialog and asks for confirmation; only the positive button reaches
         * onConfirmDelete.
         */
        private void onDeleteClicked(Dialog dialogOfPlace, NetworkModels.NetworkInfo2 networkInfo2, boolean isUsing,
                                     int position, GlobalNetwork globalNetwork, View view) {
            dialogOfPlace.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.sure_to_delete_network)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> closeDialog(dialog, which))
                    .setPositiveButton(R.string.confirm, (dialog, which) -> onConfirmDelete(networkInfo2, isUsing, position, globalNetwork, dialog, which))
                    .show();
        }

        /**
         * A NetworkInfo2 entry is removed as a local network. A GlobalNetwork is left through
         * quitSelf, unless the first group holds exactly one entry, in which case a toast stops
         * the delete.
         */
        private void onConfirmDelete(NetworkModels.NetworkInfo2 networkInfo2, boolean isUsing, int position,
                                     GlobalNetwork globalNetwork, DialogInterface dialog, int which) {
            ProcCodes.ResultCallbackOne<GlobalNetwork> againResultCallbackOne
                    = (state, stateString, obj) -> onNetworkCreated(state, stateString, obj);
            if (null != networkInfo2) {
                CoreData.getInstance().networkManager.removeLocalNetwork(networkInfo2.networkId, againResultCallbackOne);
            } else {
                if (null != places && getFirstGroupSize() == 1) {
                    AppHelper.showToastNow(getString(R.string.only_one_net), Toast.LENGTH_SHORT);
                    return;
                }
                // Before leaving the network in use, this switches to a neighbour. It tries the
                // rows one and two above, then the row one below, and takes the first
                // GlobalNetwork; headers are UniId and position 0 is excluded. For example,
                // deleting the in-use row at position 1 skips 0 and -1 and tries 2. If no
                // neighbour qualifies, no switch is made.
                if (isUsing) {
                    GlobalNetwork default_network = null;
                    List<Integer> positions = Arrays.asList(position - 1, position - 2, position + 1);
                    for (int idx : positions) {
                        if (idx > 0 && (getItemAt(idx) instanceof GlobalNetwork)) {
                            default_network = (GlobalNetwork) getItemAt(idx);
                            break;
                        }
                    }
                    if (null != default_network) {
                        AppSettings.switchNetwork(default_network);
                    }
                }
                CoreData.getInstance().networkManager.quitSelf(globalNetwork, againResultCallbackOne);
            }
        }

        /**
         * Starts a chain shown by the progress dialog: loadLocalNetwork, then removal of the local
         * copy, then syncAllParts. resultCallbackOne is called once at the end with the state and
         * network from the first step, either on its failure or after the sync.
         */
        private void uploadNetwork(UniId netId, ProcCodes.ResultCallbackOne<GlobalNetwork> resultCallbackOne) {
            if (null == progressDialog) {
                progressDialog = new TintedProgressDialog(getActivity());
            }
            progressDialog.setMessage(getString(R.string.uploading_network));
            progressDialog.show();
            CoreData.getInstance().networkManager.loadLocalNetwork(netId,
                    (state, stateString, uploadedNetwork) -> onUploadDone(resultCallbackOne, netId, state, stateString, uploadedNetwork));
        }

        /**
         * On failure the chain stops here and the caller sees the failed state. On success the
         * list is reloaded and the local copy of netId is removed.
         */
        private void onUploadDone(ProcCodes.ResultCallbackOne<GlobalNetwork> resultCallbackOne, UniId netId, int state, String stateString, GlobalNetwork uploadedNetwork) {
            if (state != ProcCodes.SUCC) {
                AppHelper.showToastRes(R.string.upload_net_failed, false);
                progressDialog.dismiss();
                if (null != resultCallbackOne) {
                    resultCallbackOne.Ret(state, stateString, uploadedNetwork);
                }
            } else {
                onReadyHook();
                CoreData.getInstance().networkManager.removeLocalNetwork(netId,
                        (procCode, synchronizedState, synchronizedNetwork) ->
                                onDeleteLocalDone(resultCallbackOne, state, stateString, uploadedNetwork, procCode, synchronizedState, synchronizedNetwork));
            }
        }

        /**
         * A failed local removal only shows a toast. The chain still reloads, changes the progress
         * message and runs syncAllParts.
         */
        private void onDeleteLocalDone(ProcCodes.ResultCallbackOne<GlobalNetwork> resultCallbackOne, int state, String stateString, GlobalNetwork uploadedNetwork, int procCode, String synchronizedState, GlobalNetwork synchronizedNetwork) {
            if (procCode != ProcCodes.SUCC) {
                UiHelper.showToast(getString(R.string.delete_local_net_failed), false);
            }
            onReadyHook();
            postRunnable(() -> showSyncingMessage());
            CoreData.getInstance().networkRegistry.syncAllParts(false, true, (procState, procStateString, all) -> onSyncDone(resultCallbackOne, state, stateString, uploadedNetwork, procState, procStateString, all));
        }

        private void showSyncingMessage() {
            progressDialog.setMessage(getString(R.string.Synchronizing_network));
        }

        /**
         * A sync failure is reported only as a toast. The caller still receives the state and
         * network from the first step, not the sync's result.
         */
        private void onSyncDone(ProcCodes.ResultCallbackOne<GlobalNetwork> resultCallbackOne, int state, String stateString, GlobalNetwork uploadedNetwork, int procState, String procStateString, List<NetworkModels.NetworkInfo2> all) {
            if (procState != ProcCodes.SUCC) {
                AppHelper.showToastRes(R.string.sync_net_failed, false);
            }
            onReadyHook();
            progressDialog.dismiss();
            if (null != resultCallbackOne) {
                resultCallbackOne.Ret(state, stateString, uploadedNetwork);
            }
        }

        /**
         * Does not depend on the selected entry: it closes the action dialog, runs the same
         * checkNetworkSyncAsync used by the share dialog, and reports the outcome only by toast.
         */
        private void onSyncClicked(Dialog dialogOfPlace, View view) {
            dialogOfPlace.dismiss();
            AppHelper.showToastRes(R.string.synchronizing_network, false);
            NetworkUiHelper.checkNetworkSyncAsync(new NetworkUiHelper.ResultCallback() {
                @Override
                public void onSuccess() {
                    AppHelper.showToastRes(R.string.sync_net_succ, false);
                }

                @Override
                public void onFailure() {
                    AppHelper.showToastRes(R.string.sync_net_failed, false);
                }
            });
        }

        /**
         * Only a successful delete reloads the list.
         */
        private void onDeleteResult(int state) {
            if (state == ProcCodes.SUCC) {
                AppHelper.postToastRes(R.string.delete_success, Toast.LENGTH_SHORT);
                onReadyHook();
            } else {
                AppHelper.postToastRes(R.string.delete_failed, Toast.LENGTH_SHORT);
            }
        }

        /**
         * A blank name is rejected and the dialog stays open. The confirm button is disabled while
         * the rename is pending, so the rename cannot be sent twice.
         */
        private void onRenameConfirm(EditText editText, TextView use, GlobalNetwork globalNetwork, AlertDialog mAlertDialog, View view) {
            String name = editText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                AppHelper.postToastRes(R.string.inputNameToModifyNetwork, Toast.LENGTH_SHORT);
                return;
            }
            UiHelper.showToast(R.string.modifying, false);
            use.setEnabled(false);
            globalNetwork.rename(name, (state, stateString) -> onModifyResult(use, mAlertDialog, state, stateString));
        }

        /**
         * Every result shows a toast; only success closes the dialog and re-enables the button,
         * through postToMainThread.
         */
        private void onModifyResult(TextView use, AlertDialog mAlertDialog, int state, String stateString) {
            UiHelper.showToast(state == ProcCodes.SUCC ? R.string.operate_success : R.string.operate_failed, true);
            if (state == ProcCodes.SUCC) {
                AppHelper.postToMainThread(() -> onModifyDone(use, mAlertDialog));
            }
        }

        /**
         * Redraws the rows from the current places without reloading them.
         */
        private void onModifyDone(TextView use, AlertDialog mAlertDialog) {
            use.setEnabled(true);
            mAlertDialog.dismiss();
            adapter.notifyDataSetChanged();
        }

        /**
         * Reuses the create-network layout with the rename title and tip, prefilled with the
         * current name.
         */
        private void setupRenameDialog(GlobalNetwork globalNetwork, AlertDialog mAlertDialog, Dialog dialogOfPlace, DialogInterface dialog) {
            Window window = ((AlertDialog) dialog).getWindow();
            TextView title = (TextView) window.findViewById(com.yalantis.ucrop.R.id.title);
            TextView tips = (TextView) window.findViewById(R.id.tips);
            final EditText editText = (EditText) window.findViewById(R.id.edit);
            TextView cancel = (TextView) window.findViewById(R.id.cancel);
            final TextView use = (TextView) window.findViewById(R.id.confirm);

            title.setText(R.string.rename_network);
            tips.setText(R.string.input_new_name);
            editText.setText(globalNetwork.getNetworkName());
            cancel.setOnClickListener(v -> dismissAlert(mAlertDialog, v));
            window.findViewById(R.id.close).setOnClickListener(v -> dismissAlert(mAlertDialog, v));
            use.setOnClickListener(v -> onRenameConfirm(editText, use, globalNetwork, mAlertDialog, v));
        }

        /**
         * Fits the dialog to the entry. A NetworkInfo2 entry, which has no GlobalNetwork, gets the
         * upload label in place of use and no rename row. The share label also changes when the
         * account id equals the fixed id checked in onShareClicked.
         */
        private void setupActionDialog(GlobalNetwork globalNetwork, NetworkModels.NetworkInfo2 networkInfo2, final boolean isUsing, final int position, Dialog dialogOfPlace, Window window) {
            TextView tvShare = (TextView) window.findViewById(R.id.tv_share);
            tvShare.setText("00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId()) ? R.string.upload_and_share : R.string.share_net);
            final TextView use = (TextView) window.findViewById(R.id.use);
            use.setText(globalNetwork == null ? R.string.upload_place : R.string.use_place);
            use.setOnClickListener(v -> onUseNetwork(dialogOfPlace, globalNetwork, networkInfo2, isUsing, v));
            window.findViewById(R.id.rl_share).setOnClickListener(v -> onShareClicked(dialogOfPlace, networkInfo2, globalNetwork, v));
            window.findViewById(R.id.rl_sync).setOnClickListener(v -> onSyncClicked(dialogOfPlace, v));
            View modify = window.findViewById(R.id.rl_modify_name);
            modify.setVisibility(globalNetwork == null ? View.GONE : View.VISIBLE);
            modify.setOnClickListener(v -> onUseClicked(dialogOfPlace, globalNetwork, v));
            window.findViewById(R.id.rl_delete).setOnClickListener(v -> onDeleteClicked(dialogOfPlace, networkInfo2, isUsing, position, globalNetwork, v));
        }

        private void dismissDialog(Dialog dialogOfPlace, View view) {
            dialogOfPlace.dismiss();
        }

        /**
         * Only a successful upload leads anywhere; a failure has already produced a toast in
         * onUploadDone.
         */
        private void onUploadFinished(NetworkModels.NetworkInfo2 networkInfo, int procCode, String stateString, GlobalNetwork networkUploaded) {
            if (procCode == ProcCodes.SUCC) {
                AppHelper.postToMainThread(() -> onUploadSuccess(networkInfo));
            }
        }

        /**
         * Skipped when the view is gone, so no dialog is built for a detached fragment. Otherwise
         * it reloads and offers to switch to the uploaded network right away.
         */
        private void onUploadSuccess(NetworkModels.NetworkInfo2 networkInfo) {
            if (!isViewActive) {
                return;
            }
            onReadyHook();
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.upload_net_success_use_now)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dismissConfirmDialog(dialog, which))
                    .setPositiveButton(R.string.confirm, (dialog, which) -> useLocalNetwork(networkInfo, dialog, which))
                    .show();
        }

        /**
         * Looks the network up again by the NetworkInfo2 id, because switchNetwork takes a
         * GlobalNetwork.
         */
        private void useLocalNetwork(NetworkModels.NetworkInfo2 networkInfo, DialogInterface dialog, int which) {
            GlobalNetwork networkUsed = CoreData.getInstance().networkManager.getNetwork(networkInfo.networkId);
            AppSettings.switchNetwork(networkUsed);
            dialog.dismiss();
        }

        private void dismissAlert(AlertDialog mAlertDialog, View view) {
            mAlertDialog.dismiss();
        }

        private void closeDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * Ignores procCode and looks the network up by id; reloadNetwork shows the share dialog
         * only if the network is found.
         */
        private void onNetworkLoaded(NetworkModels.NetworkInfo2 networkInfo, int procCode, String stateString, GlobalNetwork syncedNetwork) {
            GlobalNetwork network = CoreData.getInstance().networkManager.getNetwork(networkInfo.networkId);
            reloadNetwork(network);
        }

        /**
         * Passes fromShare and the network id as shareId to the target page. The id comes from
         * whichever of the two entry forms is present.
         */
        private void openNetworkDetail(NetworkModels.NetworkInfo2 networkInfo2, GlobalNetwork globalNetwork, DialogInterface dialog, int which) {
            dialog.dismiss();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromShare", true);
            UniId netId = networkInfo2 != null ? networkInfo2.networkId : globalNetwork.getNetworkId();
            bundle.putString("shareId", netId.toString());
            openPageKeepBack(getTargetClass(), bundle);
        }

        private void dismissConfirmDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void dismissSyncDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
