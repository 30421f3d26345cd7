package com.oe.platform.android;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.CreateRoomFragment;
import com.oe.platform.android.styles.sim.RoomEditFragment;
import com.oe.platform.android.styles.sim.SimEditGroupFragment;
import com.oe.platform.android.styles.sim.SimRoomMemberFragment;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkJobsTest;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Groups, rooms, scenes, timers and security rules made through the sim pages of a signed-in user's network. */
public class GroupScenePagesTest extends AppTestBase {
    private GlobalNetwork net;
    private DeviceInfo lamp;

    @Before
    public void signInWithANetworkAndALamp() throws Exception {
        CoreData core = NetworkJobsTest.signIn();
        CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
        core.networkManager.createNetwork("Home", (code, msg, n) -> created.complete(code == ProcCodes.SUCC ? n : null));
        net = created.get(60, TimeUnit.SECONDS);
        core.networkManager.switchNetwork(net, true);
        lamp = net.createDevice(0x0101, "Lamp", null, null);
        lamp.shortId = 7;
        assertTrue(net.connectDevice(lamp, null, false));
    }


    @Test
    public void aNewRoomIsSavedAndItsMemberPageOpens() {
        CreateRoomFragment create = open(CreateRoomFragment.class, null);
        create.getView().findViewById(R.id.tvAdd).performClick();
        idle(300);
        RoomEditFragment edit = (RoomEditFragment) page();
        ((EditText) edit.getView().findViewById(R.id.et_name)).setText("Kitchen");
        edit.getView().findViewById(R.id.ll_count).performClick();

        assertTrue(waitFor(() -> page() instanceof SimRoomMemberFragment));
        ConditionRecord room = net.getTags().stream().filter(t -> "Kitchen".equals(t.name)).findFirst().orElse(null);
        assertNotNull(room);
    }
}
