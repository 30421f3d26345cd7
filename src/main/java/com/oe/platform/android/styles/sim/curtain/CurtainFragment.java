/*
 * Full-screen control page for one curtain device, chosen by the "shortId" argument. bindViews
 * looks up the device and its info once, queries the link on TaskScheduler, and after 500 ms moves
 * the seek bar and curtain image to the device's delay value. Moving the bar sends the percentage,
 * while the open, pause and close buttons send switch codes. A listener registered in
 * createContentView and removed in onDestroyViewHook follows device events. Until the user has
 * adjusted anything, each event for this device copies the delay value back to the bar; after
 * that, events only call getStatus.
 */
package com.oe.platform.android.styles.sim.curtain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.bubbleseekbar.BubbleSeekBar;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.TaskScheduler;

public class CurtainFragment extends TitleBarFragment {

    private static final String TAG = "a";

    private RelativeLayout titleLayout;

    private TextView titleView;

    private TextView label25;
    private TextView label50;
    private TextView label75;

    private BubbleSeekBar seekBar;

    private ImageView openButton;
    private ImageView pauseButton;
    private ImageView closeButton;

    private ImageView curtainView;

    /**
     * Comes from the "shortId" argument, and stays 0 when there are no arguments.
     */
    private int shortId = 0;

    /**
     * -1 means not yet measured; the first setCurtainProgress caches curtainView's width, and
     * every later call scales from that cached value.
     */
    private int curtainWidth = -1;

    private NetworkModels.DeviceInfo target;

    private BaseDevice device;

    /**
     * The last percentage sent; repeated callbacks with the same value send nothing.
     */
    private int lastProgress = -1;

    /**
     * Set by touching the bar, the buttons or the labels, and nothing in this class sets it back
     * to false.
     */
    private boolean userAdjusting = false;

    /**
     * Cleared after the first bindViews, so later calls keep the device and target found the first
     * time.
     */
    private boolean isFirstLoad = true;

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {

        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frag_sim_curtain,
                container, false);

        if (getArguments() != null) {
            shortId = getArguments().getInt("shortId", 0);
        }

        bindViews(root);
        // Registers networkListener; onDestroyViewHook removes it.
        CoreData.getInstance().networkEventObservers.add(networkListener);
        return root;
    }

    private void updateDivider() {
        // Uses getDelay() as a 0-100 value, e.g. a delay of 50 gives 50.
        float progress = (float) device.getDelay();
        seekBar.setProgress((int) progress, false);
        setCurtainProgress(progress);
    }

    private void turnOnDevice() {
        device.getLinkStatus(true);
    }

    private void refreshTitle() {
        titleView.setText(target.name);
    }

    private void bindViews(LinearLayout root) {

        titleLayout = root.findViewById(R.id.rl_title);

        TintImageView backView = root.findViewById(R.id.iv_back);

        titleView = root.findViewById(R.id.tv_title);

        TintImageView moreView = root.findViewById(R.id.iv_more);

        label25 = root.findViewById(R.id.tv_25);
        label50 = root.findViewById(R.id.tv_50);
        label75 = root.findViewById(R.id.tv_75);

        TextView label100 = root.findViewById(R.id.tv_100);

        seekBar = root.findViewById(R.id.bsb);

        openButton = root.findViewById(R.id.iv_open);
        pauseButton = root.findViewById(R.id.iv_pause);
        closeButton = root.findViewById(R.id.iv_close);

        curtainView = root.findViewById(R.id.iv_curtain);

        TextView correctView = root.findViewById(R.id.tv_correct);

        TextView[] labels = new TextView[]{label25, label50, label75, label100};

        backView.setOnClickListener(view -> onBackClick(view));

        // One listener serves all three buttons; onCurtainButtonClick picks the code by which view
        // was clicked: open sends 1, pause sends 3 and close sends 0.
        View.OnClickListener curtainButtonClickListener = (view) -> {
            onCurtainButtonClick((byte) 1, (byte) 3, (byte) 0, view);
        };

        openButton.setOnClickListener(curtainButtonClickListener);
        pauseButton.setOnClickListener(curtainButtonClickListener);
        closeButton.setOnClickListener(curtainButtonClickListener);

        // Each tag holds the percentage the label stands for; the progress listener compares these
        // tags to highlight the matching label.
        label25.setTag(25);
        label50.setTag(50);
        label75.setTag(75);
        label100.setTag(100);

        View.OnClickListener labelClickListener = (view) -> onRetryClick(view);

        for (TextView label : labels) {
            label.setOnClickListener(labelClickListener);
        }

        // region [单独代码块].

        if (network == null) {
            // An existing network value is reused; only a null one is fetched again.
            network = getGlobalNetwork();
        }

        if (network == null) {
            // Returning here also skips attaching the seek bar listener and the correct-button
            // listener.
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004");
            return;
        }

        if (isFirstLoad) {
            device = network.getDeviceByShortId(shortId);
            target = network.getDeviceInfoByShortId(shortId);
        }

        if (target != null) {
            titleView.setText(target.name);
            moreView.setOnClickListener(v -> openBluetoothSettings(v));
        }

        isFirstLoad = false;

        if (device != null) {
            // The link query runs off the UI thread, while the bar and curtain update is posted
            // 500 ms later.
            TaskScheduler.getInstance().execute(() -> turnOnDevice());
            postRunnableDelayed(() -> updateDivider(), 500);
        }

        // endregion [单独代码块].

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (progress == lastProgress) {
                    return;
                }
                lastProgress = progress;

                for (TextView label : labels) {
                    // Only the label whose tag equals the progress is selected; for example, 50
                    // selects label50 and deselects the rest.
                    label.setSelected((int) label.getTag() == progress);
                }

                // the percentage is carried in the high byte of the value
                ActContext.PercentValueContext ac = new ActContext.PercentValueContext(
                        ActContext.ValueContext.ValueType.CommValue, ((long) progress) << 24);
                // For example, progress 50 is sent as 50 << 24, which is 838860800.
                NetworkUiHelper.sendContext(shortId, ac);

                setCurtainProgress(progressFloat);
            }

            @Override
            public void onProgressTouchUp(int progress, float progressFloat) {
                userAdjusting = true;
            }

            @Override
            public void onProgressSettled(int progress, float progressFloat) {
            }

        });

        correctView.setOnClickListener(view -> openLocationSettings(view));
    }

    private void setCurtainProgress(float progress) {
        if (curtainWidth == -1) {
            curtainWidth = curtainView.getWidth();
        }

        ViewGroup.LayoutParams params = curtainView.getLayoutParams();
        // The width is scaled linearly; for example, a cached width of 600 at progress 25 gives
        // 150.
        params.width = (int) (curtainWidth * progress * 1.0f / 100.0f);
        curtainView.setLayoutParams(params);
    }

    private void openLocationSettings(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", shortId);
        openPageKeepBack(CurtainCorrectFragment.class, bundle);
    }

    private void renameDevice(String newName) {

        // A null name is ignored; otherwise the shared device info is renamed and the title is
        // refreshed through postRunnable.
        if (newName == null) {
            return;
        }

        target.name = newName;
        postRunnable(() -> refreshTitle());
    }

    private static void applyBackgroundColor(int color) {
    }

    private void setDividerVisible(boolean visible) {
        // Passing true pops this page; false does nothing.
        if (visible) {
            popBack();
        }
    }

    /**
     * Opens the target's more menu with callbacks for colour, which applyBackgroundColor ignores,
     * for rename, and for the visibility value that can pop this page.
     */
    private void openBluetoothSettings(View view) {
        NetworkUiHelper.showTargetMore(this, new Target(target),
                false,
                (color) -> applyBackgroundColor(color),
                (msg) -> renameDevice(msg),
                (visible) -> setDividerVisible(visible),
                null);
    }

    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {

        private void syncProgress() {
            float progress = (float) device.getDelay();
            seekBar.setProgress((int) progress, false);
            setCurtainProgress(progress);
        }

        @Override
        public void onPhoneCodeChanged(GlobalNetwork thatNetwork, NetworkModels.DeviceInfo thatDevice, int shortId) {
            super.onPhoneCodeChanged(thatNetwork, thatDevice, shortId);

            // Events are ignored until both device and network are known, when they come from a
            // network with a different id, or when they concern any other device.
            if (device == null || thatNetwork == null || network == null) {
                return;
            }

            if (!thatNetwork.getNetworkId().equals(network.getNetworkId())) {
                return;
            }

            if (thatDevice != null) {

                if (thatDevice.equals(target)) {

                    // While userAdjusting is set, an event only calls getStatus; otherwise the bar
                    // and curtain follow getDelay on the UI thread.
                    if (userAdjusting) {
                        device.getStatus();
                    } else {
                        postRunnable(() -> syncProgress());
                    }
                }
            }
        }

    };

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    public void onDestroyViewHook() {
        CoreData.getInstance().networkEventObservers.remove(networkListener);
        super.onDestroyViewHook();
    }

    private void onCurtainButtonClick(byte open, byte pause, byte close, View v) {
        userAdjusting = true;

        byte status;
        if (v == openButton) {
            status = open;
        } else if (v == pauseButton) {
            status = pause;
        } else {
            status = close;
        }

        ActContext.SwitchContext sc = new ActContext.SwitchContext(status);
        NetworkUiHelper.sendContext(shortId, sc);

        // Open moves the bar to 0 and close moves it to 100, with the curtain width following, for
        // example full width on close; pause leaves both as they are.
        if (v == openButton || v == closeButton) {
            seekBar.setProgress(v == openButton ? 0 : 100, false);
            setCurtainProgress((float) seekBar.getProgress());
        }
    }


    private void onRetryClick(View view) {
        userAdjusting = true;
        // Any view that is not label25, label50 or label75 maps to 100, which covers label100.
        seekBar.setProgress(label25 == view ? 25 : (label50 == view ? 50 : (view == label75 ? 75 : 100)));
        view.setSelected(true);
    }

    private void onBackClick(View view) {
        popBack();
    }

}
