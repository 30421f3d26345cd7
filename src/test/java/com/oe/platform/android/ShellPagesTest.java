/*
 * Tests the signed-in shell: its tabs, the "+" menu, the home cards, the More page, the settings
 * pages, the tablet home and the web pages. Before each test, setup registers a fresh login,
 * switches the core data to it, creates and selects a network named "Home" and adds a lamp. Each
 * test then opens the shell or a single page through the inherited open/page helpers. It drives
 * views with taps separated by idle pauses and asserts on the visible page, the network's
 * contents, stored preferences or the URL a WebView loaded. The small helpers locate fragments and
 * views, read texts and walk the view tree for a WebView.
 */
package com.oe.platform.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.ModuleInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.AboutFragment;
import com.oe.platform.android.styles.sim.BackgroundPageFragment;
import com.oe.platform.android.styles.sim.BbsModule;
import com.oe.platform.android.styles.sim.CategoryPage;
import com.oe.platform.android.styles.sim.CommonSettingFragment;
import com.oe.platform.android.styles.sim.HomeModule;
import com.oe.platform.android.styles.sim.ModuleSettingFragment;
import com.oe.platform.android.styles.sim.PadHomeFragment;
import com.oe.platform.android.styles.sim.SettingsFragment;
import com.oe.platform.android.styles.sim.SimAddDevice;
import com.oe.platform.android.styles.sim.SimEditGroupFragment;
import com.oe.platform.android.styles.sim.SimMonitorCenterFragment;
import com.oe.platform.android.styles.sim.StatisticModule;
import com.oe.platform.android.styles.sim.WebMainDataFragment;
import com.oe.platform.android.fragment.GroupMonitorFragment;
import com.oe.platform.android.styles.sim.SimHomeStyle;
import com.oe.platform.android.styles.sim.SimMainFragment;
import com.oe.platform.android.styles.sim.SimMoreFragment;
import com.oe.platform.android.styles.sim.SimNetlistFragment;
import com.oe.platform.android.styles.sim.SimStyleFragment;
import com.oe.platform.android.styles.sim.SiteListFragment;
import com.oe.platform.android.styles.sim.SystemMsgFragment;
import com.oe.platform.android.styles.sim.UserInfoFragment;
import com.oe.platform.android.util.AppHelper;
import com.peldebex.widget.recycler.ItemTouchCallback;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.b.auth.CameraTokenStore;
import com.oe.platform.android.styles.sim.webcam.AddWebcamFragment;
import com.google.zxing.activity.CaptureActivity;

import stubs.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sim shell after sign-in: tabs, the "+" menu, home cards, the More page, settings pages and web pages. */
public class ShellPagesTest extends AppTestBase {
    /**
     * The network made in setup; tests assert on its schedules, tags, groups and id, and the shell
     * shows it as the current network.
     */
    private GlobalNetwork net;
    /**
     * Assigned only inside openShell's wait, so any test reading shell or tabPage() must call
     * openShell first.
     */
    private SimMainFragment shell;

    /** Registers and logs in through the account API as the login page does, then makes a network with a lamp. */
    @Before
    public void signInWithANetworkAndALamp() throws Exception {
        // The nanoTime suffix gives every test run a new login, so registration can't collide with
        // an account left by an earlier test.
        String login = "shell" + System.nanoTime() + "@example.com";
        signInThroughTheAccountApi(login);
        Account acc = Account.getInstance();
        CoreData core = CoreData.getInstance();
        // Uses the user id and token that the account API stored during sign-in, so it has to run
        // after signInThroughTheAccountApi.
        core.switchAccount(login, acc.getUserId(), acc.getAccessToken(), acc.getUserId());
        CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
        // The callback completes with the network only on SUCC and with null otherwise, so a
        // failed create fails assertNotNull below; a callback that never comes makes get throw
        // after 60 seconds.
        core.networkManager.createNetwork("Home", (c, msg, n) -> created.complete(c == ProcCodes.SUCC ? n : null));
        net = created.get(60, TimeUnit.SECONDS);
        assertNotNull(net);
        core.networkManager.switchNetwork(net, true);
        addLamp(net);
        // Lets the work posted by the switch and the lamp add run before any test opens a page.
        idle(200);
    }

    @After
    public void signOut() {
        // Account is a shared singleton and each setup signs in afresh, so it is cleared after
        // every test.
        Account.getInstance().clear();
    }

    private void openShell() {
        main.replaceFragment(page(), SimMainFragment.class, null);
        // The lambda also stores the found fragment in shell. The wait goes on until the pager has
        // an adapter, because the tab pages and labels exist only once it is set.
        assertTrue(waitFor(() -> (shell = find(SimMainFragment.class)) != null
                && ((ViewPager) shell.getView().findViewById(R.id.vp_main)).getAdapter() != null));
        // A further pause so the first tab page is laid out before the test reads it.
        idle(300);
    }

    /**
     * Looks only at the activity's top-level fragments, not child fragments, and returns the first
     * match or null.
     */
    private <T extends Fragment> T find(Class<T> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The tab page on screen in the shell. */
    private Fragment tabPage() {
        // ViewPager marks only its current page with a true user-visible hint, so this picks the
        // tab on screen; it is null while no page is marked.
        return shell.getChildFragmentManager().getFragments().stream().filter(Fragment::getUserVisibleHint).findFirst().orElse(null);
    }

    private View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private String text(Fragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /**
     * getChildAt counts laid-out children, so position is the row's place on screen rather than
     * its adapter position.
     */
    private View row(View list, int position) {
        idle(100);
        return ((ViewGroup) list).getChildAt(position);
    }

    private void click(View v) {
        idle(100);  // a page come back from the back stack is laid out first
        tap(v);
        // Gives the fragment transactions, dialogs and popups started by the tap time to appear
        // before the next lookup.
        idle(300);
    }

    /** The URL handed to the web page's WebView. */
    static String loadedUrl(View root) {
        // Depth-first search: the first WebView found answers with its last loaded URL, and null
        // means no WebView exists below root or none has loaded yet.
        if (root instanceof WebView) return shadowOf((WebView) root).getLastLoadedUrl();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) root).getChildAt(i));
                if (url != null) return url;
            }
        }
        return null;
    }

    @Test
    public void theShellShowsItsTabsAndSwitchesBetweenThem() {
        openShell();
        // tv0 to tv4 label the five tab slots, tv0 the home tab and tv4 the More tab.
        assertEquals("Home", text(shell, R.id.tv0));
        assertEquals("More", text(shell, R.id.tv4));
        assertTrue(tabPage() instanceof HomeModule);
        click(view(shell, R.id.ll1));
        String label = text(shell, R.id.tv1);
        assertEquals(label, text(shell, R.id.tv_title));
        // The second slot's module comes from the module order, so the check matches the shown
        // page and label against the ModuleInfo registry instead of a fixed class.
        assertTrue(ModuleInfo.infos.values().stream().anyMatch(m -> m.clazz == tabPage().getClass() && main.getString(m.text).equals(label)));
        click(view(shell, R.id.ll4));
        assertTrue(tabPage() instanceof SimMoreFragment);
        assertEquals("More", text(shell, R.id.tv_title));
    }

    @Test
    public void thePlusMenuOpensHelpAddsASceneAndARoomAndOpensTheDeviceAddPage() {
        openShell();
        click(view(shell, R.id.ll1)); // the title bar with "+" shows on the tabs after home
        click(view(shell, R.id.iv_add));
        // Later steps tap views in this same content view after pressing "+" again, so they rely
        // on each tap showing this popup.
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.ll_help));
        assertTrue(page() instanceof CategoryPage);
        assertEquals("https://help.example/sim-guide", loadedUrl(page().getView()));

        // Back to the shell; the idle lets it lay out again before "+" is tapped.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle(300);
        click(view(shell, R.id.iv_add));
        click(menu.getContentView().findViewById(R.id.ll_add_scene));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Evening");
        click(dialog.findViewById(R.id.tv_confirm));
        assertTrue(waitFor(() -> page() instanceof SimStyleFragment));
        // A scene named in this dialog is stored as one of the network's schedules.
        assertTrue(net.getSchedules().stream().anyMatch(s -> "Evening".equals(s.name)));

        main.getSupportFragmentManager().popBackStackImmediate();
        idle(300);
        click(view(shell, R.id.iv_add));
        click(menu.getContentView().findViewById(R.id.ll_add_room));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Kitchen");
        click(dialog.findViewById(R.id.tv_confirm));
        // A room named in the dialog is stored as a tag of the network.
        assertTrue(waitFor(() -> net.getTags().stream().anyMatch(t -> "Kitchen".equals(t.name))));

        click(view(shell, R.id.iv_add));
        click(menu.getContentView().findViewById(R.id.ll_add_device));
        // Choosing the tvBle option in the device-type dialog leads to the device add page.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvBle));
        assertTrue(waitFor(() -> page() instanceof SimAddDevice));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to lay out every card
    public void theHomeCardsShowTheDevicesGroupsAndRoomsAddedToTheNetwork() {
        openShell();
        DeviceInfo plug = net.createDevice(NetworkModels.DeviceCatalog.SwitchTypes.socket, "Plug", null, null);
        // The short id is set before connectDevice, which returns whether the device was added.
        plug.shortId = 0x8008;
        assertTrue(net.connectDevice(plug, null, false));
        assertTrue(net.addGroup(net.createGroup("Lights", 0)));
        // A room is written as a ConditionRecord of this network that carries a new tag id and a
        // name.
        ConditionRecord room = new ConditionRecord(net.getNetworkId());
        room.tagId = UniId.randomUUID();
        room.name = "Kitchen";
        assertTrue(net.updateSceneItem(room, null));
        // Tiles scrolled out of view are no longer in the view tree, so names are collected across
        // polls instead of being read in one pass.
        java.util.Set<String> seen = new java.util.HashSet<>();     // a card's tiles scroll sideways
        assertTrue(waitFor(() -> {
            View home = ((HomeModule) tabPage()).getView();
            // The home view can be null before the tab page has created it; that poll then only
            // rechecks seen.
            if (home != null) seenAndSwiped(home, seen);
            return seen.containsAll(java.util.Arrays.asList("Lamp", "Plug", "Lights", "Kitchen"));
        }));
    }

    /** Adds the texts shown to seen and swipes each card's tile row on by half its width, as a user looks along it. */
    private static void seenAndSwiped(View v, java.util.Set<String> seen) {
        // Texts are collected before scrolling, so tiles revealed by this pass's scroll are read
        // on the next poll.
        if (v instanceof TextView) seen.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) seenAndSwiped(((ViewGroup) v).getChildAt(i), seen);
        // canScrollHorizontally(1) is false at the row's end, so a finished row is left alone.
        if (v instanceof android.support.v7.widget.RecyclerView && v.canScrollHorizontally(1)) v.scrollBy(v.getWidth() / 2, 0);
    }

    /** The "+" menu's scan: a camera's code gets the camera cloud's token for the network and opens the camera's add page. */
    @Test
    public void aCameraCodeScannedFromThePlusMenuOpensItsAddPage() {
        // The camera permission is granted before the shell opens, so the scan entry can start the
        // capture activity.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openShell();
        click(view(shell, R.id.ll1)); // the title bar with "+" shows on the tabs after home
        click(view(shell, R.id.iv_add));
        click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_scan));
        // The scan starts CaptureActivity for a result, which the test fetches here and answers
        // below under the key "qrcode_result".
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The add page asserted below shows the second line of this text as the serial.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "ys7.com\nC12345678\nABCDEF\nCS-C6"));
        assertTrue(waitFor(() -> page() instanceof AddWebcamFragment));
        assertEquals("C12345678", text(page(), R.id.tvSerial));
        // The token is looked up by the network id's string form, which ties the stored token to
        // the network in setup.
        assertTrue(CameraTokenStore.loadByNetworkId(net.getNetworkId().toString()).getToken().isValid());
    }

    @Test
    public void theMorePageEntriesOpenTheirPages() {
        openShell();
        click(view(shell, R.id.ll4));
        SimMoreFragment more = (SimMoreFragment) tabPage();
        // tv_net shows the current network's name, "Home" from setup.
        assertEquals("Home", text(more, R.id.tv_net));
        click(view(more, R.id.ll_net));
        assertTrue(waitFor(() -> page() instanceof SimNetlistFragment));
        // Pops back to the shell's More tab; the more reference still points at it.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(view(more, R.id.ll_system_news));
        assertTrue(page() instanceof SystemMsgFragment);
        // The first system-message row opens a web page.
        click(row(view(page(), R.id.rv_user), 0));
        assertTrue(page() instanceof CategoryPage);
        assertEquals("http://bbs.acmehome.example/forum.php?forumlist=1", loadedUrl(page().getView()));
        main.getSupportFragmentManager().popBackStackImmediate();
        // Two pops: one for the web page and one for the system messages page.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(view(more, R.id.rl_account));
        assertTrue(waitFor(() -> page() instanceof UserInfoFragment));
    }

    @Test
    public void aModuleMovedInModuleSettingsMovesInTheShell() {
        // Settings opens directly, without the shell.
        open(SettingsFragment.class, null);
        click(view(page(), R.id.ll_module));
        assertTrue(waitFor(() -> page() instanceof ModuleSettingFragment));
        ModuleSettingFragment settings = (ModuleSettingFragment) page();
        RecyclerView list = (RecyclerView) view(settings, R.id.rv_modules);
        // a drag from row 2 (scene) to row 0, as the list's touch helper reports it
        ((ItemTouchCallback.ItemMoveListener) list.getAdapter()).onItemMove(2, 0);
        // Saves the moved order; the shell built by openShell later reads it.
        settings.saveAndRefresh();
        assertEquals(main.getString(R.string.scene), text(settings, R.id.tv1));
        // The order is stored under "mdconfig" for the user id as a JSON array of module keys,
        // with "scene" now first.
        assertTrue(AppHelper.getPrefString("mdconfig", Account.getInstance().getUserId(), "").startsWith("[\"scene\""));
        openShell();
        // tv0 stays Home, so the module moved to the front of the saved list appears in the second
        // slot, tv1.
        assertEquals(main.getString(R.string.scene), text(shell, R.id.tv1));
    }

    @Test
    public void theHomeStyleBackgroundAndCommonSettingsAreKept() {
        open(SettingsFragment.class, null);
        click(view(page(), R.id.ll_style));
        assertTrue(waitFor(() -> page() instanceof SimHomeStyle));
        click(view(page(), R.id.ll_block));
        // The block style is stored as 1 and the list style as 0. Picking a style returns to
        // settings, which shows the chosen name.
        assertEquals(1, AppSettings.getHomeStyle());
        assertTrue(page() instanceof SettingsFragment);
        assertEquals(main.getString(R.string.block), text(page(), R.id.tv_home_style));
        click(view(page(), R.id.ll_style));
        assertTrue(waitFor(() -> page() instanceof SimHomeStyle));
        click(view(page(), R.id.ll_list));
        assertEquals(0, AppSettings.getHomeStyle());

        click(view(page(), R.id.ll_home_bg));
        assertTrue(waitFor(() -> page() instanceof BackgroundPageFragment));
        // The third laid-out tile stores background index 2.
        click(row(view(page(), R.id.rvImgs), 2));
        assertEquals(2, AppHelper.getPrefInt("acc", "homePageBackground", 0));
        main.getSupportFragmentManager().popBackStackImmediate();

        click(view(page(), R.id.ll_common));
        assertTrue(waitFor(() -> page() instanceof CommonSettingFragment));
        CommonSettingFragment common = (CommonSettingFragment) page();
        RecyclerView list = (RecyclerView) view(common, R.id.recycler);
        // Index of the last row, the "hidden" header used as the drop target.
        int last = list.getAdapter().getItemCount() - 1;
        // the messages block (row 2) dragged below the "hidden" header (last row)
        ((ItemTouchCallback.ItemMoveListener) list.getAdapter()).onItemMove(2, last);
        common.saveAndRefresh();
        // Blocks moved below the hidden header are left out of the saved block list, while blocks
        // above it, such as "device", stay in it.
        assertFalse(AppSettings.getCommonBlocks().contains("msg"));
        assertTrue(AppSettings.getCommonBlocks().contains("device"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land") // a tablet: MainActivity gets its tablet layout
    public void theTabletHomeShowsTheNetworkAndTheWeatherOfItsLocationAndOpensItsBackgroundPage() throws Exception {
        // Location is granted so the tablet home can ask for it; the storage and audio grants keep
        // its other requests from being refused.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        // The simulated fix supplies the latitude that the weather request is based on.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppConfig.startTime.reset(); // the home asks for the location once an app start
        // A local weather server on port 18082 answers the home's request; finally stops it even
        // when an assertion fails.
        WeatherServer weather = new WeatherServer().start(18082);
        try {
            openShell();
            Fragment pad = tabPage();
            assertTrue(pad instanceof PadHomeFragment);
            assertEquals("Home", text(pad, R.id.tvTitle));
            assertTrue(waitFor(() -> "14".equals(text(pad, R.id.tvTemp)))); // 30 - 31.2 / 2 at the stand-in
            assertEquals("Partly cloudy", text(pad, R.id.tvWeather));
            assertEquals(2, ((ViewPager) view(pad, R.id.pager)).getAdapter().getCount()); // recent, then "create a room"
            click(view(pad, R.id.llBg));
            assertTrue(waitFor(() -> page() instanceof BackgroundPageFragment));
            click(row(view(page(), R.id.rvImgs), 1));
            assertEquals(1, AppHelper.getPrefInt("acc", "homePageBackgroundForPad", 0));
        } finally {
            weather.stop();
            // AppSettings.enabled is static, so it is reset in finally to keep it from leaking
            // into later tests.
            AppSettings.enabled = false;
        }
    }

    /** The tablet home's "+" menu makes a group, whose edit page opens, and a room, which the home then pages through. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theTabletHomesPlusMenuMakesAGroupAndARoom() {
        try {
            openShell();
            Fragment pad = tabPage();
            // The tablet home has its own "+" button, ivAdd, in place of the shell's iv_add.
            click(view(pad, R.id.ivAdd));
            PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
            click(menu.getContentView().findViewById(R.id.ll_add_group));
            Dialog named = ShadowDialog.getLatestDialog();
            ((EditText) named.findViewById(R.id.etContent)).setText("Lights");
            click(named.findViewById(R.id.tvOk));
            assertTrue(waitFor(() -> page() instanceof SimEditGroupFragment));
            assertTrue(net.getGroups().stream().anyMatch(g -> "Lights".equals(g.name)));
            // Back to the tablet home, whose pad reference stays in use for the room step.
            main.getSupportFragmentManager().popBackStackImmediate();
            click(view(pad, R.id.ivAdd));
            click(menu.getContentView().findViewById(R.id.ll_add_room));
            Dialog room = ShadowDialog.getLatestDialog();
            ((EditText) room.findViewById(R.id.et_name)).setText("Kitchen");
            click(room.findViewById(R.id.tv_confirm));
            assertTrue(waitFor(() -> ((ViewPager) view(pad, R.id.pager)).getAdapter().getCount() == 3)); // recent, the room, "create a room"
        } finally {
            AppSettings.enabled = false;
        }
    }

    /** The data page opens the monitoring centre, a reading's device list from it, and the history page of the network's devices. */
    @Test
    public void theDataPageOpensMonitoringAndHistory() {
        // The data page opens directly, without the shell.
        open(StatisticModule.class, null);
        click(view(page(), R.id.llRealTime));
        assertTrue(waitFor(() -> page() instanceof SimMonitorCenterFragment));
        RecyclerView tags = (RecyclerView) view(page(), R.id.tagList);
        // The tag list fills after it loads, so the wait runs before its first row is tapped.
        assertTrue(waitFor(() -> tags.getChildCount() > 0));
        click(tags.getChildAt(0));
        assertTrue(page() instanceof GroupMonitorFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        // Two pops: the group monitor page, then the monitoring centre, leaving the data page.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(view(page(), R.id.llHistory));
        assertTrue(page() instanceof WebMainDataFragment);
        String url = loadedUrl(page().getView());
        // The URL embeds JSON with the network id, the short ids and the access token. Only these
        // fragments are checked, so other fields may vary, and the URL is the failure message.
        assertTrue(url, url.contains("\"netId\":\"" + net.getNetworkId() + "\",\"shortIds\":\"32775\"")
                && url.contains("\"accessToken\":\"" + Account.getInstance().getAccessToken() + "\""));
    }

    @Test
    public void theAboutPageShowsTheVersionAndOpensTheTerms() {
        open(SettingsFragment.class, null);
        click(view(page(), R.id.ll_about));
        assertTrue(page() instanceof AboutFragment);
        // The brand info line includes the app version.
        assertTrue(text(page(), R.id.tv_brand_info).contains("1.7.0"));
        click(view(page(), R.id.ll_terms));
        assertEquals("https://www.vendor.example/user-policy/", loadedUrl(page().getView()));
    }

    @Test
    public void theStoreForumAndSitePagesLoadTheirUrls() {
        Bundle store = new Bundle();
        store.putString("mode", "store");
        // The "mode" argument "store" makes CategoryPage load the store page.
        CategoryPage mall = open(CategoryPage.class, store);
        assertEquals("https://mall.smarthome.example/#/main/mall?userId=" + Account.getInstance().getUserId()
                + "&accessToken=" + Account.getInstance().getAccessToken(), loadedUrl(mall.getView()).split("&storeUtc")[0]);

        open(BbsModule.class, null);
        assertEquals("http://bbs.smarthome.example/forum.php?forumlist=1", loadedUrl(page().getView()));

        open(SiteListFragment.class, null);
        // The second laid-out site row opens its site in the web page.
        click(row(view(page(), R.id.recycler), 1));
        assertEquals("https://www.zhihu.com/", loadedUrl(page().getView()));
    }
}
