/*
 * Shows the control screen for one light or light group identified by a short id. The screen has a
 * header with name, icon, connection label and on/off buttons, plus a ViewPager whose pages depend
 * on whether the type is a sensor light. createContentView reads the arguments and builds the
 * pager, at once for a single device or after a background type lookup for a group. Power buttons
 * send a command and update the toggle, after which stateTimer re-reads the link state.
 * pollRunnable and a network observer, registered with the view and removed in onDestroyViewHook,
 * keep the label and name current.
 */
package com.oe.platform.android.styles.blue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.input.SimplePageChangeListener;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.Util;

public class BlueLightControl extends BaseFragment {
    private static final String TAG = "BlueLightControl";
    @BindView(R.id.iv_back)
    TintImageView ivBack;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.iv_more)
    TintImageView ivMore;
    /**
     * Built in the constructor to call pollDevice. Only setToggleState with quiet=false schedules
     * it, and onDestroyViewHook and non-19 network events stop it.
     */
    Util.RepeatTimer stateTimer;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.tv_music)
    TextView tvMusic;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_off)
    TextView tvOff;
    @BindView(R.id.tv_on)
    TextView tvOn;
    @BindView(R.id.tv_scene)
    TextView tvScene;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.vp_control)
    ViewPager vpControl;
    private TextView[] tabViews;
    /**
     * Taken from the "shortId" argument. Every lookup, power command and child page argument uses
     * it.
     */
    private int shortId;
    private NetworkModels.DeviceInfo device = null;
    private String deviceName;
    private int devType;
    private boolean isGroup;
    /**
     * One-based page number from "toPage". createContentView turns its -1 absent default into 1,
     * so setupPager's toPage - 1 yields pager index 0.
     */
    private int initialPage;
    /**
     * Its callback posts pollRunnable to the fragment and returns 500 to the sender.
     * onNetworkLoaded triggers it with true.
     */
    Util.CommandSender<Boolean> pollTask = new Util.CommandSender<>(new Util.ExecCallback<Boolean>() {
        @Override
        public long exec(long spent, Boolean value) {
            BlueLightControl.this.postRunnable(BlueLightControl.this.pollRunnable);
            return 500;
        }
    });
    /**
     * Sets the connected/disconnected label. It is posted on resume, by pollTask, and by itself
     * 8000 ms after a failed online check, so a failing device is retried until pause or view
     * destruction.
     */
    private Runnable pollRunnable = new Runnable() {
        boolean firstRun = true;

        @Override
        public void run() {
            // tvState is null after unbind, so a post that lands after the view is gone does
            // nothing.
            if (BlueLightControl.this.tvState == null) {
                return;
            }
            // Drops any other queued copy of this runnable, so posts from resume, pollTask and
            // retries do not pile up.
            BlueLightControl.this.cancelPostedTask(this);
            // firstRun belongs to the fragment, not the view. Only the very first run shows
            // hasSession() immediately; later runs wait for checkOnline.
            boolean first = this.firstRun;
            this.firstRun = false;
            BaseDevice dev = BlueLightControl.this.network.getDeviceByShortId(BlueLightControl.this.shortId);
            // No device object exists for this id, so the label falls back to whether the network
            // has any active LAN.
            if (dev == null) {
                BlueLightControl.this.reload(BlueLightControl.this.network.getActiveLans().size() > 0);
                return;
            }
            // The online check answers asynchronously through onPollResult. On the first run the
            // label is also set from hasSession() right away, so something is shown before the
            // answer.
            dev.checkOnline((code, message) -> {
                onPollResult(code, message);
            });
            if (!first) {
                return;
            }
            BlueLightControl.this.reload(dev.hasSession());
        }

        // Moves back to the fragment's posted queue before touching views. It checks the view and
        // the activity because the answer can arrive after detaching. Inside the lambda "this" is
        // still the Runnable, so a failure reschedules pollRunnable itself, while success is not
        // rescheduled here.
        private void onPollResult(final int code, String message) {
            BlueLightControl.this.postRunnable(() -> {
                if (BlueLightControl.this.tvState != null && BlueLightControl.this.getActivity() != null) {
                    if (code != ProcCodes.SUCC) {
                        BlueLightControl.this.postRunnableDelayed(this, 8000);
                    }
                    BlueLightControl.this.reload(code == ProcCodes.SUCC);
                }
            });
        }
    };
    /**
     * Reacts only to events for this shortId. Event code 19 refreshes the shown name on the
     * fragment's queue; any other code stops stateTimer.
     */
    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, NetworkModels.DeviceInfo dev, int ev) {
            if (dev != null && BlueLightControl.this.shortId == dev.shortId) {
                if (ev == 19) {
                    BlueLightControl.this.postRunnable(() -> {
                        refreshNetworkTask();
                    });
                } else {
                    BlueLightControl.this.stateTimer.stop();
                }
            }
        }

        private void refreshNetworkTask() {
            BlueLightControl.this.refreshName();
        }
    };

    public BlueLightControl() {
        this.stateTimer = new Util.RepeatTimer(0, -1, 500, 500, () -> pollDevice());
    }

    /**
     * Sensor lights get two tabs (settings, colors) and other types three (colors, scene, music).
     * The three tab TextViews are fixed, so for sensors the third is hidden rather than removed,
     * though it still receives a click listener.
     */
    private void setupPager(final int toPage) {
        final boolean isSensor = NetworkModels.DeviceCatalog.LightTypes.isSensorLight(this.devType);
        int[] tabNames = isSensor ? new int[]{R.string.settings, R.string.colors} : new int[]{R.string.colors, R.string.scene, R.string.music};
        this.tabViews = new TextView[]{this.tvColor, this.tvScene, this.tvMusic};
        for (int i = 0; i < this.tabViews.length; i++) {
            if (i >= tabNames.length) {
                this.tabViews[i].setVisibility(View.GONE);
            } else {
                this.tabViews[i].setText(tabNames[i]);
            }
            final int final_i = i;
            this.tabViews[i].setOnClickListener((v) -> {
                onTabClick(final_i, v);
            });
        }
        // A limit of 2 with at most 3 pages keeps every page alive once created.
        this.vpControl.setOffscreenPageLimit(2);
        this.vpControl.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return isSensor ? 2 : 3;
            }

            @Override
            public Fragment getItem(int position) {
                BaseFragment page;
                switch (position) {
                    case 1:
                        if (isSensor) {
                            page = new BlueColorControl();
                            break;
                        } else {
                            page = new BlueScene();
                            break;
                        }
                    case 2:
                        page = new BlueBlankPage();
                        break;
                    default:
                        if (isSensor) {
                            page = new BlueMicrowaveLightControl();
                            break;
                        } else {
                            page = new BlueColorControl();
                            break;
                        }
                }
                Bundle args = new Bundle();
                args.putInt("shortId", BlueLightControl.this.shortId);
                args.putInt("devType", BlueLightControl.this.devType);
                args.putBoolean("isGroup", BlueLightControl.this.isGroup);
                page.setArguments(args);
                return page;
            }
        });
        this.vpControl.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BlueLightControl.this.selectTab(position);
            }
        });
        // toPage is one-based, so the default of 1 opens index 0. The tab is then highlighted from
        // the pager's own current item.
        this.vpControl.setCurrentItem(toPage - 1);
        selectTab(this.vpControl.getCurrentItem());
        this.tvOff.setOnClickListener((v) -> {
            onOffClick(v);
        });
        this.tvOn.setOnClickListener((v) -> {
            onOnClick(v);
        });
        // The instance is taken now but read 120 ms later. A null instance shows the toggle as on.
        final BaseDevice dest = NetworkUiHelper.getDeviceInstance(this.shortId);
        postRunnableDelayed(() -> {
            applyOnlineState(dest);
        }, 120);
    }

    /**
     * Sends the command, then sets the toggle with quiet=false. That schedules stateTimer, so
     * pollDevice later replaces this assumed state with the device's link state.
     */
    private void onOnClick(View v) {
        NetworkUiHelper.setPower(this.shortId, true);
        setToggleState(true, false);
    }

    private void onOffClick(View v) {
        NetworkUiHelper.setPower(this.shortId, false);
        setToggleState(false, false);
        MusicController.resume();
    }

    private void applyOnlineState(BaseDevice dest) {
        boolean isOn = dest == null || dest.checkLink();
        setToggleState(isOn, true);
    }

    private void applyDeviceState(BaseDevice dest) {
        boolean isOn = dest.checkLink();
        setToggleState(isOn, true);
    }

    private void onTabClick(int index, View v) {
        selectTab(index);
    }

    private void goBack(View v) {
        popBack();
    }

    /**
     * Opens the shared more-options dialog for this id, passing BlueToolbar.class. Success closes
     * this screen and failure does nothing.
     */
    private void openMore(View v) {
        NetworkUiHelper.showMoreDialog(this, this.shortId, BlueToolbar.class, null, new NetworkUiHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                BlueLightControl.this.popBack();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Quiet update from checkSession(true) used on resume. If the network has no device for this
     * id, the toggle stays as it was.
     */
    private void loadDeviceState() {
        BaseDevice dev = this.network.getDeviceByShortId(this.shortId);
        if (dev != null) {
            setToggleState(dev.checkSession(true), true);
        }
    }

    /**
     * Runs as a background task for groups. Once the type is known, the pager is built through
     * postRunnable.
     */
    private void loadDevType() {
        this.devType = NetworkUiHelper.getTypeOf(this.shortId);
        postRunnable(() -> applyPage());
    }

    /**
     * stateTimer callback. It looks up the instance here and leaves the view change to a posted
     * applyDeviceState; a missing device changes nothing.
     */
    private void pollDevice() {
        final BaseDevice dev = NetworkUiHelper.getDeviceInstance(this.shortId);
        if (dev != null) {
            postRunnable(() -> applyDeviceState(dev));
        }
    }

    private void applyPage() {
        setupPager(this.initialPage);
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blue_light_control, container, false);
        this.unbinder = bindViews(this, view);
        this.ivBack.setOnClickListener((v) -> {
            goBack(v);
        });
        // Starts at -1 so that a missing bundle and a missing "toPage" key both end up as page 1.
        this.initialPage = -1;
        Bundle data = getArguments();
        if (data != null) {
            this.shortId = data.getInt("shortId");
            this.deviceName = data.getString("name", "");
            this.isGroup = data.getBoolean("isGroup", false);
            this.initialPage = data.getInt("toPage", -1);
        }
        int pageNo = this.initialPage;
        if (pageNo == -1) {
            pageNo = 1;
        }
        this.initialPage = pageNo;
        this.ivMore.setOnClickListener((v) -> {
            openMore(v);
        });
        // A group loads its icon via loadTarget with the uni id and fetches its type in the
        // background, so its pager appears later. A single device reads devType from getValue()
        // and builds the pager at once, which requires getDeviceInfoByShortId to return an entry
        // for this id.
        if (this.isGroup) {
            loadTarget(this.network.getUniIdByShortId(this.shortId), this.ivIcon, true);
            postBackgroundTask(() -> loadDevType());
        } else {
            this.device = this.network.getDeviceInfoByShortId(this.shortId);
            this.devType = this.device.getValue();
            loadImageByKeyDeferred(this.device, this.ivIcon);
            setupPager(this.initialPage);
        }
        // Added on each view creation. onDestroyViewHook removes the same listener object.
        CoreData.getInstance().networkEventObservers.add(this.networkListener);
        return (LinearLayout) view;
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean isNetworkChanged, boolean showMessage, boolean initialLoad) {
        // Reference comparison: only a load of the network this fragment uses starts a poll.
        if (network == this.network) {
            this.pollTask.send(true);
        }
    }

    /**
     * The off and on buttons are selected opposite to each other, and the icon follows isOn. The
     * views are checked because posted and timer callbacks can arrive after unbind. State reads
     * pass quiet=true, so only user actions schedule stateTimer and a read never reschedules
     * itself.
     */
    void setToggleState(boolean isOn, boolean quiet) {
        TextView textView = this.tvOff;
        if (textView != null && this.tvOn != null) {
            textView.setSelected(!isOn);
            this.tvOn.setSelected(isOn);
            this.ivIcon.setSelected(isOn);
            if (!quiet) {
                this.stateTimer.schedule(2000);
            }
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Stops a queued poll while paused. onResumeHook posts it again after 100 ms.
        cancelPostedTask(this.pollRunnable);
    }

    /**
     * Callers must make sure tvState is still bound. pollRunnable and onPollResult check it before
     * calling.
     */
    private void reload(boolean isConnected) {
        this.tvState.setText(isConnected ? R.string.connected : R.string.disconnected);
        this.tvState.setTextColor(getResources().getColor(isConnected ? R.color.complete : R.color.warning));
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Three staggered posts: the name right away, the poll at 100 ms, and the toggle from
        // checkSession at 200 ms.
        setUserVisible(true);
        postRunnableDelayed(() -> loadDeviceState(), 200);
        postRunnableDelayed(this.pollRunnable, 100);
        postRunnable(() -> refreshName());
    }

    /**
     * Called from tab clicks, setupPager and the pager's page listener. Setting the item the pager
     * already shows does not fire onPageSelected again, so the paths do not loop. index must be
     * below the pager's page count.
     */
    private void selectTab(int index) {
        for (TextView v : this.tabViews) {
            v.setSelected(false);
        }
        this.tabViews[index].setSelected(true);
        this.vpControl.setCurrentItem(index);
    }

    @Override
    public void onDestroyViewHook() {
        // Undoes the registration made in createContentView and stops stateTimer before the base
        // hook runs.
        CoreData.getInstance().networkEventObservers.remove(this.networkListener);
        this.stateTimer.stop();
        super.onDestroyViewHook();
    }

    /**
     * A group takes its name from the node, a device from its DeviceInfo. A failing lookup, such
     * as a missing entry, is printed, and the previous name (first from the "name" argument) stays
     * on screen.
     */
    void refreshName() {
        try {
            this.deviceName = this.isGroup ? this.network.getNodeByShortId(this.shortId).name : this.network.getDeviceInfoByShortId(this.shortId).name;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        this.tvName.setText(this.deviceName);
    }
}
