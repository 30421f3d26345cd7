package com.oe.platform.android;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.ws.up.frame.network.GlobalNetwork;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The device list of the sim style (the add page) for a signed-in user's network with a lamp. */
public class DevicePagesTest extends AppTestBase {
    private GlobalNetwork net;
    private SimAddFragment list;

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

    @Test
    public void addButtonLeadsThroughTheGuideToPairing() {
        list.getView().findViewById(R.id.tvAdd).performClick();
        idle(200);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide);
        guide.findViewById(R.id.tvBle).performClick();
        assertTrue(waitFor(() -> page() instanceof SimAddDevice));
    }
}
