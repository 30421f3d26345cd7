package com.oe.platform.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The power switch of the sim style's device list (grid rows): the phone is on the Wi-Fi of a LAN gateway (stand-in on
 * 127.0.0.1:18188) that joined the network with the lamp behind it; tapping "on" sends the lamp's command frame to the
 * gateway, whose reply turns the lamp on in the app. The phone has Bluetooth LE and it is on: the app asks for it
 * before a switch (BluetoothLocationHelper), and with Bluetooth off it waits for the user's answer to that dialog.
 */
public class DevicePowerTest extends AppTestBase {
    static final String BSSID = "02:00:00:00:0a:01";

    @Test
    public void tappingOnTurnsTheLampOnThroughTheGateway() throws Exception {
        MeshGateway gateway = new MeshGateway(18188).start();
        try {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("Home");
            shadowOf(wifi).setBSSID(BSSID);
            shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
            WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(true);
            shadowOf(wm).setConnectionInfo(wifi);
            Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);     // as Android tells of a joined Wi-Fi
            connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendStickyBroadcast(connected);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

            GlobalNetwork net = signInToANewNetwork();
            assertTrue(AppSettings.switchNetwork(net));
            DeviceInfo lamp = net.createDevice(0x0101, "Lamp", null, null);
            lamp.shortId = 7;
            String token = CoreData.getInstance().accountServer.getAccessToken().toString();
            assertEquals(200, gateway.register("http://127.0.0.1:18080", token, net.getNetworkId().toString(), BSSID,
                    Collections.singletonMap(lamp.devId.toString(), 7)));
            assertTrue(net.connectDevice(lamp, null, false));     // the phone's own sync then brings the gateway's lan and routes
            assertTrue(waitFor(() -> net.helper2.route(lamp.devId) != null));   // ... and the lan's session, once the phone is on it
            AppSettings.setHomeStyle(1);    // the grid style, whose device rows have on/off buttons
            RecyclerView rv = open(SimAddFragment.class, null).getView().findViewById(R.id.rvDevice);
            assertTrue(waitFor(() -> lampRow(rv) != null && lampRow(rv).findViewById(R.id.llSwitch).getVisibility() == View.VISIBLE));
            lampRow(rv).findViewById(R.id.tvOn).performClick();
            assertTrue(waitFor(() -> gateway.states.containsKey(7)));   // frames to the lamp's short id (its status query, then the command)
            assertTrue(waitFor(() -> net.getOrCreateState(lamp.devId).onOff));   // the gateway's reply: the lamp is on
        } finally {
            gateway.stop();
        }
    }

    private static View lampRow(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.tvName);
            if (name != null && "Lamp".contentEquals(name.getText())) return row;
        }
        return null;
    }
}
