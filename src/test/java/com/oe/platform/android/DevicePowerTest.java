package com.oe.platform.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Test;

import stubs.MeshGateway;

import static org.junit.Assert.assertTrue;

/**
 * The power switch of the sim style's device list (grid rows): the phone is on the Wi-Fi of a LAN gateway (stand-in on
 * 127.0.0.1:18188, AppTestBase.gatewayWith) that joined the network with the lamp behind it; tapping "on" sends the
 * lamp's command frame to the gateway, whose reply turns the lamp on in the app. With Bluetooth off the app would wait
 * for the user's answer to its dialog before a switch (BluetoothLocationHelper).
 */
public class DevicePowerTest extends AppTestBase {
    @Test
    public void tappingOnTurnsTheLampOnThroughTheGateway() throws Exception {
        GlobalNetwork net = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(net));
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        AppSettings.setHomeStyle(1);    // the grid style, whose device rows have on/off buttons
        RecyclerView rv = open(SimAddFragment.class, null).getView().findViewById(R.id.rvDevice);
        assertTrue(waitFor(() -> lampRow(rv) != null && lampRow(rv).findViewById(R.id.llSwitch).getVisibility() == View.VISIBLE));
        tap(lampRow(rv).findViewById(R.id.tvOn));
        assertTrue(waitFor(() -> gateway.states.containsKey(lamp.shortId)));   // frames to the lamp's short id (its status query, then the command)
        assertTrue(waitFor(() -> net.getOrCreateState(lamp.devId).onOff));   // the gateway's reply: the lamp is on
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
