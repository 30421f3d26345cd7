/*
 * A base fragment for a recent-items screen that shows the shared RecentManager.items list through
 * a subclass adapter. It prunes entries whose device or node is gone, sorts the rest and redraws.
 * Refreshes come on view creation, from RecentManager change callbacks and from network events,
 * while a phone-code change redraws only matching rows. While music plays, a bar names the playing
 * device and track and opens the control page on click. Listeners added in createContentView and
 * onResumeHook are removed in onDestroyViewHook and onPauseHook.
 */
package com.oe.platform.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.LastOperate;
import com.oe.platform.android.entity.RecentItem;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.TaskScheduler;

import java.util.Collections;

public abstract class Recent extends BaseFragment {
    private static final String TAG = "Recent";
    protected RecentManager.ChangeListener listener;
    @BindView(R.id.rv_recent)
    public RecyclerView mRvRecent;
    @BindView(R.id.ll_music)
    public LinearLayout mLlMusic;
    @BindView(R.id.play_stat)
    public TextView mTvMusicStat;
    @BindView(R.id.tv_music_name)
    public TextView mTvMusicName;
    @BindView(R.id.tv_dev_name)
    public TextView mTvDevName;

    /**
     * Left null here; both notify helpers skip redrawing while it is null.
     */
    protected RecyclerView.Adapter adapter;
    /**
     * Consulted with a device's shortId; a false answer suppresses row updates for that device.
     */
    protected LastOperate lastOperate = new LastOperate();
    private MusicController.PlaybackListener musicListener;
    /**
     * Registered with CoreData's network observers; each callback posts its UI work with
     * postRunnable instead of doing it inline.
     */
    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {

        private void notifyItem(int idx) {
            if (adapter != null) {
                adapter.notifyItemChanged(idx);
            }
        }

        private void refreshRecent() {
            refreshList();
        }

        @Override
        public void onOCodeReceived(GlobalNetwork network, NetworkModels.GroupItem item, int nodeId) {
            if (item != null) {
                postRunnable(() -> refreshRecent());
            }
        }

        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, NetworkModels.DeviceInfo deviceInfo, int diff) {

            // Returns early when the list is empty or lastOperate rejects the device. Every row
            // with a matching id is updated, not just the first; idx copies i because the lambda
            // needs an effectively final value.
            if (RecentManager.items == null || RecentManager.items.isEmpty() || !lastOperate.notifyUi(deviceInfo.shortId)) {
                return;
            }
            for (int i = 0; i < RecentManager.items.size(); i++) {
                if (RecentManager.items.get(i).getId() == deviceInfo.shortId) {
                    int idx = i;
                    postRunnable(() -> notifyItem(idx));
                }
            }
        }
    };

    /**
     * isGroup is true when no device has this id; toPage is fixed at 3 for the page opened by the
     * music bar.
     */
    private void openPage(int deviceId, String name, View v) {
        Bundle args = new Bundle();
        args.putBoolean("isGroup", !NetworkUiHelper.hasDevice(deviceId));
        args.putString("name", name);
        args.putInt("shortId", deviceId);
        args.putInt("toPage", 3);
        openPageKeepBack(getControlPage(), args);
    }

    private void bindMusicBar(String name, int deviceId) {
        mTvDevName.setText(name);
        // A negative progress (no current track) is clamped to 0, as in MusicControlFragment. An
        // empty list or a progress past its end throws.
        mTvMusicName.setText(MusicController.getMusicList().get(Math.max(0, MusicController.getProgress())).title);
        mLlMusic.setOnClickListener(v -> Recent.this.openPage(deviceId, name, v));
    }

    private void loadDevice(int deviceId) {
        // An id of Integer.MAX_VALUE is named with the sample_device string instead of being
        // looked up.
        String name = deviceId == Integer.MAX_VALUE ? getResources().getString(R.string.sample_device) : NetworkUiHelper.getDeviceName(deviceId);
        postRunnable(() -> bindMusicBar(name, deviceId));
    }

    /**
     * Removes entries that match neither a node nor device info, both from the list and via
     * RecentManager.remove. The i-- step keeps the next element from being skipped: with [A, B, C]
     * and B gone, B is removed at i = 1, i drops to 0, and the next pass checks C at index 1. A
     * null network with a non-empty list returns without sorting or redrawing.
     */
    private void refreshList() {
        for (int i = 0; i < RecentManager.items.size(); i++) {
            RecentItem item = RecentManager.items.get(i);

            if (network == null) {
                return;
            }
            NetworkModels.DeviceInfo info = network.getDeviceInfoByShortId(item.getId());

            if (network.getNodeByShortId(item.getId()) == null && info == null) {
                RecentManager.items.remove(i);
                RecentManager.remove(item.getId());
                i--;
            }
        }
        // Sorted by RecentItem's natural order, then the whole adapter is redrawn in a posted
        // runnable.
        Collections.sort(RecentManager.items);

        postRunnable(() -> notifyAdapter());
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used as the RecentManager change listener; it defers the refresh with postRunnable rather
     * than running it in the caller.
     */
    private void refreshListAsync() {
        postRunnable(() -> refreshList());
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initViews so subclasses can use the bound fields; the first
        // refresh is posted, not run inline.
        View root = inflater.inflate(R.layout.fragment_recent, container, false);
        unbinder = bindViews(this, root);

        initViews();

        postRunnable(() -> refreshList());

        listener = this::refreshListAsync;
        RecentManager.listeners.add(listener);
        CoreData.getInstance().networkEventObservers.add(networkListener);
        return (LinearLayout) root;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        if (musicListener != null) {
            MusicController.removeListener(TAG);
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        if (MusicController.isPlaying()) {
            mLlMusic.setVisibility(View.VISIBLE);
            mLlMusic.setBackgroundColor(ThemeUtils.getPrimaryColor());
            int playingDevice = MusicController.getGainLeft();
            AppHelper.runOnMainThread(() -> loadDevice(playingDevice));
            musicListener = new MusicController.PlaybackListener() {
                private boolean warned = false;

                private void continueCallCheckWarned(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onProgress(int deviceId, int musicIdx) {
                    String name = playingDevice == Integer.MAX_VALUE ? getResources().getString(R.string.sample_device) : NetworkUiHelper.getDeviceName(playingDevice);
                    mTvDevName.setText(name);
                    mTvMusicName.setText(MusicController.getMusicList().get(Math.max(0, MusicController.getProgress())).title);
                    mTvMusicStat.setText(R.string.now_playing);
                }

                @Override
                public void onPlayingChanged(boolean isPlay) {
                    // Without a main activity there is nothing to attach the dialog to, so the
                    // event is dropped and warned stays false.
                    MainActivity mainActivity = App.mainActivity;
                    if (mainActivity == null) {
                        return;
                    }
                    // warn only once per listener
                    if (!isPlay && !warned) {
                        warned = true;
                        new AlertDialog.Builder(mainActivity).setMessage(R.string.not_support_music_mode).setPositiveButton(R.string.confirm, (dialog, which) -> continueCallCheckWarned(dialog, which)).show();
                    }
                }
            };
            MusicController.addListener(TAG, musicListener);
        } else {
            mLlMusic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        RecentManager.listeners.remove(listener);
        TaskScheduler.getInstance().schedule(RecentManager::save);
        CoreData.getInstance().networkEventObservers.remove(networkListener);
    }

    protected abstract Class<? extends BaseFragment> getControlPage();

    /**
     * Called from createContentView after views are bound and before the first posted refresh
     * runs.
     */
    protected abstract void initViews();
}
