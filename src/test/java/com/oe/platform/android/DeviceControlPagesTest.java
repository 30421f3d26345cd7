package com.oe.platform.android;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetec.utils.Util;
import com.oe.platform.android.fragment.MusicControlFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.service.MusicPlay;
import com.oe.platform.android.styles.sim.AboutDeviceFragment;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        main.replaceFragment(page(), SimControlFragment.class, b);
        idle(300);
        return tabsOfHost();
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


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDeviceTypeGetsItsTabs() {
        int[] types = {0x0101, 0x0111, 0x0211, 0x0261, 0x0821, 0x0307, 0x0804, 0x0301, 0x0830, 0x030A};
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
                + "821: CurtainFragment SimDeviceTimerFragment SimInfoFragment\n"
                + "307: SimPollutionFragment SimInfoFragment\n"
                + "804: BellFragment SimDeviceTimerFragment SimInfoFragment\n"
                + "301: DoorSensorFragment SimInfoFragment\n"
                + "830: FanLightFragment SimInfoFragment\n"
                + "30a: SimLightSensorFragment SimInfoFragment\n", all.toString());
    }

    @Test
    public void colourPageSetsTemperatureAndBrightness() {
        List<Fragment> tabs = tabsOf(add(0x0101, "Lamp", 7));
        View colours = tab(tabs, com.oe.platform.android.styles.sim.SimColorControlFragment.class);
        tap(colours.findViewById(R.id.ll_switch_2));
        assertEquals(main.getString(R.string.switch_rgb), text(colours, R.id.tv_switch_2));

        View picker = colours.findViewById(R.id.lighting_picker);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0, 0));
        idle(100);
        assertTrue(text(colours, R.id.tv_temp), text(colours, R.id.tv_temp).matches("\\d+K"));

        tap(colours.findViewById(R.id.ll_switch_0));
        tap(colours.findViewById(R.id.iv_minus));
        assertEquals(main.getString(R.string.brightness) + ": 99%", text(colours, R.id.tv_brt));

        View power = host.getView().findViewById(R.id.iv_switch);
        boolean was = power.isSelected();
        tap(power);
        assertEquals(!was, power.isSelected());
    }

    /** The platform's visualizer, whose capture sizes and rate Robolectric leaves at null and 0 (native statics); remembers the one the app listens to. */
    @Implements(Visualizer.class)
    public static class CapturingVisualizer extends ShadowVisualizer {
        static CapturingVisualizer listened;
        @Implementation protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }
        @Implementation protected static int getMaxCaptureRate() { return 20000; }
        @Override @Implementation protected int setDataCaptureListener(Visualizer.OnDataCaptureListener l, int rate, boolean wave, boolean fft) {
            listened = this;
            return super.setDataCaptureListener(l, rate, wave, fft);
        }
    }

    /** The music tab: a song of the phone's media store is listed, a tap plays it, and the spectrum that the visualizer captures colours the lamp. */
    @Test
    @Config(shadows = CapturingVisualizer.class)
    public void musicTabPlaysASongWhoseSpectrumColoursTheLamp() {
        CapturingVisualizer.listened = null;
        DeviceInfo lamp = add(0x0101, "Lamp", 7);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MatrixCursor songs = new MatrixCursor(new String[]{"_id", "_display_name", "title", "album", "artist", "mime_type", "_data", "duration", "_size"});
        songs.addRow(new Object[]{1, "a.mp3", "Intro", "LP", "Band", "audio/mpeg", "/sdcard/a.mp3", 600000, 1000});
        songs.addRow(new Object[]{2, "b.mp3", "Song", "LP", "Band", "audio/mpeg", "/sdcard/b.mp3", 600000, 1000});
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {    // the phone's media store
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return songs; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));

        RecyclerView list = tab(tabsOf(lamp), MusicControlFragment.class).findViewById(R.id.rv_music_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        MusicPlay player = Robolectric.buildService(MusicPlay.class).create().get();    // the service the system binds
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlay.class), player.onBind(null));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Song", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_music_name));
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(waitFor(() -> MusicController.isPlaying() && MusicController.getProgress() == 1 && CapturingVisualizer.listened != null));

        List<Util.UIColor> colours = new ArrayList<>();
        MusicController.ColorListener toTheLamp = colours::add;
        MusicController.addColorListener(toTheLamp);
        CapturingVisualizer.listened.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getFft(byte[] f) { for (int i = 0; i < f.length; i++) f[i] = (byte) (i * 37); return 0; }
        });
        CapturingVisualizer.listened.triggerDataCapture();
        assertTrue(waitFor(() -> !colours.isEmpty()));
        assertTrue(colours.get(0).getBrightness() > 0);     // the spectrum's level gives a lit colour
        MusicController.removeColorListener(toTheLamp);
    }

    @Test
    public void plugPageSwitchesAllChannels() {
        View plugs = tab(tabsOf(add(0x0214, "Strip", 8)), com.oe.platform.android.styles.sim.SimPlugsFragment.class);
        tap(plugs.findViewById(R.id.ivOff));
        assertTrue(plugs.findViewById(R.id.ivOff).isSelected());
        assertFalse(plugs.findViewById(R.id.ivOn).isSelected());
        tap(plugs.findViewById(R.id.ivOn));
        assertTrue(plugs.findViewById(R.id.ivOn).isSelected());
        assertEquals(View.VISIBLE, plugs.findViewById(R.id.line4).getVisibility());
    }

    /** A light sensor's page shows the brightness that the sensor reads (set on the gateway stand-in), asked through the gateway. */
    @Test
    public void aLightSensorsPageShowsItsReading() throws Exception {
        DeviceInfo sensor = add(0x030A, "Light sensor", 0x800E);
        MeshGateway gateway = gatewayWith(net, sensor);
        gateway.readings.put(sensor.shortId, java.util.Map.of(80, 321L));
        View page = tab(tabsOf(sensor), com.oe.platform.android.styles.sim.SimLightSensorFragment.class);
        assertTrue(waitFor(() -> "Current brightness 321".equals(text(page, R.id.tvNow))));
    }

    /** A plug's single socket, tapped on its page, is switched on through the gateway, and its slot then shows it on. */
    @Test
    public void aPlugsSocketTappedShowsOn() throws Exception {
        DeviceInfo plug = add(0x0211, "Plug", 0x8010);
        gatewayWith(net, plug);
        View plugs = tab(tabsOf(plug), com.oe.platform.android.styles.sim.SimPlugsFragment.class);
        assertFalse(plugs.findViewById(R.id.slot_1).isSelected());
        tap(plugs.findViewById(R.id.slot_1));
        assertTrue(waitFor(() -> plugs.findViewById(R.id.slot_1).isSelected()));
    }

    /** A plug's socket linked on its page to an appliance named in the link dialog: the socket shows the name, and so does the page opened again. */
    @Test
    public void aPlugsSocketIsLinkedToANamedAppliance() throws Exception {
        DeviceInfo plug = add(0x0211, "Plug", 0x8012);
        gatewayWith(net, plug);
        View plugs = tab(tabsOf(plug), com.oe.platform.android.styles.sim.SimPlugsFragment.class);
        assertTrue(waitFor(() -> plugs.findViewById(R.id.relate1).hasOnClickListeners()));
        tap(plugs.findViewById(R.id.relate1));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_name) != null));
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.et_name)).setText("Kettle");
        tap(link.findViewById(R.id.tv_confirm));
        assertTrue(waitFor(() -> "Kettle".equals(text(plugs, R.id.tvName1))));
        View again = tab(tabsOf(plug), com.oe.platform.android.styles.sim.SimPlugsFragment.class);
        assertTrue(waitFor(() -> "Kettle".equals(text(again, R.id.tvName1))));
    }

    /** A power strip's tapped socket shows on and its other sockets stay off (its status report's channel mask). */
    @Test
    public void aStripsTappedSocketShowsOnAlone() throws Exception {
        DeviceInfo strip = add(0x0214, "Strip", 0x8011);
        gatewayWith(net, strip);
        View plugs = tab(tabsOf(strip), com.oe.platform.android.styles.sim.SimPlugsFragment.class);
        tap(plugs.findViewById(R.id.slot_2));
        assertTrue(waitFor(() -> plugs.findViewById(R.id.slot_2).isSelected()));
        assertFalse(plugs.findViewById(R.id.slot_1).isSelected() || plugs.findViewById(R.id.slot_3).isSelected());
    }

    /** The air quality page shows what the detector reads (set on the gateway stand-in), which its status report brings. */
    @Test
    public void anAirQualityPageShowsItsReading() throws Exception {
        DeviceInfo detector = add(0x0307, "Air", 0x800F);
        MeshGateway gateway = gatewayWith(net, detector);
        gateway.readings.put(detector.shortId, java.util.Map.of(83, 35L));
        RecyclerView tags = tab(tabsOf(detector), com.oe.platform.android.styles.sim.SimPollutionFragment.class).findViewById(R.id.recycler);
        assertTrue(waitFor(() -> tags.getChildCount() == 1 && "Pm25 value".equals(text(tags.getChildAt(0), R.id.label))
                && "35.0".equals(text(tags.getChildAt(0), R.id.value))));
    }

    @Test
    public void curtainPageMovesToAPosition() {
        View curtain = tab(tabsOf(add(0x0821, "Curtain", 9)), com.oe.platform.android.styles.sim.curtain.CurtainFragment.class);
        idle(600);    // the page first shows the curtain's position as its device handler reports it
        tap(curtain.findViewById(R.id.tv_50));
        idle(200);
        assertTrue(curtain.findViewById(R.id.tv_50).isSelected());
        tap(curtain.findViewById(R.id.iv_close));
        idle(200);
        assertEquals(100, ((com.oe.platform.android.widget.bubbleseekbar.BubbleSeekBar) curtain.findViewById(R.id.bsb)).getProgress());
    }

    /** The device list's curtain row opens the curtain's control page, whose 25 % button sends the position to the curtain. */
    @Test
    public void aCurtainOpenedFromTheDeviceListIsSetToAQuarter() throws Exception {
        DeviceInfo curtain = add(com.ws.up.frame.network.NetworkModels.DeviceCatalog.CurtainType.CURTAIN, "Curtain", 0x8009);
        MeshGateway gateway = gatewayWith(net, curtain);
        tapRow("Curtain");
        assertTrue(waitFor(() -> page() instanceof SimControlFragment || page().getParentFragment() instanceof SimControlFragment));
        View page = tab(tabsOfHost(), com.oe.platform.android.styles.sim.curtain.CurtainFragment.class);
        tap(page.findViewById(R.id.tv_25));
        assertTrue(waitFor(() -> gateway.states.containsKey(curtain.shortId) && java.util.Arrays.toString(gateway.states.get(curtain.shortId)).contains("25, 0, 0, 0")));
    }

    /** The device list's IR blaster row opens the list of its remotes. */
    @Test
    public void anIrBlasterOpenedFromTheDeviceListListsItsRemotes() {
        add(com.ws.up.frame.network.NetworkModels.DeviceCatalog.RemoteTypes.IR_BLASTER, "Blaster", 0x800A);
        tapRow("Blaster");
        assertTrue(waitFor(() -> page() instanceof com.oe.platform.android.styles.sim.SimRemoteFragment));
    }

    /** A sync that makes the network's device handlers anew (as after a sensor binding's upload) leaves the device list working: the phone's own record in the gateway's lan gets no handler without a network. */
    @Test
    public void theDeviceListOpensALampAfterASyncInTheGatewaysLan() throws Exception {
        DeviceInfo lamp = addLamp(net);
        gatewayWith(net, lamp);
        assertTrue(waitFor(() -> net.findDevice(net.getLocalId()) != null));    // the phone, a node of the gateway's lan
        net.refreshDevices();
        tapRow("Lamp");
        assertTrue(waitFor(() -> page() instanceof SimControlFragment || page().getParentFragment() instanceof SimControlFragment));
    }

    /** A plug opened from the device list is among the recent targets of the home page, whose list binds its socket row. */
    @Test
    public void theRecentListShowsAPlugOpenedBefore() {
        add(0x0211, "Plug", 0x800B);
        tapRow("Plug");
        assertTrue(waitFor(() -> page() instanceof SimControlFragment || page().getParentFragment() instanceof SimControlFragment));
        main.onBackPressed();
        assertTrue(waitFor(() -> page() instanceof com.oe.platform.android.styles.sim.SimAddFragment));
        open(com.oe.platform.android.styles.sim.RecentFragment.class, new Bundle());
        assertTrue(waitFor(() -> page().getView() != null && page().getView().findViewById(R.id.rv_recent) != null));
        RecyclerView recent = page().getView().findViewById(R.id.rv_recent);
        assertTrue(waitFor(() -> {
            for (int i = 0; i < recent.getChildCount(); i++)
                if (recent.getChildAt(i).findViewById(R.id.tvName) != null && "Plug".equals(text(recent.getChildAt(i), R.id.tvName))) return true;
            return false;
        }));
    }

    /** Taps the row of the named device in the device list (list style). */
    private void tapRow(String name) {
        com.oe.platform.android.recent.AppSettings.switchNetwork(net);
        com.oe.platform.android.recent.AppSettings.setHomeStyle(0);
        RecyclerView rv = open(com.oe.platform.android.styles.sim.SimAddFragment.class, null).getView().findViewById(R.id.rvDevice);
        View[] row = new View[1];
        assertTrue(waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++)
                if (name.equals(text(rv.getChildAt(i), R.id.tv_device_name))) row[0] = rv.getChildAt(i);
            return row[0] != null;
        }));
        tap(row[0]);
    }

    /** The tab pages of the control host on screen, each shown once. */
    private List<Fragment> tabsOfHost() {
        Fragment p = page();
        host = p instanceof SimControlFragment ? (SimControlFragment) p : p.getParentFragment() instanceof SimControlFragment ? (SimControlFragment) p.getParentFragment() : null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SimControlFragment) host = (SimControlFragment) f;
        assertNotNull(host);
        assertTrue(waitFor(() -> host.getView() != null));
        ViewPager pager = host.getView().findViewById(R.id.vp_content);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        List<Fragment> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            idle(150);
            for (Fragment f : host.getChildFragmentManager().getFragments())
                if (f != null && f.isVisible() && !tabs.contains(f)) tabs.add(f);
        }
        return tabs;
    }

    @Test
    public void fanLightPageSelectsAGear() {
        View fan = tab(tabsOf(add(0x0830, "Fan", 11)), com.oe.platform.android.styles.sim.FanLightFragment.class);
        tap(fan.findViewById(R.id.tv2Gear));
        assertTrue(fan.findViewById(R.id.tv2Gear).isSelected());
        assertFalse(fan.findViewById(R.id.tv0Gear).isSelected());
        tap(fan.findViewById(R.id.tvOn));
        assertTrue(fan.findViewById(R.id.tvOn).isSelected());
    }

    /** The host's "more" menu: rename the device, then open its about page. */
    @Test
    public void moreMenuRenamesTheDeviceAndShowsAbout() {
        DeviceInfo lamp = add(0x0101, "Lamp", 7);
        tabsOf(lamp);
        tap(host.getView().findViewById(R.id.iv_more));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_name) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_name));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_name) != null));
        idle(200);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Desk lamp");
        tap(rename.findViewById(R.id.tv_confirm));
        assertTrue(waitFor(() -> "Desk lamp".equals(net.findDevice(lamp.devId).name)));

        tap(host.getView().findViewById(R.id.iv_more));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_about) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_about));
        assertTrue(waitFor(() -> page() instanceof AboutDeviceFragment && page().getView() != null));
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
        assertTrue(waitFor(() -> info.getAdapter().getItemCount() == 4));
    }

    /** The group's timer tab: its add row opens the timer editor. */
    @Test
    public void groupTimerTabOpensTheTimerEditor() {
        GroupItem group = net.createGroup("Living", 3);
        assertTrue(net.addGroup(group));
        List<Fragment> tabs = tabsOf(group.shortId, group.groupId.toString(), 0, true);
        RecyclerView timers = tab(tabs, com.oe.platform.android.styles.sim.GroupTimerFragment.class).findViewById(R.id.recycler);
        assertTrue(waitFor(() -> timers.getAdapter().getItemCount() == 2));
        timers.scrollToPosition(1);
        idle(100);
        tap(timers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_add));
        assertTrue(waitFor(() -> page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment && page().getView() != null));
    }

    /** The lamp's timer tab reads the lamp's timers through the LAN gateway; a timer saved from its add row as the editor starts it (Off) goes to the lamp. */
    @Test
    public void aDeviceTimerIsSavedOnTheLampThroughTheGateway() throws Exception {
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        View tab = tab(tabsOf(lamp), com.oe.platform.android.styles.sim.SimDeviceTimerFragment.class);
        openTimerEditor(tab);
        assertEquals(main.getString(R.string.off), text(page().getView(), R.id.tvFun));
        tap(page().getView().findViewById(R.id.tvSave));
        assertTrue(waitFor(() -> gateway.timers.containsKey(lamp.shortId) && gateway.timers.get(lamp.shortId).containsKey(0)));
        byte[] timer = gateway.timers.get(lamp.shortId).get(0);
        assertEquals(0x80, timer[0] & 0xFF);    // enabled, at the first free position
        assertEquals(0, timer[5]);              // turns the lamp off
        assertTrue(waitFor(() -> !(page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment)));   // the lamp's answer closes the editor
    }

    /** A second timer goes to the next free position, the lamp's answer closes its editor too (no "Protocol failed!"), and the tab lists both. */
    @Test
    public void aSecondDeviceTimerIsKeptBesideTheFirst() throws Exception {
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        openTimerEditor(tab(tabsOf(lamp), com.oe.platform.android.styles.sim.SimDeviceTimerFragment.class));
        tap(page().getView().findViewById(R.id.tvSave));
        assertTrue(waitFor(() -> !(page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment)));
        openTimerEditor(tab(tabsOfHost(), com.oe.platform.android.styles.sim.SimDeviceTimerFragment.class));
        tap(page().getView().findViewById(R.id.llExecute));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_on));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        tap(page().getView().findViewById(R.id.tvSave));
        assertTrue(waitFor(() -> gateway.timers.get(lamp.shortId).containsKey(1)));
        assertEquals(1, gateway.timers.get(lamp.shortId).get(1)[5]);     // turns the lamp on
        assertTrue(waitFor(() -> !(page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment)));
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("Protocol failed!"));
        RecyclerView timers = tab(tabsOfHost(), com.oe.platform.android.styles.sim.SimDeviceTimerFragment.class).findViewById(R.id.recycler);
        assertTrue(waitFor(() -> timers.getAdapter().getItemCount() == 3));     // two timers and the add row
    }

    /** A weekly timer read from the lamp and opened, its hour moved, is saved weekly again, not as a one-shot. */
    @Test
    public void anEditedWeeklyDeviceTimerStaysWeekly() throws Exception {
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        gateway.timers.computeIfAbsent(lamp.shortId, k -> new java.util.concurrent.ConcurrentHashMap<>())
                .put(0, new byte[]{(byte) 0x80, (byte) 0x82, 7, 30, 0, 1, 0});     // enabled at position 0: weekly on day 1, 07:30, on
        View tab = tab(tabsOf(lamp), com.oe.platform.android.styles.sim.SimDeviceTimerFragment.class);
        assertTrue(waitFor(() -> tab.findViewById(R.id.rlLoad).getVisibility() == View.GONE));
        RecyclerView timers = tab.findViewById(R.id.recycler);
        assertTrue(waitFor(() -> timers.getAdapter().getItemCount() == 2));     // the timer and the add row
        tap(timers.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(waitFor(() -> page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment && page().getView() != null));
        android.widget.NumberPicker hour = page().getView().findViewById(R.id.pickerHour);
        hour.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
        hour.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
        idle(600);
        assertEquals(8, hour.getValue());
        tap(page().getView().findViewById(R.id.tvSave));
        assertTrue(waitFor(() -> gateway.timers.get(lamp.shortId).get(0)[2] == 8));
        assertEquals(0x82, gateway.timers.get(lamp.shortId).get(0)[1] & 0xFF);     // still weekly on day 1
    }

    /**
     * A timer write awaits the lamp's answer (id 0x48, as every timer read and write) for 3 s; a second write that goes out
     * just before the first one's 3 s are over gets its answer, not the first one's expiry.
     */
    @Test
    public void aTimerWriteKeepsItsWaitWhenTheWriteBeforeItsRunsOut() throws Exception {
        DeviceInfo lamp = addLamp(net);
        gatewayWith(net, lamp);
        com.ws.up.frame.devices.BaseDevice device = net.getDeviceHandler(lamp.devId);
        java.util.concurrent.CompletableFuture<String> first = new java.util.concurrent.CompletableFuture<>(), second = new java.util.concurrent.CompletableFuture<>();
        device.sendTimerCmd(0, timerAt(0), (code, s) -> first.complete(s));
        Thread.sleep(2975);
        device.sendTimerCmd(1, timerAt(1), (code, s) -> second.complete(s));
        assertEquals("Done!", first.get(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("Done!", second.get(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    private static com.ws.up.base.protocol.ProtocolMessages.MessageBase.EasyLocalTimerProt timerAt(int position) {
        com.ws.up.base.protocol.ProtocolMessages.MessageBase.EasyLocalTimerProt timer = new com.ws.up.base.protocol.ProtocolMessages.MessageBase.EasyLocalTimerProt();
        timer.setPosition(position);
        timer.setEnabledBit(true);
        return timer;
    }

    /** Opens the timer editor from the timer tab's add row, once the tab has the lamp's answer. */
    private void openTimerEditor(View tab) {
        assertTrue(waitFor(() -> tab.findViewById(R.id.rlLoad).getVisibility() == View.GONE));
        RecyclerView timers = tab.findViewById(R.id.recycler);
        int add = timers.getAdapter().getItemCount() - 1;     // the add row closes the list
        timers.scrollToPosition(add);
        idle(100);
        View addRow = timers.findViewHolderForAdapterPosition(add).itemView.findViewById(R.id.ll_add);
        assertTrue(hasText(addRow, main.getString(R.string.add_timer)));     // the add row reads its word
        tap(addRow);
        assertTrue(waitFor(() -> page() instanceof com.oe.platform.android.styles.sim.TimerEditFragment && page().getView() != null));
    }

    /** The info tab reads the lamp's power-on state through the gateway; its switch sets it on the lamp, which reads it back. */
    @Test
    public void thePowerOnStateIsSetAndReadBack() throws Exception {
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        android.widget.Switch sw = powerOnSwitch(lamp);
        assertFalse(sw.isChecked());
        sw.setChecked(true);
        assertTrue(waitFor(() -> (gateway.values.get(lamp.shortId).get(9)[2] & 0x80) != 0));    // on at power-on
        assertTrue(powerOnSwitch(lamp).isChecked());
    }

    /** The power-on switch of the lamp's info tab, once the lamp's answer has put it there. */
    private android.widget.Switch powerOnSwitch(DeviceInfo lamp) {
        RecyclerView info = tab(tabsOf(lamp), com.oe.platform.android.styles.sim.SimInfoFragment.class).findViewById(R.id.recycler);
        assertTrue(waitFor(() -> {     // the power-on block leads the list: its header, a divider, the switch
            info.scrollToPosition(2);
            RecyclerView.ViewHolder row = info.findViewHolderForAdapterPosition(2);
            return row != null && row.itemView.findViewById(R.id.sw) != null;
        }));
        return info.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sw);
    }

    /** The sensor light's parameters, typed and saved on its sensing tab, go to the light, which reads them back to the tab. */
    @Test
    public void aSensorLightsParametersAreSavedAndReadBack() throws Exception {
        DeviceInfo light = add(0x0111, "Sensor light", 0x800C);
        MeshGateway gateway = gatewayWith(net, light);
        View sensing = tab(tabsOf(light), com.oe.platform.android.styles.sim.SensingFragment.class);
        tap(sensing.findViewById(R.id.tvConfigure));
        ((android.widget.Switch) sensing.findViewById(R.id.swSensing)).setChecked(true);
        String[] typed = {"50", "80", "10", "20", "30"};
        int[] fields = {R.id.etSensing, R.id.etTriggerBright, R.id.etTriggerTime, R.id.etHoldBright, R.id.etHoldTime};
        for (int i = 0; i < fields.length; i++) ((EditText) sensing.findViewById(fields[i])).setText(typed[i]);
        tap(sensing.findViewById(R.id.tvConfigure));
        assertTrue(waitFor(() -> gateway.values.containsKey(light.shortId) && gateway.values.get(light.shortId).containsKey(5)));
        byte[] kept = gateway.values.get(light.shortId).get(5);
        assertEquals("[50, 0, 204, 10, 51, 30]", java.util.Arrays.toString(new int[]{kept[0], kept[1], kept[2] & 0xFF, kept[3], kept[4], kept[5]}));
        View again = tab(tabsOf(light), com.oe.platform.android.styles.sim.SensingFragment.class);
        assertTrue(waitFor(() -> "30".equals(text(again, R.id.etHoldTime))));
    }

    /** The host's power button: its command is at the lamp (the gateway stand-in) at once, not a second later with the next one. */
    @Test
    public void thePowerCommandReachesTheLampAtOnce() throws Exception {
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        tabsOf(lamp);
        tap(host.getView().findViewById(R.id.iv_switch));
        long sent = System.currentTimeMillis();
        assertTrue(waitFor(() -> gateway.states.containsKey(lamp.shortId) && gateway.states.get(lamp.shortId)[0] == 1));
        assertTrue(System.currentTimeMillis() - sent < 900);
    }

    /** The gateway page sends the phone's Wi-Fi and the typed password to the pad behind the LAN gateway, which keeps them; the page then waits for the pad to link. */
    @Test
    public void gatewayPageSendsTheRouterToTheGateway() throws Exception {
        DeviceInfo pad = add(0x7801, "Pad", 0x800D);
        MeshGateway gateway = gatewayWith(net, pad);
        Bundle b = new Bundle();
        b.putInt("shortId", pad.shortId);
        View gw = open(com.oe.platform.android.styles.sim.SimGatewayFragment.class, b).getView();
        assertTrue(text(gw, R.id.tv_phone_curr_wifi), text(gw, R.id.tv_phone_curr_wifi).endsWith(":Home"));
        ((EditText) gw.findViewById(R.id.et_password)).setText("secret");
        tap(gw.findViewById(R.id.tv_bind));
        assertTrue(waitFor(() -> gateway.wifi.containsKey(pad.shortId)));
        assertEquals("[Home, secret]", java.util.Arrays.toString(gateway.wifi.get(pad.shortId)));
        assertTrue(waitFor(() -> main.getString(R.string.wait_for_linking_router).equals(text(gw, R.id.tv_message))));
        assertTrue(gw.findViewById(R.id.ll_message).isShown());
    }

    /** The gateway page of a pad that reported it is on the phone's Wi-Fi: it shows the pad's router and its Rebind, which opens the password form. */
    @Test
    public void aBoundGatewaysPageOffersRebind() throws Exception {
        DeviceInfo pad = add(0x7801, "Pad", 0x800D);
        gatewayWith(net, pad);
        net.findDevice(pad.devId).loadProps(java.util.Map.of("wifi.ssid", "Home", "wifi.psw", "secret"));     // the pad's report of its router
        Bundle b = new Bundle();
        b.putInt("shortId", pad.shortId);
        View gw = open(com.oe.platform.android.styles.sim.SimGatewayFragment.class, b).getView();
        assertTrue(waitFor(() -> gw.findViewById(R.id.tv_rebind).isShown() && gw.findViewById(R.id.tv_device_curr_wifi).isShown()));
        tap(gw.findViewById(R.id.tv_rebind));
        assertTrue(gw.findViewById(R.id.et_password).isShown());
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
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() >= 2));
        assertEquals(com.ws.up.frame.network.NetworkModels.NetMessage.NetStatus.Read, alert.status);
    }

    @Test
    public void monitorCentreShowsTheNetworkReadings() {
        RecyclerView tags = open(com.oe.platform.android.styles.sim.SimMonitorCenterFragment.class, null).getView().findViewById(R.id.tagList);
        assertTrue(waitFor(() -> tags.getChildCount() == 2));
        assertFalse(text(tags.getChildAt(0), R.id.label).isEmpty());
    }

    /** Readings of two of three devices behind the gateway (the smoke detector's battery, the door sensor's inside temperature), each counted on the maintain page for its own device. */
    @Test
    public void theMaintainPageCountsAReadingForItsOwnDeviceOnly() throws Exception {
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        DeviceInfo smoke = add(0x0303, "Kitchen smoke", 0x8010), door = add(0x0301, "Back door", 0x8011);
        gateway.readings.put(smoke.shortId, java.util.Map.of(0x10, 7L));      // battery 7 %
        gateway.readings.put(door.shortId, java.util.Map.of(0x11, 90L));      // inside temperature 90
        String token = CoreData.getInstance().accountServer.getAccessToken().toString();
        assertEquals(200, gateway.register("http://127.0.0.1:18080", token, net.getNetworkId().toString(), "02:00:00:00:0a:01",
                java.util.Map.of(smoke.devId.toString(), smoke.shortId, door.devId.toString(), door.shortId)));
        assertTrue(waitFor(() -> net.getDeviceStatus(smoke.devId) != null && net.getDeviceStatus(smoke.devId).readLong(0x10, -1) == 7
                && net.getDeviceStatus(door.devId) != null && net.getDeviceStatus(door.devId).readLong(0x11, -1) == 90));
        RecyclerView filters = open(com.oe.platform.android.styles.sim.SimMaintainFragment.class, null).getView().findViewById(R.id.tagList);
        assertTrue(waitFor(() -> filters.getChildCount() > 2));
        assertEquals(main.getString(R.string.n_device, 1), text(filters.getChildAt(1), R.id.tvCount));     // inside temperature
        assertEquals(main.getString(R.string.n_device, 1), text(filters.getChildAt(2), R.id.tvCount));     // low battery
    }

    @Test
    public void maintainPageCountsOfflineDevicesAndListsThem() {
        add(0x0101, "Lamp", 7);
        RecyclerView filters = open(com.oe.platform.android.styles.sim.SimMaintainFragment.class, null).getView().findViewById(R.id.tagList);
        assertTrue(waitFor(() -> filters.getChildCount() > 0
                && main.getString(R.string.n_device, 1).equals(text(filters.getChildAt(0), R.id.tvCount))));
        tap(filters.getChildAt(0));
        assertTrue(waitFor(() -> page() instanceof com.oe.platform.android.styles.sim.DeviceListFragment));
        typeIn(R.id.etLeft, "-");     // not a day count: the filter is not changed (it threw in the click handler)
        clickOn(R.id.tvFilter);
        assertTrue(page() instanceof com.oe.platform.android.styles.sim.DeviceListFragment);
    }
}
