/*
 * Shows the control screen for one device or group, picked by the shortId, isGroup, uniId and type
 * arguments. createContentView reads those arguments, binds the views and builds the tab pages
 * from the type. For a single device it builds them at once; for a group it first resolves the
 * type in the background through loadDevice. createTitleBar wires the back button and the power
 * switch and starts loadDeviceInfo. Work done on background tasks hands its UI changes back
 * through postRunnable. Connection state is polled by statePoller, which runs while resumed.
 * Network events for this shortId trigger refreshTimer, which updates the switch.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.styles.sim.curtain.CurtainControlFragment;
import com.oe.platform.android.styles.sim.curtain.CurtainFragment;
import com.oe.platform.android.styles.sim.webcam.WebcamControlFragment;
import com.oe.platform.android.fragment.MusicControlFragment;
import com.oe.platform.android.fragment.SensorControlFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.ReplacePagerAdapter;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.AirDevices;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.DeviceKind;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.HomeTypes;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.RemoteTypes;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SensorTypes2;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SimControlFragment extends TitleBarFragment {
    public static final String TAG22 = "ai";

    private static void ignoreDevType(int type) {

    }

    private boolean isGroup;
    /**
     * Stays 0 and devType stays -1 until createContentView reads the arguments; every network
     * lookup below is keyed by shortId.
     */
    private int shortId = 0;
    private int devType = -1;
    private RelativeLayout titleLayout;
    private TextView stateView;
    private ImageView switchView;
    private TintImageView moreView;
    private TextView titleView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Read by the adapter's getCount, so it must equal the size of the tab list the adapter was
     * built with.
     */
    private int pageCount = 4;
    private boolean hasDevice = false;
    /**
     * Placeholder until the arguments supply a uniId string, or the network maps shortId to one.
     */
    private UniId uniId = new UniId(0L, 0L);

    public SimControlFragment() {
    }

    /**
     * Builds the tab list for the current devType and installs a fresh pager adapter over it, then
     * styles the TabLayout and links it to the pager. Reached directly from createContentView or
     * posted from loadDevice, so it runs where the views are touched.
     */
    private void updateDivider() {
        hasDevice = DeviceCatalog.LightTypes.isSensorLight(devType);
        final List<TabInfo> tabs = applyBackgroundColor(devType);
        pageCount = tabs.size();
        viewPager.setAdapter(new ReplacePagerAdapter(getChildFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                // tabs is captured once per call. devType, shortId and isGroup are read when each
                // page is created, so pages made later see any devType set since.
                Class<? extends BaseFragment> fragCls = tabs.get(position).fragmentClass;
                BaseFragment fragment;
                try {
                    // Creates each page by reflection, which needs a public no-arg constructor. If
                    // that fails, SimColorControlFragment is used so the page is never empty.
                    fragment = fragCls.newInstance();
                } catch (Exception e) {
                    fragment = new SimColorControlFragment();
                    e.printStackTrace();
                }
                Bundle args = new Bundle();
                args.putBoolean("isGroup", isGroup);
                args.putInt("shortId", shortId);
                args.putInt("devType", devType);
                args.putString("name", NetworkUiHelper.getDeviceName(shortId));
                args.putBoolean("showTitle", false);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // Always at least 1, because applyBackgroundColor always appends the info tab.
                return pageCount;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabs.get(position).titleRes);
            }
        });
        // The divider is applied only when the TabLayout's first child is a LinearLayout holding
        // the tabs; otherwise this step is skipped.
        final View firstChild = tabLayout.getChildAt(0);
        if (firstChild instanceof LinearLayout) {
            LinearLayout tabContainer = (LinearLayout) firstChild;
            tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            tabContainer.setDividerDrawable(ContextCompat.getDrawable(tabContainer.getContext(), R.drawable.tab_divider));
        }
        int primaryColor = ThemeUtils.getPrimaryColor();
        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        // Unselected tab text is opaque black and the selected tab uses the theme primary color,
        // matching the indicator.
        tabLayout.setTabTextColors(0xff000000, primaryColor);
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean connected;

    /**
     * Each send posts statePoller to run. The 2000L returned by exec goes back to
     * Util.CommandSender.
     */
    Util.CommandSender<Boolean> stateCheckPoller = new Util.CommandSender<>(new Util.ExecCallback<Boolean>() {
        public long exec(long currentTime, Boolean aBoolean) {
            postRunnable(statePoller);
            return 2000L;
        }
    });

    /**
     * Runs on a background task 200 ms after resume, for devices only. It updates the switch from
     * checkSession(true) and starts statePoller 682 ms later. If no device is found, nothing is
     * updated and statePoller is not started here.
     */
    private void pollDeviceState() {
        BaseDevice device = network.getDeviceByShortId(shortId);
        if (device != null) {

            applySwitchState(device.checkSession(true), true);
            // post to read again later
            postRunnableDelayed(statePoller, 682L);
        }
    }

    /**
     * Runs applyDeviceState; networkListener triggers it, and applySwitchState postpones it when
     * called with detail false.
     */
    Util.RepeatTimer refreshTimer = new Util.RepeatTimer(0L, -1L, 500L, 500L, () -> applyDeviceState());


    /**
     * Uses checkLink, whereas pollDeviceState and loadDeviceInfo use checkSession(true).
     */
    private void applyDeviceState() {
        BaseDevice device = NetworkUiHelper.getDeviceInstance(shortId);
        if (device != null)
            applySwitchState(device.checkLink(), true);
    }

    /**
     * A group needs a GroupItem and a device needs a DeviceInfo; if the needed one is missing, the
     * more button gets no click listener.
     */
    private void loadTarget() {
        GroupItem node = network.getGroup(uniId);
        DeviceInfo cls = network.findDevice(uniId);
        if (isGroup && node == null)
            return;
        else if (!isGroup && cls == null)
            return;
        Target t = isGroup ? new Target(node) : new Target(cls);
        postRunnable(() -> setMoreClickListener(t));
    }

    private void loadDevice() {
        network = network == null ? getGlobalNetwork() : network;
        if (network == null)
            return;
        GroupItem dev = network.getNodeByShortId(shortId);
        if (dev == null)
            return;
        // A stored type of 0 or below counts as unknown. For example, dev.type 0 makes the type
        // come from getTargetType(uniId).
        devType = dev.type <= 0 ? NetworkUiHelper.getTargetType(uniId)
                : dev.type;
        // This runs on a background task, so the tab rebuild is posted rather than called.
        postRunnable(this::updateDivider);
    }

    private void loadDeviceInfo() {
        final String deviceTitle = NetworkUiHelper.getDeviceName(shortId);
        postRunnable(() -> setTitleLabel(deviceTitle));
        DeviceInfo ci = network.getDeviceInfoByShortId(shortId);
        if (ci != null) {
            // The value from getDeviceInfoByShortId overrides devType. This happens after updateDivider may
            // already have built tabs from the argument type, and the tabs are not rebuilt here.
            devType = ci.getValue();
            MusicController.setGains(shortId, devType);
        }
        BaseDevice d = network.getDeviceByShortId(shortId);
        if (d == null)
            return;
        // The session state is read off the UI thread and only the switch update is posted.
        boolean isOpen = d.checkSession(true);
        postRunnable(() -> setSwitchState(isOpen));
    }

    private void setMoreClickListener(Target t) {
        moreView.setOnClickListener(v -> showMoreMenu(t, v));
    }

    /**
     * The switch's current selection is passed to the menu. A title change from the menu goes to
     * scheduleTitle, and a delete result pops this screen.
     */
    private void showMoreMenu(Target t, View v) {
        final boolean button = switchView.isSelected();
        NetworkUiHelper.showTargetMore(this, t, button, SimControlFragment::ignoreDevType, SimControlFragment.this::scheduleTitle,
                SimControlFragment.this::onMenuResult,
                isGroup ? SimEditGroupFragment.class : AboutDeviceFragment.class);
    }

    /**
     * Flips the switch view first, then sends the new power state for shortId. The switch shows
     * the requested state, not a confirmed one.
     */
    private void openLocationSettings(View v) {
        final boolean open = switchView.isSelected();
        switchView.setSelected(!open);
        NetworkUiHelper.setPower(shortId, !open);
    }

    private void openBluetoothSettings(View v) {
        popBack();
    }

    //region title bar

    private void scheduleTitle(String title) {
        if (title != null)
            postRunnable(() -> setTitleText(title));
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    private void setTitleLabel(String title) {
        titleView.setText(title);
    }

    //endregion

    private class TabInfo {
        TabInfo(int titleRes, Class<? extends BaseFragment> fragmentClass) {
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }

        int titleRes;
        Class<? extends BaseFragment> fragmentClass;
    }

    /**
     * Chooses pages by type; the first matching branch wins, so the branch order decides overlaps.
     * For example, isSensorSwitch is tested before isSwitch. The info tab is appended after every
     * branch.
     */
    private List<TabInfo> applyBackgroundColor(int type) {
        List<TabInfo> fragList = new ArrayList<>();

        TabInfo pagePlug = new TabInfo(R.string.onoff, SimPlugsFragment.class);
        // isGroup must already be set when this runs, or a group would get the device timer page.
        TabInfo pageTimer = new TabInfo(R.string.clock, isGroup ? GroupTimerFragment.class : SimDeviceTimerFragment.class);
        TabInfo pageCurtain = new TabInfo(R.string.curtain, CurtainFragment.class);
        TabInfo pageSensor = new TabInfo(R.string.set_params, SensingFragment.class);
        TabInfo pageAlarmS = new TabInfo(R.string.set_params, SensorSwitchParamFragment.class);
        TabInfo pageBrightness = new TabInfo(R.string.colors, SimColorControlFragment.class);
        TabInfo pageScene = new TabInfo(R.string.scene_, SimSceneFragment.class);
        TabInfo pageMusic = new TabInfo(R.string.music, MusicControlFragment.class);
        TabInfo pagePollution = new TabInfo(R.string.data, SimPollutionFragment.class);
        TabInfo pageSecurity = new TabInfo(R.string.set_params, DoorSensorFragment.class);
        TabInfo pageBell = new TabInfo(R.string.onoff, BellFragment.class);
        TabInfo pageVideo = new TabInfo(R.string.video_, WebcamControlFragment.class);
        TabInfo pageCurtainY = new TabInfo(R.string.controller, CurtainControlFragment.class);
        TabInfo pageWindPlus = new TabInfo(R.string.fan_light, FanLightFragment.class);
        TabInfo pageSensorPlus = new TabInfo(R.string.devices, SensorControlFragment.class);
        TabInfo pageLightPlus = new TabInfo(R.string.set_params, SimLightSensorFragment.class);
        TabInfo pageLinkage = new TabInfo(R.string.linkage, EnvLinkageFragment.class);


        if (DeviceCatalog.SwitchTypes.isSensorSwitch(type)) {
            fragList.add(pagePlug);
            fragList.add(pageAlarmS);
        }
        else if (DeviceCatalog.SwitchTypes.isSwitch(type)) {
            fragList.add(pagePlug);
            fragList.add(pageTimer);
        }
        else if (DeviceCatalog.LightTypes.isSensorLight(type)) {
            fragList.add(pageBrightness);
            fragList.add(pageSensor);
            fragList.add(pageTimer);
        }
        // 窗帘
        else if (HomeTypes.curtain == type) {
            fragList.add(pageCurtain);
            fragList.add(pageTimer);
        }
        else if (SensorTypes2.airQualityDetector == type) {
            fragList.add(pagePollution);
        }
        else if (HomeTypes.doorbell == type) {
            fragList.add(pageBell);
            fragList.add(pageTimer);
        }
        else if (type == SensorTypes2.doorSensor
                || type == SensorTypes2.motionDetector) {
            fragList.add(pageSecurity);
        }
        // Camera
        else if (type == DeviceKind.camera) {
            // Hides the state text as a side effect, which relies on stateView being bound before
            // updateDivider runs.
            stateView.setVisibility(View.GONE);
            fragList.add(pageVideo);
        }
        else if (HomeTypes.curtainControllerFirst <= type && HomeTypes.curtainControllerLast >= type) {
            fragList.add(pageCurtainY);
            fragList.add(pageTimer);
        }
        else if (type == AirDevices.fanLight) {
            fragList.add(pageWindPlus);
        }
        else if (type == SensorTypes2.lightSensor) {
            fragList.add(pageLightPlus);
        }
        else if (!RemoteTypes.isRemoteOrPanel(type)
                && (!SensorTypes2.isSensor(type)
                || type == SensorTypes2.coalGasDetector || type == SensorTypes2.floodDetector
                || type == SensorTypes2.smogDetector || type == SensorTypes2.naturalGasDetector)) {
            if (SensorTypes2.smogDetector == type || SensorTypes2.naturalGasDetector == type || SensorTypes2.coalGasDetector == type || SensorTypes2.floodDetector == type) {
                // these detectors only get the info tab
            }
            else {
                fragList.add(pageBrightness);
                fragList.add(pageScene);
                fragList.add(pageTimer);
                fragList.add(pageMusic);
            }
        }
        else {
            fragList.add(pageSensorPlus);
        }
        fragList.add(new TabInfo(R.string.info, SimInfoFragment.class));

        return fragList;
    }


    @Override
    protected ViewGroup createTitleBar() {
        // Returns an empty placeholder when createContentView has not yet bound titleLayout.
        if (titleLayout == null)
            return new LinearLayout(getContext());
        titleLayout.findViewById(R.id.iv_back).setOnClickListener(this::openBluetoothSettings);
        network = network == null ? getGlobalNetwork() : network;
        // Without a network, the switch gets no listener and loadDeviceInfo is not started.
        if (network == null) {
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + "1004");
            return titleLayout;
        }

        postBackgroundTask(this::loadDeviceInfo);

        switchView.setOnClickListener(this::openLocationSettings);

        titleLayout.setTag(true);

        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.frag_sim_common_control, container, false);

        // Reuses an existing network and fetches the global one only when none is set.
        network = network == null ? getGlobalNetwork() : network;
        if (network == null) {
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + "1004");
            popBack();
            return mainView;
        }

        Bundle args = getArguments();
        if (args != null) {
            shortId = args.getInt("shortId", 0);
            isGroup = args.getBoolean("isGroup", false);
            String url = args.getString("uniId", "");
            devType = args.getInt("type", 0);
            // An empty or missing uniId string falls back to the network's mapping for shortId.
            uniId = TextUtils.isEmpty(url) ? network.getUniIdByShortId(shortId)
                    : new UniId(url);
        }
        titleLayout = mainView.findViewById(R.id.rl_title);
        viewPager = mainView.findViewById(R.id.vp_content);
        titleView = mainView.findViewById(R.id.tv_title);
        switchView = titleLayout.findViewById(R.id.iv_switch);
        stateView = mainView.findViewById(R.id.tv_device_state);
        moreView = mainView.findViewById(R.id.iv_more);
        tabLayout = mainView.findViewById(R.id.tabs);
        // Groups get a fixed "connected" label. statePoller is only started for devices, in
        // onResumeHook and onNetworkLoaded, so the label is not polled for groups.
        if (isGroup)
            stateView.setText(R.string.connected);
        // For groups, the tabs appear only after loadDevice finds the node. If it returns early,
        // no adapter is set.
        if (isGroup) {
            postBackgroundTask(this::loadDevice);
        }
        else
            updateDivider();
        postBackgroundTask(this::loadTarget);

        // Registered here and removed in onDestroyViewHook, so events only reach the listener
        // while the view exists.
        CoreData.getInstance().networkEventObservers.add(networkListener);

        return mainView;
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean set, boolean add, boolean modify) {
        // Ignores loads of another network instance and all groups.
        if (network == this.network && !isGroup) {
            stateCheckPoller.send(true);
        }
    }

    /**
     * Also records the state in connected. The text color changes only when no custom theme is
     * active.
     */
    private void showConnectionState(boolean visible) {
        connected = visible;
        stateView.setText(visible ? R.string.connected : R.string.disconnected);
        if (!hasCustomTheme())
            stateView.setTextColor(getResources().getColor(visible ? R.color.complete
                    : R.color.warning));
    }

    private void setSwitchSelected(boolean selected) {
        if (switchView != null)
            switchView.setSelected(selected);
    }

    void applySwitchState(boolean active, boolean detail) {
        // Always posted, so it is safe to call from background tasks such as pollDeviceState.
        postRunnable(() -> setSwitchSelected(active));

        if (!detail)
            refreshTimer.postpone(2000L);
    }

    private void onMenuResult(boolean deleted) {
        if (deleted)
            popBack();
    }

    private void setSwitchState(boolean open) {
        switchView.setSelected(open);
    }

    private Runnable statePoller = new Runnable() {
        boolean firstRun = true;

        @Override
        public void run() {
            // Drops any pending copy of itself first, so the starts from pollDeviceState,
            // stateCheckPoller and its own repost do not stack.
            cancelPostedTask(this);
            if (stateView == null)
                return;
            boolean isFirstRun = firstRun;
            firstRun = false;

            BaseDevice device = network.getDeviceByShortId(shortId);
            // With no device object, it shows whether the network is active and stops
            // rescheduling.
            if (device == null) {
                boolean isMeshActive = network.isActive();
                showConnectionState(isMeshActive);
                return;
            }

            // The link check and ensureConnected may block, so they run in the background and only
            // the label update is posted.
            postBackgroundTask(() -> {
                device.getLinkStatus(true);
                boolean connected = device.ensureConnected();
                postRunnable(() -> showConnectionState(connected));
            });
            // While the device exists, the check repeats every 16 seconds until paused.
            postRunnableDelayed(this, 16000L);
        }
    };

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // Stops the polling chain; the next resume restarts it through pollDeviceState.
        cancelPostedTask(statePoller);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        setUserVisible(true);

        if (!isGroup) {
            postBackgroundDelayed(this::pollDeviceState, 200L);
        }
    }

    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork globalNetwork, DeviceInfo info, int what) {
            // Events with null info or another shortId are ignored.
            if (info != null && shortId == info.shortId)
                refreshTimer.trigger();
        }
    };

    @Override
    public void onDestroyViewHook() {
        // Unregistered before super so no event arrives for views being torn down.
        CoreData.getInstance().networkEventObservers.remove(networkListener);
        super.onDestroyViewHook();
    }
}
