package com.oe.platform.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.oe.platform.android.fragment.SensorControlFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.DoorSensorFragment;
import com.oe.platform.android.styles.sim.SensorBindFragment;
import com.oe.platform.android.styles.sim.SensorSwitchParamFragment;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.oe.platform.android.styles.sim.SimColorControlFragment;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The device list of the sim style (the add page) for a signed-in user's network with a lamp. */
public class DevicePagesTest extends AppTestBase {
    private GlobalNetwork net;
    private SimAddFragment list;
    private Fragment host;

    @Before
    public void signInWithANetworkAndALamp() throws Exception {
        net = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(net));
        addLamp(net);
        AppSettings.setHomeStyle(0);    // the list style, whose rows TargetAdapterHelper.bindTarget fills
        list = open(SimAddFragment.class, null);
    }

    @Test
    public void deviceListShowsTheNetworksDevices() {
        RecyclerView rv = list.getView().findViewById(R.id.rvDevice);
        assertTrue(waitFor(() -> rv.getChildCount() > 0));
        assertEquals("Lamp", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    /** A network whose single device comes in (behind the gateway) while its device tab is shown: the tab lists it. */
    @Test
    public void theDeviceTabListsANetworksSingleDevice() throws Exception {
        GlobalNetwork other = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(other));
        RecyclerView rv = open(SimAddFragment.class, null).getView().findViewById(R.id.rvDevice);
        idle(500);
        DeviceInfo lamp = other.createDevice(0x0101, "Desk lamp", null, null);
        lamp.shortId = 0x8009;
        gatewayWith(other, lamp);
        // its row alone: the phone, a node of the network (its route in the gateway's lan), is no device of it
        assertTrue(waitFor(() -> rv.isShown() && rv.getChildCount() == 1
                && "Desk lamp".equals(((TextView) rv.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString())));
    }

    @Test
    public void addButtonLeadsThroughTheGuideToPairing() {
        tap(list.getView().findViewById(R.id.tvAdd));
        idle(200);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide);
        tap(guide.findViewById(R.id.tvBle));
        assertTrue(waitFor(() -> page() instanceof SimAddDevice));
    }

    /** Opens the control host for a device as the lists do and returns its tab of the given class, put on screen. */
    private View tab(DeviceInfo dev, Class<?> type) {
        Bundle b = new Bundle();
        b.putInt("shortId", dev.shortId);
        b.putString("uniId", dev.devId.toString());
        b.putInt("type", dev.type);
        main.replaceFragment(page(), SimControlFragment.class, b);
        idle(300);
        host = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SimControlFragment && f.isAdded()).reduce((x, y) -> y).get();
        java.util.List<Fragment> tabs = host.getChildFragmentManager().getFragments();
        Fragment tab = tabs.stream().filter(type::isInstance).findFirst().get();
        ((ViewPager) host.getView().findViewById(R.id.vp_content)).setCurrentItem(tabs.indexOf(tab), false);
        idle(300);
        return tab.getView();
    }

    /** A sensor switch's sensitivity and trigger time are saved on it through the gateway and read back on its page. */
    @Test
    public void aSensorSwitchsParametersAreSavedAndReadBack() throws Exception {
        DeviceInfo sw = net.createDevice(0x0261, "Switch", null, null);
        sw.shortId = 0x800F;
        MeshGateway gateway = gatewayWith(net, sw);
        View page = tab(sw, SensorSwitchParamFragment.class);
        // the page has read the switch's parameters, and the switch is out of the busy gap of that read (a user is slower)
        assertTrue(waitFor(() -> page.findViewById(R.id.tvConfigure).hasOnClickListeners() && !net.getDeviceByShortId(sw.shortId).isBusy()));
        tap(page.findViewById(R.id.tvConfigure));
        ((Switch) page.findViewById(R.id.swSensing)).setChecked(true);
        ((EditText) page.findViewById(R.id.etSensing)).setText("40");
        ((EditText) page.findViewById(R.id.etTriggerTime)).setText("12");
        tap(page.findViewById(R.id.tvConfigure));
        assertTrue(waitFor(() -> gateway.values.containsKey(sw.shortId) && gateway.values.get(sw.shortId).containsKey(5)));
        assertEquals(40, gateway.values.get(sw.shortId).get(5)[0]);
        View again = tab(sw, SensorSwitchParamFragment.class);
        assertTrue(waitFor(() -> "12".equals(((TextView) again.findViewById(R.id.etTriggerTime)).getText().toString())));
        assertEquals("40", ((TextView) again.findViewById(R.id.etSensing)).getText().toString());
    }

    /** The lamp deleted from its page's menu: it is told to leave the mesh, and it leaves the network. */
    @Test
    public void theLampIsDeletedFromItsPagesMenu() throws Exception {
        DeviceInfo lamp = net.getAllDevices().get(0);
        gatewayWith(net, lamp);
        tab(lamp, SimColorControlFragment.class);
        tap(host.getView().findViewById(R.id.iv_more));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete) != null));
        Dialog menu = ShadowDialog.getLatestDialog();
        tap(menu.findViewById(R.id.tv_delete));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).hasOnClickListeners()));    // are you sure
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        assertTrue(waitFor(() -> net.findDevice(lamp.devId) == null));
    }

    /** A door sensor's open action bound to the lamp on its page: the sensor's slot 0 holds the lamp, and the page names it. */
    @Test
    public void aDoorSensorIsBoundToTheLampThroughTheGateway() throws Exception {
        DeviceInfo door = net.createDevice(0x0301, "Door", null, null);
        door.shortId = 0x800D;
        MeshGateway gateway = gatewayWith(net, door);
        View sensor = tab(door, DoorSensorFragment.class);
        TextView target = sensor.findViewById(R.id.tv_target0_name);
        assertTrue(waitFor(() -> target.getText().length() > 0));     // the page has read the sensor's slots
        tap(sensor.findViewById(R.id.tv_save));               // edit
        tap(sensor.findViewById(R.id.rl_item0));
        assertTrue(waitFor(() -> page() instanceof SensorBindFragment && page().getView() != null));
        RecyclerView targets = page().getView().findViewById(R.id.recycler);
        assertTrue(waitFor(() -> targets.getAdapter().getItemCount() > 0));
        targets.measure(0, 0);
        targets.layout(0, 0, 1080, 1920);
        assertEquals("Lamp", ((TextView) targets.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        tap(targets.getChildAt(0));
        assertTrue(waitFor(() -> gateway.groups.containsKey(door.shortId) && gateway.groups.get(door.shortId)[0] == (short) 0x8007));
        assertTrue(waitFor(() -> "Lamp".equals(target.getText().toString())));
    }

    /** A key panel opened from its row on the device tab: its devices tab names the panel beside its picture, above its keys. */
    @Test
    public void aPanelOpenedFromTheDeviceTabNamesItself() {
        DeviceInfo panel = net.createDevice(0x0412, "Hall panel", null, null);
        panel.shortId = 0x800E;
        assertTrue(net.connectDevice(panel, null, false));
        RecyclerView rv = list.getView().findViewById(R.id.rvDevice);
        assertTrue(waitFor(() -> rowShowing(rv, "Hall panel") != null));
        tap(rowShowing(rv, "Hall panel"));
        assertTrue(waitFor(() -> page() instanceof SimControlFragment || page().getParentFragment() instanceof SimControlFragment));
        idle(300);
        Fragment host = page() instanceof SimControlFragment ? page() : page().getParentFragment();
        View tab = host.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SensorControlFragment).findFirst().get().getView();
        assertTrue(waitFor(() -> tab.findViewById(R.id.tv_name).isShown()
                && "Hall panel".equals(((TextView) tab.findViewById(R.id.tv_name)).getText().toString())));
    }

    /** A key panel's first key bound to the lamp on its devices tab: back on the tab (not opened again), the key's row names the lamp. */
    @Test
    public void aPanelsKeyBoundToTheLampIsListedWithIt() throws Exception {
        DeviceInfo panel = net.createDevice(0x0412, "Panel", null, null);
        panel.shortId = 0x800E;
        MeshGateway gateway = gatewayWith(net, panel);
        RecyclerView keys = tab(panel, SensorControlFragment.class).findViewById(R.id.rv_bind);
        assertTrue(waitFor(() -> rowShowing(keys, "Bind target1") != null));
        tap(rowShowing(keys, "Bind target1"));
        assertTrue(waitFor(() -> page() instanceof SensorBindFragment && page().getView() != null));
        RecyclerView targets = page().getView().findViewById(R.id.recycler);
        assertTrue(waitFor(() -> rowShowing(targets, "Lamp") != null));
        tap(rowShowing(targets, "Lamp"));
        assertTrue(waitFor(() -> gateway.groups.containsKey(panel.shortId) && gateway.groups.get(panel.shortId)[0] == (short) 0x8007));
        // the bind page goes back to the tab, whose list (a new view) is the one on screen
        assertTrue(waitFor(() -> main.findViewById(R.id.rv_bind) != null && main.findViewById(R.id.rv_bind).isShown()
                && rowShowing(main.findViewById(R.id.rv_bind), "Lamp") != null));
    }
}
