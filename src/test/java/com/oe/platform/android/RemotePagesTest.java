package com.oe.platform.android;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.AcControlFragment;
import com.oe.platform.android.styles.sim.CustomRemoteFragment;
import com.oe.platform.android.styles.sim.EditTvChannelsFragment;
import com.oe.platform.android.styles.sim.IrTvControlFragment;
import com.oe.platform.android.styles.sim.PowerConfigFragment;
import com.oe.platform.android.styles.sim.RemoteCopyFragment;
import com.oe.platform.android.styles.sim.RemoteTypeFragment;
import com.oe.platform.android.styles.sim.RhythmChartFragment;
import com.oe.platform.android.styles.sim.RhythmFragment;
import com.oe.platform.android.styles.sim.SensingFragment;
import com.oe.platform.android.styles.sim.SensorLightFragment;
import com.oe.platform.android.styles.sim.SimChannelsFragment;
import com.oe.platform.android.styles.sim.SimIrLearnFragment;
import com.oe.platform.android.styles.sim.SimPowerTestFragment;
import com.oe.platform.android.styles.sim.SimProjectConfigFragment;
import com.oe.platform.android.styles.sim.SimRemoteFragment;
import com.oe.platform.android.styles.sim.SimTvCommFragment;
import com.oe.platform.android.styles.sim.SweeperFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.ir.RemoteMatcher;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceConfig;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import stubs.MeshGateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Remotes under an IR blaster (channels, custom keys, learning, copy), the sweeper, installer setup and light rhythm. All its tests
 * draw natively, so they run in one Robolectric sandbox, the one app process their JVM stands for: a test in a graphics mode of its
 * own ran in a second one, whose LAN session's socket, bound to the same port, took the gateway's replies to the first one's sends
 * after it (a rerun's learn result was lost).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)     // a direction key takes a touch only on a drawn pixel of it (IrTvControlFragment reads its drawing)
public class RemotePagesTest extends AppTestBase {
    private static final int BLASTER = 0x8009;     // a device's short id: 0..0x7FFF are groups' (BaseDevice.isGroup)
    private GlobalNetwork net;
    private DeviceInfo blaster;

    @Before
    public void signInWithABlaster() throws Exception {
        net = signInToANewNetwork();
        CoreData.getInstance().networkManager.switchNetwork(net, true);
        blaster = device(DeviceCatalog.RemoteTypes.IR_BLASTER, "Blaster", BLASTER, null, null);
        idle(200);
    }

    private DeviceInfo device(int type, String name, int shortId, DeviceConfig props, DeviceInfo parent) {
        DeviceInfo d = net.createDevice(type, name, props != null ? props.toMap() : null, parent);
        d.shortId = shortId;
        assertTrue(net.connectDevice(d, null, false));
        return d;
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private View row(View list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((ViewGroup) list).getChildAt(position);
    }

    private Bundle args(int shortId, String name) {
        Bundle b = new Bundle();
        b.putInt("shortId", shortId);
        b.putString("name", name);
        return b;
    }

    /** Fills the latest dialog's field and presses its OK. */
    private void confirm(int field, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(field)).setText(text);
        tap(d.findViewById(R.id.tvOk));
        idle(300);
    }

    /** The blaster's remote list, then its one row. */
    private void openTheOnlyRemoteOfTheBlaster() {
        open(SimRemoteFragment.class, args(BLASTER, "Blaster"));
        assertTrue(waitFor(() -> row(view(R.id.rvRemote), 0) != null));
        tap(row(view(R.id.rvRemote), 0));
        idle(300);
    }

    /** The blaster's add page: the remote type in that row of its grid, by brand, the first brand under its letter. */
    private void addByTheFirstBrand(int typeRow) {
        open(SimRemoteFragment.class, args(BLASTER, "Blaster"));
        tap(view(R.id.ivAdd));
        idle(300);
        tap(row(view(R.id.recycler), typeRow));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvBrand));
        idle(300);
        assertTrue(waitFor(() -> ((RecyclerView) view(R.id.recycler)).getAdapter() != null));
        tap(row(view(R.id.recycler), 1)); // the first brand under its letter
        idle(300);
    }

    /** Waits until the blaster has its session (its route) and is out of its busy gap (3 s after a send that awaits its answer): BaseDevice drops a send before. */
    private void whenTheBlasterIsFree() {
        assertTrue(waitFor(() -> net.getDeviceByShortId(BLASTER).getSessionAddr() != null && !net.getDeviceByShortId(BLASTER).isBusy()));
    }

    private DeviceConfig channels(String name, int number) {
        DeviceConfig.IrKeyConfig k = new DeviceConfig.IrKeyConfig();
        k.key = k.name = name;
        k.position = number;
        DeviceConfig c = new DeviceConfig();
        c.setIrKeyMap(Map.of(name, k));
        return c;
    }

    @Test
    public void aTvRemoteFromTheListGetsANewChannel() {
        DeviceInfo tv = device(DeviceCatalog.SmartDeviceType.tv, "TV", 10, channels("News", 13), blaster);
        openTheOnlyRemoteOfTheBlaster();
        Fragment comm = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimTvCommFragment).findFirst().orElse(null);
        SimChannelsFragment channels = (SimChannelsFragment) comm.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimChannelsFragment).findFirst().orElse(null);
        assertEquals(1, channels.getChannels().size());
        tap(((ViewGroup) ((ViewGroup) comm.getView().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1)); // the channels tab
        idle(1000);
        comm.getView().findViewById(R.id.pager).computeScroll();     // the frame that ends the pager's scroll to it (Robolectric draws none)
        tap(row(channels.getView().findViewById(R.id.recycler), 1)); // the edit row after the channels
        idle(300);
        assertTrue(page() instanceof EditTvChannelsFragment);
        RecyclerView list = (RecyclerView) view(R.id.recycler);
        int add = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(add);
        row(list, 0);
        tap(list.findViewHolderForAdapterPosition(add).itemView);
        idle(200);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etName)).setText("Movies");
        confirm(R.id.etChannel, "15");
        assertTrue(waitFor(() -> net.findDevice(tv.devId).prop.getIrKeyMap().containsKey("Movies")));
        assertEquals(15, net.findDevice(tv.devId).prop.getIrKeyMap().get("Movies").position);
    }

    @Test
    public void aCustomRemoteShowsItsKeysAndEverySlotWhileLearningLearnsAKeyAndSendsIt() throws Exception {
        DeviceInfo fan = device(DeviceCatalog.SmartDeviceType.customRemote, "Fan", 11, channels("n1", 0), blaster);
        MeshGateway gateway = gatewayWith(net, blaster);
        openTheOnlyRemoteOfTheBlaster();
        assertTrue(page() instanceof CustomRemoteFragment);
        assertTrue(waitFor(() -> "Fan".contentEquals(((TextView) view(R.id.tvTitle)).getText())));
        View keys = view(R.id.rv);
        assertEquals(1, ((RecyclerView) keys).getAdapter().getItemCount());
        tap(view(R.id.tvLearn));
        idle(100);
        assertEquals(25, ((RecyclerView) keys).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.stop_learning), ((TextView) view(R.id.tvLearn)).getText().toString());
        whenTheBlasterIsFree();
        gateway.irSent.put(BLASTER, new byte[]{1, 3, 6, 0x5A, (byte) 0xA5, 1, 3});     // a key it hears
        tap(row(keys, 1));     // n2, which has no slot yet: the blaster learns into a free one and answers
        assertTrue(waitFor(() -> net.findDevice(fan.devId).prop.getIrKeyMap().containsKey("n2")));
        tap(view(R.id.tvLearn));     // out of learning: the learned keys
        assertTrue(waitFor(() -> ((RecyclerView) keys).getAdapter().getItemCount() == 2));
        gateway.irSent.put(BLASTER, new byte[]{1, 4, 8, 0x5A, (byte) 0xA5, 1, 4});     // another key sent since
        whenTheBlasterIsFree();
        tap(row(keys, 1));     // n2: the blaster sends the code it learned for that key's slot
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{1, 3, 6, 0x5A, (byte) 0xA5, 1, 3}, gateway.irSent.get(BLASTER))));
    }

    /** Taps the custom remote's key at that place of its list, once the list shows it. */
    private void tapKey(int position) {
        RecyclerView keys = (RecyclerView) view(R.id.rv);
        keys.scrollToPosition(position);     // the user scrolls the keys to it
        assertTrue(waitFor(() -> keys.findViewHolderForAdapterPosition(position) != null));
        tap(keys.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void twoKeysLearnedOnACustomRemoteEachSendTheirOwnCode() throws Exception {
        DeviceInfo fan = device(DeviceCatalog.SmartDeviceType.customRemote, "Fan", 11, null, blaster);
        MeshGateway gateway = gatewayWith(net, blaster);
        byte[] three = {1, 3, 6, 0x5A, (byte) 0xA5, 1, 3}, swing = {1, 4, 8, 0x5A, (byte) 0xA5, 1, 4};
        openTheOnlyRemoteOfTheBlaster();
        assertTrue(waitFor(() -> "Fan".contentEquals(((TextView) view(R.id.tvTitle)).getText())));
        tap(view(R.id.tvLearn));
        whenTheBlasterIsFree();
        gateway.irSent.put(BLASTER, three);     // the key it hears
        tapKey(2);     // '3'
        assertTrue(waitFor(() -> net.findDevice(fan.devId).prop.getIrKeyMap().containsKey("n3")));
        whenTheBlasterIsFree();
        gateway.irSent.put(BLASTER, swing);
        tapKey(13);     // the first custom key, named once learned
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etContent) != null));
        confirm(R.id.etContent, "Swing");
        assertTrue(waitFor(() -> net.findDevice(fan.devId).prop.getIrKeyMap().containsKey("c0")));
        tap(view(R.id.tvLearn));     // out of learning: '3' and Swing
        whenTheBlasterIsFree();
        tapKey(0);
        assertTrue(waitFor(() -> Arrays.equals(three, gateway.irSent.get(BLASTER))));
        whenTheBlasterIsFree();
        tapKey(1);
        assertTrue(waitFor(() -> Arrays.equals(swing, gateway.irSent.get(BLASTER))));
    }

    /** Presses the key and lets go where it shows on the screen, as a finger does (the TV's direction keys answer touches, not clicks). */
    private void press(View key) {
        Rect seen = new Rect();
        assertTrue(key + " is not shown with a size", key.isShown() && key.getGlobalVisibleRect(seen) && !seen.isEmpty());
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        idle(200);
    }

    @Test
    public void aTvAddedByBrandShowsItsDirectionKeysAndSendsItsKeysThroughTheBlaster() throws Exception {
        MeshGateway gateway = gatewayWith(net, blaster);
        addByTheFirstBrand(0); // TV
        assertTrue(page() instanceof SimPowerTestFragment);
        whenTheBlasterIsFree();
        tap(view(R.id.iv_power));
        assertTrue(waitFor(() -> gateway.irSent.containsKey(BLASTER)));   // the code test's power key
        tap(view(R.id.tv_next));
        idle(300);
        gateway.irSent.clear();
        whenTheBlasterIsFree();
        press(view(R.id.ivUp));     // the TV's keys, before it is named: its direction pad with the others
        assertTrue(waitFor(() -> gateway.irSent.containsKey(BLASTER)));
        byte[] up = gateway.irSent.get(BLASTER);
        assertFalse(hasText(page().getView(), "More"));     // the page hides its More button (ivMore), and no word of it stays
        tap(view(R.id.tvFinish));
        idle(100);
        confirm(R.id.etContent, "Living TV");
        assertTrue(waitFor(() -> page() instanceof SimRemoteFragment && row(view(R.id.rvRemote), 0) != null));
        DeviceInfo tv = net.getDevicesOfNode(blaster).get(0);
        int set = tv.prop.getRmPayloadConf(null).index;
        // Up of the TV's code set (ShadowNativeIRCode): a TV's key slot is its place in RemoteKeyMaps.Key plus one, 22 for Up
        assertArrayEquals(new byte[]{1, (byte) set, 22, 0x5A, (byte) 0xA5, 1, (byte) set}, up);
        gateway.irSent.clear();
        tap(row(view(R.id.rvRemote), 0));
        idle(300);
        whenTheBlasterIsFree();
        Fragment comm = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimTvCommFragment).findFirst().orElse(null);
        tap(comm.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof IrTvControlFragment).findFirst()
                .orElse(null).getView().findViewById(R.id.tvPower));
        // the TV's own page sends through the blaster: the power key of the TV's code set (ShadowNativeIRCode)
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{1, (byte) set, 6, 0x5A, (byte) 0xA5, 1, (byte) set}, gateway.irSent.get(BLASTER))));
    }

    @Test
    public void anAirConditionerSendsItsTemperatureThroughTheBlaster() throws Exception {
        MeshGateway gateway = gatewayWith(net, blaster);
        device(DeviceCatalog.SmartDeviceType.airConditioner, "AC", 0x8011, null, blaster);
        openTheOnlyRemoteOfTheBlaster();
        whenTheBlasterIsFree();
        tap(view(R.id.ivPlus));
        // code set 1 (the page's default index), then the 7 bytes of the order: 26 degrees, increased (6)
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{0, 1, 26, 2, 2, 0, 1, 6, 2}, Arrays.copyOf(gateway.irSent.getOrDefault(BLASTER, new byte[0]), 9))));
    }

    @Test
    public void anAirConditionerAddedByBrandOpensItsOwnPageAndSendsItsMode() throws Exception {
        MeshGateway gateway = gatewayWith(net, blaster);
        addByTheFirstBrand(5); // air conditioner
        tap(view(R.id.tv_next));      // its first code set
        idle(300);
        tap(view(R.id.tvFinish));
        idle(100);
        confirm(R.id.etContent, "Bedroom AC");
        assertTrue(waitFor(() -> page() instanceof SimRemoteFragment && row(view(R.id.rvRemote), 0) != null));
        int set = net.getDevicesOfNode(blaster).get(0).prop.getRemoteConfig(null).index;
        tap(row(view(R.id.rvRemote), 0));
        idle(300);
        assertTrue(page() instanceof AcControlFragment);
        whenTheBlasterIsFree();
        tap(view(R.id.llHeat));
        // the order of its code set, a mode change (2) to heat (5)
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{0, (byte) set, 25, 2, 2, 0, 1, 2, 5}, Arrays.copyOf(gateway.irSent.getOrDefault(BLASTER, new byte[0]), 9))));
    }

    @Test
    public void anIptvRemoteOpensFromTheBlastersList() {
        device(DeviceCatalog.SmartDeviceType.iptv, "Box", 0x8013, null, blaster);
        openTheOnlyRemoteOfTheBlaster();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SimTvCommFragment));
    }

    @Test
    public void aRemoteDeletedFromItsPageLeavesTheBlasterAndItsOtherRemotes() throws Exception {
        DeviceInfo tv = device(DeviceCatalog.SmartDeviceType.tv, "TV", 0x8010, null, blaster);
        device(DeviceCatalog.SmartDeviceType.airConditioner, "AC", 0x8011, null, blaster);
        gatewayWith(net, blaster);
        assertTrue(waitFor(() -> net.getDeviceByShortId(0x8010).getSessionAddr() != null));     // the TV's route, through the blaster
        main.replaceFragment(page(), SimTvCommFragment.class, args(0x8010, "TV"));
        idle(200);
        tap(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SimTvCommFragment).findFirst()
                .orElse(null).getView().findViewById(R.id.ivMore));
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));     // confirmed
        assertTrue(waitFor(() -> net.findDevice(tv.devId) == null));
        assertNotNull(net.findDevice(blaster.devId));
        assertEquals(1, net.getDevicesOfNode(blaster).size());
    }

    @Test
    public void theBlasterIsToldToLearnAndARemoteIsCopied() throws Exception {
        DeviceConfig.RemoteConfig rc = new DeviceConfig.RemoteConfig();
        rc.type = DeviceCatalog.RemoteType.TV;
        rc.index = 3;
        DeviceConfig props = new DeviceConfig();
        props.setRemoteConfig(rc);
        device(DeviceCatalog.SmartDeviceType.tv, "Old TV", 0x8012, props, blaster);
        MeshGateway gateway = gatewayWith(net, blaster);

        open(SimRemoteFragment.class, args(BLASTER, "Blaster"));
        tap(view(R.id.ivAdd));
        idle(300);
        assertTrue(page() instanceof RemoteTypeFragment);
        tap(row(view(R.id.recycler), 0)); // TV
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvLearn));
        idle(200);
        assertTrue(page() instanceof SimIrLearnFragment);
        whenTheBlasterIsFree();
        gateway.irSent.put(BLASTER, new byte[]{1, 3, 6, 0x5A, (byte) 0xA5, 1, 3});     // the TV's power key of code set 3, which it hears
        tap(view(R.id.tvStart));
        // the learn order (type 5, 0x91: a TV's key, 30 s) reaches the blaster
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{5, (byte) 0x91, 2, 30}, gateway.states.get(BLASTER))));
        // its learn result comes after the order's answer, and the page matches it to the code set and its brands
        assertTrue(waitFor(() -> view(R.id.rvResult).isShown() && ((RecyclerView) view(R.id.rvResult)).getAdapter().getItemCount() > 0));
        View match = row(view(R.id.rvResult), 0);
        assertEquals(main.getString(R.string.code_index, 3), ((TextView) match.findViewById(R.id.tvIndex)).getText().toString());
        assertNotEquals(main.getString(R.string.other), ((TextView) match.findViewById(R.id.tvBrand)).getText().toString());

        open(RemoteTypeFragment.class, args(BLASTER, null));
        tap(row(view(R.id.recycler), 0));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvCopy));
        idle(300);
        assertTrue(page() instanceof RemoteCopyFragment);
        assertTrue(waitFor(() -> row(view(R.id.rvRemote), 0) != null));
        tap(row(view(R.id.rvRemote), 0).findViewById(R.id.tvCopy));
        idle(100);
        confirm(R.id.etContent, "New TV");
        assertTrue(waitFor(() -> net.getDevicesOfNode(blaster).stream().anyMatch(d -> "New TV".equals(d.name)
                && d.prop.getRemoteConfig(null).index == 3 && d.shortId > 0)));
    }

    @Test
    public void aTvCaptureWithNoRunOfFsMatchesNoBrand() {
        // 00 01 03: the 00 prefix, but no run of four f's before a payload
        assertEquals(-3, new RemoteMatcher().match(1, new byte[]{3, 0, 1, 3}).code);
    }

    @Test
    public void anAirConditionersRemoteIsCopiedListedUnderTheBlasterAndSendsItsKeys() throws Exception {
        DeviceConfig.RemoteConfig rc = new DeviceConfig.RemoteConfig();     // type 0: an air conditioner's, as SimSetupFragment keeps it
        rc.index = 3;
        DeviceConfig props = new DeviceConfig();
        props.setRemoteConfig(rc);
        device(DeviceCatalog.SmartDeviceType.airConditioner, "Den AC", 0x8011, props, blaster);
        MeshGateway gateway = gatewayWith(net, blaster);
        open(SimRemoteFragment.class, args(BLASTER, "Blaster"));
        tap(view(R.id.ivAdd));
        tap(row(view(R.id.recycler), 5));     // air conditioning
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvCopy));
        assertTrue(page() instanceof RemoteCopyFragment);
        assertTrue(waitFor(() -> row(view(R.id.rvRemote), 0) != null));
        tap(row(view(R.id.rvRemote), 0).findViewById(R.id.tvCopy));
        confirm(R.id.etContent, "Copy AC");
        assertTrue(waitFor(() -> page() instanceof SimRemoteFragment && row(view(R.id.rvRemote), 1) != null));
        View copy = "Copy AC".contentEquals(((TextView) row(view(R.id.rvRemote), 0).findViewById(R.id.tvName)).getText())
                ? row(view(R.id.rvRemote), 0) : row(view(R.id.rvRemote), 1);
        assertEquals("Copy AC", ((TextView) copy.findViewById(R.id.tvName)).getText().toString());
        tap(copy);
        assertTrue(page() instanceof AcControlFragment);
        whenTheBlasterIsFree();
        tap(view(R.id.ivPlus));
        // the copied code set 3, then the order: 26 degrees, increased (6)
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{0, 3, 26, 2, 2, 0, 1, 6, 2}, Arrays.copyOf(gateway.irSent.getOrDefault(BLASTER, new byte[0]), 9))));
    }

    @Test
    public void theSweeperPageSwitchesModeAndVoice() {
        device(DeviceCatalog.ApplianceTypes.sweeper, "Sweeper", 13, null, null);
        open(SweeperFragment.class, args(13, "Sweeper"));
        assertEquals("Sweeper", ((TextView) view(R.id.tvTitle)).getText().toString());
        tap(view(R.id.llPartial));
        assertTrue(view(R.id.ivPartial).isSelected());
        assertEquals(main.getString(R.string.partial_sweep), ((TextView) view(R.id.tvStatus)).getText().toString());
        tap(view(R.id.llVoice));
        assertTrue(view(R.id.ivVoice).isSelected());
        assertEquals(main.getString(R.string.voice_mode), ((TextView) view(R.id.tvVoice)).getText().toString());
    }

    @Test
    public void installerSetupPicksASensorLightAndSetsADevicePower() {
        DeviceInfo light = device(0x0110, "Hall light", 14, null, null);
        open(SimProjectConfigFragment.class, null);
        tap(view(R.id.llParameter));
        idle(300);
        assertTrue(page() instanceof SensorLightFragment);
        assertTrue(waitFor(() -> view(R.id.pager) != null && row(view(R.id.recycler), 0) != null));
        tap(row(view(R.id.recycler), 0));
        idle(300);
        assertTrue(page() instanceof SensingFragment);

        open(SimProjectConfigFragment.class, null);
        tap(view(R.id.llPower));
        idle(300);
        assertTrue(page() instanceof PowerConfigFragment);
        assertTrue(waitFor(() -> view(R.id.recycler) != null && row(view(R.id.recycler), 0) != null));
        tap(row(view(R.id.recycler), 0));
        idle(100);
        confirm(R.id.etContent, "60");
        assertTrue(waitFor(() -> net.findDevice(light.devId).prop.getPower(-1) == 60.0));
    }

    @Test
    public void aRhythmSlotIsSetChartedAndSaved() {
        DeviceInfo lamp = device(0x0101, "Lamp", 7, null, null);
        Bundle b = new Bundle();
        b.putInt("id", 7);
        RhythmFragment rhythm = open(RhythmFragment.class, b);
        tap(row(view(R.id.rv), 8));
        idle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDim)).setText("40");
        confirm(R.id.etColorTemp, "4350");
        assertEquals(main.getString(R.string.dim, 40), ((TextView) row(view(R.id.rv), 8).findViewById(R.id.tvDim)).getText().toString());
        tap(view(R.id.tvChart));
        idle(300);
        assertTrue(page() instanceof RhythmChartFragment);
        assertNotNull(((LineChart) view(R.id.chart)).getData());
        tap(view(R.id.ivBack));
        idle(300);
        tap(rhythm.getView().findViewById(R.id.tvOk));
        // The page closes once the cloud has taken the rhythm's timers; slot 8 runs at 08:00 (it ran at 04:00, a slot taken as a half hour).
        assertTrue(waitFor(() -> !rhythm.isAdded()));
        assertTrue(net.getTimers(lamp.devId, null).stream().anyMatch(t -> "rhythm".equals(t.category) && t.getHour() == 8 && t.getMinute() == 0));
    }
}
