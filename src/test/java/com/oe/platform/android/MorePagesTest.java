/*
 * Exercises assorted pages of the signed-in app under Robolectric: each test opens a page directly
 * with open() or replaceFragment and taps views found by id. The @Before hook signs in to a new
 * network kept in net, and tests register an IR blaster or cameras on it and assert on its device
 * list. Rows are fetched as child views of the page's list after a short idle. The camera tests
 * set an access token on the app's camera SDK first. The update test serves its own HTTP page on a
 * loopback port for the app's update check to read.
 */
package com.oe.platform.android;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.AcControlFragment;
import com.oe.platform.android.styles.sim.BrandListFragment;
import com.oe.platform.android.styles.sim.webcam.AddWebcamFragment;
import com.oe.platform.android.styles.sim.webcam.WebcamConfigFragment;
import com.oe.platform.android.styles.sim.webcam.WebcamConnectFragment;
import com.oe.platform.android.styles.sim.webcam.WebcamControlFragment;
import com.oe.platform.android.styles.sim.webcam.WebcamOptionFragment;
import com.oe.platform.android.styles.sim.webcam.WebcamSearchFragment;
import com.oe.platform.android.styles.sim.HelpFragment;
import com.oe.platform.android.styles.sim.LanguageFragment;
import com.oe.platform.android.styles.sim.RemoteTypeFragment;
import com.oe.platform.android.styles.sim.SettingsFragment;
import com.oe.platform.android.styles.sim.SimMainFragment;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.oe.platform.android.styles.sim.SimPowerTestFragment;
import com.oe.platform.android.styles.sim.SimSecurityFragment;
import com.oe.platform.android.styles.sim.ThemeColorFragment;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.sun.net.httpserver.HttpServer;
import com.videogo.openapi.EZConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remotes, the air conditioner, settings, the update check, web pages and cameras, driven through their pages. */
public class MorePagesTest extends AppTestBase {
    /**
     * Set fresh before each test; devices added by tests land here.
     */
    private GlobalNetwork net;

    @Before
    public void signInWithANetwork() throws Exception {
        net = signInToANewNetwork();
        // Lets the main page settle after sign-in before a test opens a page of its own.
        idle(200);
    }

    private View view(int id) {
        // Reads from whatever page is shown now, so it is only valid once the expected page is on
        // screen.
        return page().getView().findViewById(id);
    }

    private View row(int listId, int position) {
        // Idles first so the list has laid out its children; the position is a child index among
        // the views on screen, not an adapter position, so only visible rows are reachable.
        idle(100);
        return ((ViewGroup) view(listId)).getChildAt(position);
    }

    @Test
    public void aRemoteIsAddedUnderAnIrBlasterByTypeBrandAndCode() {
        NetworkModels.DeviceInfo blaster = net.createDevice(NetworkModels.DeviceCatalog.RemoteTypes.IR_BLASTER, "Blaster", null, null);
        // The short id is set by hand before connecting; the page is then opened with that same id
        // in its shortId argument.
        blaster.shortId = 9;
        assertTrue(net.connectDevice(blaster, null, false));
        Bundle args = new Bundle();
        args.putInt("shortId", 9);
        open(RemoteTypeFragment.class, args);
        tap(row(R.id.recycler, 5)); // air conditioner
        idle(100);
        // The type tap opens a dialog whose brand entry leads to the brand list page.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvBrand));
        idle(100);
        assertTrue(page() instanceof BrandListFragment);
        assertTrue(waitFor(() -> ((RecyclerView) view(R.id.recycler)).getAdapter() != null));
        tap(row(R.id.recycler, 1)); // the first brand under its letter
        idle(200);
        // The code test page opens for that brand (RemotePagesTest walks on to a remote added and used).
        assertTrue(page() instanceof SimPowerTestFragment);
        // The title is only checked for being non-empty.
        assertTrue(((TextView) view(R.id.tv_title)).getText().length() > 0);
    }

    @Test
    public void theAirConditionerPageStepsTheTemperature() {
        NetworkModels.DeviceInfo blaster = net.createDevice(NetworkModels.DeviceCatalog.RemoteTypes.IR_BLASTER, "Blaster", null, null);
        blaster.shortId = 9;
        // Same blaster setup as above; this page also takes a display name.
        assertTrue(net.connectDevice(blaster, null, false));
        Bundle args = new Bundle();
        args.putInt("shortId", 9);
        args.putString("name", "AC");
        open(AcControlFragment.class, args);
        // The page starts at 25℃, and one tap of plus raises it by one step to 26℃.
        assertEquals("25℃", ((TextView) view(R.id.tvTempValue)).getText().toString());
        tap(view(R.id.ivPlus));
        idle(100);
        assertEquals("26℃", ((TextView) view(R.id.tvTempValue)).getText().toString());
    }

    @Test
    public void aScannedCameraIsGivenTheWifiAndAdded() {
        // the shell sets the camera cloud's token before it opens the search page; the SDK stand-in plays the camera
        App.getOpenSdk().setAccessToken("ez-token");
        // Makes net the current network, which the webcam added at the end must join.
        CoreData.getInstance().networkManager.switchNetwork(net, true);
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The shadow Wi-Fi connection reports the SSID HomeWifi, which the connect page is later
        // checked to have received in its ssid argument.
        shadowOf(info).setSSID("HomeWifi");
        shadowOf(wifi).setConnectionInfo(info);
        Bundle args = new Bundle();
        args.putString("result", "C12345678"); // a code with the serial only: the add page asks the verify code
        // The search page is replaced straight away with the scanned code in its result argument,
        // and moves on to the add page by itself.
        main.replaceFragment(page(), WebcamSearchFragment.class, args);
        assertTrue(waitFor(() -> page() instanceof AddWebcamFragment));
        assertEquals("C12345678", ((TextView) view(R.id.tvSerial)).getText().toString());
        // With only a serial known, the add button first offers Wi-Fi setup rather than adding.
        assertEquals(main.getString(R.string.configure_webcam_wifi), ((TextView) view(R.id.tvAdd)).getText().toString());
        tap(view(R.id.tvAdd));
        idle(200);
        assertTrue(page() instanceof WebcamOptionFragment);
        tap(view(R.id.tvConfigure));
        idle(200);
        assertTrue(page() instanceof WebcamConfigFragment);
        ((EditText) view(R.id.etPassword)).setText("wifi-pass");
        tap(view(R.id.tvNext));
        idle(200);
        assertTrue(page() instanceof WebcamConnectFragment);
        assertEquals("HomeWifi", page().getArguments().getString("ssid"));
        // the camera joins and registers; the add page then offers to add it, asking its verify code
        assertTrue(waitFor(() -> page() instanceof AddWebcamFragment && !page().getArguments().getBoolean("toConfig")));
        tap(view(R.id.tvAdd));
        // The add tap opens a dialog asking for the camera's verify code.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etContent)).setText("ABCDEF");
        tap(ask.findViewById(R.id.tvOk));
        // the cloud keeps it (the add finishes only on its answer), and the network has it
        assertTrue(waitFor(() -> ShadowToast.showedToast(main.getString(R.string.operate_success))));
        // The network must then hold a device of the webcam kind.
        assertTrue(net.getAllDevices().stream().anyMatch(d -> d.getKind() == NetworkModels.DeviceCatalog.DeviceKind.WEBCAM));
    }

    /** A network's cameras are listed on the security page; the second, opened there, shows its own serial and is deleted. */
    @Test
    public void aCameraIsOpenedFromTheSecurityListAndDeleted() throws Exception {
        App.getOpenSdk().setAccessToken("ez-token");
        AtomicBoolean registered = new AtomicBoolean();
        // The camera is configured through the SDK directly, and the test waits until the status
        // callback reports it registered, before the network adds it.
        App.getOpenSdk().startConfigWifi(main, "C87654321", "HomeWifi", "wifi-pass", (serial, status) ->
                registered.set(status == EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED)); // the camera joins and registers
        assertTrue(waitFor(registered::get));
        CoreData.getInstance().networkManager.switchNetwork(net, true);
        // Both cameras are added through the dispatcher rather than through pages, each with its
        // serial and verify code in the config; only the second, Porch, was registered above.
        for (String[] camera : new String[][]{{"Gate", "C11223344"}, {"Porch", "C87654321"}}) {
            NetworkModels.DeviceConfig conf = new NetworkModels.DeviceConfig("{}");
            conf.setIpcConfig(new NetworkModels.DeviceConfig.IpcEzConfig(camera[1], "ABCDEF"));
            CompletableFuture<Integer> added = new CompletableFuture<>();
            NetTrans.AddDeviceTrans add = new NetTrans.AddDeviceTrans(NetworkModels.DeviceCatalog.DeviceKind.WEBCAM, camera[0], conf.toMap(), null, net);
            add.setCallback((t, code, msg) -> added.complete(code));
            net.dispatcher.submit(add);
            // Each add is awaited for at most 30 seconds and must end with the dispatcher's
            // success code, so the list below sees both cameras.
            assertEquals(TransDispatcher.SUCC, (int) added.get(30, TimeUnit.SECONDS));
        }

        // The first child of the security page's pager is taken as the camera list.
        RecyclerView list = (RecyclerView) ((ViewPager) open(SimSecurityFragment.class, null).getView().findViewById(R.id.pager)).getChildAt(0);
        // More than two items means the title and both cameras are bound before position 2 is
        // read.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 2));
        list.scrollToPosition(2); // under the camera list's title and the first camera
        idle(100);
        // findViewByPosition uses the adapter position, unlike row(), so the scrolled-to row is
        // found directly.
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Porch", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        tap(row);
        // the control page's tabs report themselves as the page on screen; its video tab shows the camera online
        assertTrue(waitFor(() -> page().getParentFragment() instanceof SimControlFragment));
        // The video tab is found among the control page's child fragments, since page() returns
        // one tab, not the control page itself.
        Fragment control = page().getParentFragment();
        View video = control.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof WebcamControlFragment).findFirst().get().getView();
        assertTrue(waitFor(() -> main.getString(R.string.online).equals(((TextView) video.findViewById(R.id.tv_state)).getText().toString())));
        assertEquals("C87654321", ((TextView) video.findViewById(R.id.tv_serial)).getText().toString());

        View more = control.getView().findViewById(R.id.iv_more);
        // The more button's listener is set later than the view appears, so the tap waits for it.
        assertTrue(waitFor(more::hasOnClickListeners));
        tap(more);
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete)); // the menu's "Delete device"
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete)); // confirmed
        // The device leaves the network by name first, then the success toast is also awaited.
        assertTrue(waitFor(() -> net.getAllDevices().stream().noneMatch(d -> d.name.equals("Porch"))));
        assertTrue(waitFor(() -> ShadowToast.showedToast(main.getString(R.string.operate_success))));
    }

    @Test
    public void aPickedThemeColourIsKept() {
        open(SettingsFragment.class, null);
        tap(view(R.id.ll_theme_color));
        idle(300);
        assertTrue(page() instanceof ThemeColorFragment);
        for (int i = 0; i < 8; i++) {     // the default theme checks Orange alone
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(R.id.rv_theme_color, i).findViewById(R.id.iv_select).getVisibility());
        }
        // The third row is picked; the stored colour must equal the blue resource's resolved
        // value.
        tap(row(R.id.rv_theme_color, 2)); // blue
        idle(100);
        assertEquals(main.getResources().getColor(R.color.blue), AppSettings.getThemeColor());
    }

    @Test
    public void aChosenLanguageIsAppliedOnConfirm() {
        open(SettingsFragment.class, null);
        tap(view(R.id.ll_language));
        idle(300);
        assertTrue(page() instanceof LanguageFragment);
        tap(row(R.id.rv_lang, 2)); // English
        // Leaving the language page asks for confirmation in an AlertDialog, and its positive
        // button applies the choice.
        tap(view(R.id.iv_back));
        idle(100);
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        idle(300);
        // Code 2 is stored, and the main fragment is present again after the language is applied.
        assertEquals(2, AppConfig.getLanguage());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SimMainFragment));
    }

    @Test
    public void theHelpPageLoadsItsUrl() {
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1:18080/help");
        args.putString("title", "Help");
        open(HelpFragment.class, args);
        WebView web = (WebView) view(R.id.web);
        // Robolectric's WebView loads nothing, so the loopback URL is never fetched; the shadow
        // only records the last URL passed to it.
        assertEquals("http://127.0.0.1:18080/help", shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", ((TextView) view(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theUpdateCheckAsksTheConfiguredAddress() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A one-element array lets the handler read a value the test changes later, since a lambda
        // captures only effectively final locals.
        int[] versionCode = {10700};
        // Binds loopback port 18081 with the system default backlog; the update check is expected
        // to request /update there.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        server.createContext("/update", ex -> {
            asked.incrementAndGet();
            // The reply is a script assigning the app detail JSON, whose versionCode decides
            // between the two outcomes below.
            byte[] page = ("<script>try{window.AppInfoData={\"appDetail\":{\"versionCode\":" + versionCode[0]
                    + ",\"versionName\":\"1.8.0\",\"newFeature\":\"fixes\",\"fileSize\":{\"desc\":\"20M\"},"
                    + "\"apkUrl\":\"http://127.0.0.1:18081/app.apk\"}}}catch(e){}</script>").getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string length.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            main.checkUpdate(true);
            assertTrue(waitFor(() -> asked.get() == 1 && ShadowToast.getLatestToast() != null));
            // 10700 gives the already-latest toast and 10800 gives the update dialog, so the app's
            // own version code is at least 10700 and below 10800.
            assertEquals(main.getString(R.string.already_latest), ShadowToast.getTextOfLatestToast());

            versionCode[0] = 10800;
            main.checkUpdate(false);
            // Two requests in total confirm that each check asked the server exactly once.
            assertTrue(waitFor(() -> asked.get() == 2 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString();
            // The dialog text must carry the served version name, feature text and file size.
            assertTrue(msg, msg.contains("1.8.0") && msg.contains("fixes") && msg.contains("20M"));
        } finally {
            // stop(0) frees the port at once, even when an assertion fails, so a later run can
            // bind it again.
            server.stop(0);
        }
    }
}
