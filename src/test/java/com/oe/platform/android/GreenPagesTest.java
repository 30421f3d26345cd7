/*
 * Drives the green style's pages through Robolectric from a signed-in session whose network holds
 * one lamp, and checks each result both on screen and in the network model, the gateway's recorded
 * frames, the config store or the cloud. Each test reaches its page through GreenMain's tab
 * buttons (tab) or a row's long-press dialog (dialog and the three-argument shown), then finds
 * rows by their name text (row, placeRow) and taps views by id. The fields net and lamp are set in
 * the @Before method and shared by every test. Tests that need frames to reach the lamp call
 * gatewayWith before acting, because commands, group slots, timers and deletion go out through
 * that gateway.
 */
package com.oe.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.ConfigStore;
import com.oe.platform.android.styles.green.*;
import com.oe.platform.android.util.BluetoothLocationHelper;
import com.dalvetec.utils.Util;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The green style's jobs, reached from GreenMain after a sign-in on GreenLogin, in a network with a lamp. */
public class GreenPagesTest extends AppTestBase {
    /**
     * The network made by the login in setup; tests change its model directly to build state
     * (groups) and read it back to check what the pages saved.
     */
    private GlobalNetwork net;
    private DeviceInfo lamp;

    @Rule
    public final TestRule style = styled(1);

    /** Registers through the account API, logs in on GreenLogin (a first login makes the first network) and adds a lamp to it. */
    @Before
    public void signInWithALamp() throws Exception {
        // The network is read only after the login has finished, so it is the one the first login
        // made; assertNotNull stops setup there if none exists.
        logInOnThePage(GreenLogin.class, GreenMain.class);
        net = CoreData.getInstance().networkManager.getLocalNetwork();
        assertNotNull(net);
        lamp = addLamp(net);
        // Gives the app time to take in the new lamp before any test looks for its row.
        idle(500);
    }

    /**
     * Sets the text directly, with no key events; the id must name an EditText or the cast fails.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The short idle first lets work posted by the previous step, such as a dialog just shown, lay
     * out before the tap; bare tap() is used where the view is already on screen.
     */
    private void click(View root, int id) {
        idle(100);
        tap(root.findViewById(id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first GreenMain fragment that has a view, and null while none exists yet.
     */
    private Fragment home() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof GreenMain && f.getView() != null) return f;
        return null;
    }

    /** Selects a GreenMain tab by its button (ll_room, ll_scene, ll_device, ll_about) and returns the tab's page. */
    private Fragment tab(int button, Class<? extends Fragment> page) {
        // Polls home() rather than reading it once, since GreenMain may still be coming back after
        // a page was closed; the message names the page that is shown instead.
        assertTrue("GreenMain expected, " + page() + " shown", waitLong(() -> home() != null));
        Fragment home = home();
        click(home.getView(), button);
        // Gives the tab switch time to attach its page before the child fragments are searched.
        idle(300);
        // Only a visible instance of the requested class counts, so pages of other tabs kept in
        // the child manager are passed over; if none is visible the test fails with an
        // AssertionError.
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (page.isInstance(f) && f.isVisible()) return f;
        throw new AssertionError(page + " not shown");
    }

    /** The row of the list whose name text (id nameId) is name. */
    private View row(RecyclerView list, int nameId, String name) {
        // A one-element array, because the lambda cannot assign a local variable; if several rows
        // match, the last one checked is kept.
        View[] found = {null};
        assertTrue(name + " not listed", waitLong(() -> {
            // Only attached children are searched, so a row scrolled out of view is never found;
            // placeRow scrolls for lists whose rows fill the screen.
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(nameId) != null && name.equals(text(list.getChildAt(i), nameId))) found[0] = list.getChildAt(i);
            return found[0] != null;
        }));
        return found[0];
    }

    /** Waits for the page to come on screen. */
    private <T> T shown(Class<T> page) {
        // Both the type and an existing view are required, since a fragment can be current before
        // its view is created.
        assertTrue(page + " expected, " + page() + " shown", waitLong(() -> page.isInstance(page()) && page().getView() != null));
        // Lets the new page finish layout before callers read its views.
        idle(300);
        return page.cast(page());
    }

    @Test
    public void deviceTabListsTheLampAndSwitchesIt() {
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        View lamp = row(rv, R.id.tv_name, "Lamp");
        // One row for the lamp plus one per group: with no groups the count is 1, so a row for the
        // phone would make it 2 and fail.
        assertEquals(1 + net.getGroups().size(), rv.getAdapter().getItemCount());     // the lamp alone, and the groups: the phone is no device
        // The icon's selected state follows the switch at once after the tap, without waiting for
        // a reply.
        tap(lamp.findViewById(R.id.tv_on));
        assertTrue(lamp.findViewById(R.id.iv_icon).isSelected());
        tap(lamp.findViewById(R.id.tv_off));
        assertFalse(lamp.findViewById(R.id.iv_icon).isSelected());
        // this.lamp is needed because the local View named lamp hides the field.
        assertNotNull(net.getDeviceHandler(this.lamp.devId));   // the device object the commands leave through
    }

    /** The lamp's page: brightness, colour temperature, power, the scene and colour modes and Back. */
    @Test
    public void lightPageSetsColourTemperatureAndBrightness() {
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        tap(row(rv, R.id.tv_name, "Lamp"));
        View light = shown(GreenLightControl.class).getView();
        assertEquals("Lamp", text(light, R.id.tv_title));
        View picker = light.findViewById(R.id.touch_picker);
        // ACTION_DOWN on the picker shows the brightness label; the matching ACTION_UP follows
        // before the mode switch.
        touch(picker, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, light.findViewById(R.id.tv_brightness).getVisibility());
        touch(picker, MotionEvent.ACTION_UP);
        tap(light.findViewById(R.id.switch_cw));
        touch(picker, MotionEvent.ACTION_UP);
        // After the colour-temperature switch, a touch leaves the label starting with the
        // brightness string; the label's text is the failure message.
        assertTrue(text(light, R.id.tv_brightness), text(light, R.id.tv_brightness).startsWith(main.getString(R.string.brightness)));
        tap(light.findViewById(R.id.switch_off));
        tap(light.findViewById(R.id.switch_on));
        // Lets the on command settle before the scene mode is opened.
        idle(200);
        tap(light.findViewById(R.id.switch_scene));
        assertEquals(View.VISIBLE, light.findViewById(R.id.rl_scene).getVisibility());
        // The second child of the first scene row is taken as its label; a laid-out height below
        // one line height means the text was clipped.
        TextView label = (TextView) ((android.view.ViewGroup) ((RecyclerView) light.findViewById(R.id.rv_scene)).getChildAt(0)).getChildAt(1);
        assertTrue("scene label cut off", label.getHeight() >= label.getLineHeight());
        tap(light.findViewById(R.id.switch_color));
        assertEquals(View.VISIBLE, picker.getVisibility());
        tap(light.findViewById(R.id.iv_back));
        // waitFor, since Back closes the page after the click returns; the message shows the page
        // still current.
        assertTrue(String.valueOf(page()), waitFor(() -> !(page() instanceof GreenLightControl)));
    }

    private void touch(View picker, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the point is the picker's horizontal
        // centre at a quarter of its height, with no meta keys.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, picker.getWidth() / 2f, picker.getHeight() / 4f, 0));
        idle(100);
    }

    @Test
    public void groupIsMadeFromTheDeviceTabAndOpensForItsMembers() {
        View devices = tab(R.id.ll_device, GreenDevice.class).getView();
        click(devices, R.id.iv_add);
        // The add button opens a dialog, and ll_add_group is found in that dialog's decor view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_add_group);
        // The name dialog is held here so the later lookups and the confirm tap reach it even if
        // another dialog opens.
        Dialog name = ShadowDialog.getLatestDialog();
        // Waits for the edit field because the dialog's content may be laid out after it is shown.
        assertTrue(waitLong(() -> name.findViewById(R.id.edit) != null));
        ((EditText) name.findViewById(R.id.edit)).setText("Living");
        tap(name.findViewById(R.id.confirm));
        View edit = shown(GreenEditGroup.class).getView();
        // The group exists in the model as soon as the name is confirmed, before any member is
        // added.
        assertTrue(net.getGroups().stream().anyMatch(g -> "Living".equals(g.name)));
        assertEquals("Living", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        // joining the lamp asks the lamp for its group slots first (NetTrans.AddGroupItemTrans), which needs a gateway route (GroupScenePagesTest)
        View row = row(edit.findViewById(R.id.rv_device), R.id.tv_name, "Lamp");
        tap(row.findViewById(R.id.rl_switch));
        // tv_added appears right after the switch tap, with no gateway present.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_added).getVisibility());
    }

    /** A group's long-press menu opens its edit page for that group, under its name; the lamp switched in there gets the group's slot through the gateway. */
    @Test
    public void aGroupsEditEntryJoinsTheLampThroughTheGateway() throws Exception {
        // The gateway is set up first so that joining the lamp can reach it.
        MeshGateway gateway = gatewayWith(net, lamp);
        GroupItem group = net.createGroup("Living", 0);
        // addGroup must report success, otherwise the row looked up below would never appear.
        assertTrue(net.addGroup(group));
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        // The long-press opens a menu dialog whose rl_modify_name entry opens the edit page.
        row(rv, R.id.tv_name, "Living").performLongClick();
        View edit = shown(GreenEditGroup.class, dialog(), R.id.rl_modify_name);
        assertEquals(main.getString(R.string.edit_group), text(edit, R.id.title));
        assertEquals("Living", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        tap(row(edit.findViewById(R.id.rv_device), R.id.tv_name, "Lamp").findViewById(R.id.rl_switch));
        click(edit, R.id.confirm);
        // The slot appears only after the gateway answers, hence the wait.
        assertTrue(waitFor(() -> net.getGroupSlot(lamp.devId, group.groupId) != null));
        // The gateway keeps, per lamp short id, an array indexed by group slot: if the lamp got
        // slot 0, entry 0 must hold the group's short id.
        assertEquals(group.shortId, gateway.groups.get(lamp.shortId)[net.getGroupSlot(lamp.devId, group.groupId).groupIdx]);
    }

    /** A group only renamed on its edit page (no member changed) is saved and the page closes. */
    @Test
    public void aGroupRenamedOnItsEditPageClosesIt() {
        GroupItem group = net.createGroup("Living", 0);
        assertTrue(net.addGroup(group));
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        row(rv, R.id.tv_name, "Living").performLongClick();
        View edit = shown(GreenEditGroup.class, dialog(), R.id.rl_modify_name);
        // Only the name changes here; no member is switched.
        type(edit, R.id.name, "Lounge");
        click(edit, R.id.confirm);
        // waitLong, since the rename is saved after confirm returns; the page must also close
        // afterwards.
        assertTrue(waitLong(() -> "Lounge".equals(net.getGroup(group.groupId).name)));
        assertTrue(waitLong(() -> !(page() instanceof GreenEditGroup)));
    }

    /** Opens the rooms tab's first cover (a new room, before any is made), names the room and switches the lamp into it; returns the edit page. */
    private View newRoomWithTheLamp(String name) {
        ViewPager covers = tab(R.id.ll_room, GreenRoom.class).getView().findViewById(R.id.vp_cover);
        // Cover pages are added after layout, so the first child exists only once the pager has
        // filled.
        assertTrue(waitLong(() -> covers.getChildCount() > 0));
        tap(covers.getChildAt(0));
        View edit = shown(GreenEditRoom.class).getView();
        RecyclerView rv = edit.findViewById(R.id.rv_choose);
        // More than one child is required: child 0 holds the name field, and the lamp's row comes
        // after it.
        assertTrue(waitLong(() -> rv.getChildCount() > 1));
        type(rv.getChildAt(0), R.id.et_room_name, name);
        tap(row(rv, R.id.tv_name, "Lamp").findViewById(R.id.rl_switch));
        return edit;
    }

    @Test
    public void roomIsCreatedWithTheLampAndRenamed() {
        View edit = newRoomWithTheLamp("Kitchen");
        click(edit, R.id.iv_confirm);
        // A room is stored as a ConditionRecord among the network's tags.
        assertTrue(waitLong(() -> net.getTags().stream().anyMatch(r -> "Kitchen".equals(r.name))));
        ConditionRecord kitchen = net.getTags().stream().filter(r -> "Kitchen".equals(r.name)).findFirst().get();
        // getRecordsOf can be null before the room's members are saved; one record means only the
        // lamp joined.
        assertTrue(waitLong(() -> net.getRecordsOf(kitchen.tagId) != null && net.getRecordsOf(kitchen.tagId).size() == 1));
        // The tab is selected again so the room list is read after the new room is shown.
        View rooms = tab(R.id.ll_room, GreenRoom.class).getView();
        View lampRow = row(rooms.findViewById(R.id.rv_room), R.id.tv_name, "Lamp");
        tap(lampRow.findViewById(R.id.tv_on));
        // Switching the lamp on from the room row marks its icon selected, as on the device tab.
        assertTrue(lampRow.findViewById(R.id.iv_icon).isSelected());
        // the room's cover opens it for editing; leaving with a new name renames it
        tap(((ViewPager) rooms.findViewById(R.id.vp_cover)).getChildAt(0));
        edit = shown(GreenEditRoom.class).getView();
        RecyclerView members = edit.findViewById(R.id.rv_choose);
        assertTrue(waitLong(() -> members.getChildCount() > 1));
        assertEquals("Kitchen", text(members.getChildAt(0), R.id.et_room_name));
        type(members.getChildAt(0), R.id.et_room_name, "Pantry");
        // Back, not confirm, is used: leaving the page with a changed name saves it under the
        // room's tag id.
        click(edit, R.id.iv_back);
        assertTrue(waitLong(() -> "Pantry".equals(net.getConfig(kitchen.tagId).name)));
    }

    @Test
    public void roomCoverPickedOnTheCreatePageShowsOnTheRoomsPage() throws Exception {
        View edit = newRoomWithTheLamp("Den");
        // ll_pick on the name row opens a dialog whose ll_use_local entry starts an activity for a
        // picture.
        click(((RecyclerView) edit.findViewById(R.id.rv_choose)).getChildAt(0), R.id.ll_pick);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_use_local);
        File photo = new File(main.getCacheDir(), "den.png");
        // An 8 by 8 PNG is written to the cache directory so the picker result points at a real
        // file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The result is delivered to the activity the app just started, with RESULT_OK and the
        // file's Uri.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(edit, R.id.iv_confirm);
        assertTrue(waitLong(() -> !(page() instanceof GreenEditRoom)));
        ImageView cover = (ImageView) ((ViewPager) tab(R.id.ll_room, GreenRoom.class).getView().findViewById(R.id.vp_cover)).getChildAt(0);
        // The cover must come from something other than the default drawable, i.e. the picked
        // file.
        assertTrue(waitLong(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.room_cover_default));
    }

    @Test
    public void sceneIsCreatedWithAnIconAndTheLampOn() {
        View scenes = tab(R.id.ll_scene, GreenScene.class).getView();
        click(scenes, R.id.iv_add);
        View create = shown(GreenCreateScene.class).getView();
        click(create, R.id.ll_select_icon);
        RecyclerView icons = shown(GreenSceneIconPic.class).getView().findViewById(R.id.rv_icon_pic);
        // At least three icons must be laid out before the third is tapped.
        assertTrue(waitLong(() -> icons.getChildCount() > 2));
        // The icon at position 2 is the one the assertion at the end expects as scene_icon_music.
        tap(icons.getChildAt(2));
        // Picking an icon returns to the create page, whose view is fetched again.
        create = shown(GreenCreateScene.class).getView();
        click(create, R.id.ll_device);
        RecyclerView rv = create.findViewById(R.id.rv_create_scene);
        tap(row(rv, R.id.tv_target_name, "Lamp"));
        // Tapping the lamp's target row opens an action dialog; ll_on sets the task to on.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_on);
        assertEquals(main.getString(R.string.on), text(row(rv, R.id.tv_target_name, "Lamp"), R.id.tv_task));
        type(create, R.id.et_name, "Movie");
        click(create, R.id.iv_add);
        // A scene is saved as a BatchRecord among the network's schedules.
        assertTrue(waitLong(() -> net.getSchedules().stream().anyMatch(b -> "Movie".equals(b.name))));
        BatchRecord movie = net.getSchedules().stream().filter(b -> "Movie".equals(b.name)).findFirst().get();
        assertTrue(waitLong(() -> net.getSceneRecords(movie.sceneId).size() == 1));
        assertEquals(lamp.devId, net.getSceneRecords(movie.sceneId).get(0).targetId);
        RecyclerView list = tab(R.id.ll_scene, GreenScene.class).getView().findViewById(R.id.rv_scene);
        ImageView icon = row(list, R.id.tv_name, "Movie").findViewById(R.id.iv_icon);
        assertEquals(R.drawable.scene_icon_music, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The lamp behind the LAN gateway, which told the network the timer positions it keeps, takes a timer from its about page. */
    @Test
    public void aboutPageRenamesTheLampAndSetsATimer() throws Exception {
        // The gateway must exist before the about page opens, so the sync that brings its timer
        // slots has run.
        MeshGateway gateway = gatewayWith(net, lamp);
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        row(rv, R.id.tv_name, "Lamp").performLongClick();
        idle(200);
        // rl_modify_name in the device menu opens the about page, not a rename dialog; renaming
        // happens in the top-bar fragment opened from ll_device_name.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rl_modify_name);
        View about = shown(GreenAboutDevice.class).getView();
        assertEquals("Lamp", text(about, R.id.tv_device_name));
        click(about, R.id.ll_device_name);
        View rename = shown(GreenTopBarFragment.class).getView();
        type(rename, R.id.et_new_name, "Desk lamp");
        click(rename, R.id.iv_confirm);
        assertTrue(waitLong(() -> "Desk lamp".equals(net.findDevice(lamp.devId).name)));
        about = shown(GreenAboutDevice.class).getView();
        // The timer list stays hidden while the lamp has no timer.
        assertEquals(View.GONE, about.findViewById(R.id.ll_timer).getVisibility());
        click(about, R.id.ll_create_new);
        View timer = shown(GreenCreateTimer.class).getView();
        click(timer, R.id.ll_execute);
        // Until an action is chosen, the action dialog shows the not_set string.
        assertEquals(main.getString(R.string.not_set), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_function));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_on);
        assertEquals(main.getString(R.string.on), text(timer, R.id.tv_task));
        assertTrue(waitLong(() -> net.getRuleRecord(lamp.devId) != null));     // the gateway's timer configuration of the lamp, from the sync
        // The rule record's supported count must equal the number of timer slots the gateway
        // reported.
        assertEquals(gateway.timerSlots, net.getRuleRecord(lamp.devId).supportedCount);
        // The lamp's entry is removed so that its return proves a new frame arrived after confirm.
        gateway.states.remove(lamp.shortId);
        click(timer, R.id.iv_confirm);
        assertTrue(waitLong(() -> gateway.states.containsKey(lamp.shortId)));     // the rule action reached the lamp
        // After confirm the about page comes back with its timer list shown.
        assertTrue(waitLong(() -> page() instanceof GreenAboutDevice && page().getView().findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE));
        assertEquals(1, net.getDeviceTimers(lamp.devId).size());
        assertFalse(text(page().getView(), R.id.tv_time).isEmpty());     // its countdown
        // The cloud copy of the network config must contain the timer, whose id is 0.
        assertTrue(waitLong(() -> cloudConfig(net).contains("\"timerId\":0")));     // the cloud keeps it
    }

    @Test
    public void settingsTabShowsTheAccountAndOpensPlacesAndSharing() {
        View mine = tab(R.id.ll_about, GreenSetting.class).getView();
        // The settings tab shows the current network's name and the signed-in user.
        assertEquals(net.getNetworkName(), text(mine, R.id.tv_curr_net));
        assertEquals(Account.getInstance().userName, text(mine, R.id.tv_account));
        click(mine, R.id.ll_curr_net);
        shown(GreenPlace.class);
        // Back through the activity closes the places page.
        page().getActivity().onBackPressed();
        // The tab is selected again after each return, since the earlier view may have been
        // replaced.
        mine = tab(R.id.ll_about, GreenSetting.class).getView();
        click(mine, R.id.ll_about);
        // ll_about starts a view intent instead of opening a page in the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());   // the maker's site in the browser
        click(mine, R.id.ll_account);
        shown(GreenAccDetail.class);
        main.onBackPressed();
        mine = tab(R.id.ll_about, GreenSetting.class).getView();
        click(mine, R.id.ll_share);
        View share = shown(GreenStyleFragment.class).getView();
        click(share, R.id.confirm_share);   // a lasting share of the current network; the cloud answers with its link
        ImageView qr = share.findViewById(R.id.network_qr_code);
        // The toast text is the failure message; concatenating with an empty string turns a
        // missing toast into "null".
        assertTrue(ShadowToast.getTextOfLatestToast() + "", waitLong(() -> qr.getDrawable() != null));
    }

    /** Share temp on the share page takes the place of Share forever: the share that the cloud keeps is a temporary one, with the end time shown. */
    @Test
    public void theSharePageMakesATemporaryShare() throws Exception {
        View share = shown(GreenStyleFragment.class, tab(R.id.ll_about, GreenSetting.class).getView(), R.id.ll_share);
        // Choosing the temporary share must clear the forever choice and show the end-time field.
        click(share, R.id.cb_share_temp);
        assertFalse("both kinds of share chosen", ((android.widget.RadioButton) share.findViewById(R.id.cb_share_forever)).isChecked());
        assertEquals(View.VISIBLE, share.findViewById(R.id.end_time_text_time).getVisibility());
        ImageView qr = share.findViewById(R.id.network_qr_code);
        // The placeholder is kept so the wait is for a different drawable, the generated code.
        android.graphics.drawable.Drawable placeholder = qr.getDrawable();
        click(share, R.id.confirm_share);
        assertTrue(ShadowToast.getTextOfLatestToast() + "", waitLong(() -> qr.getDrawable() != placeholder));
        // The QR bitmap's text is URL-decoded before the token is searched for.
        String link = java.net.URLDecoder.decode(qrText(((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap()), "UTF-8");
        // Captures the tokenID value from the JSON carried in the link.
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"tokenID\":\"([^\"]+)\"").matcher(link);
        assertTrue(link, token.find());
        // the owner takes the share up: the cloud answers with what it kept of it
        String kept = call("DELETE", "/network/shares/" + token.group(1) + "?body="
                + java.net.URLEncoder.encode("{\"accessToken\":\"" + CoreData.getInstance().accountServer.getAccessToken() + "\"}", "UTF-8"), null).toString();
        assertTrue(kept, kept.contains("network.share.type.temp"));
    }

    @Test
    public void addDeviceOpensTheScanPage() {
        View devices = tab(R.id.ll_device, GreenDevice.class).getView();
        click(devices, R.id.iv_add);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_add_device);
        shown(GreenAddDevice.class);
        idle(500);
    }

    /** With Bluetooth on, the scan page asks for the location that a Bluetooth LE scan needs (once a minute). */
    @Test
    public void theScanPageAsksForTheLocation() {
        // A Bluetooth LE feature and an enabled adapter are needed for the location request to be
        // made.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((Util.Gap) ReflectionHelpers.getStaticField(BluetoothLocationHelper.class, "throttle")).reset();
        ShadowActivity.PermissionsRequest before = shadowOf(main).getLastRequestedPermission();
        click(tab(R.id.ll_device, GreenDevice.class).getView(), R.id.iv_add);
        click(dialog(), R.id.ll_add_device);
        shown(GreenAddDevice.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(asked != null && asked != before && asked.requestCode == 1100);
    }

    /**
     * Only the most recent dialog is returned; earlier dialogs are not searched.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The lamp's long-press menu deletes it: the lamp, which hosts its own route, is told through the gateway to leave the network. */
    @Test
    public void aLampIsDeletedFromItsMenuThroughTheGateway() throws Exception {
        // The gateway is needed because the leave command reaches the lamp through it.
        gatewayWith(net, lamp);
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        row(rv, R.id.tv_name, "Lamp").performLongClick();
        click(dialog(), R.id.rl_delete);
        // rl_delete opens a confirmation whose tv_delete confirms.
        click(dialog(), R.id.tv_delete);
        assertTrue(waitLong(() -> net.findDevice(lamp.devId) == null));
        // The row must also vanish from the visible list, not only from the model.
        assertTrue(waitFor(() -> java.util.stream.IntStream.range(0, rv.getChildCount()).noneMatch(i -> "Lamp".equals(text(rv.getChildAt(i), R.id.tv_name)))));
    }

    /** The lamp's about page sets its light type, which is kept for the lamp in the network. */
    @Test
    public void aboutPageSetsTheLampsLightType() {
        row(tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device), R.id.tv_name, "Lamp").performLongClick();
        View about = shown(GreenAboutDevice.class, dialog(), R.id.rl_modify_name);
        // The light-type entry may appear after the page's first layout, hence the wait.
        assertTrue(waitFor(() -> about.findViewById(R.id.lay_product_type).getVisibility() == View.VISIBLE));
        click(about, R.id.lay_product_type);
        click(dialog(), R.id.ll_cw);
        // Choosing ll_cw labels the lamp with the wy string.
        assertEquals(main.getString(R.string.wy), text(about, R.id.tv_device_type));
        // The choice is stored in ConfigStore under the network id and the lamp's device id.
        assertTrue(waitFor(() -> ConfigStore.getInstance().configTable.get(net.getNetworkId(), lamp.devId) != null
                && ConfigStore.getInstance().configTable.get(net.getNetworkId(), lamp.devId).userSelType == DeviceCatalog.LightTypes.lightCw));
    }

    /** A group's row opens its light page, whose about button opens the group's edit page; its long-press menu deletes it. */
    @Test
    public void aGroupRowOpensItsControlAndItsMenuDeletesIt() {
        GroupItem group = net.createGroup("Living", 0);
        assertTrue(net.addGroup(group));
        RecyclerView rv = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        tap(row(rv, R.id.tv_name, "Living"));
        View light = shown(GreenLightControl.class).getView();
        assertEquals("Living", text(light, R.id.tv_title));
        click(light, R.id.switch_about);
        // switch_about on a group's light page opens GreenEditGroup2 with the group's name.
        assertEquals("Living", ((EditText) shown(GreenEditGroup2.class).getView().findViewById(R.id.name)).getText().toString());
        main.onBackPressed();
        // Two Backs close the edit page and then the light page, returning to GreenMain.
        main.onBackPressed();
        RecyclerView list = tab(R.id.ll_device, GreenDevice.class).getView().findViewById(R.id.rv_device);
        row(list, R.id.tv_name, "Living").performLongClick();
        click(dialog(), R.id.rl_delete);
        // The group's delete needs the AlertDialog's positive button.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitLong(() -> net.getGroup(group.groupId) == null));
    }

    /** A scene's row runs it (the lamp goes on through the gateway); its long-press menu opens it for renaming and deletes it. */
    @Test
    public void aSceneIsRunRenamedAndDeleted() throws Exception {
        MeshGateway gateway = gatewayWith(net, lamp);
        View create = shown(GreenCreateScene.class, tab(R.id.ll_scene, GreenScene.class).getView(), R.id.iv_add);
        click(create, R.id.ll_device);
        tap(row(create.findViewById(R.id.rv_create_scene), R.id.tv_target_name, "Lamp"));
        click(dialog(), R.id.ll_on);
        type(create, R.id.et_name, "Movie");
        click(create, R.id.iv_add);
        // Exactly one scene with one record is required, so get(0) below finds it.
        assertTrue(waitLong(() -> net.getSchedules().size() == 1 && net.getSceneRecords(net.getSchedules().get(0).sceneId).size() == 1));
        RecyclerView list = tab(R.id.ll_scene, GreenScene.class).getView().findViewById(R.id.rv_scene);
        // Running the scene while the device is busy would drop its send, so the test waits for
        // the busy gap to end.
        assertTrue(waitFor(() -> !net.getDeviceByShortId(lamp.shortId).isBusy()));   // BaseDevice drops a send in its busy gap
        tap(row(list, R.id.tv_name, "Movie"));
        // The first value the gateway keeps for the lamp becomes 1 once the scene's on command
        // arrives.
        assertTrue(waitFor(() -> gateway.states.containsKey(lamp.shortId) && gateway.states.get(lamp.shortId)[0] == 1));
        row(list, R.id.tv_name, "Movie").performLongClick();
        // rl_edit reopens the create page filled with the scene.
        create = shown(GreenCreateScene.class, dialog(), R.id.rl_edit);
        assertEquals("Movie", text(create, R.id.et_name));
        type(create, R.id.et_name, "Film");
        click(create, R.id.iv_add);
        // The rename updates the existing schedule instead of adding a second one.
        assertTrue(waitLong(() -> "Film".equals(net.getSchedules().get(0).name)));
        list = tab(R.id.ll_scene, GreenScene.class).getView().findViewById(R.id.rv_scene);
        row(list, R.id.tv_name, "Film").performLongClick();
        click(dialog(), R.id.rl_delete);
        assertTrue(waitLong(() -> net.getSchedules().isEmpty()));
    }

    /** Clicks the view with the id and waits for the page. */
    private View shown(Class<? extends Fragment> page, View root, int id) {
        // Goes through click(), so the pause before the tap applies.
        click(root, id);
        return shown(page).getView();
    }

    /** A room's lamp row opens the lamp's light page; its long-press menu opens the lamp's about page and takes it out of the room. */
    @Test
    public void aRoomRowOpensTheLampAndItsMenuTakesItOut() {
        click(newRoomWithTheLamp("Kitchen"), R.id.iv_confirm);
        assertTrue(waitLong(() -> net.getTags().size() == 1 && net.getRecordsOf(net.getTags().get(0).tagId) != null
                && net.getRecordsOf(net.getTags().get(0).tagId).size() == 1));
        // The only tag is the new room; its id is kept for the final check.
        ConditionRecord kitchen = net.getTags().get(0);
        tap(row(tab(R.id.ll_room, GreenRoom.class).getView().findViewById(R.id.rv_room), R.id.tv_name, "Lamp"));
        assertEquals("Lamp", text(shown(GreenLightControl.class).getView(), R.id.tv_title));
        main.onBackPressed();
        row(tab(R.id.ll_room, GreenRoom.class).getView().findViewById(R.id.rv_room), R.id.tv_name, "Lamp").performLongClick();
        // In a room's menu rl_edit opens the lamp's about page.
        assertEquals("Lamp", text(shown(GreenAboutDevice.class, dialog(), R.id.rl_edit), R.id.tv_device_name));
        main.onBackPressed();
        row(tab(R.id.ll_room, GreenRoom.class).getView().findViewById(R.id.rv_room), R.id.tv_name, "Lamp").performLongClick();
        click(dialog(), R.id.rl_delete);
        // Either a missing or an empty record list counts as the lamp being out of the room.
        assertTrue(waitLong(() -> net.getRecordsOf(kitchen.tagId) == null || net.getRecordsOf(kitchen.tagId).isEmpty()));
    }

    /** The places list's row of the place, scrolled into view (each row fills the list's height). */
    private View placeRow(RecyclerView list, String name) {
        // Scrolls to each adapter position in turn and checks the attached rows after each scroll,
        // since only the scrolled-to row may be attached; fails if no position shows the name.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idle(100);
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(R.id.name) != null && name.equals(text(list.getChildAt(i), R.id.name))) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    /** The places page's row menu: a new place is put to use, renamed and deleted. */
    @Test
    public void aPlaceIsUsedRenamedAndDeleted() {
        View place = shown(GreenPlace.class, tab(R.id.ll_about, GreenSetting.class).getView(), R.id.ll_curr_net);
        RecyclerView list = place.findViewById(R.id.rv_place);
        // Waits for the list to load before counting rows, so the later check for one more is
        // against a settled count.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 1));
        int rows = list.getAdapter().getItemCount();
        click(place, R.id.add);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Cottage");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertTrue(waitLong(() -> list.getAdapter().getItemCount() == rows + 1));
        tap(placeRow(list, "Cottage"));
        click(dialog(), R.id.use);
        // Use switches the local network to the new place.
        assertTrue(waitLong(() -> "Cottage".equals(CoreData.getInstance().networkManager.getLocalNetwork().getNetworkName())));
        // The network object is kept so the rename is checked on it and not on a lookup by the old
        // name.
        GlobalNetwork cottage = CoreData.getInstance().networkManager.getLocalNetwork();
        tap(placeRow(list, "Cottage"));
        click(dialog(), R.id.rl_modify_name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Barn");
        click(dialog(), R.id.confirm);
        assertTrue(waitLong(() -> "Barn".equals(cottage.getNetworkName())));
        tap(placeRow(list, "Barn"));
        click(dialog(), R.id.rl_delete);
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The deleted place must be gone from the user's local networks, checked by name.
        assertTrue(waitLong(() -> CoreData.getInstance().networkManager.getLocalUserNetworks().values().stream().noneMatch(n -> "Barn".equals(n.getNetworkName()))));
    }
}
