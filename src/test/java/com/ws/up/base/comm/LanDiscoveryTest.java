/*
 * Before each test, starts a loopback mesh gateway on port 18188 and a NetManager on port 28170,
 * feeds the manager a Wi-Fi event whose addresses point at those ports, and opens a LAN session
 * for it. The tests bind a device to the gateway's address, register a wait for a reply, start the
 * session's heartbeat, and check that the gateway is found and that its frame completes the wait.
 * Setup order matters. The application context and CoreData come first, then the scheduler's first
 * pass is allowed to run before the Wi-Fi event, and the session is created only after that event.
 */
package com.ws.up.base.comm;

import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.TaskScheduler;
import com.ws.up.base.packet.CommPacket;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone's LAN network with the gateway stand-in on loopback: discovery, and the gateway's frames reaching a device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanDiscoveryTest {
    private MeshGateway gateway;
    private NetManager manager;
    private LanNetwork lan;
    private UniId lanId;

    @Before
    public void openTheLan() throws Exception {
        // The context is set before CoreData.getInstance builds the core.
        PortableOrm.appContext = CoreData.application = RuntimeEnvironment.getApplication();
        CoreData.getInstance();
        gateway = new MeshGateway(18188).start();
        manager = new NetManager(28170);
        // its first state read (a task it posts) closes every session while the Wi-Fi is down: let it pass first
        CompletableFuture<Void> read = new CompletableFuture<>();
        // The completion is posted from inside another posted task, and setup waits up to 30
        // seconds for it.
        TaskScheduler.getInstance().post(() -> TaskScheduler.getInstance().post(() -> read.complete(null)));
        read.get(30, TimeUnit.SECONDS);
        // the Wi-Fi as the phone sees it, loopback only (28170: 28168 may be taken by a running app)
        LanComm.WifiInfo2 wifi = new LanComm.WifiInfo2();
        wifi.uniId = lanId = UniId.randomUUID();
        // The host address uses the manager's own port and the broadcast address uses the
        // gateway's, so what the session broadcasts lands on the gateway.
        wifi.hostAddr = new CommAddr(new CommAddr.IpAddr("127.0.0.1", 28170), 1);
        wifi.broadcastAddr = new CommAddr(new CommAddr.IpAddr("127.0.0.1", 18188), 2);
        wifi.bssid = new CommAddr.MacAddr(new byte[6]);
        manager.eventListener.onDeviceEvent(wifi);
        NetworkModels.DeviceRecordBase lanConf = new NetworkModels.DeviceRecordBase(UniId.randomUUID());
        // The record's lanId ties the new session to the Wi-Fi event just delivered.
        lanConf.lanId = wifi.uniId;
        lanConf.lanType = 1;
        lanConf.setExtend(new NetworkModels.AlertState(lanConf));
        lan = (LanNetwork) manager.createSession(lanConf);
        // Polls up to 300 times at 100 ms, about 30 seconds, for session state value 3. The tests
        // run after the loop either way.
        for (int i = 0; i < 300 && lan.getState().getValue() != 3; i++) Thread.sleep(100);
    }

    @After
    public void close() {
        // Closing the session and stopping the gateway frees both ports for the next test's setup.
        lan.close();
        gateway.stop();
    }

    @Test
    public void heartbeatDiscoversTheGatewayAndItsFramesReachADeviceBoundToIt() throws Exception {
        CompletableFuture<CommDetectors.RepLowInfo> found = new CompletableFuture<>();
        manager.deviceEvents.add(new CommDetectors.CommListener() {
            @Override public void onLowInfoChanged(CommDetectors.DeviceLowInfo info) {
                // Only RepLowInfo events complete the future; other device info is ignored.
                if (info instanceof CommDetectors.RepLowInfo) found.complete((CommDetectors.RepLowInfo) info);
            }
        });
        CommAddr at = new CommAddr(new CommAddr.IpAddr("127.0.0.1", 18188), 2);
        // The address carries the LAN id, so it matches the session opened in setup.
        at.setHostAndLanIds(null, lanId);
        manager.getDevice(at).addListener(new CommDevice.CommCallback());   // a device bound to the gateway, as BaseDevice.bindAddr does
        CommPacket rx = new CommPacket(at);
        CompletableFuture<Integer> received = new CompletableFuture<>();
        assertTrue(manager.receiveReply(rx, new CommDevice.StateListener() {    // BaseDevice's sendSafe: wait for the reply
            @Override public void onReceived(CommPacket p, int state) { received.complete(state); }
        }));
        // The heartbeat starts only after the listener and the wait are in place, so neither the
        // discovery nor the reply can arrive before they are.
        assertTrue(lan.startHeartbeat(3000));

        CommDetectors.RepLowInfo info = found.get(5, TimeUnit.SECONDS);
        assertEquals(gateway.shortId, info.repInfo.shortId);
        assertEquals(gateway.devType, info.repInfo.devType);
        assertEquals(0, (int) received.get(5, TimeUnit.SECONDS));
        // A positive offset shows that bytes were written into the waiting packet.
        assertTrue(rx.offset > 0);
    }

    @Test
    public void aReplyReachesTheNextWaitAfterAnEarlierWaitTimedOut() throws Exception {
        CommAddr at = new CommAddr(new CommAddr.IpAddr("127.0.0.1", 18188), 2);
        at.setHostAndLanIds(null, lanId);
        CommDevice gw = manager.getDevice(at);
        gw.addListener(new CommDevice.CommCallback());
        CompletableFuture<Integer> first = new CompletableFuture<>(), second = new CompletableFuture<>();
        // Two waits on the same device, with 100 and 6000 as their last arguments. Both are
        // registered before any heartbeat, so no frame can arrive yet.
        assertTrue(gw.receivePacket(new CommPacket(at), new CommDevice.StateListener() {
            @Override public void onReceived(CommPacket p, int state) { first.complete(state); }
        }, 100));
        assertTrue(gw.receivePacket(new CommPacket(at), new CommDevice.StateListener() {
            @Override public void onReceived(CommPacket p, int state) { second.complete(state); }
        }, 6000));
        assertEquals(1, (int) first.get(5, TimeUnit.SECONDS));     // the first wait timed out
        // The heartbeat starts only after the first wait has reported, so the gateway's frame can
        // only go to the remaining wait.
        assertTrue(lan.startHeartbeat(3000));
        assertEquals(0, (int) second.get(8, TimeUnit.SECONDS));    // the gateway's answer goes to the second
    }
}
