package com.oe.platform.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.ws.up.frame.network.GlobalNetwork;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pairing a Bluetooth LE mesh light from the add page: the light stand-in advertises through Robolectric's LE scanner
 * and answers the association over its GATT mesh service.
 */
public class MeshPairingTest extends MeshTestBase {
    @Test
    public void aLightAdvertisedIsShownOnTheAddPageAndAddedToTheNetwork() throws Exception {
        GlobalNetwork net = signInToANewNetwork();      // with its mesh lan and key, which the phone's Bluetooth session opens
        bluetoothOn();
        assertTrue(AppSettings.switchNetwork(net));

        SimAddDevice add = open(SimAddDevice.class, null);
        RecyclerView rows = add.getView().findViewById(R.id.rvDevice);
        assertTrue(advertising(() -> rows.getAdapter().getItemCount() > 0));
        TextView scan = add.getView().findViewById(R.id.tvScanMessage);        // the light's bridge session is the Bluetooth connection
        assertTrue(waitFor(() -> add.getString(R.string.searching_device).equals(scan.getText().toString())));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("RGBCW light", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());

        tap(rows.getChildAt(0).findViewById(R.id.add));
        assertTrue(advertising(() -> net.findDevice(LAMP) != null));
        assertEquals(light.deviceId(), net.findDevice(LAMP).shortId);
        long added = System.currentTimeMillis();       // joined, the light no longer announces itself: still one row
        assertTrue(advertising(() -> System.currentTimeMillis() - added > 2500));
        assertEquals(1, rows.getAdapter().getItemCount());

        AppSettings.setHomeStyle(1);    // the device list's grid rows, with on/off buttons
        RecyclerView list = open(SimAddFragment.class, null).getView().findViewById(R.id.rvDevice);
        assertTrue(advertising(() -> row(list) != null && row(list).findViewById(R.id.llSwitch).getVisibility() == View.VISIBLE));
        tap(row(list).findViewById(R.id.tvOn));
        // through the phone's bridge to the light's id: the write of control code 0 (on/off, 0x20 | 0), on
        assertTrue(advertising(() -> light.blocks.stream().anyMatch(b -> b[0] == 0 && b[1] == 0x20 && b[2] == 1)));
        tap(row(list).findViewById(R.id.tvOff));
        assertTrue(advertising(() -> light.blocks.stream().anyMatch(b -> b[0] == 0 && b[1] == 0x20 && b[2] == 0)));
        // reached through the phone's own mesh lan, a route it delivers on itself: the row shows the light online
        assertTrue(advertising(() -> main.getString(R.string.online).contentEquals(((TextView) row(list).findViewById(R.id.tvStatus)).getText())));
    }
}
