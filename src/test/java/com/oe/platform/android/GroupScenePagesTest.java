/*
 * End-to-end Robolectric tests drive the sim-style pages (rooms, groups, scenes, timers, triggers,
 * security and data) with taps, dialogs and long presses. Each test then checks the result in the
 * GlobalNetwork model, on screen, and, where a MeshGateway stub is attached, in the mesh state
 * that stub records. Every test starts from the @Before setup: a signed-in account, a fresh
 * network named Home made current, and one lamp in it. Records the page under test only reads are
 * seeded straight into the model, while the step being checked goes through the UI. Later effects
 * are awaited with waitFor and short idle pauses rather than asserted at once.
 */
package com.oe.platform.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.CreateRoomFragment;
import com.oe.platform.android.styles.sim.GroupEmptyFragment;
import com.oe.platform.android.styles.sim.RecentFragment;
import com.oe.platform.android.styles.sim.RoomEditFragment;
import com.oe.platform.android.styles.sim.SimEditGroupFragment;
import com.oe.platform.android.styles.sim.SceneDetailFragment;
import com.oe.platform.android.styles.sim.SceneTriggerEditFragment;
import com.oe.platform.android.styles.sim.SelectTriggerSourceFragment;
import com.oe.platform.android.styles.sim.SecurityEditFragment;
import com.oe.platform.android.styles.sim.SimRoomFragment;
import com.oe.platform.android.styles.sim.SimRoomMemberFragment;
import com.oe.platform.android.styles.sim.SimSecurityFragment;
import com.oe.platform.android.styles.sim.SimStatusFragment;
import com.oe.platform.android.styles.sim.SimStyleFragment;
import com.oe.platform.android.styles.sim.SimTaskListFragment;
import com.oe.platform.android.styles.sim.StatisticModule;
import com.oe.platform.android.styles.sim.TimerEditFragment;
import com.oe.platform.android.styles.sim.TimerListFragment;
import com.oe.platform.android.styles.sim.WebMainDataFragment;
import com.oe.platform.android.util.AppHelper;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkJobsTest;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.HostInLan;
import com.ws.up.frame.network.NetworkModels.ScheduleRecord;
import com.ws.up.frame.network.NetworkModels.TagItem;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.network.NetworkRequest;
import com.ws.up.frame.scene.AutoScene;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Groups, rooms, scenes, timers and security rules made through the sim pages of a signed-in user's network, and a preset scene run. */
public class GroupScenePagesTest extends AppTestBase {
    /**
     * The network made in setup, used by every test and by the helpers addDevice and addGateway.
     */
    private GlobalNetwork net;
    /**
     * The lamp added in setup; its devId and shortId are what the room, group, gateway and
     * data-page checks look for, and addGateway uses its devId as the route's host id.
     */
    private DeviceInfo lamp;

    /**
     * JUnit runs this before each test, so every test gets a newly created network rather than one
     * left by an earlier test.
     */
    @Before
    public void signInWithANetworkAndALamp() throws Exception {
        CoreData core = NetworkJobsTest.signIn();
        CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
        // The callback hands the network on only when the code is ProcCodes.SUCC; any other code
        // completes the future with null.
        core.networkManager.createNetwork("Home", (code, msg, n) -> created.complete(code == ProcCodes.SUCC ? n : null));
        // Waits at most 60 seconds; if the callback never runs, get throws TimeoutException and
        // the test fails before any page opens.
        net = created.get(60, TimeUnit.SECONDS);
        // Makes the new network the current one before the lamp is added and before any page
        // opens.
        core.networkManager.switchNetwork(net, true);
        // addLamp belongs to the base class; the tests below find its row by the name "Lamp".
        lamp = addLamp(net);
    }

    @Test
    public void aNewRoomIsSavedAndTakesTheLamp() {
        // Opened with no arguments; its add key leads to the room editor, which is then read as
        // the page on screen.
        CreateRoomFragment create = open(CreateRoomFragment.class, null);
        tap(create.getView().findViewById(R.id.tvAdd));
        // Lets the page change finish before page() is cast; the cast throws ClassCastException if
        // another page is still on top.
        idle(300);
        RoomEditFragment edit = (RoomEditFragment) page();
        ((EditText) edit.getView().findViewById(R.id.et_name)).setText("Kitchen");
        // Tapping the member count comes after the name is typed, and the room record is looked up
        // by name only once the member page is showing.
        tap(edit.getView().findViewById(R.id.ll_count));

        assertTrue(waitFor(() -> page() instanceof SimRoomMemberFragment && page().getView() != null));
        // Rooms are kept as ConditionRecord tags; the first one named Kitchen is taken, or null if
        // none was saved.
        ConditionRecord room = net.getTags().stream().filter(t -> "Kitchen".equals(t.name)).findFirst().orElse(null);
        assertNotNull(room);
        // the lamp is in no room, so it is offered without ticking "Show"
        View members = page().getView();
        // Opens the candidate list, whose rows appear later, hence the wait for the Lamp row.
        tap(members.findViewById(R.id.rlCandidate));
        assertTrue(waitFor(() -> rowShowing(members.findViewById(R.id.rvTarget), "Lamp") != null));
        // The row is found again after the wait and its add mark is tapped.
        tap(rowShowing(members.findViewById(R.id.rvTarget), "Lamp").findViewById(R.id.iv_add));
        // Membership is checked in the model: some record under the room's tagId must target the
        // lamp's devId.
        assertTrue(waitFor(() -> net.getRecordsOf(room.tagId).stream().anyMatch(r -> lamp.devId.equals(r.targetId))));
    }

    /** A room deleted in the rooms page's list leaves the model and takes its page with it. */
    @Test
    public void aRoomIsDeletedFromTheRoomsPage() {
        // The room is seeded directly as a tag record with a fresh id, so only the delete path
        // goes through the UI.
        ConditionRecord room = new ConditionRecord(net.getNetworkId());
        room.tagId = UniId.randomUUID();
        room.name = "Kitchen";
        assertTrue(net.updateSceneItem(room, null));
        main.replaceFragment(page(), SimRoomFragment.class, null);     // its room pages report themselves as the page on screen
        idle(300);
        // The pager holds one page per room plus the create page; the list is the strip whose rows
        // carry the delete marks.
        ViewPager rooms = main.findViewById(R.id.vp_content);
        RecyclerView list = main.findViewById(R.id.rv_seq);
        assertTrue(waitFor(() -> rooms.getAdapter().getCount() == 2 && rowShowing(list, "Kitchen") != null));    // the room, then the create page
        rowShowing(list, "Kitchen").performLongClick();      // the edit mode, with delete marks
        idle(300);
        // The delete mark is on the row found after the long press switched the list into edit
        // mode.
        tap(rowShowing(list, "Kitchen").findViewById(R.id.iv_delete));

        // Deletion is checked first in the model, then by the pager count falling from 2 to 1 and
        // the Kitchen row leaving the list.
        assertTrue(waitFor(() -> net.getConfig(room.tagId) == null));
        assertTrue(waitFor(() -> rooms.getAdapter().getCount() == 1 && rowShowing(list, "Kitchen") == null));
    }

    /** The lamp behind the LAN gateway is asked for its group slots and told the group's short id in a free one. */
    @Test
    public void aNewGroupTakesTheLampThroughTheGateway() throws Exception {
        // gatewayWith ties a MeshGateway stub to the network for the lamp; its groups map, keyed
        // by the lamp's short id, holds the slot table the last assertion reads.
        MeshGateway gateway = gatewayWith(net, lamp);
        tap(open(GroupEmptyFragment.class, null).getView().findViewById(R.id.ivAdd));     // the title bar's Add: the list holds the All group, so the empty page with its create key is not shown
        idle(300);
        // The naming dialog is the most recent dialog Robolectric has recorded.
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.etContent)).setText("Lights");
        tap(named.findViewById(R.id.tvOk));

        assertTrue(waitFor(() -> page() instanceof SimEditGroupFragment && page().getView() != null));
        GroupItem group = net.getGroups().stream().filter(g -> "Lights".equals(g.name)).findFirst().orElse(null);
        assertNotNull(group);
        // The group needs a non-zero short id that differs from the lamp's; short id 0 belongs to
        // the All group.
        assertTrue(group.shortId > 0 && group.shortId != lamp.shortId);
        View panel = page().getView();
        assertEquals("Lights", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        tap(panel.findViewById(R.id.rlCandidate));
        assertTrue(waitFor(() -> rowShowing(panel.findViewById(R.id.rvTarget), "Lamp") != null));
        View row = rowShowing(panel.findViewById(R.id.rvTarget), "Lamp");
        tap(row.findViewById(R.id.iv_add));
        // The network's slot record for the lamp and group stays null until the lamp's answer
        // lands.
        assertTrue(waitFor(() -> net.getGroupSlot(lamp.devId, group.groupId) != null));
        // Reads the gateway's table at the recorded slot: if the lamp took slot 2,
        // gateway.groups.get(lamp.shortId)[2] must equal the group's short id.
        assertEquals(group.shortId, gateway.groups.get(lamp.shortId)[net.getGroupSlot(lamp.devId, group.groupId).groupIdx]);
    }

    /** A group's On, from its row's menu in the group list, reaches the lamp that holds the group, through the gateway's mesh. */
    @Test
    public void aGroupsOnReachesTheLampThroughTheGateway() throws Exception {
        MeshGateway gateway = gatewayWith(net, lamp);
        // The group's short id is set to 1 by hand so the slot table below can name it.
        GroupItem group = net.createGroup("Lights", 0);
        group.shortId = 1;
        // the lamp holds the group before the network does, as a join leaves it (aNewGroupTakesTheLampThroughTheGateway):
        // the group's save starts a read of the lamp's slots, and its answer is taken over the network's
        gateway.groups.put(lamp.shortId, new short[]{(short) group.shortId, 0, 0, 0, 0, 0, 0, 0});
        assertTrue(net.addGroup(group));
        // Mirrors that table in the model: the lamp's slot 0 holds short id 1.
        net.setGroupSlot(lamp.devId, 0, group.shortId, 0);
        RecyclerView list = open(GroupEmptyFragment.class, null).getView().findViewById(R.id.rvDevice);
        assertTrue(waitFor(() -> rowShowing(list, "Lights") != null));
        // The long press opens the row's menu dialog, whose On key is tapped next.
        rowShowing(list, "Lights").performLongClick();
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_on));
        // The check reads what the gateway recorded for the lamp, not the model.
        assertTrue(waitFor(() -> lampIsOn(gateway)));
    }

    /** The preset "Come home" turns on the All group (short id 0): the lamp behind the gateway, which holds no group. */
    @Test
    public void comeHomeReachesTheLampThroughTheGateway() throws Exception {
        MeshGateway gateway = gatewayWith(net, lamp);
        // The preset rows come from string resources, so they are matched by the come_home text
        // rather than a literal name.
        RecyclerView list = open(SimStatusFragment.class, null).getView().findViewById(R.id.rv);
        assertTrue(waitFor(() -> rowShowing(list, AppHelper.getString(R.string.come_home)) != null));
        // Only the execute key on the Come home row is tapped; no scene is created first.
        tap(rowShowing(list, AppHelper.getString(R.string.come_home)).findViewById(R.id.tvExecute));
        assertTrue(waitFor(() -> lampIsOn(gateway)));
    }

    /** The preset "Bath" switches on the plug in a room named as a bathroom, not the plug in another room. */
    @Test
    public void theBathPresetTakesOnlyTheBathroomsPlug() {
        DeviceInfo[] plugs = new DeviceInfo[2];
        String[] rooms = {"Bathroom", "Kitchen"};
        // Two plugs: index 0 goes in Bathroom and index 1 in Kitchen, and only the first may be
        // switched.
        for (int i = 0; i < 2; i++) {
            plugs[i] = net.createDevice(0x0211, "Plug " + i, null, null);
            // Gives the two plugs distinct short ids, 0x8008 and 0x8009.
            plugs[i].shortId = 0x8008 + i;
            assertTrue(net.connectDevice(plugs[i], null, false));
            ConditionRecord room = new ConditionRecord(net.getNetworkId());
            room.tagId = UniId.randomUUID();
            room.name = rooms[i];
            assertTrue(net.updateSceneItem(room, null));
            // Places the plug in its room: a TagItem links the plug's devId to the room's tagId.
            assertTrue(net.updateSchedule(new TagItem(net.getNetworkId(), plugs[i].devId, room.tagId)));
        }
        // Both plugs need handlers before the preset runs, so the test waits for them first.
        assertTrue(waitFor(() -> net.getDeviceHandler(plugs[0].devId) != null && net.getDeviceHandler(plugs[1].devId) != null));
        CompletableFuture<HashSet<AutoScene.DeviceTarget>> ran = new CompletableFuture<>();
        // execute returns its result at once and passes the set of targets it acted on to the
        // callback, which completes the future.
        assertEquals(AutoScene.ExecuteResult.SUCCESS, AutoScene.INSTANCE.execute(AutoScene.Preset.BATH, ran::complete));
        assertTrue(waitFor(ran::isDone));
        // The set's text is matched and also used as the failure message; Plug 0 must appear
        // switched on and Plug 1 not at all.
        assertTrue(ran.join().toString(), ran.join().toString().contains("Plug 0 execute on"));
        assertFalse(ran.join().toString(), ran.join().toString().contains("Plug 1"));
    }

    /** The group list follows a rename from a row's menu and a disband from the group's page. */
    @Test
    public void theGroupListFollowsARenameAndADisband() {
        GroupItem group = net.createGroup("Hall Lights", 0);
        assertTrue(net.addGroup(group));
        RecyclerView list = open(GroupEmptyFragment.class, null).getView().findViewById(R.id.rvDevice);
        assertTrue(waitFor(() -> rowShowing(list, "Hall Lights") != null));
        rowShowing(list, "Hall Lights").performLongClick();
        idle(300);
        // The menu's edit-name key opens a second dialog, which is then the latest one.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Desk Lights");
        tap(rename.findViewById(R.id.tv_confirm));
        // The rename is checked in the model first; the 1000 ms idle gives the list time to rebind
        // before its row is read once without waiting.
        assertTrue(waitFor(() -> "Desk Lights".equals(net.getGroup(group.groupId).name)));
        idle(1000);
        assertNotNull(rowShowing(list, "Desk Lights"));

        Bundle args = new Bundle();
        args.putString("uniId", group.groupId.toString());
        // The group's page is handed the group's id as text under the key uniId.
        tap(open(SimEditGroupFragment.class, args).getView().findViewById(R.id.iv_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert's positive button, the model must lose the group and the list, held from
        // before, must drop the renamed row.
        assertTrue(waitFor(() -> net.getGroup(group.groupId) == null));
        idle(1000);
        assertNull(rowShowing(list, "Desk Lights"));
    }

    /** The All group's row counts the network's devices (the lamp), not the free slots the gateway holds. */
    @Test
    public void theAllGroupsRowCountsTheNetworksDevices() {
        // The All group's row is looked for on the timer page, where groups are listed.
        RecyclerView rows = open(TimerListFragment.class, null).getView().findViewById(R.id.rvTimer);
        assertTrue(waitFor(() -> rowShowing(rows, "All") != null));
        // Builds the expected text by concatenation: the total label, the digit 1 for the one
        // lamp, then the devices label.
        String count = AppHelper.getString(R.string.total) + 1 + AppHelper.getString(R.string.classifer_devices);
        // The count text is waited for as well as the row.
        assertTrue(waitFor(() -> hasText(rowShowing(rows, "All"), count)));
    }

    /** A group listed on the timer page takes the new name of a change that arrives for it (a sync's modify). */
    @Test
    public void theTimerPageRenamesAGroupWhoseChangeArrives() {
        RecyclerView rows = open(TimerListFragment.class, null).getView().findViewById(R.id.rvTimer);
        assertTrue(waitFor(() -> rowShowing(rows, "All") != null));
        // The All group is found through its short id 0.
        GroupItem all = net.getGroup(net.getGroupIdByShortId(0));
        // The rename arrives as a ModifyGroup transaction applied to the network, not through a
        // page, stamped with the current time.
        assertTrue(net.applyTransaction(new NetworkRequest.GroupRequest.ModifyGroup(net, all.groupId, "Everything", null, System.currentTimeMillis(), null)));
        assertTrue(waitFor(() -> rowShowing(rows, "Everything") != null));
    }

    /** The recent list follows a save of a group it shows (the All group, shown while nothing is recent) and its removal. */
    @Test
    public void theRecentListFollowsAGroupsSaveAndRemoval() {
        // Opened with an empty Bundle rather than null.
        RecyclerView recent = open(RecentFragment.class, new Bundle()).getView().findViewById(R.id.rv_recent);
        assertTrue(waitFor(() -> rowShowing(recent, "All") != null));
        GroupItem all = net.getGroup(net.getGroupIdByShortId(0));
        // Renaming the live record and saving it with addGroup is the save the list must follow.
        all.name = "Everything";
        assertTrue(net.addGroup(all));
        assertTrue(waitFor(() -> rowShowing(recent, "Everything") != null));
        // removeGroup must report success before the row is expected to leave.
        assertTrue(net.removeGroup(all.groupId, true));
        assertTrue(waitFor(() -> rowShowing(recent, "Everything") == null));
    }

    /** The lamp's on/off state at the gateway (what it was switched to under code 0) is on. */
    private boolean lampIsOn(MeshGateway gateway) {
        // Map from code to the bytes last set for the lamp, looked up by its short id; null if the
        // gateway holds nothing for the lamp.
        java.util.Map<Integer, byte[]> kept = gateway.values.get(lamp.shortId);
        // On means code 0 is present and its first byte is 1; any other byte, or no entry, counts
        // as off.
        return kept != null && kept.containsKey(0) && kept.get(0)[0] == 1;
    }

    /**
     * Unlike theGroupListFollowsARenameAndADisband, this also checks that the disband reaches the
     * cloud copy.
     */
    @Test
    public void aGroupIsDisbandedFromItsPage() throws Exception {
        GroupItem group = net.createGroup("Lights", 0);
        assertTrue(net.addGroup(group));
        // The group must first appear in the cloud copy, so its later absence shows the disband
        // removed it.
        assertTrue(waitFor(() -> cloudConfig(net).contains(group.groupId.toString())));
        Bundle args = new Bundle();
        args.putString("uniId", group.groupId.toString());
        tap(open(SimEditGroupFragment.class, args).getView().findViewById(R.id.iv_delete));
        idle(300);
        // The confirm alert's positive button carries out the disband.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(waitFor(() -> net.getGroup(group.groupId) == null));
        assertTrue(waitFor(() -> !cloudConfig(net).contains(group.groupId.toString())));
    }

    @Test
    public void aSceneWithTheLampIsMadeAndRun() {
        // The status page's add key opens the naming dialog; confirming creates the scene and
        // opens its editor.
        tap(open(SimStatusFragment.class, null).getView().findViewById(R.id.ivAdd));
        idle(300);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.et_name)).setText("Evening");
        tap(named.findViewById(R.id.tv_confirm));
        assertTrue(waitFor(() -> page() instanceof SimStyleFragment && page().getView() != null));
        // Scenes are BatchRecords; the first one named Evening is taken, or null if absent.
        BatchRecord scene = net.getSchedules().stream().filter(s -> "Evening".equals(s.name)).findFirst().orElse(null);
        assertNotNull(scene);

        assertTrue(waitFor(() -> rowShowing(page().getView().findViewById(R.id.rv), "Lamp") != null));
        tap(rowShowing(page().getView().findViewById(R.id.rv), "Lamp"));
        idle(300);
        // In the action dialog On is chosen, then OK saves the lamp's action into the scene.
        Dialog action = ShadowDialog.getLatestDialog();
        tap(action.findViewById(R.id.ll_on));
        tap(action.findViewById(R.id.tvOk));
        // Exactly one record must be stored under the scene's id.
        assertTrue(waitFor(() -> net.getSceneRecords(scene.sceneId).size() == 1));
        // Back returns to the status page, where the scene is run from its own row.
        tap(page().getView().findViewById(R.id.ivBack));

        assertTrue(waitFor(() -> page() instanceof SimStatusFragment && rowShowing(page().getView().findViewById(R.id.rv), "Evening") != null));
        tap(rowShowing(page().getView().findViewById(R.id.rv), "Evening").findViewById(R.id.tvExecute));
        // The run is judged by the text of the latest toast.
        assertTrue(waitFor(() -> AppHelper.getString(R.string.execution_finish).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The scene list's long press renames a scene and deletes it; the list follows both. */
    @Test
    public void aSceneIsRenamedAndDeletedFromTheSceneList() {
        // Seeded straight into the model, so only the rename and delete go through the list.
        BatchRecord scene = new BatchRecord(net.getNetworkId(), UniId.randomUUID(), "Evening");
        assertTrue(net.updateDeviceTimer(scene, null));
        RecyclerView list = open(SimStatusFragment.class, null).getView().findViewById(R.id.rv);
        assertTrue(waitFor(() -> rowShowing(list, "Evening") != null));
        rowShowing(list, "Evening").performLongClick();
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_name));
        // Lets the menu give way to the rename dialog before the latest dialog is taken.
        idle(300);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Night");
        tap(rename.findViewById(R.id.tv_confirm));
        // Both the model's name and the list row must change.
        assertTrue(waitFor(() -> "Night".equals(net.getScene(scene.sceneId).name) && rowShowing(list, "Night") != null));

        rowShowing(list, "Night").performLongClick();
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        idle(300);
        // The delete key opens a confirm alert; its positive button deletes.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> net.getScene(scene.sceneId) == null && rowShowing(list, "Night") == null));
    }

    /** A preset scene customised from its dialog is stored under the preset's id and opens its edit page. */
    @Test
    public void aPresetSceneIsCustomised() {
        // Preset rows use string resources; the sleep row's tap opens the preset dialog.
        RecyclerView list = open(SimStatusFragment.class, null).getView().findViewById(R.id.rv);
        assertTrue(waitFor(() -> rowShowing(list, AppHelper.getString(R.string.sleep)) != null));
        tap(rowShowing(list, AppHelper.getString(R.string.sleep)));
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvCustom));
        assertTrue(waitFor(() -> page() instanceof SimStyleFragment && page().getView() != null));
        // The customised scene is read from the model under the fixed id of AutoScene.Preset.SLEEP
        // and keeps the preset's name.
        assertEquals(AppHelper.getString(R.string.sleep), net.getScene(AutoScene.Preset.SLEEP.sceneId).name);
    }

    @Test
    public void twoSceneTimersAreSavedFromTheScenePage() {
        BatchRecord scene = new BatchRecord(net.getNetworkId(), UniId.randomUUID(), "Evening");
        assertTrue(net.updateDeviceTimer(scene, null));
        // Timer saves need the gateway route that addGateway adds.
        addGateway();

        View scenes = open(SimStatusFragment.class, null).getView();
        assertTrue(waitFor(() -> rowShowing(scenes.findViewById(R.id.rv), "Evening") != null));
        // The long press is on the row's execute key, not on the row, and it opens the scene's
        // detail page.
        rowShowing(scenes.findViewById(R.id.rv), "Evening").findViewById(R.id.tvExecute).performLongClick();
        assertTrue(waitFor(() -> page() instanceof SceneDetailFragment && page().getView() != null));
        // Row count before any timer is added; each saved timer must add one row, giving rows + 2
        // at the end.
        int rows = ((RecyclerView) page().getView().findViewById(R.id.rv)).getAdapter().getItemCount();
        for (String name : new String[]{"Night", "Morning"}) {
            // Each pass starts from the detail page's add-timer row.
            tap(rowShowing(page().getView().findViewById(R.id.rv), AppHelper.getString(R.string.add_timer)));
            assertTrue(waitFor(() -> page() instanceof TimerEditFragment && page().getView() != null));
            // Saving asks for a name in a dialog, and its OK completes the save and returns to the
            // detail page.
            tap(page().getView().findViewById(R.id.tvSave));
            idle(300);
            Dialog named = ShadowDialog.getLatestDialog();
            ((EditText) named.findViewById(R.id.etContent)).setText(name);
            tap(named.findViewById(R.id.tvOk));
            assertTrue(waitFor(() -> page() instanceof SceneDetailFragment && page().getView() != null));
            // Each of the two saves must end with the success toast.
            assertEquals(AppHelper.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        }
        // each is kept under its own creation time: in the model, on the page and on the cloud
        assertTrue(waitFor(() -> net.getTimers(scene.sceneId, "scene").size() == 2));
        assertTrue(waitFor(() -> ((RecyclerView) page().getView().findViewById(R.id.rv)).getAdapter().getItemCount() == rows + 2));
        // Both names must be in the cloud copy; this is read once, without waiting, after the
        // model and the page agree.
        assertTrue(cloudConfig(net).contains("Night") && cloudConfig(net).contains("Morning"));
    }

    @Test
    public void aSceneTriggerIsSavedWithItsSourceDeviceAndCondition() {
        BatchRecord scene = new BatchRecord(net.getNetworkId(), UniId.randomUUID(), "Evening");
        assertTrue(net.updateDeviceTimer(scene, null));
        // The Door device from addDevice, with short id 8.
        DeviceInfo door = addDevice(0x0301, "Door");
        addGateway();
        View scenes = open(SimStatusFragment.class, null).getView();
        assertTrue(waitFor(() -> rowShowing(scenes.findViewById(R.id.rv), "Evening") != null));
        rowShowing(scenes.findViewById(R.id.rv), "Evening").findViewById(R.id.tvExecute).performLongClick();
        assertTrue(waitFor(() -> page() instanceof SceneDetailFragment && page().getView() != null));
        // The add-linkage row opens the trigger editor, kept in edit so it can be read again after
        // the source page closes.
        tap(rowShowing(page().getView().findViewById(R.id.rv), AppHelper.getString(R.string.add_linkage_triggering)));
        assertTrue(waitFor(() -> page() instanceof SceneTriggerEditFragment && page().getView() != null));
        BaseFragment edit = page();
        // The linkage row opens the source picker over the editor.
        tap(edit.getView().findViewById(R.id.llLinkage));
        assertTrue(waitFor(() -> page() instanceof SelectTriggerSourceFragment && page().getView() != null));
        // A device is listed before the network's load gives it a handler; until then a tap on it is ignored.
        assertTrue(waitFor(() -> net.getDeviceHandler(door.devId) != null));
        BaseFragment select = page();
        // Tapping the Door row picks it as the source and closes the picker.
        tap(rowShowing(select.getView().findViewById(R.id.rv), "Door"));

        // The source page was added over the editor, so the editor shows again without a new resume.
        assertTrue(waitFor(() -> !select.isAdded()));
        assertEquals("Door", ((TextView) edit.getView().findViewById(R.id.tvName)).getText().toString());
        tap(edit.getView().findViewById(R.id.llCondition));
        idle(300);
        // The condition dialog's list; the extra idle lets its rows be laid out before the first
        // one is tapped.
        RecyclerView conditions = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        idle(100);
        // Picks the first condition in the list.
        tap(conditions.getChildAt(0));
        // OK saves the trigger and returns to the detail page, which lists it under its source
        // device's name.
        tap(edit.getView().findViewById(R.id.tvOk));

        assertTrue(waitFor(() -> page() instanceof SceneDetailFragment && rowShowing(page().getView().findViewById(R.id.rv), "Door") != null));
        // Only the scene's first trigger is read.
        ScheduleRecord trigger = net.getTriggers(scene.sceneId, null, "scene").get(0);
        assertEquals(door.devId, trigger.srcId);
        // The first condition must come out as tag 33, the same tag the hand-built rules in this
        // class use.
        assertEquals(33, trigger.trigger.tagId);
    }

    /** A scene's trigger deleted from the scene's page leaves the model and the page. */
    @Test
    public void aSceneTriggerIsDeletedFromTheScenePage() throws Exception {
        BatchRecord scene = new BatchRecord(net.getNetworkId(), UniId.randomUUID(), "Evening");
        assertTrue(net.updateDeviceTimer(scene, null));
        DeviceInfo door = addDevice(0x0301, "Door");
        // The trigger is built by hand in the shape the UI saves: scene target, Door as source by
        // devId and short id, tag 33.
        ScheduleRecord rule = new ScheduleRecord(net.getNetworkId());
        rule.targetId = scene.sceneId;
        rule.targetType = "scene";
        rule.srcId = door.devId;
        rule.srcShortId = door.shortId;
        rule.trigger.tagId = 33;
        CompletableFuture<Integer> saved = new CompletableFuture<>();
        // The callback's code must be TransDispatcher.SUCC within 30 seconds, or get throws
        // TimeoutException.
        net.addBatchTaskOther(rule, (t, code, msg) -> saved.complete(code));
        assertEquals(TransDispatcher.SUCC, (int) saved.get(30, TimeUnit.SECONDS));
        assertTrue(waitFor(() -> net.getDeviceHandler(door.devId) != null));    // the row names the trigger's source device

        // The scene is put into AppConfig under SceneDetailFragment's scene key before the page is
        // opened with no arguments.
        AppConfig.putObject(SceneDetailFragment.Companion.getSceneKey(), scene);
        RecyclerView rows = open(SceneDetailFragment.class, null).getView().findViewById(R.id.rv);
        assertTrue(waitFor(() -> rowShowing(rows, "Door") != null));
        rowShowing(rows, "Door").performLongClick();
        idle(300);
        // The row menu's delete key, then the confirm dialog's OK.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete));
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertTrue(waitFor(() -> net.getTriggers(scene.sceneId, null, "scene").isEmpty() && rowShowing(rows, "Door") == null));
    }

    @Test
    public void aTimerIsListedByItsGroupAndRenamed() {
        BatchRecord scene = new BatchRecord(net.getNetworkId(), UniId.randomUUID(), "Evening");
        assertTrue(net.updateDeviceTimer(scene, null));
        // A timer stored with putRecords, named Night, aimed at the scene and set to fire once, 3
        // 600 000 ms (an hour) after its creation time.
        HistoryQuery timer = new HistoryQuery(net.getNetworkId());
        timer.createUtc = System.currentTimeMillis();
        timer.name = "Night";
        timer.targetId = scene.sceneId;
        timer.targetType = "scene";
        timer.setOnce(timer.createUtc + 3600_000L);
        net.putRecords(Collections.singletonList(timer));

        View timers = open(TimerListFragment.class, null).getView();
        ((TabLayout) timers.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The Night row is tapped after the second tab (index 1) is selected, and it opens the
        // timer's task list.
        tap(rowShowing(timers.findViewById(R.id.rvGroup), "Night"));
        assertTrue(waitFor(() -> page() instanceof SimTaskListFragment && page().getView() != null));
        idle(300);
        // The first task row opens the timer editor.
        tap(((RecyclerView) page().getView().findViewById(R.id.rv)).getChildAt(0));
        assertTrue(waitFor(() -> page() instanceof TimerEditFragment && page().getView() != null));
        tap(page().getView().findViewById(R.id.tvSave));
        idle(300);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.etContent)).setText("Morning");
        tap(named.findViewById(R.id.tvOk));

        assertTrue(waitFor(() -> page() instanceof SimTaskListFragment));
        // The rename is checked on the scene's first timer only.
        assertEquals("Morning", net.getTimers(scene.sceneId, "scene").get(0).name);
    }

    /** A group's timer is added from the timer page on the group tapped, also after a sync put in new copies of the group records. */
    @Test
    public void aGroupTimerIsSavedFromTheTimerPageOnTheGroupTapped() {
        GroupItem group = net.createGroup("Lights", 0);
        assertTrue(net.addGroup(group));
        addGateway();
        RecyclerView rows = open(TimerListFragment.class, null).getView().findViewById(R.id.rvTimer);
        assertTrue(waitFor(() -> rowShowing(rows, "Lights") != null));
        // Replaces the group records with clones, then refreshes, so the group tapped next is held
        // in new objects.
        net.putRecords(net.getGroups().stream().map(GroupItem::clone).collect(java.util.stream.Collectors.toList()));   // as a sync lands
        net.refreshGroups();
        idle(300);
        View row = rowShowing(rows, "Lights");
        int add = rows.getChildAdapterPosition(row) + 2;     // under the group: its empty row, then its add row
        // Tapping the group row shows the rows under it, including the add row.
        tap(row);
        idle(300);
        // Scrolls so the add row has a view holder; for a group row at position 1 that is position
        // 3, and findViewHolderForAdapterPosition returns null for rows not laid out.
        rows.scrollToPosition(add);
        idle(300);
        tap(rows.findViewHolderForAdapterPosition(add).itemView.findViewById(R.id.ll_add));
        assertTrue(waitFor(() -> page() instanceof TimerEditFragment && page().getView() != null));
        tap(page().getView().findViewById(R.id.tvSave));
        idle(300);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.etContent)).setText("Night");
        tap(named.findViewById(R.id.tvOk));
        // The new timer must be kept under the group's id with target type group.
        assertTrue(waitFor(() -> net.getTimers(group.groupId, "group").size() == 1));
    }

    /** The data center's history opens the network's data page for its devices' short ids. */
    @Test
    public void theDataCentersHistoryOpensTheNetworksDataPage() {
        // The history entry opens the web data page.
        tap(open(StatisticModule.class, null).getView().findViewById(R.id.llHistory));
        assertTrue(waitFor(() -> page() instanceof WebMainDataFragment && page().getView() != null));
        // The URL the data page loaded, as read by ShellPagesTest.loadedUrl.
        String url = ShellPagesTest.loadedUrl(page().getView());
        // The URL must carry the network id and the short ids as JSON fields; with one lamp the
        // list is just its short id.
        assertTrue(url, url.contains("\"netId\":\"" + net.getNetworkId() + "\",\"shortIds\":\"" + lamp.shortId + "\""));
    }

    @Test
    public void aSecurityRuleIsSavedForASmokeDetector() {
        // The Smoke device and the gateway route must both exist before the security page opens.
        addDevice(0x0303, "Smoke");
        addGateway();

        ViewPager pages = open(SimSecurityFragment.class, null).getView().findViewById(R.id.pager);
        idle(300);
        // The pager's first child is taken as the device list.
        tap(rowShowing((RecyclerView) pages.getChildAt(0), "Smoke"));
        assertTrue(waitFor(() -> page() instanceof SecurityEditFragment && page().getView() != null));
        // OK saves the rule as the editor shows it, then the security page must be back with the
        // success toast.
        tap(page().getView().findViewById(R.id.tvOk));

        assertTrue(waitFor(() -> page() instanceof SimSecurityFragment));
        assertEquals(AppHelper.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
    }

    /** The cloud runs a door sensor's rule when the gateway reports the door open, and the history page lists it. */
    @Test
    public void theTriggerHistoryPageShowsADoorOpened() throws Exception {
        // gatewayWith is given the door rather than the lamp, so the stub's report is about the
        // door.
        DeviceInfo door = addDevice(0x0301, "Door");
        MeshGateway gateway = gatewayWith(net, door);
        ScheduleRecord rule = new ScheduleRecord(net.getNetworkId());
        rule.type = "security";
        rule.srcId = door.devId;
        rule.srcShortId = door.shortId;
        rule.trigger.tagId = 33;    // a door sensor's "opened" (NetworkUiHelper's status items)
        // The report below sends state 1, which lies between min 1 and max 2.
        rule.trigger.min = 1;
        rule.trigger.max = 2;
        CompletableFuture<Integer> saved = new CompletableFuture<>();
        net.addBatchTaskOther(rule, (t, code, msg) -> saved.complete(code));
        assertEquals(TransDispatcher.SUCC, (int) saved.get(30, TimeUnit.SECONDS));
        // The signed-in account's token serves both the gateway's report and the history page.
        String token = CoreData.getInstance().accountServer.getAccessToken().toString();
        assertEquals(200, gateway.report("http://127.0.0.1:18080", token, net.getNetworkId().toString(), door.devId.toString(), 1, "{\"door\":{\"state\":1}}"));

        // The page reads the token where the app's login leaves it.
        Account.getInstance().getTokenInfo().tokens.accessToken = token;
        View security = open(SimSecurityFragment.class, null).getView();
        ((ViewPager) security.findViewById(R.id.pager)).setCurrentItem(1, false);   // the history page, on the screen at once (no frame draws a smooth scroll here)
        idle(300);
        // The refresh key runs the history fetch after the token is in place.
        tap(security.findViewById(R.id.ivRefresh));
        // The expected row text is the device name followed by the was_opened string.
        assertTrue(waitFor(() -> rowShowing(security.findViewById(R.id.recycler), "Door" + AppHelper.getString(R.string.was_opened)) != null));
    }

    /** A sensor with a handler, joined as the add flow leaves it. */
    private DeviceInfo addDevice(int type, String name) {
        // Each device made here gets short id 8 and must connect before it is returned.
        DeviceInfo d = net.createDevice(type, name, null, null);
        d.shortId = 8;
        assertTrue(net.connectDevice(d, null, false));
        return d;
    }

    /** A gateway route, which server timers and rules need. */
    private void addGateway() {
        HostInLan gateway = new HostInLan(net.getNetworkId());
        // The lamp's devId is the host id, so the route names the lamp as the gateway.
        gateway.hostId = lamp.devId;
        // queueUpdate must accept the SaveRoute request.
        assertTrue(net.queueUpdate(new NetworkRequest.RouteRequest.SaveRoute(net, gateway, true)));
    }
}
