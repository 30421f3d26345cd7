package com.ws.up.base.comm;

import com.dalvetec.utils.PortableOrm;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;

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

/** The phone's LAN network discovers the gateway on loopback: its role and device info come back as a low info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanDiscoveryTest {
    @Test
    public void heartbeatDiscoversTheGatewayOnLoopback() throws Exception {
        PortableOrm.appContext = CoreData.application = RuntimeEnvironment.getApplication();
        CoreData.getInstance();
        MeshGateway gateway = new MeshGateway(18188).start();
        try {
            NetManager manager = new NetManager(28170);
            CompletableFuture<CommDetectors.RepLowInfo> found = new CompletableFuture<>();
            manager.deviceEvents.add(new CommDetectors.CommListener() {
                @Override public void onLowInfoChanged(CommDetectors.DeviceLowInfo info) {
                    if (info instanceof CommDetectors.RepLowInfo) found.complete((CommDetectors.RepLowInfo) info);
                }
            });
            // the Wi-Fi as the phone sees it, loopback only (28170: 28168 may be taken by a running app)
            LanComm.WifiInfo2 wifi = new LanComm.WifiInfo2();
            wifi.uniId = UniId.randomUUID();
            wifi.hostAddr = new CommAddr(new CommAddr.IpAddr("127.0.0.1", 28170), 1);
            wifi.broadcastAddr = new CommAddr(new CommAddr.IpAddr("127.0.0.1", 18188), 2);
            wifi.bssid = new CommAddr.MacAddr(new byte[6]);
            manager.eventListener.onDeviceEvent(wifi);
            NetworkModels.DeviceRecordBase lanConf = new NetworkModels.DeviceRecordBase(UniId.randomUUID());
            lanConf.lanId = wifi.uniId;
            lanConf.lanType = 1;
            lanConf.setExtend(new NetworkModels.AlertState(lanConf));
            LanNetwork lan = (LanNetwork) manager.createSession(lanConf);
            for (int i = 0; i < 50 && lan.getState().getValue() != 3; i++) Thread.sleep(100);
            assertTrue(lan.startHeartbeat(3000));

            CommDetectors.RepLowInfo info = found.get(5, TimeUnit.SECONDS);
            assertEquals(gateway.shortId, info.repInfo.shortId);
            assertEquals(gateway.devType, info.repInfo.devType);
            lan.close();
        } finally {
            gateway.stop();
        }
    }
}
