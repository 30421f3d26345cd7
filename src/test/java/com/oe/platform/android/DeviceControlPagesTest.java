package com.oe.platform.android;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.AboutDeviceFragment;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The sim style's device control pages (the control host and its tabs) for devices put into a signed-in user's network. */
public class DeviceControlPagesTest extends AppTestBase {
    private GlobalNetwork net;
    private SimControlFragment host;

    @Before
    public void signInWithANetwork() throws Exception {
        net = signInToANewNetwork();
        CoreData.getInstance().networkManager.switchNetwork(net, true);
    }

    private DeviceInfo add(int type, String name, int shortId) {
        DeviceInfo dev = net.createDevice(type, name, null, null);
        dev.shortId = shortId;
        assertTrue(net.connectDevice(dev, null, false));
        return dev;
    }

    /** Opens the control host for a device or group as the lists do and returns its tab pages, each shown once. */
    private List<Fragment> tabsOf(int shortId, String uniId, int type, boolean isGroup) {
        Bundle b = new Bundle();
        b.putInt("shortId", shortId);
        b.putString("uniId", uniId);
        b.putInt("type", type);
        b.putBoolean("isGroup", isGroup);
        main.replaceFragment(page(), (Class) SimControlFragment.class, b);
        idle(300);
        host = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SimControlFragment) host = (SimControlFragment) f;
        assertNotNull(host);
        ViewPager pager = host.getView().findViewById(R.id.vp_content);
        assertTrue(until(() -> pager.getAdapter() != null));
        List<Fragment> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            idle(150);
            for (Fragment f : host.getChildFragmentManager().getFragments())
                if (f != null && f.isVisible() && !tabs.contains(f)) tabs.add(f);
        }
        return tabs;
    }

    private List<Fragment> tabsOf(DeviceInfo dev) {
        return tabsOf(dev.shortId, dev.devId.toString(), dev.type, false);
    }

    /** The tab of the given class, put on screen. */
    private View tab(List<Fragment> tabs, Class<?> page) {
        ViewPager pager = host.getView().findViewById(R.id.vp_content);
        for (int i = 0; i < tabs.size(); i++)
            if (page.isInstance(tabs.get(i))) {
                pager.setCurrentItem(i, false);
                idle(300);
                return tabs.get(i).getView();
            }
        throw new AssertionError(page + " not among the tabs");
    }

    /** Idles until the condition holds, 30 seconds of real time at the most (background threads may be slow). */
    private boolean until(java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) idle(50);
        return condition.getAsBoolean();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDeviceTypeGetsItsTabs() {
        int[] types = {0x0101, 0x0111, 0x0211, 0x0261, 0x0621, 0x0307, 0x0804, 0x0301, 0x0601, 0x030A};
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            all.append(Integer.toHexString(types[i])).append(':');
            for (Fragment f : tabsOf(add(types[i], "D" + i, 10 + i))) all.append(' ').append(f.getClass().getSimpleName());
            all.append('\n');
        }
        assertEquals("101: SimColorControlFragment SimSceneFragment SimDeviceTimerFragment MusicControlFragment SimInfoFragment\n"
                + "111: SimColorControlFragment SensingFragment SimDeviceTimerFragment SimInfoFragment\n"
                + "211: SimPlugsFragment SimDeviceTimerFragment SimInfoFragment\n"
                + "261: SimPlugsFragment SensorSwitchParamFragment SimInfoFragment\n"
                + "621: CurtainFragment SimDeviceTimerFragment SimInfoFragment\n"
                + "307: SimPollutionFragment SimInfoFragment\n"
                + "804: BellFragment SimDeviceTimerFragment SimInfoFragment\n"
                + "301: DoorSensorFragment SimInfoFragment\n"
                + "601: FanLightFragment SimInfoFragment\n"
                + "30a: SimLightSensorFragment SimInfoFragment\n", all.toString());
    }

    @Test
    public void colourPageSetsTemperatureAndBrightness() {
        List<Fragment> tabs = tabsOf(add(0x0101, "Lamp", 7));
        View colours = tab(tabs, com.oe.platform.android.styles.sim.SimColorControlFragment.class);
        colours.findViewById(R.id.ll_switch_2).performClick();
        assertEquals(main.getString(R.string.switch_rgb), text(colours, R.id.tv_switch_2));

        View picker = colours.findViewById(R.id.lighting_picker);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0, 0));
        idle(100);
        assertTrue(text(colours, R.id.tv_temp), text(colours, R.id.tv_temp).matches("\\d+K"));

        colours.findViewById(R.id.ll_switch_0).performClick();
        colours.findViewById(R.id.iv_minus).performClick();
        assertEquals(main.getString(R.string.brightness) + ": 99%", text(colours, R.id.tv_brt));

        View power = host.getView().findViewById(R.id.iv_switch);
        boolean was = power.isSelected();
        power.performClick();
        assertEquals(!was, power.isSelected());
    }

    @Test
    public void plugPageSwitchesAllChannels() {
        View plugs = tab(tabsOf(add(0x0214, "Strip", 8)), com.oe.platform.android.styles.sim.SimPlugsFragment.class);
        plugs.findViewById(R.id.ivOff).performClick();
        assertTrue(plugs.findViewById(R.id.ivOff).isSelected());
        assertFalse(plugs.findViewById(R.id.ivOn).isSelected());
        plugs.findViewById(R.id.ivOn).performClick();
        assertTrue(plugs.findViewById(R.id.ivOn).isSelected());
        assertEquals(View.VISIBLE, plugs.findViewById(R.id.line4).getVisibility());
    }

    @Test
    public void curtainPageMovesToAPosition() {
        View curtain = tab(tabsOf(add(0x0621, "Curtain", 9)), com.oe.platform.android.styles.sim.curtain.CurtainFragment.class);
        idle(600);    // the page first shows the curtain's position as its device handler reports it
        curtain.findViewById(R.id.tv_50).performClick();
        idle(200);
        assertTrue(curtain.findViewById(R.id.tv_50).isSelected());
        curtain.findViewById(R.id.iv_close).performClick();
        idle(200);
        assertEquals(100, ((com.oe.platform.android.widget.bubbleseekbar.BubbleSeekBar) curtain.findViewById(R.id.bsb)).getProgress());
    }

    @Test
    public void fanLightPageSelectsAGear() {
        View fan = tab(tabsOf(add(0x0601, "Fan", 11)), com.oe.platform.android.styles.sim.FanLightFragment.class);
        fan.findViewById(R.id.tv2Gear).performClick();
        assertTrue(fan.findViewById(R.id.tv2Gear).isSelected());
        assertFalse(fan.findViewById(R.id.tv0Gear).isSelected());
        fan.findViewById(R.id.tvOn).performClick();
        assertTrue(fan.findViewById(R.id.tvOn).isSelected());
    }

    /** The host's "more" menu: rename the device, then open its about page. */
    @Test
    public void moreMenuRenamesTheDeviceAndShowsAbout() {
        DeviceInfo lamp = add(0x0101, "Lamp", 7);
        tabsOf(lamp);
        host.getView().findViewById(R.id.iv_more).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_name) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_name).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_name) != null));
        idle(200);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Desk lamp");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(() -> "Desk lamp".equals(net.findDevice(lamp.devId).name)));

        host.getView().findViewById(R.id.iv_more).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_about) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_about).performClick();
        assertTrue(until(() -> page() instanceof AboutDeviceFragment && page().getView() != null));
        assertEquals("Desk lamp", text(page().getView(), R.id.tv_product_name));
    }

    @Test
    public void groupInfoTabListsTheMembers() {
        DeviceInfo lamp = add(0x0101, "Lamp", 7);
        GroupItem group = net.createGroup("Living", 3);
        assertTrue(net.addGroup(group));
        assertTrue(net.setGroupSlot(lamp.devId, 0, group.shortId, lamp.shortId));
        List<Fragment> tabs = tabsOf(group.shortId, group.groupId.toString(), 0, true);
        RecyclerView info = tab(tabs, com.oe.platform.android.styles.sim.SimInfoFragment.class).findViewById(R.id.recycler);
        assertTrue(until(() -> info.getAdapter().getItemCount() == 4));
    }

    /** The group's timer tab: its add row opens the timer editor. */
    @Test
    public void groupTimerTabOpensTheTimerEditor() {
        GroupItem group = net.createGroup("Living", 3);
        assertTrue(net.addGroup(group));
        List<Fragment> tabs = tabsOf(group.shortId, group.groupId.toString(), 0, true);
        RecyclerView timers = tab(tabs, com.oe.platform.android.styles.sim.GroupTimerFragment.class).findViewById(R.id.recycler);
        assertTrue(until(() -> timers.getAdapter().getItemCount() == 2));
        timers.scrollToPosition(1);
        idle(100);
        timers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_add).performClick();
        assertTrue(until(() -> page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment && page().getView() != null));
    }

    @Test
    public void gatewayPageSendsTheRouterToTheGateway() {
        DeviceInfo pad = add(0x7801, "Pad", 12);
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) com.oe.platform.android.util.AppHelper.getContext().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo home = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(home).setSSID("Home");
        org.robolectric.Shadows.shadowOf(wifi).setConnectionInfo(home);
        Bundle b = new Bundle();
        b.putInt("shortId", pad.shortId);
        View gw = open(com.oe.platform.android.styles.sim.SimGatewayFragment.class, b).getView();
        assertEquals("Pad", text(gw, R.id.tv_title));
        assertTrue(text(gw, R.id.tv_phone_curr_wifi), text(gw, R.id.tv_phone_curr_wifi).endsWith(":Home"));
        ((EditText) gw.findViewById(R.id.et_password)).setText("secret");
        gw.findViewById(R.id.tv_bind).performClick();
        assertEquals(View.VISIBLE, gw.findViewById(R.id.ll_message).getVisibility());
        assertEquals(main.getString(R.string.sending_message), text(gw, R.id.tv_message));
        idle(2000);
    }

    @Test
    public void deviceMessagesAreListedAndMarkedRead() {
        DeviceInfo door = add(0x0301, "Door", 13);
        com.ws.up.frame.network.NetworkModels.NetMessage alert = new com.ws.up.frame.network.NetworkModels.NetMessage();
        alert.networkId = net.getNetworkId();
        alert.targetId = door.devId;
        alert.type = "tag";
        net.sendMessage(alert);
        RecyclerView list = open(com.oe.platform.android.styles.sim.SimDeviceMessageFragment.class, null).getView().findViewById(R.id.recycler);
        assertTrue(until(() -> list.getAdapter().getItemCount() >= 2));
        assertEquals(com.ws.up.frame.network.NetworkModels.NetMessage.NetStatus.Read, alert.status);
    }

    @Test
    public void monitorCentreShowsTheNetworkReadings() {
        RecyclerView tags = open(com.oe.platform.android.styles.sim.SimMonitorCenterFragment.class, null).getView().findViewById(R.id.tagList);
        assertTrue(until(() -> tags.getChildCount() == 2));
        assertFalse(text(tags.getChildAt(0), R.id.label).isEmpty());
    }

    @Test
    public void maintainPageCountsOfflineDevicesAndListsThem() {
        add(0x0101, "Lamp", 7);
        RecyclerView filters = open(com.oe.platform.android.styles.sim.SimMaintainFragment.class, null).getView().findViewById(R.id.tagList);
        assertTrue(until(() -> filters.getChildCount() > 0
                && main.getString(R.string.n_device, 1).equals(text(filters.getChildAt(0), R.id.tvCount))));
        filters.getChildAt(0).performClick();
        assertTrue(until(() -> page() instanceof com.oe.platform.android.styles.sim.DeviceListFragment));
    }
}
