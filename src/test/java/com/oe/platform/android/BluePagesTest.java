package com.oe.platform.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.styles.blue.BlueAboutUs;
import com.oe.platform.android.styles.blue.BlueAddDevice;
import com.oe.platform.android.styles.blue.BlueGroupSelect;
import com.oe.platform.android.styles.blue.BluePlace;
import com.oe.platform.android.styles.blue.BlueRecent;
import com.oe.platform.android.styles.blue.BlueToolbar;
import com.oe.platform.android.styles.blue.BlueBlankPage;
import com.oe.platform.android.styles.blue.BlueColorControl;
import com.oe.platform.android.styles.blue.BlueDeviceList;
import com.oe.platform.android.styles.blue.BlueEditGroup;
import com.oe.platform.android.styles.blue.BlueLightControl;
import com.oe.platform.android.styles.blue.BlueMicrowaveLightControl;
import com.oe.platform.android.styles.blue.BlueScene;
import com.oe.platform.android.styles.blue.BlueMain;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.api.Account;
import com.dalvetec.utils.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blue style's device jobs, from its main page on. */
public class BluePagesTest extends AppTestBase {
    private BlueMain home;
    private GlobalNetwork net;
    private DeviceInfo lamp;

    @Rule
    public final TestRule style = styled(2);

    /** Signs a new user into a new network as the sim page tests do, puts a lamp in it and opens the blue main page. */
    @Before
    public void signInWithALamp() throws Exception {
        net = signInToANewNetwork();
        assertTrue(AppSettings.switchNetwork(net));
        lamp = addLamp(net);
        main.replaceFragment(page(), BlueMain.class, null);
        idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BlueMain) home = (BlueMain) f;
        assertTrue(home != null && home.getView() != null);
    }

    /** The main page's view (page() is the tab page on screen once the pager is up). */
    private View homeView(int id) {
        return home.getView().findViewById(id);
    }

    private void click(View v) {
        idle(100);
        tap(v);
    }

    private <T extends Fragment> T child(Fragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls + " not among " + parent.getChildFragmentManager().getFragments());
    }

    private static View rowNamed(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++)
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) return rv.getChildAt(i);
        return null;
    }

    /** Opens the lamp's control page as a list row does. */
    private BlueLightControl openControl(int shortId) {
        Bundle b = new Bundle();
        b.putInt("shortId", shortId);
        main.replaceFragment(page(), BlueLightControl.class, b);
        idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BlueLightControl) return (BlueLightControl) f;
        throw new AssertionError("no control page");
    }

    /** The devices tab: its add button opens the scan page; back on the list the lamp is switched and opens its control page. */
    @Test
    public void deviceListSwitchesTheLampAndOpensItsControl() throws Exception {
        click(homeView(R.id.ll_device));
        assertEquals(1, ((ViewPager) homeView(R.id.vp_main)).getCurrentItem());
        click(homeView(R.id.iv_add));
        assertTrue(waitFor(() -> page() instanceof BlueAddDevice && page().getView() != null));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.ll_scanning).getVisibility());   // scanning: no mesh radio here finds a device
        click(page().getView().findViewById(R.id.iv_back));
        assertTrue(String.valueOf(page()), waitFor(() -> page() instanceof BlueMain || page().getParentFragment() instanceof BlueMain));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BlueMain) home = (BlueMain) f;

        RecyclerView rv = child(home, BlueDeviceList.class).getView().findViewById(R.id.rv_device);
        assertTrue(waitFor(() -> rowNamed(rv, "Lamp") != null));
        assertEquals(1, rv.getAdapter().getItemCount());     // the lamp alone: the phone is a node of the network, no device
        click(rowNamed(rv, "Lamp").findViewById(R.id.tv_on));
        assertEquals(rowNamed(rv, "Lamp").findViewById(R.id.iv_icon).getHeight(), rowNamed(rv, "Lamp").getHeight());   // one line: name and buttons beside the icon
        assertTrue(rowNamed(rv, "Lamp").findViewById(R.id.tv_on).isSelected());
        assertTrue(RecentManager.items.stream().anyMatch(r -> r.getId() == lamp.shortId));
        click(rowNamed(rv, "Lamp"));
        assertTrue(String.valueOf(page()), waitFor(() -> page().getParentFragment() instanceof BlueLightControl));
    }

    /** The control page: power, a colour, a scene, the music tab, its More menu and Back. */
    @Test
    public void lightControlSendsPowerColourAndScene() throws Exception {
        BlueLightControl control = openControl(lamp.shortId);
        assertEquals("Lamp", ((TextView) control.getView().findViewById(R.id.tv_name)).getText().toString());
        click(control.getView().findViewById(R.id.tv_off));
        assertTrue(control.getView().findViewById(R.id.tv_off).isSelected());

        View colours = child(control, BlueColorControl.class).getView();
        click(colours.findViewById(R.id.iv_red));
        assertTrue(control.getView().findViewById(R.id.tv_on).isSelected());

        click(control.getView().findViewById(R.id.tv_scene));
        View scenes = child(control, BlueScene.class).getView();
        click(scenes.findViewById(R.id.iv_red_breath));
        assertTrue(((ImageView) scenes.findViewById(R.id.iv_red_breath)).getDrawable() != null);
        assertTrue(((ImageView) scenes.findViewById(R.id.iv_blue_breath)).getDrawable() == null);

        click(control.getView().findViewById(R.id.tv_music));
        assertEquals(2, ((ViewPager) control.getView().findViewById(R.id.vp_control)).getCurrentItem());
        assertTrue(child(control, BlueBlankPage.class).getView() != null);

        click(control.getView().findViewById(R.id.iv_more));
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && dialog().findViewById(R.id.rl_modify_name) != null);   // the lamp's menu
        ShadowDialog.getLatestDialog().dismiss();
        click(control.getView().findViewById(R.id.iv_back));
        assertTrue(waitFor(() -> !control.isAdded()));
    }

    /** The colour tab's hue slider, set before the tab was laid out, rings its thumb with the hue it stands at (red) once drawn. */
    @Test
    public void theHueSliderShowsItsColour() {
        View colours = child(openControl(lamp.shortId), BlueColorControl.class).getView();
        idle(300);
        View thumb = colours.findViewById(R.id.sk_rgb).findViewById(R.id.iv_slider);
        assertEquals(new Util.UIColor(0, 1.0, 1.0).toArgb(), (int) ReflectionHelpers.getField(thumb, "borderColor"));
    }

    /** The sensor light settings tab's scene tile with the name. */
    private View sceneTile(View settings, int name) {
        RecyclerView scenes = settings.findViewById(R.id.rv_scene);
        assertTrue(waitFor(() -> scenes.getChildCount() == 5));
        for (int i = 0; i < scenes.getChildCount(); i++) if (hasText(scenes.getChildAt(i), main.getString(name))) return scenes.getChildAt(i);
        throw new AssertionError("no scene " + main.getString(name));
    }

    /**
     * A sensor light's control page shows its settings tab first; its Close scene hides the settings and leaves the scenes to
     * pick from (they were inside the settings' scroll view, so Close took them away too), and Custom opens the settings.
     */
    @Test
    public void sensorLightOpensItsSettingsTab() throws Exception {
        DeviceInfo sensorLight = net.createDevice(0x0111, "Hall", null, null);
        sensorLight.shortId = 8;
        assertTrue(net.connectDevice(sensorLight, null, false));
        BlueLightControl control = openControl(8);
        assertEquals(View.GONE, control.getView().findViewById(R.id.tv_music).getVisibility());
        View settings = child(control, BlueMicrowaveLightControl.class).getView();
        click(sceneTile(settings, R.string.close));
        assertEquals(View.GONE, settings.findViewById(R.id.sv).getVisibility());
        click(sceneTile(settings, R.string.custom));
        assertTrue(settings.findViewById(R.id.sv).isShown());
        assertEquals(View.GONE, settings.findViewById(R.id.disable_cover).getVisibility());
        click(settings.findViewById(R.id.tv_open));
        assertTrue(settings.findViewById(R.id.tv_open).isSelected());
    }

    /** The groups tab: its add button names a new group, whose edit page offers the lamp and renames the group. */
    @Test
    public void groupsTabCreatesAGroupWithTheLamp() throws Exception {
        click(homeView(R.id.ll_group));
        click(homeView(R.id.iv_add));
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.etContent)).setText("Lights");
        click(named.findViewById(R.id.tvOk));
        assertTrue(waitLong(() -> net.getGroups().stream().anyMatch(g -> "Lights".equals(g.name))));
        assertTrue(waitFor(() -> page() instanceof BlueEditGroup && page().getView() != null));
        RecyclerView rv = page().getView().findViewById(R.id.rv_device);
        assertTrue(waitFor(() -> rowNamed(rv, "Lamp") != null));
        // adding the lamp asks the lamp for its group slots first, which needs its mesh link: here the request just comes back
        click(rowNamed(rv, "Lamp").findViewById(R.id.rl_switch));
        assertTrue(waitFor(() -> rowNamed(rv, "Lamp").findViewById(R.id.progress).getVisibility() != View.VISIBLE));
        ((EditText) page().getView().findViewById(R.id.name)).setText("Lounge");
        click(page().getView().findViewById(R.id.confirm));
        assertTrue(waitLong(() -> net.getGroups().stream().anyMatch(g -> "Lounge".equals(g.name))));
    }

    /** The drawer's about row opens the about page, whose website row opens the browser. */
    @Test
    public void aboutPageShowsTheVersionAndOpensTheWebsite() throws Exception {
        click(homeView(R.id.iv_nav));
        click(homeView(R.id.ll_about));
        assertTrue(waitFor(() -> page() instanceof BlueAboutUs && page().getView() != null));
        assertEquals("V1.7.0", ((TextView) page().getView().findViewById(R.id.tv_version)).getText().toString());
        click(page().getView().findViewById(R.id.ll_website));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The main page again, after a page over it closed. */
    private void backHome() {
        main.onBackPressed();
        idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BlueMain) home = (BlueMain) f;
    }

    /** The recent tab lists the lamp switched on the devices tab; its on button reaches the lamp through the gateway, a long press pins it, a click opens it. */
    @Test
    public void recentTabSwitchesPinsAndOpensTheLamp() throws Exception {
        MeshGateway gateway = gatewayWith(net, lamp);
        click(homeView(R.id.ll_device));
        RecyclerView devices = child(home, BlueDeviceList.class).getView().findViewById(R.id.rv_device);
        assertTrue(waitFor(() -> rowNamed(devices, "Lamp") != null));
        click(rowNamed(devices, "Lamp").findViewById(R.id.tv_off));
        click(homeView(R.id.ll_recent));
        RecyclerView recent = child(home, BlueRecent.class).getView().findViewById(R.id.rv_recent);
        assertTrue(waitFor(() -> rowNamed(recent, "Lamp") != null));
        assertTrue(waitFor(() -> !net.getDeviceByShortId(lamp.shortId).isBusy()));   // the off command's answer gap
        // tapped as found, with no wait between: a status report of the lamp puts a new view in its row, and a row found before is then gone
        tap(rowNamed(recent, "Lamp").findViewById(R.id.tv_on));
        assertTrue(waitFor(() -> gateway.states.containsKey(lamp.shortId) && gateway.states.get(lamp.shortId)[0] == 1));
        rowNamed(recent, "Lamp").performLongClick();
        idle(200);
        assertEquals(main.getString(R.string.top_sucess), ShadowToast.getTextOfLatestToast());
        tap(rowNamed(recent, "Lamp"));
        assertTrue(String.valueOf(page()), waitFor(() -> page().getParentFragment() instanceof BlueLightControl));
    }

    /** A group's row opens its control page under its name; its long-press menu opens its edit page and deletes it. */
    @Test
    public void groupsTabOpensEditsAndDeletesAGroup() throws Exception {
        GroupItem group = net.createGroup("Living", 0);
        assertTrue(net.addGroup(group));
        click(homeView(R.id.ll_group));
        RecyclerView rv = child(home, BlueGroupSelect.class).getView().findViewById(R.id.rv_group);
        assertTrue(waitFor(() -> rowNamed(rv, "Living") != null));
        click(rowNamed(rv, "Living"));
        assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BlueLightControl && f.getView() != null)));
        View control = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BlueLightControl).findFirst().get().getView();
        assertTrue(waitFor(() -> "Living".equals(((TextView) control.findViewById(R.id.tv_name)).getText().toString())));
        backHome();
        RecyclerView groups = child(home, BlueGroupSelect.class).getView().findViewById(R.id.rv_group);
        assertTrue(waitFor(() -> rowNamed(groups, "Living") != null));
        rowNamed(groups, "Living").performLongClick();
        click(dialog().findViewById(R.id.rl_modify_name));
        assertTrue(waitFor(() -> page() instanceof BlueEditGroup && page().getView() != null));
        assertEquals("Living", ((EditText) page().getView().findViewById(R.id.name)).getText().toString());
        backHome();
        RecyclerView again = child(home, BlueGroupSelect.class).getView().findViewById(R.id.rv_group);
        assertTrue(waitFor(() -> rowNamed(again, "Living") != null));
        rowNamed(again, "Living").performLongClick();
        click(dialog().findViewById(R.id.rl_delete));
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitLong(() -> net.getGroup(group.groupId) == null));
        assertTrue(waitFor(() -> rowNamed(again, "Living") == null));
    }

    /** The lamp's long-press menu renames it on the blue edit page and deletes it through the gateway (the lamp leaves the network). */
    @Test
    public void deviceMenuRenamesAndDeletesTheLamp() throws Exception {
        gatewayWith(net, lamp);
        click(homeView(R.id.ll_device));
        RecyclerView rv = child(home, BlueDeviceList.class).getView().findViewById(R.id.rv_device);
        assertTrue(waitFor(() -> rowNamed(rv, "Lamp") != null));
        rowNamed(rv, "Lamp").performLongClick();
        click(dialog().findViewById(R.id.rl_modify_name));
        assertTrue(waitFor(() -> page() instanceof BlueToolbar && page().getView() != null));
        ((EditText) page().getView().findViewById(R.id.et_new_name)).setText("Desk");
        click(page().getView().findViewById(R.id.iv_confirm));
        assertTrue(waitLong(() -> "Desk".equals(net.findDevice(lamp.devId).name)));
        assertTrue(waitFor(() -> page().getParentFragment() instanceof BlueMain));
        RecyclerView list = child(page().getParentFragment(), BlueDeviceList.class).getView().findViewById(R.id.rv_device);
        assertTrue(waitFor(() -> rowNamed(list, "Desk") != null));
        rowNamed(list, "Desk").performLongClick();
        click(dialog().findViewById(R.id.rl_delete));
        click(dialog().findViewById(R.id.tv_delete));
        assertTrue(waitLong(() -> net.findDevice(lamp.devId) == null));
        assertTrue(waitFor(() -> rowNamed(list, "Desk") == null));
    }

    /** The drawer's places row opens the places page; its logout row signs the user out. */
    @Test
    public void drawerOpensPlacesAndLogsOut() throws Exception {
        click(homeView(R.id.iv_nav));
        click(homeView(R.id.ll_net));
        assertTrue(waitFor(() -> page() instanceof BluePlace));
        backHome();
        click(homeView(R.id.iv_nav));
        click(homeView(R.id.tv_logout));
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitLong(() -> !Account.getInstance().isLoggedIn()));
    }
}
