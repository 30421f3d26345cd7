package com.oe.platform.android;

import android.support.v7.widget.RecyclerView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.SimStatusFragment;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Test;

import java.util.Map;

import stubs.MeshGateway;

import static org.junit.Assert.assertTrue;

/**
 * A preset scene run from the scene page. A class, so a JVM, of its own: after GroupScenePagesTest's earlier tests in the
 * same process the scene's frame did not reach the gateway (README).
 */
public class PresetScenePagesTest extends AppTestBase {

    /** The preset "Come home" turns on the All group (short id 0): the lamp behind the gateway, which holds no group. */
    @Test
    public void comeHomeReachesTheLampThroughTheGateway() throws Exception {
        GlobalNetwork net = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(net));
        DeviceInfo lamp = addLamp(net);
        MeshGateway gateway = gatewayWith(net, lamp);
        RecyclerView list = open(SimStatusFragment.class, null).getView().findViewById(R.id.rv);
        String comeHome = AppHelper.getString(R.string.come_home);
        assertTrue(waitFor(() -> rowShowing(list, comeHome) != null));
        tap(rowShowing(list, comeHome).findViewById(R.id.tvExecute));
        assertTrue(waitFor(() -> {
            Map<Integer, byte[]> kept = gateway.values.get(lamp.shortId);
            return kept != null && kept.containsKey(0) && kept.get(0)[0] == 1;
        }));
    }
}
