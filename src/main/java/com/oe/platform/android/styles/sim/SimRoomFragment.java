/*
 * Shows the rooms (tag records) of the current network as pages of a ViewPager with scrollable
 * tabs, plus a drop-down grid where rooms can be reordered by drag and deleted, and exports one
 * labelled QR code PNG per room. reloadData reads the tags and their saved positions from a
 * PositionCache on a background thread, sorts them by sortIndex and hands the list to the UI
 * thread, which refreshes both the pager and the grid. The grid adapter holds the same RoomItem
 * objects as the fragment's list, so sortIndex values rewritten during a drag take effect when the
 * fragment re-sorts. A network observer is registered when the view is built and removed when it
 * is destroyed; it applies tag add, delete and modify events in place. The export chains one share
 * request per room, writing each result before starting the next.
 */
package com.oe.platform.android.styles.sim;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.cache.PositionCache;
import com.oe.platform.android.callback.IntCallback;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.oe.platform.android.widget.replace.ReplacePagerAdapter;
import android.support.v7.widget.helper.ItemTouchHelper;
import com.peldebex.widget.recycler.ItemTouchCallback;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkShare.SharedNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SimRoomFragment extends TitleBarFragment implements View.OnClickListener {
    private static final String TAG = "cn";
    private RelativeLayout titleBar;
    private TintImageView backButton;
    private TextView titleText;
    private TintImageView bleStateIcon;
    private TintImageView wifiStateIcon;
    private TextView bleStateText;
    private ImageView addButton;
    private ImageView dropDownIcon;
    private ViewPager contentPager;
    private LinearLayout emptyLayout;
    private RoomPagerAdapter pagerAdapter;
    /**
     * Ordered list behind the pager pages and the grid, sorted by sortIndex; setRooms replaces it
     * as a whole, and the grid gets a copy of its element references.
     */
    private List<RoomItem> rooms = new ArrayList<>();
    private RoomAdapter roomAdapter;
    /**
     * Stores the room order under the key "roomSeq", looked up by network id and tag id; loadRooms
     * reads it and saveRooms writes it when the view is destroyed.
     */
    private PositionCache roomStore = new PositionCache("roomSeq");
    private TabLayout tabLayout;
    private TextView seqTipText;
    private TextView exportText;
    private LinearLayout seqLayout;
    private RecyclerView seqRecycler;
    private TextView editText;

    @Override
    protected ViewGroup createTitleBar() {
        // Dereferences titleBar, which stays null until createContentView has assigned it.
        titleBar.setTag(true);
        return titleBar;
    }

    @Override
    public boolean onBackPressed() {
        // While the export progress dialog is up, back is consumed so the running export is not
        // left without its dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }
        // A selected drop-down arrow means the order panel is open; back closes the panel by
        // replaying the arrow click instead of leaving the page.
        if (dropDownIcon.isSelected()) {
            dropDownIcon.callOnClick();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.frag_sim_room, container, false);

        titleBar = (RelativeLayout) view.findViewById(R.id.rl_title);
        backButton = (TintImageView) view.findViewById(R.id.iv_back);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        bleStateIcon = (TintImageView) view.findViewById(R.id.iv_ble_state);
        wifiStateIcon = (TintImageView) view.findViewById(R.id.iv_wifi_state);
        bleStateText = (TextView) view.findViewById(R.id.tv_ble_state);
        addButton = (ImageView) view.findViewById(R.id.iv_add);
        dropDownIcon = (ImageView) view.findViewById(R.id.iv_drop_drown);
        contentPager = (ViewPager) view.findViewById(R.id.vp_content);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        seqTipText = (TextView) view.findViewById(R.id.tv_seq_tip);
        exportText = (TextView) view.findViewById(R.id.tv_export);
        editText = (TextView) view.findViewById(R.id.tv_edit);
        seqLayout = (LinearLayout) view.findViewById(R.id.ll_seq);
        seqRecycler = (RecyclerView) view.findViewById(R.id.rv_seq);
        // Three-column grid; the adapter starts empty and is filled later through setRooms from
        // the fragment's list.
        seqRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        roomAdapter = new RoomAdapter(seqRecycler, getContext(), new ArrayList<>());
        seqRecycler.setAdapter(roomAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (network == null) {
            network = getGlobalNetwork();
        }
        // Without a network only the views are bound: no listeners, no observer registration, and
        // pagerAdapter stays null, which updateDivider checks for.
        if (network == null) {
            return view;
        }

        pagerAdapter = new RoomPagerAdapter(getChildFragmentManager());
        addButton.setOnClickListener(this::onCreateRoomClick);
        // A long press in the grid switches it to edit mode and then calls onRoomsUpdated to bring
        // the edit button and pager in line.
        roomAdapter.setEnterEditAction(this::onRoomsUpdated);
        generatingText = getString(R.string.generating_qrcode);

        View addBtnInXml = view.findViewById(R.id.tvAdd);
        // mutate() gives this view its own drawable state, so the theme tint does not spread to
        // other users of the same resource.
        Drawable addDrawable = AppHelper.getDrawable(R.drawable.round_rect_red).mutate();
        DrawableCompat.setTint(addDrawable, ThemeUtils.getThemeColor());
        addBtnInXml.setBackground(addDrawable);
        addBtnInXml.setOnClickListener(this::onAddRoomClick);

        view.findViewById(R.id.llView).setOnClickListener(this::onHelpClick);
        TextView tvView = (TextView) view.findViewById(R.id.tvView);
        tvView.setTextColor(ThemeUtils.getThemeColor());
        backButton.setOnClickListener(this::onBackClick);

        // Clearing first means setupPager's adapter reports a single page (0 rooms + 1 create
        // page) until loadRooms delivers the real list.
        rooms.clear();
        setupPager();

        // Opening rotates the arrow 0→180 degrees and closing 180→0, each over 200 ms about the
        // view centre; fillAfter keeps the final angle after the animation ends.
        Animation downAni = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        Animation upAni = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        downAni.setFillAfter(true);
        downAni.setDuration(200);
        upAni.setFillAfter(true);
        upAni.setDuration(200);
        dropDownIcon.setOnClickListener(view1 -> toggleSeqPanel(upAni, downAni, view1));
        editText.setOnClickListener(this::onRetryClick);
        reloadData();

        exportText.setOnClickListener(this);
        // Paired with the removal in onDestroyViewHook, so each created view adds the listener
        // once and each destroyed view takes it away.
        CoreData.getInstance().networkEventObservers.add(networkListener);
        bleStateIcon.setOnClickListener(this::openBluetoothSettings);
        wifiStateIcon.setOnClickListener(this::openLocationSettings);
        return view;
    }

    private ProgressDialog progressDialog;

    private AlertDialog shareDialog;


    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean isNetBleConnected, boolean isNetWiFiConnected, boolean newData) {
        super.onNetworkLoaded(network, isNetBleConnected, isNetWiFiConnected, newData);
        // Tinting is switched off so the chosen drawables keep their own colours; white variants
        // are used when a custom title bar is active.
        bleStateIcon.setTint(false);
        wifiStateIcon.setTint(false);
        if (isUseCustomBar()) {
            bleStateIcon.setImageResource(isNetBleConnected ? R.drawable.ble_connected_white : R.drawable.ble_disconnected_white);
            wifiStateIcon.setImageResource(isNetWiFiConnected ? R.drawable.wifi_connected_white : R.drawable.wifi_disconnected_white);
        } else {
            bleStateIcon.setImageResource(isNetBleConnected ? R.drawable.ble_connected : R.drawable.ble_disconnected);
            wifiStateIcon.setImageResource(isNetWiFiConnected ? R.drawable.wifi_connected : R.drawable.wifi_disconnected);
        }
        // The text is emptied when BLE is connected and shows the disconnected string otherwise.
        bleStateText.setText(isNetBleConnected ? "" : getString(R.string.disconnected));
    }

    /**
     * Schedules a BLE scan 3000 ms ahead, then either reports the gateway as connected and checks
     * reachability, or shows the gateway dialog when fromRemote() is false.
     */
    private void openLocationSettings(View view) {
        AppHelper.pulseView(view);
        com.ws.up.base.comm.BleScanner.getInstance().scheduleScan(3000L);
        if (fromRemote()) {
            showToast(R.string.gateway_already_connected);
            AppHelper.checkReachability(this);
        } else {
            showGatewayDialog();
        }
    }

    /**
     * Same scan scheduling as for the other state icon; fromCache() decides between the
     * already-connected toast and the disconnected dialog.
     */
    private void openBluetoothSettings(View view) {
        AppHelper.pulseView(view);
        com.ws.up.base.comm.BleScanner.getInstance().scheduleScan(3000L);
        if (fromCache()) {
            showToast(R.string.bluetooth_already_connected);
        } else {
            showBluetoothDisconnectedDialog();
        }
    }

    private void onHelpClick(View view) {
        // Opens CategoryPage with a fixed "url" argument while keeping this page on the back
        // stack.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://v.qq.com/x/page/k0511u0n9ws.html");
        openPageKeepBack(CategoryPage.class, bundle);
    }

    private void onBackClick(View view) {
        popBack();
    }

    private void onRetryClick(View view) {
        // The edit text's selected state means edit mode is on; each tap flips the label, the
        // grid's delete icons and the state.
        boolean bool = view.isSelected();
        editText.setText(bool ? R.string.edit_rooms : R.string.finish);
        roomAdapter.setEditMode(!bool);
        view.setSelected(!bool);
        // On leaving edit mode the rooms are sorted by the sortIndex values onItemMove rewrote on
        // the shared RoomItem objects, and every page is rebuilt so tabs follow the new order.
        if (bool) {
            Collections.sort(rooms);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void onAddRoomClick(View view) {
        openPage(RoomEditFragment.class);
    }

    private void onCreateRoomClick(View view) {
        openPage(RoomEditFragment.class);
    }

    /**
     * Adapter with one page per room plus a trailing create-room page, so getCount is rooms.size()
     * + 1 and is never below 1.
     */
    private class RoomPagerAdapter extends ReplacePagerAdapter {
        /**
         * Number of upcoming getItemPosition calls that must still answer POSITION_NONE.
         */
        private int pendingResets = 0;

        public RoomPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            // After notifyDataSetChanged, this makes the ViewPager drop and recreate every
            // existing page; with 3 rooms the count is 4, so the next four calls return
            // POSITION_NONE and later calls fall back to the base class.
            if (pendingResets > 0) {
                pendingResets--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms the reset for every current page before the base class starts asking each page
            // for its position.
            pendingResets = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment;
            // Room pages get a SingleRoomFragment told to hide its title and corners and to show
            // the room given by the tag id string; the index equal to rooms.size() is the create
            // page.
            if (position < rooms.size()) {
                fragment = new SingleRoomFragment();
                Bundle args = new Bundle();
                args.putBoolean("showTitle", false);
                args.putBoolean("corner", false);
                RoomItem roomItem = rooms.get(position);
                args.putString("uniId", roomItem.room.tagId.toString());
                fragment.setArguments(args);
            } else {
                fragment = new CreateRoomFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return rooms.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // Room pages are identified by the room's long id, which moves with the room when the
            // order changes; the create page uses its position.
            if (position < rooms.size()) {
                return rooms.get(position).room.getLongId();
            }
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < rooms.size()) {
                return rooms.get(position).room.name;
            }
            // The create page's tab title is the create-a-room string.
            return AppHelper.getString(R.string.create_a_room);
        }
    }

    private void setupPager() {
        // Installs a fresh adapter and links the tabs to it; selected tabs and the indicator use
        // the theme colour, and unselected tabs use black.
        pagerAdapter = new RoomPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(contentPager);
        int themeColor = ThemeUtils.getThemeColor();
        tabLayout.setSelectedTabIndicatorColor(themeColor);
        tabLayout.setTabTextColors(Color.BLACK, themeColor);
        roomAdapter.setItemClickListener(this::applyBackgroundColor);
    }

    /**
     * Called with the grid position of a tapped room; positions at or beyond the pager count are
     * ignored, for example index 3 with 3 rooms is accepted (count 4) but 4 is not.
     */
    private void applyBackgroundColor(int index) {
        if (index >= pagerAdapter.getCount()) {
            return;
        }
        contentPager.setCurrentItem(index);
        // The grid is only visible while the panel is open, so replaying the arrow click closes it
        // after the jump.
        dropDownIcon.callOnClick();
    }

    private void toggleSeqPanel(Animation upAnimation, Animation downAnimation, View view) {
        // selected means the panel is currently open; the state is flipped only after the chosen
        // branch has run.
        boolean selected = view.isSelected();
        Runnable runnable;
        if (selected) {
            // Closing also leaves grid edit mode and resets the edit button, then sorts and
            // rebuilds the pages so any drag order shows up in the tabs.
            runnable = () -> {
                view.startAnimation(upAnimation);
                seqLayout.setVisibility(View.GONE);
                seqTipText.setVisibility(View.GONE);
                editText.setText(R.string.edit_rooms);
                editText.setSelected(false);
                roomAdapter.setEditMode(false);
                Collections.sort(rooms);
                pagerAdapter.notifyDataSetChanged();
            };
        } else {
            runnable = () -> {
                seqLayout.setVisibility(View.VISIBLE);
                seqTipText.setVisibility(View.VISIBLE);
                view.startAnimation(downAnimation);
                // Opening refreshes the grid from the current list so it matches the tabs.
                roomAdapter.setRooms(rooms);
            };
        }
        runnable.run();
        view.setSelected(!selected);
    }

    private String generatingText;

    @Override
    public void onClick(View view) {
        // Only the export text uses this listener; storage permission is requested first, and
        // requestEach emits one result per permission asked for.
        if (view.getId() == R.id.tv_export) {
            new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onStoragePermission);
        }
    }

    private void onStoragePermission(com.tbruyelle.rxpermissions2.Permission result) {
        if (result.granted) {
            showShareDialog();
        } else {
            showErrorDialog(AppHelper.getString(R.string.need_to_write_storage_for_qrcode));
        }
    }

    /**
     * Formats the current time into the folder name, giving one export folder per second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private void showShareDialog() {
        // Export needs local owner or admin rights on the network.
        if (!network.isLocalOwnerOrAdmin()) {
            showToast(R.string.admin_permission_req);
            return;
        }
        // Counters are reset before the empty check, so totalCount is 0 when no rooms exist.
        resetExportState();
        if (rooms == null || rooms.isEmpty()) {
            showToast(R.string.no_room_now);
            return;
        }
        // The dialog is built once with the main activity as its context and then reused;
        // bindDialogActions runs through the show listener each time it is shown.
        if (shareDialog == null) {
            MainActivity env = App.mainActivity;
            if (env == null) {
                return;
            }
            shareDialog = new AlertDialog.Builder(env)
                    .setView(R.layout.dialog_choose_share_type).create();
            shareDialog.setOnShowListener(this::bindDialogActions);
            shareDialog.show();
        }
        shareDialog.show();
    }

    private void resetExportState() {
        cancelled = false;
        // totalCount is a snapshot of the room count used in the progress and result messages.
        totalCount = rooms.size();
        exportSuccessCount = 0;
        exportProcessedCount = 0;
    }

    private void bindDialogActions(DialogInterface parentDialog) {
        // Both export buttons lead to dismissDialog, which tells them apart by view id (tv_hard
        // selects the isHw flag).
        View.OnClickListener onClickListener = view -> dismissDialog(parentDialog, view);

        Window window = shareDialog.getWindow();

        TextView readyButton = (TextView) window.findViewById(R.id.tv_soft);
        readyButton.setText(R.string.export_qr_code);
        readyButton.setOnClickListener(onClickListener);
        readyButton.setOnClickListener(onClickListener);
        readyButton.setBackground(AppHelper.getTintedDrawable(R.drawable.round_rect_red, ThemeUtils.getThemeColor()));
        TextView writeButton = (TextView) window.findViewById(R.id.tv_hard);
        writeButton.setOnClickListener(onClickListener);
        writeButton.setText(R.string.export_qr_code);

        View readyDesc = window.findViewById(R.id.llDown);
        View readyHidden = window.findViewById(R.id.llHw);
        View writeDesc = window.findViewById(R.id.llUp);

        // Tapping llDown shows llHw and hides llDown; tapping llUp hides llHw and shows llDown
        // again.
        readyDesc.setOnClickListener(view -> showFirstHideSecond(readyHidden, view));
        writeDesc.setOnClickListener(view -> hideFirstShowSecond(readyHidden, readyDesc, view));
    }

    private static void hideFirstShowSecond(View view1, View view2, View view) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
    }

    private static void showFirstHideSecond(View view1, View view2) {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
    }

    /**
     * Set by the progress dialog's cancel button and read between rooms, so the room whose share
     * request is running still finishes.
     */
    private boolean cancelled;
    /**
     * Counts PNG files written; shown against totalCount when the export ends.
     */
    private int exportSuccessCount;
    /**
     * Counts every room whose share result has arrived, successful or not.
     */
    private int exportProcessedCount;
    private int totalCount;

    /**
     * Used as the result dialog's negative button; it only dismisses the dialog.
     */
    private static void openAirplaneSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void dismissDialog(DialogInterface dialog, View view) {
        // The export folder is external storage + "/peldebex/qrcode/" + the formatted time; when
        // it is missing it must be creatable, or the export stops with a toast.
        String fileName = dateFormat.format(System.currentTimeMillis());
        File file = new File(Environment.getExternalStorageDirectory() + "/peldebex/qrcode/" + fileName);
        boolean hard = view.getId() == R.id.tv_hard;
        try {
            if (!file.exists() || !file.isDirectory()) {
                if (!file.mkdirs()) {
                    showToast(R.string.failed_to_initialize_storage);
                    return;
                }
            }
            // The progress dialog is created once and cannot be dismissed by back or outside
            // touches; only its cancel button closes it, which also sets cancelled.
            if (progressDialog == null) {
                progressDialog = new TintedProgressDialog(getContext());
                progressDialog.setMessage(String.format(generatingText, ""));
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this::dismissDialogOnClick);
            }
        } catch (Exception err) {
            showToast(R.string.failed_to_initialize_storage);
            return;
        }
        progressDialog.show();
        // The share chain runs off the UI thread; the choice dialog is dismissed only after the
        // work has been queued.
        postBackgroundTask(() -> exportAllRooms(file, hard));
        dialog.dismiss();
    }

    private void dismissDialogOnClick(DialogInterface dialogInterface, int i) {
        // Only stops the chain after the current room's result; nothing already written is
        // removed.
        dialogInterface.dismiss();
        cancelled = true;
    }

    private void exportAllRooms(File outDir, boolean isHw) {
        // Always starts at the first room; showShareDialog has already returned when rooms was
        // empty.
        exportRoomAt(outDir, isHw, 0);
    }

    /**
     * Shares a single room: the progress text is updated on the UI thread, then a share request
     * for the network, local user, isHw flag and this room's tag id is sent, and its callback
     * continues the chain, so only one request is outstanding at a time.
     */
    private void exportRoomAt(File outDir, boolean isHw, int index) {
        ConditionRecord room = rooms.get(index).room;
        postRunnable(() -> showExportProgress(room, index));
        SharedNetwork sharing = new SharedNetwork(network.getNetworkId(),
                network.getLocalUserId(), isHw, "tags", room.tagId);

        CoreData.getInstance().accountServer.share.shareNetwork(sharing, NetworkUiHelper.getMainPackage(), (result, msg, data) ->
                onExportResult(outDir, room, index, isHw, result, msg, data));
    }

    private void showExportProgress(ConditionRecord roomItem, int index) {
        // With 5 rooms and index 1, the argument becomes the room name followed by "(2/5)".
        progressDialog.setMessage(String.format(generatingText, roomItem.name + "(" + (index + 1) + "/" + totalCount + ")"));
    }

    private void onExportResult(File outDir, ConditionRecord room, int index, boolean isHw, int result, String msg, String addon) {
        // The result is written before deciding whether to go on; the stop test uses the live
        // rooms.size(), so with 3 rooms index 2 gives nextIndex 3 and ends the export.
        exportOneRoom(outDir, room, result, addon);
        int nextIndex = index + 1;
        if (nextIndex >= rooms.size() || cancelled) {
            showExportDone(outDir);
        } else {
            exportRoomAt(outDir, isHw, nextIndex);
        }
    }

    private void exportOneRoom(File outDir, ConditionRecord room, int result, String addon) {
        // Counted before the result check, so failed shares are also processed; a non-SUCC result
        // writes no file.
        exportProcessedCount++;
        if (result != ProcCodes.SUCC) {
            return;
        }
        try {
            // The room name becomes the file name; the canonical-path test skips any room whose
            // name resolves outside the folder, such as one containing "../", without counting it
            // as a success.
            File outFile = new File(outDir, room.name + ".png");
            String dirPath = outDir.getCanonicalPath();
            if (!outFile.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
                return;
            }
            // The share result's extra data is encoded into a 1024×1024 QR bitmap, which
            // drawLabeledBitmap then captions and marks with the app icon.
            Bitmap qrBitmap = com.google.zxing.encoding.EncodingHandler.createQRCode(addon, 1024, 1024);
            Bitmap qrCode = drawLabeledBitmap(qrBitmap, room.name);
            if (qrCode != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                boolean success = qrCode.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The bitmap is recycled once compressed; only a true result from compress counts
                // as a success.
                qrCode.recycle();
                if (success) {
                    exportSuccessCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExportDone(File outDir) {
        // The format string is read on the background thread, and the dialog itself is posted to
        // the UI thread.
        String msg = getString(R.string.qrcode_export_finish);
        postRunnable(() -> showExportResult(msg, outDir));
    }

    private void showExportResult(String text, File outDir) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The message is filled with the success count and totalCount, for example 4 of 5 when one
        // share failed; confirming tries to open the export folder.
        new AlertDialog.Builder(getContext())
                .setMessage(String.format(text, exportSuccessCount, totalCount))
                .setNegativeButton(R.string.cancel, SimRoomFragment::openAirplaneSettings)
                .setPositiveButton(R.string.confirm, (dialog, button) -> openExportedFile(outDir, dialog, button))
                .show();
    }

    private void openExportedFile(File outDir, DialogInterface dialog, int which) {
        dialog.dismiss();

        // Asks any viewer to open the folder through a file Uri with a wildcard type; a failure to
        // start one is caught and only printed.
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.setDataAndType(Uri.fromFile(outDir), "*/*");
        try {
            startActivity(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used as a divisor: the logo is scaled to 1/5 of the QR width, and the canvas grows by 1/5 of
     * the QR height to make room for the caption.
     */
    private static final int Terminator_WIDTH = 5;

    // Adds a caption below the QR code and draws the app icon in its centre.
    private Bitmap drawLabeledBitmap(Bitmap bitmap, String text) {
        // A null or zero-sized QR bitmap gives null, so nothing is written; a zero-sized icon
        // returns the QR unchanged with no caption.
        if (bitmap == null) {
            return null;
        }
        Bitmap logoDrawable = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int logoWidth = logoDrawable.getWidth();
        int logoHeight = logoDrawable.getHeight();
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }
        // For a 1024 px QR and a 192 px icon: scale = 1024/5/192 ≈ 1.07, the canvas is 1024 × (204
        // + 1024) = 1024×1228, the text size is 102 and the caption baseline sits at y = 1126,
        // centred horizontally.
        float logoScale = (float) bitmapWidth / Terminator_WIDTH / logoWidth;
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight / Terminator_WIDTH + bitmapHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTextSize(bitmapHeight / 10);
        float textWidth = paint.measureText(text);
        paint.setStyle(Paint.Style.FILL);
        try {
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            canvas.drawText(text, (bitmapWidth - textWidth) / 2, bitmapHeight + bitmapHeight / 10, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The icon is drawn centred in unscaled coordinates, and scaling about the QR centre
            // keeps it centred while its width becomes one fifth of the QR width.
            canvas.scale(logoScale, logoScale, bitmapWidth / 2, bitmapHeight / 2);
            canvas.drawBitmap(logoDrawable, (bitmapWidth - logoWidth) / 2, (bitmapHeight - logoHeight) / 2, null);
        } catch (Exception e) {
            e.getStackTrace();
            // A drawing failure yields null, so the caller writes no file for that room.
            output = null;
        }
        // Both source bitmaps are recycled on every path past the size checks, so callers must not
        // use the bitmap they passed in afterwards.
        bitmap.recycle();
        logoDrawable.recycle();
        return output;
    }


    public void reloadData() {
        // loadRooms reads the network's tags off the UI thread and posts the sorted result back.
        postBackgroundTask(this::loadRooms);
    }

    /**
     * Keeps the page in step with network events while the view exists; the listener is registered
     * in createContentView and removed in onDestroyViewHook.
     */
    private NetworkDispatcher.NoOpListener networkListener =
            new NetworkDispatcher.NoOpListener() {
                @Override
                public void onGatewayChanged(GlobalNetwork globalNetwork) {
                    super.onGatewayChanged(globalNetwork);
                    // Re-reads the current network and reloads only when the changed gateway
                    // belongs to it.
                    network = getGlobalNetwork();
                    if (network == null) {
                        return;
                    }
                    if (globalNetwork != null && globalNetwork.getNetworkId().equals(network.getNetworkId())) {
                        reloadData();
                    }
                }

                @Override
                public void onGatewayReplaced(GlobalNetwork oldNetwork, GlobalNetwork newNetwork) {
                    super.onGatewayReplaced(oldNetwork, newNetwork);
                    // Switches to the new network and reloads only when it is a different network
                    // from the old one, or when there was no old one.
                    if (newNetwork != null && (oldNetwork == null || !newNetwork.getNetworkId().equals(oldNetwork.getNetworkId()))) {
                        network = newNetwork;
                        reloadData();
                    }
                }

                @Override
                public void onCeReceived(GlobalNetwork globalNetwork, ConditionRecord conditionRecord, int action) {
                    // Events for other networks are ignored, and the change is applied on the UI
                    // thread.
                    if (globalNetwork != null && network.getNetworkId().equals(globalNetwork.getNetworkId()))
                        postRunnable(() -> applyTagChange(conditionRecord, action));
                }

                // action: 0 added, 1 deleted, 2 modified
                private void applyTagChange(ConditionRecord conditionRecord, int action) {
                    // RoomItem equality only compares the record, so this probe with sortIndex 0
                    // finds an existing entry; a new room is appended with the last item's
                    // sortIndex + 1, for example 4 becomes 5.
                    RoomItem roomItem = new RoomItem(conditionRecord, 0);
                    switch (action) {
                        case 0:
                            if (rooms.indexOf(roomItem) == -1) {
                                roomItem.sortIndex = rooms.isEmpty() ? 0 : rooms.get(rooms.size() - 1).sortIndex + 1;
                                rooms.add(roomItem);
                                updateDivider();
                            }
                            break;
                        case 2:
                            int modPos = rooms.indexOf(roomItem);
                            if (modPos == -1) {
                                return;
                            }
                            // A modified record replaces the stored one in place, so the room
                            // keeps its position and sortIndex.
                            rooms.get(modPos).room = conditionRecord;
                            break;
                        case 1:
                            if (rooms.contains(roomItem)) {
                                rooms.remove(roomItem);
                                updateDivider();
                            }
                            break;
                    }
                    // After a deletion the probe is no longer found, so only added or modified
                    // rooms get their tab text refreshed.
                    int pos = rooms.indexOf(roomItem);
                    if (pos != -1) {
                        TabLayout.Tab tab = tabLayout.getTabAt(pos);
                        if (tab != null) {
                            tab.setText(conditionRecord.name);
                        }
                    }
                    // The grid always receives the updated list, and the empty view follows
                    // whether any rooms remain.
                    roomAdapter.setRooms(rooms);
                    emptyLayout.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
                }
            };

    private void updateDivider() {
        // A null adapter means createContentView returned without a network, so there are no pages
        // to refresh.
        if (pagerAdapter == null) {
            return;
        }
        if (pagerAdapter.getCount() == 0) {
            pagerAdapter = new RoomPagerAdapter(getChildFragmentManager());
            contentPager.setAdapter(pagerAdapter);
        } else {
            // Forces every page to be rebuilt through the pendingResets countdown.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyViewHook() {
        // Unregistering first stops events from touching the views being torn down; the order is
        // then saved off the UI thread, and the grid adapter drops pending delete results.
        CoreData.getInstance().networkEventObservers.remove(networkListener);
        postBackgroundTask(this::saveRooms);
        roomAdapter.stop();
        super.onDestroyViewHook();
    }

    /**
     * Pairs a tag record with its display order: equality and hashCode use only the record, while
     * ordering uses only sortIndex, so two items for the same room are equal whatever their
     * sortIndex.
     */
    public static class RoomItem implements Comparable {
        public RoomItem(ConditionRecord room, int sortIndex) {
            this.room = room;
            this.sortIndex = sortIndex;
        }

        public int compareOrder(RoomItem otherItem) {
            // Negative when this item comes first; for example 2 vs 5 gives -3.
            return this.sortIndex - otherItem.sortIndex;
        }

        @Override
        public int compareTo(Object obj) {
            return compareOrder((RoomItem) obj);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RoomItem roomItem = (RoomItem) o;

            return room != null ? room.equals(roomItem.room) : roomItem.room == null;
        }

        @Override
        public int hashCode() {
            return room != null ? room.hashCode() : 0;
        }

        public ConditionRecord room;
        public int sortIndex;
    }

    private static class RoomViewHolder extends RecyclerView.ViewHolder {
        public RoomViewHolder(View position) {
            super(position);
            nameText = (TextView) position.findViewById(R.id.tv_name);
            deleteIcon = (ImageView) position.findViewById(R.id.iv_delete);
        }

        TextView nameText;
        ImageView deleteIcon;
    }

    private void saveRooms() {
        // Copies the list so the background save works on a fixed set of references that later UI
        // changes to rooms cannot alter.
        roomStore.savePositions(new ArrayList<>(rooms));
    }

    /**
     * Runs on a background thread; each tag gets its stored position for the current network, and
     * sorting puts them in saved order, for example positions 2, 0, 1 give the order second tag,
     * third tag, first tag.
     */
    private void loadRooms() {
        List<ConditionRecord> tags = network.getTags();
        List<RoomItem> roomItems =new ArrayList<>();
        try {
            for (ConditionRecord tag : tags) {
                roomItems.add(new RoomItem(tag, roomStore.getPos(network.getNetworkId(), tag.tagId)));
            }
        } catch (Exception err) {
            roomItems.clear();
            for (ConditionRecord tag : tags) {
                roomItems.add(new RoomItem(tag,0));
            }
        }
        Collections.sort(roomItems);
        postRunnable(() -> setRooms(roomItems));
    }

    private void setRooms(List<RoomItem> rooms) {
        // Must run on the UI thread; the new list replaces the old reference, and the grid
        // receives a copy of its references.
        this.rooms = rooms;
        emptyLayout.setVisibility(this.rooms.isEmpty() ? View.VISIBLE : View.GONE);
        pagerAdapter.notifyDataSetChanged();
        roomAdapter.setRooms(this.rooms);
    }

    private void onRoomsUpdated() {
        // Called after a long press has put the grid into edit mode, so the edit button shows
        // finish and its next tap leaves edit mode; the pages are then rebuilt and the tabs
        // re-linked.
        editText.setText(R.string.finish);
        editText.setSelected(true);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(contentPager);
    }

    /**
     * Adapter for the reorder grid: it keeps its own list of the fragment's RoomItem objects,
     * handles dragging through an ItemTouchHelper attached in the constructor, and deletes rooms
     * through network transactions whose results are applied on the main thread.
     */
    private static class RoomAdapter extends RecyclerView.Adapter implements ItemTouchCallback.ItemMoveListener {
        private final List<RoomItem> roomList;
        private boolean inEditMode = false;
        private final LayoutInflater inflater;
        private Set<ConditionRecord> selectedRooms = new HashSet<>();
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set by stop() when the view is destroyed; later delete results are then ignored.
         */
        private boolean stopped = false;
        private final ItemTouchHelper touchHelper;
        /**
         * No-op defaults, so calls made before the setters run do nothing.
         */
        private IntCallback itemClickListener = i -> {
        };
        private Runnable enterEditAction = () -> {
        };

        RoomAdapter(RecyclerView seqRecycler, Context context, List<RoomItem> list) {
            this.inflater = LayoutInflater.from(context);
            roomList = list;
            touchHelper = new ItemTouchHelper(new ItemTouchCallback(this));
            touchHelper.attachToRecyclerView(seqRecycler);
        }

        @Override
        public int getItemCount() {
            return roomList.size();
        }

        public RoomViewHolder inflateHolder(ViewGroup container, int viewType) {
            View view = inflater.inflate(R.layout.item_room_tab, container, false);
            return new RoomViewHolder(view);
        }

        public void stop() {
            stopped = true;
        }

        public void setItemClickListener(IntCallback itemClickFeedback) {
            this.itemClickListener = itemClickFeedback;
        }

        public void setEditMode(boolean editMode) {
            this.inEditMode = editMode;
            // Rebinds every row so delete icons and click handling follow the new mode.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRoom((RoomViewHolder) holder, position);
        }

        public void bindRoom(RoomViewHolder viewHolder, int position) {
            RoomItem roomItem = roomList.get(position);
            ConditionRecord room = roomItem.room;
            viewHolder.nameText.setText(room.name);
            viewHolder.deleteIcon.setClickable(selectedRooms.contains(room));
            // In edit mode rows show a delete icon and plain clicks are removed; outside it the
            // icon is hidden and a click reports the row position bound here.
            if (inEditMode) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.deleteIcon.setOnClickListener((view) -> onDeleteClick(room, roomItem, view));
            } else {
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(inEditMode ? null : (view) -> onItemClick(position, view));
            // The long-click handler is installed in both modes; its effect depends on the mode
            // when it fires.
            viewHolder.itemView.setOnLongClickListener((view) -> onRoomLongClick(viewHolder, view));
        }

        private boolean onRoomLongClick(RoomViewHolder viewHolder, View view) {
            // The first long press enters edit mode and notifies the fragment; a long press while
            // editing starts dragging that row.
            if (!inEditMode) {
                setEditMode(true);
                enterEditAction.run();
            } else {
                touchHelper.startDrag(viewHolder);
            }
            return true;
        }

        private void onItemClick(int position, View view) {
            itemClickListener.onResponse(position);
        }

        private void onDeleteClick(ConditionRecord room, RoomItem roomItem, View view) {
            // Rooms in selectedRooms are skipped; otherwise a delete-tag transaction is
            // dispatched, and its result arrives through onDeleteResult.
            if (selectedRooms.contains(room)) {
                return;
            }
            NetTrans trans = new NetTrans.DelTagTrans(room);
            trans.setCallback((origin, result, addition) -> onDeleteResult(room, roomItem, origin, result, addition));
            NetworkUiHelper.dispatchTrans(trans);
        }

        private void onDeleteResult(ConditionRecord room, RoomItem roomItem, NetTrans origin, int result, String addition) {
            if (!stopped) {
                // Results are moved onto the main looper before the list is touched, and are
                // dropped once the adapter is stopped.
                handler.post(() -> removeRoom(room, result, roomItem));
            }
        }

        private void removeRoom(ConditionRecord room, int result, RoomItem roomItem) {
            selectedRooms.remove(room);
            // Only a successful delete removes the row from this adapter's list; in every case all
            // rows are rebound.
            if (result == ProcCodes.SUCC) {
                roomList.remove(roomItem);
            }
            notifyDataSetChanged();
        }

        public void setRooms(List<RoomItem> rooms) {
            // Clears and refills the existing list instead of replacing it, so the adapter keeps
            // its own list instance while sharing the RoomItem objects.
            roomList.clear();
            roomList.addAll(rooms);
            notifyDataSetChanged();
        }

        public void setEnterEditAction(Runnable enterEditAction) {
            this.enterEditAction = enterEditAction;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            // Positions outside 0..count-1 are ignored.
            if (toPos < 0 || toPos > getItemCount() - 1
                    || fromPos < 0 || fromPos > getItemCount() - 1) {
                return;
            }
            //交换两条数据在集合中的位置
            if (fromPos < toPos) {
                // Adjacent swaps move one item and shift the rest: moving 0 to 2 in [A, B, C, D]
                // gives [B, A, C, D] and then [B, C, A, D].
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(roomList, i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(roomList, i, i - 1);
                }
            }
            // Every sortIndex is renumbered 0..n-1 in the new order; the fragment's list holds the
            // same objects, so sorting it later applies the drag order.
            for (int i = 0; i < roomList.size(); i++) {
                roomList.get(i).sortIndex = i;
            }
            notifyItemMoved(fromPos, toPos);
        }

        @Override
        public void onItemDismiss(int pos) {
        }
    }
}
