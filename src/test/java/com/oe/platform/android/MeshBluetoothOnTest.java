package com.oe.platform.android;

import android.support.v7.widget.RecyclerView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertTrue;

/** Bluetooth turned on at the add page: the mesh session that its off closed opens again, and a light is found and added. */
public class MeshBluetoothOnTest extends MeshTestBase {
    @Test
    public void bluetoothTurnedOnAtTheAddPageFindsTheLightAndAddsIt() throws Exception {
        GlobalNetwork net = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(net));
        UniId mesh = net.getLans().stream().filter(l -> l.lanType == 1).findFirst().get().lanId;
        assertTrue(waitFor(() -> CoreData.getInstance().stateMachine.findLan(mesh) != null));
        bluetooth(false);       // turned off while the app runs: the phone's mesh sessions close

        SimAddDevice add = open(SimAddDevice.class, null);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowView.innerText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(add.getString(R.string.need_ble_connection_to_add))));
        ShadowDialog.getLatestDialog().dismiss();
        bluetoothOn();
        RecyclerView rows = add.getView().findViewById(R.id.rvDevice);
        assertTrue(advertising(() -> rows.getAdapter().getItemCount() > 0));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        tap(rows.getChildAt(0).findViewById(R.id.add));
        assertTrue(advertising(() -> net.findDevice(LAMP) != null));
    }
}
