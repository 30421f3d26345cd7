/*
 * Runs GlobalNetwork against a loopback CloudServer on port 18080 under Robolectric. The server
 * and the CoreData singleton outlive each test, so every test signs up a new random account and
 * creates its own network. @Before creates that network, connects a lamp, puts it in a group and
 * saves a scene, all through GlobalNetwork. Tests then upload the queue or start a full sync
 * through networkRegistry and poll with waitFor until the result shows in the model, because syncs
 * finish on other threads.
 */
package com.ws.up.frame.network;

import com.dalvetec.utils.PortableOrm;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.base.protocol.ProtocolFields;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.CloudServer;
import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A change made through GlobalNetwork goes into the model and the sync queue, up to the cloud and back into a fresh model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkJobsTest {
    /** The loopback cloud on the port that surefire's settings name, once per JVM. */
    public static void startCloud() throws Exception {
        try {
            new CloudServer().start(18080);
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this JVM
        }
    }

    /**
     * Sends body as UTF-8 in a PUT and parses the reply as a JSON object.
     * HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so a rejected request
     * fails the calling test.
     */
    private static JsonObject put(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The verify code that the cloud sends the login id on an owner query about it, as the register page's "Get verify code" asks. */
    public static String verifyCode(String loginId) throws Exception {
        // Asks the cloud for a code for loginId, then reads that code back from the cloud's /sent/
        // record as the "code" member.
        put("/environment/owner/test", "{\"authTo\":\"" + loginId + "\"}");
        try (java.io.InputStream in = new URL("http://127.0.0.1:18080/sent/" + loginId).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsString();
        }
    }

    /** Registers and signs in a new user, then switches CoreData to that account, as the app does after login. */
    public static CoreData signIn() throws Exception {
        startCloud();
        // Both application contexts are set before CoreData.getInstance() is first called below.
        PortableOrm.appContext = RuntimeEnvironment.getApplication();
        CoreData.application = RuntimeEnvironment.getApplication();
        // A random login lets signIn run again in the same JVM without meeting an account that
        // already exists.
        String login = UUID.randomUUID() + "@example.com";
        // Registration needs the verify code under env.result. The phone session reply then gives
        // the userId and tokens.accessToken that switchAccount takes.
        put("/user/loginIds/" + login, "{\"newUserInfo\":{\"password\":\"pw\"},\"env\":{\"result\":\"" + verifyCode(login) + "\"}}");
        JsonObject s = put("/user/loginIds/" + login + "/sessions/phone", "{\"password\":\"pw\"}");
        String userId = s.get("userId").getAsString();
        CoreData core = CoreData.getInstance();
        core.switchAccount(login, userId, s.getAsJsonObject("tokens").get("accessToken").getAsString(), userId);
        return core;
    }

    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart, so it waits about 10 s. The last check after the
        // loop gives the result, and a condition that is true at once returns without sleeping.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(100);
        return cond.getAsBoolean();
    }

    private CoreData core;
    private GlobalNetwork net;
    private DeviceInfo lamp;
    private GroupItem group;
    private BatchRecord scene;

    @Before
    public void createNetworkWithDeviceGroupAndScene() throws Exception {
        core = signIn();
        CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
        // The future completes with null on any code other than SUCC, so the assert below fails
        // with its message instead of waiting out the 60 s.
        core.networkManager.createNetwork("Home", (code, msg, n) -> created.complete(code == ProcCodes.SUCC ? n : null));
        // the callback comes after the new network's full sync, which may wait for its parts
        net = created.get(60, TimeUnit.SECONDS);
        assertNotNull("the cloud created the network", net);

        lamp = net.createDevice(0x0101, "Lamp", null, null);
        // Short id 7 is set by hand before connecting. aDeviceFoundAgainIsAddedAgainAtOnce expects
        // the lamp to keep it.
        lamp.shortId = 7;
        assertTrue(net.connectDevice(lamp, null, false));
        group = net.createGroup("Living", 3);
        assertTrue(net.addGroup(group));
        // Puts the lamp into slot 0 of the group, addressed by the two short ids, so
        // getMembers(group) returns the lamp.
        assertTrue(net.setGroupSlot(lamp.devId, 0, group.shortId, lamp.shortId));
        scene = new BatchRecord(net.getNetworkId());
        scene.sceneId = UniId.randomUUID();
        scene.name = "Evening";
        assertTrue(net.updateDeviceTimer(scene, null));
    }

    @Test
    public void transactionsChangeTheModelAndAreQueuedForSync() {
        assertEquals("Lamp", net.findDevice(lamp.devId).name);
        assertEquals(lamp.devId, net.getMembers(group.groupId).get(0).devId);
        assertEquals("Evening", net.getScene(scene.sceneId).name);
        // This test uploads nothing, so the changes from @Before are still waiting in the queue.
        assertTrue(core.networkRegistry.hasPendingSync());
    }

    @Test
    public void uploadedChangesMergeIntoAFreshModel() throws Exception {
        // trySyncAll is retried until it reports the queue uploaded.
        assertTrue("the queue was uploaded", waitFor(() -> core.networkRegistry.trySyncAll(true)));

        core.networkManager.removeNetwork(net);
        // The restored model starts without the lamp, as the next line asserts, so everything
        // found later came from the cloud.
        GlobalNetwork fresh = core.networkManager.restoreNetwork(net.getInfo());
        assertEquals(null, fresh.findDevice(lamp.devId));
        fresh.scheduleFullSync(3600_000L);
        assertTrue(core.networkRegistry.syncNetworkIfNeeded(fresh, true, true));

        assertTrue("the cloud's transactions were merged", waitFor(() -> fresh.findDevice(lamp.devId) != null
                && fresh.getScene(scene.sceneId) != null && !fresh.getMembers(group.groupId).isEmpty()));
        assertEquals("Lamp", fresh.findDevice(lamp.devId).name);
        assertEquals("Living", fresh.getGroup(group.groupId).name);
    }

    @Test
    public void aReadingStaysWhenTheCloudSendsTheDeviceBack() throws Exception {
        ProtocolFields.ValueMap report = new ProtocolFields.ValueMap();
        // Stores the value 5 under key 0x10 in the lamp's record before the cloud's copy of the
        // lamp comes back.
        report.entries.put(0x10, new ProtocolMessages.LongTlv(0x10, 5));
        net.saveInfo(lamp.devId, report);
        net.scheduleFullSync(3600_000L);
        // the light sync: it uploads the queue, then reads the cloud's transactions (the lamp's own among them) back
        assertTrue(core.networkRegistry.syncNetworkIfNeeded(net, true, true));

        // Identity, not equality: once the model holds a different DeviceInfo object, the cloud's
        // copy has replaced the local one.
        assertTrue("the cloud's copy of the lamp was applied", waitFor(() -> net.findDevice(lamp.devId) != lamp));
        // -1 would come back if the key were missing, so 5 shows that the reading survived the
        // replacement.
        assertEquals(5L, net.findDevice(lamp.devId).getTimer().readLong(0x10, -1L));
    }

    /** A device that the add page finds again, online in the network already, is added again at once under its short id. */
    @Test
    public void aDeviceFoundAgainIsAddedAgainAtOnce() throws Exception {
        net.getOrCreateState(lamp.devId).isOnline = true;
        // found is a new object with the lamp's devId but without short id 7. The add succeeds
        // only if it picks up 7 from the online lamp passed as the third argument.
        DeviceInfo found = net.createDevice(0x0101, "Lamp", null, null);
        found.devId = lamp.devId;
        CommDetectors.DeviceLowInfo low = new CommDetectors.DeviceLowInfo(new NetworkModels.DeviceRecordBase(net.getNetworkId()), lamp.devId, null, -50) { };
        CompletableFuture<Integer> done = new CompletableFuture<>();
        assertTrue(net.dispatcher.submit(new NetTrans.AddDeviceTrans(found, low, lamp).setCallback((t, code, msg) -> done.complete(code))));
        assertEquals(TransDispatcher.SUCC, (int) done.get(10, TimeUnit.SECONDS));
        assertEquals(7, net.findDevice(lamp.devId).shortId);
    }

    /** The network in use, deleted while a device is being added to it, is no longer the one in use. */
    @Test
    public void theCurrentNetworkRemovedWhileADeviceIsAddedIsNoLongerCurrent() throws Exception {
        assertTrue(core.networkManager.setCurrentNetwork(net));
        DeviceInfo plug = net.createDevice(0x0101, "Plug", null, null);
        plug.shortId = -1;      // as a scan finds it: its join gives it a short id
        CommDetectors.DeviceLowInfo low = new CommDetectors.DeviceLowInfo(new DeviceRecordBase(net.getNetworkId()), plug.devId, null, -50) { };
        assertTrue(net.dispatcher.submit(new NetTrans.AddDeviceTrans(plug, low)));
        // Waits until the add is running in the dispatcher, so that the removal happens while it
        // is still in progress.
        assertTrue("the add waits for the plug's join", waitFor(() -> net.dispatcher.activeCount() > 0));
        core.networkManager.removeNetwork(net);
        assertEquals(null, core.networkManager.getLocalNetwork());
    }

    @Test
    public void aRoomAndALanMadeWhileAFullSyncIsReadStay() throws Exception {
        ConditionRecord room = new ConditionRecord(net.getNetworkId());
        room.tagId = UniId.randomUUID();
        room.name = "Kitchen";
        DeviceRecordBase lan = new DeviceRecordBase(net.getNetworkId());
        lan.lanId = UniId.randomUUID();
        lan.lanType = 1;
        lan.setExtend(new NetworkModels.AlertRecord(lan));
        // The time is taken before the sync is asked for, so getLastFullSync() >= sent can only
        // come from this sync.
        long sent = System.currentTimeMillis();
        // the sync's answer restores the network under the manager's lock: it is applied only after the room is made
        synchronized (core.networkManager) {
            core.networkRegistry.setNetworkInvalid(net.getNetworkId(), net.getNetworkName(), false);
            assertTrue(net.updateSceneItem(room, null));
            assertTrue(net.queueUpdate(new NetworkRequest.LanRequest.SaveLan(net, lan, true)));
        }

        assertTrue("the sync was applied", waitFor(() -> net.getLastFullSync() >= sent));
        assertTrue("the room stays", net.getTagIds().contains(room.tagId));
        assertNotNull("the lan stays", net.getLanConfig(lan.lanId));
    }

    @Test
    public void aSceneMadeWhileAFullSyncIsAppliedStays() throws Exception {
        BatchRecord made = new BatchRecord(net.getNetworkId(), UniId.randomUUID(), "Night");
        long sent = System.currentTimeMillis();
        // the apply tells of the devices it kept before it reads the scenes: the scene is made then
        net.networkListeners.add(new NetworkDispatcher.NoOpListener() {
            @Override
            public void onPhoneConnected(GlobalNetwork network, DeviceInfo device) {
                // The guard stops the scene being made twice if this callback fires for more than
                // one device.
                if (network.getScene(made.sceneId) == null) network.updateDeviceTimer(made, null);
            }
        });
        core.networkRegistry.setNetworkInvalid(net.getNetworkId(), net.getNetworkName(), false);

        assertTrue("the sync was applied", waitFor(() -> net.getLastFullSync() >= sent));
        assertNotNull("the scene stays", net.getScene(made.sceneId));
    }

    @Test
    public void aFullSyncAfterTheUploadKeepsTheUploadedItems() throws Exception {
        assertTrue("the queue was uploaded", waitFor(() -> core.networkRegistry.trySyncAll(true)));
        long sent = System.currentTimeMillis();
        core.networkRegistry.setNetworkInvalid(net.getNetworkId(), net.getNetworkName(), false);

        assertTrue("the sync was applied", waitFor(() -> net.getLastFullSync() >= sent));
        assertNotNull("the lamp stays", net.findDevice(lamp.devId));
        assertNotNull("the group stays", net.getGroup(group.groupId));
        assertEquals("its member stays", lamp.devId, net.getMembers(group.groupId).get(0).devId);
        assertNotNull("the scene stays", net.getScene(scene.sceneId));
    }

    @Test
    public void aFullSyncWhoseConfigFailsToParseKeepsTheItems() throws Exception {
        assertTrue("the queue was uploaded", waitFor(() -> core.networkRegistry.trySyncAll(true)));
        // a key entry that lacks its key type
        put("/network/networks/" + net.getNetworkId() + "/configInfo", "{\"accessToken\":\"" + core.accountServer.getAccessToken()
                + "\",\"configInfo\":{\"keyInfo\":[{\"keyID\":1}]}}");
        core.networkRegistry.setNetworkInvalid(net.getNetworkId(), net.getNetworkName(), true);

        // Checked right after the call, with no waitFor.
        assertNotNull("the lamp stays", net.findDevice(lamp.devId));
    }

    @Test
    public void aRemoteForceDeletedLeavesItsBlasterAndTheBlastersOtherRemotes() throws Exception {
        DeviceInfo blaster = net.createDevice(NetworkModels.DeviceCatalog.RemoteTypes.IR_BLASTER, "Blaster", null, null);
        // The blaster and both remotes get short ids by hand. The TV and the AC are created with
        // the blaster as their last argument.
        blaster.shortId = 0x8009;
        assertTrue(net.connectDevice(blaster, null, false));
        DeviceInfo tv = net.createDevice(NetworkModels.DeviceCatalog.SmartDeviceType.tv, "TV", null, blaster);
        tv.shortId = 0x8010;
        assertTrue(net.connectDevice(tv, null, false));
        DeviceInfo ac = net.createDevice(NetworkModels.DeviceCatalog.SmartDeviceType.airConditioner, "AC", null, blaster);
        ac.shortId = 0x8011;
        assertTrue(net.connectDevice(ac, null, false));
        CompletableFuture<Integer> done = new CompletableFuture<>();
        NetTrans.DelDeviceTrans del = new NetTrans.DelDeviceTrans(tv.devId, true);     // the delete failed dialog's force delete
        del.setCallback((t, code, msg) -> done.complete(code));
        net.dispatcher.submit(del);
        assertEquals(TransDispatcher.SUCC, (int) done.get(30, TimeUnit.SECONDS));
        assertTrue(net.findDevice(tv.devId) == null);
        assertNotNull(net.findDevice(blaster.devId));
        // The one device left on the blaster is the AC.
        assertEquals(1, net.getDevicesOfNode(blaster).size());
    }

    /** A plug's socket linked to a device: the socket's own setting ("slot0") leaves the plug, its other settings stay. */
    @Test
    public void aConfigUpdateOfKeysToDeleteDeletesThem() throws Exception {
        // The lamp first gets both a "slot0" setting and "power" 5. Its callback is ignored, and
        // the transaction below then names only "slot0" to delete.
        net.modifyDeviceProps(lamp.devId, java.util.Map.of("slot0", "{\"icon\":3}", "power", 5), (code, msg) -> { });
        CompletableFuture<Integer> done = new CompletableFuture<>();
        net.dispatcher.submit(new NetTrans.UpdateDeviceConfTrans(lamp.devId, null, Collections.singleton("slot0"))
                .setCallback((t, code, msg) -> done.complete(code)));
        assertEquals(TransDispatcher.SUCC, (int) done.get(10, TimeUnit.SECONDS));
        assertEquals(null, net.findDevice(lamp.devId).prop.get("slot0"));
        assertEquals(5, net.findDevice(lamp.devId).prop.get("power"));
    }

    @Test
    public void aFullSyncAfterAGatewayRegisteredBringsItsLanAndRoute() throws Exception {
        MeshGateway gateway = new MeshGateway(0);
        // The gateway registers with the test account's token and network id, and it maps the
        // lamp's devId to its short id 7. It stops before the sync, so the sync can only find what
        // the cloud stored.
        assertEquals(200, gateway.register("http://127.0.0.1:18080", core.accountServer.getAccessToken().toString(), net.getNetworkId().toString(),
                "02:00:00:00:0a:01", Collections.singletonMap(lamp.devId.toString(), 7)));
        gateway.stop();
        long sent = System.currentTimeMillis();
        core.networkRegistry.setNetworkInvalid(net.getNetworkId(), net.getNetworkName(), false);

        assertTrue("the sync was applied", waitFor(() -> net.getLastFullSync() >= sent));
        DeviceRecordBase lan = net.getLans().stream().filter(l -> l.lanType == 2).findFirst().orElse(null);
        assertNotNull("the gateway's lan", lan);
        // One link: the lamp's route from the map given at registration.
        assertEquals("the lamp's route to it", 1, net.getLinksOf(lan.lanId).size());
    }
}
