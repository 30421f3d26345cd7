package com.oe.platform.android;

import android.os.Bundle;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.oe.platform.android.styles.sim.SimColorControlFragment;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.oe.platform.android.main.R;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkJobsTest;
import com.ws.up.frame.network.NetworkModels;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Device pages of the sim style against a signed-in account with one network and devices added as the add flow does. */
public class DevicePagesTest extends AppTestBase {
    private GlobalNetwork net;
    private SimControlFragment host;

    @Before
    public void signInWithANetwork() throws Exception {
        CoreData core = NetworkJobsTest.signIn();
        for (int i = 0; i < 2 && net == null; i++) {
            CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
            core.networkManager.createNetwork("Home", (code, msg, n) -> created.complete(code == ProcCodes.SUCC ? n : null));
            net = created.completeOnTimeout(null, 10, TimeUnit.SECONDS).get();
        }
        assertNotNull(net);
        assertTrue(AppSettings.switchNetwork(net));
        idle(200);
    }

    /** Adds a device through the network's transaction dispatcher, as the add-device pages do. */
    private NetworkModels.DeviceInfo add(int type, String name, int shortId) {
        NetworkModels.DeviceInfo dev = net.createDevice(type, name, null, null);
        dev.shortId = shortId;
        CommDetectors.DeviceLowInfo low = new CommDetectors.DeviceLowInfo(
                new NetworkModels.DeviceRecordBase(net.getNetworkId()), dev.devId, null, -40) { };
        CompletableFuture<Integer> done = new CompletableFuture<>();
        NetTrans.AddDeviceTrans trans = new NetTrans.AddDeviceTrans(dev, low, null);
        trans.setCallback((t, code, msg) -> done.complete(code));
        assertTrue(net.dispatcher.submit(trans));
        assertTrue(waitFor(done::isDone));
        return net.findDevice(dev.devId);
    }

    private Bundle args(NetworkModels.DeviceInfo dev) {
        Bundle b = new Bundle();
        b.putInt("shortId", dev.shortId);
        b.putString("uniId", dev.devId.toString());
        b.putInt("type", dev.type);
        b.putInt("devType", dev.type);
        return b;
    }

    /** Opens a page as the screens do and returns it (tab pages may take the "current page" slot). */
    private <T extends android.support.v4.app.Fragment> T show(Class<T> page, Bundle args) {
        main.replaceFragment(page(), (Class) page, args);
        idle(300);
        T shown = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) shown = page.cast(f);
        assertNotNull(page + " not shown", shown);
        return shown;
    }

    private java.util.List<Class<?>> tabsOf(NetworkModels.DeviceInfo dev) {
        host = show(SimControlFragment.class, args(dev));
        android.support.v4.view.ViewPager pager = host.getView().findViewById(R.id.vp_content);
        java.util.List<Class<?>> tabs = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            idle(100);
            tabs.add(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return tabs;
    }


    @Test
    public void controlTabsFitTheDeviceType() {
        assertEquals(java.util.Arrays.asList(SimColorControlFragment.class, com.oe.platform.android.styles.sim.SimSceneFragment.class,
                com.oe.platform.android.styles.sim.SimDeviceTimerFragment.class, com.oe.platform.android.fragment.MusicControlFragment.class,
                com.oe.platform.android.styles.sim.SimInfoFragment.class), tabsOf(add(0x0101, "Lamp", 7)));
        assertEquals(com.oe.platform.android.styles.sim.SimPlugsFragment.class,
                tabsOf(add(NetworkModels.DeviceCatalog.SwitchTypes.OUTLET, "Plug", 8)).get(0));
        assertEquals(com.oe.platform.android.styles.sim.curtain.CurtainFragment.class,
                tabsOf(add(NetworkModels.DeviceCatalog.HomeTypes.curtain, "Curtain", 9)).get(0));
    }

    @Test
    public void renameDialogRenamesTheDevice() {
        NetworkModels.DeviceInfo lamp = add(0x0101, "Lamp", 7);
        com.oe.platform.android.util.NetworkUiHelper.showRenameDialog(new com.oe.platform.android.entity.Target(lamp), null, null);
        idle(200);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.et_name)).setText("Desk lamp");
        d.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> "Desk lamp".equals(net.findDevice(lamp.devId).name)));
    }
}
