package com.oe.platform.android;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.activity.SplashActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.ws.a.message.MessageSender;
import com.ws.api.Account;
import com.ws.net.message.NewUserRequest;
import com.ws.net.message.ClientRequest;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.ResponseStatus;
import com.ws.up.base.comm.LanNetwork;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkJobsTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.CloudServer;
import stubs.MeshGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does (SplashActivity, then MainActivity) with the cloud stand-in on
 * 127.0.0.1:18080, the address that the test settings give ApiUrls and SysConfig.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static CloudServer cloud;
    protected MainActivity main;
    private ActivityController<MainActivity> controller;
    private MeshGateway gateway;
    /** The receivers that the app's statics registered (the core's network monitor), which Robolectric drops with a test's application. */
    private static List<ShadowApplication.Wrapper> kept = Collections.emptyList();
    /** What the screen shows, drawn each frame (drawFrame). */
    private Bitmap screen;

    /**
     * The application of the tests (robolectric.properties): the process that the app's statics stand for. The core's network
     * monitor drops its receivers before it registers them again; one that it registered, from a background task, with an
     * earlier test's application after that test ended is not this one's, and Robolectric's unregister of it threw (the page
     * that refreshed the network, as the room members and group pages do, came up blank).
     */
    public static class ProcessApp extends App {
        @Override
        public void unregisterReceiver(android.content.BroadcastReceiver receiver) {
            try {
                super.unregisterReceiver(receiver);
            } catch (IllegalArgumentException registeredWithAnEarlierTestsApplication) {
            }
        }
    }

    @Before
    public void startApp() throws IOException {
        synchronized (AppTestBase.class) {
            // One server a JVM; test classes in other Robolectric sandboxes find it running.
            if (cloud == null) {
                try {
                    cloud = new CloudServer().start(18080);
                } catch (BindException running) {
                    cloud = new CloudServer();
                }
            }
        }
        // The process that the app's statics stand for keeps what they registered; Robolectric drops it with a test's application, and
        // the core's network monitor, which unregisters its receivers before registering them again, failed on the next one (so a
        // page that refreshes the network, as the group members panel does, came up blank).
        Application app = RuntimeEnvironment.getApplication();
        CoreData.application = app;     // the process's application, set once (AppBootstrap.init); the core asks it for the Wi-Fi that a test sets
        Set<Class<?>> declared = shadowOf(app).getRegisteredReceivers().stream().map(w -> w.broadcastReceiver.getClass()).collect(Collectors.toSet());
        for (ShadowApplication.Wrapper w : kept) if (!declared.contains(w.broadcastReceiver.getClass())) app.registerReceiver(w.broadcastReceiver, w.intentFilter);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        waitLong(() -> !(page() instanceof com.oe.platform.android.fragment.SplashFragment));     // its start task waits on the core's task queue (README)
    }

    /** The app's statics outlive a test: its pages stop listening, as they do when the user leaves. */
    @After
    public void closeApp() {
        controller.pause().stop().destroy();
        kept = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
        if (gateway != null) gateway.stop();
    }

    /**
     * A restart ten minutes after the login: the pages close, the account in memory is gone and comes back from what was
     * saved, as AppBootstrap restores it at the start, and the app starts again from SplashActivity.
     */
    protected void restart() throws Exception {
        closeApp();
        JSONObject saved = new JSONObject(AppHelper.getPrefString("acc", AppBootstrap.PREF_ACCOUNT, ""));
        JSONObject tokens = saved.getJSONObject("tokenInfo").getJSONObject("tokens");
        tokens.put("loginUtc", tokens.getLong("loginUtc") - 600_000);
        Account.getInstance().clear();
        Account.getInstance().restore(saved.toString());
        startApp();
    }

    /** Signs a new user in as NetworkJobsTest does and makes the network "Home" on the cloud stand-in. */
    protected static GlobalNetwork signInToANewNetwork() throws Exception {
        CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
        NetworkJobsTest.signIn().networkManager.createNetwork("Home", (code, msg, n) -> created.complete(code == ProcCodes.SUCC ? n : null));
        GlobalNetwork net = created.get(60, TimeUnit.SECONDS);
        assertNotNull(net);
        return net;
    }

    /** What the cloud stand-in answers to a GET of the path. */
    protected static String cloudText(String path) throws IOException {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:18080" + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A call to the cloud stand-in as the app makes it; a body of null goes in the query. */
    protected static JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The network's config as the cloud stand-in folds it from the transactions it stored. */
    protected static String cloudConfig(GlobalNetwork net) {
        try {
            return cloudText("/network/networks/" + net.getNetworkId() + "/configInfo?body=" + java.net.URLEncoder.encode(
                    "{\"accessToken\":\"" + CoreData.getInstance().accountServer.getAccessToken() + "\"}", "UTF-8"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a QR code drawn as a pure code (the share pages' images). */
    protected static String qrText(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The fragment on screen. */
    protected BaseFragment page() {
        return main.getCurrentFragment();
    }

    /** Opens a page over the current one, as the screens do. */
    protected <T extends BaseFragment> T open(Class<T> page, Bundle args) {
        main.replaceFragment(page(), page, args);
        idle(200);
        return page.cast(page());
    }

    /** Runs the main looper and lets the background threads work for about ms milliseconds. */
    protected void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Draws the screen as the display does each frame: a page's scroll (a ViewPager's move to a tab) advances only while it is drawn. */
    private void drawFrame() {
        View decor = main == null || main.getWindow() == null ? null : main.getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0) return;
        if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight())
            screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
    }

    /** Idles until the condition holds, 30 seconds at the most; returns whether it held. */
    protected boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) idle(50);
        return condition.getAsBoolean();
    }

    /** A rule that starts the app in a style (AppSettings.themeType, read at the start) and signs out after the test. */
    protected static TestRule styled(int theme) {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                AppSettings.themeType = theme;
                try {
                    test.evaluate();
                } finally {
                    Account.getInstance().clear();
                }
            }
        };
    }

    /** Types the text into the page's EditText with the id. */
    protected void typeIn(int id, String text) {
        ((EditText) page().getView().findViewById(id)).setText(text);
    }

    /** Clicks the page's view with the id. */
    protected void clickOn(int id) {
        tap(page().getView().findViewById(id));
    }

    /** Taps the view as a user can: it is refused unless it is shown on the screen with a size. */
    protected void tap(View view) {
        Rect seen = new Rect();
        assertTrue(view + " is not shown with a size", view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0);
        view.performClick();
        idle(200);
    }

    /** Idles until the condition holds, 60 s of real time at the most: a first login creates the user's first network. */
    protected boolean waitLong(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) idle(50);
        return condition.getAsBoolean();
    }

    /** Registers the account through the account API, as the register page does. */
    protected static void register(String id, String password) throws Exception {
        NewUserRequest req = new NewUserRequest();
        req.newUserInfo.password = password;
        req.env.result = NetworkJobsTest.verifyCode(id);
        CompletableFuture<Integer> code = new CompletableFuture<>();
        Account.getInstance().getRefresher().updateLoginId(id, req, new MessageSender() {
            @Override public void replyCommand(int c, ResponseStatus s) { code.complete(c); }
        });
        assertEquals(0, (int) code.get(10, TimeUnit.SECONDS));
    }

    /** Registers a new account and signs in with it through the account API, as the login page does. */
    protected static void signInThroughTheAccountApi(String id) throws Exception {
        register(id, "pw1234");
        ClientRequest req = new ClientRequest();
        req.password = "pw1234";
        CompletableFuture<Integer> session = new CompletableFuture<>();
        Account.getInstance().getRefresher().updateSession(id, req, new MessageSender() {
            @Override public void sendCommandToGroup(int c, LoginResponse r, ResponseStatus s) { session.complete(c); }
        });
        assertEquals(0, (int) session.get(10, TimeUnit.SECONDS));
    }

    /** Registers a new account and logs in with it on the style's login page, up to its main page. */
    protected void logInOnThePage(Class<?> login, Class<?> home) throws Exception {
        String id = "style" + System.nanoTime() + "@example.com";
        register(id, "secret1");
        assertTrue(login.isInstance(page()));
        typeIn(R.id.et_account, id);
        typeIn(R.id.et_password, "secret1");
        clickOn(R.id.btn_login);
        // the main page's own tab pages report themselves as the page on screen too (MainActivity.currentFragment)
        assertTrue(page() + " " + ShadowToast.getTextOfLatestToast(), waitLong(() -> home.isInstance(page()) || home.isInstance(page().getParentFragment())));
    }

    /**
     * The LAN gateway stand-in (UDP 18188, stopped after the test) joined to the network with the device behind it, and
     * the phone on its Wi-Fi with Bluetooth LE on (the app asks for it before a command, BluetoothLocationHelper); returns
     * once the device has a route (the gateway's lan and the device's route from the sync, the lan's session).
     */
    protected MeshGateway gatewayWith(GlobalNetwork net, DeviceInfo dev) throws Exception {
        // The lan session of the gateway's Wi-Fi (its id is the BSSID's, 02:00:00:00:0a:01 in every test) is the core's: it kept a peer
        // per device of earlier tests at the gateway's address, and the frame lookup by address and short id finds the oldest, so this
        // test's reply through its blaster (a learn result, a delete answer) went to an earlier test's blaster. Those devices leave it,
        // as the process they stand for ended; not at the end of their test, as their network stays the core's until this test's took
        // over, and its heartbeat bound them to the session again.
        if (CoreData.getInstance().stateMachine.findLan(new UniId.ShrunkUniId(0x02000000_0a01L).toUniId()) instanceof LanNetwork<?> lan) lan.clearPeers();
        gateway = new MeshGateway(18188).start();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setBSSID("02:00:00:00:0a:01");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.2.15"));     // the phone's LAN address, which a link order tells the device (a loopback one is refused)
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(wifi);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);     // as Android tells of a joined Wi-Fi
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(connected);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String token = CoreData.getInstance().accountServer.getAccessToken().toString();
        assertEquals(200, gateway.register("http://127.0.0.1:18080", token, net.getNetworkId().toString(), "02:00:00:00:0a:01",
                Collections.singletonMap(dev.devId.toString(), dev.shortId)));
        assertTrue(net.connectDevice(dev, null, false));     // a saved device starts the phone's sync, which brings the lan and route
        assertTrue(waitFor(() -> net.router.route(dev.devId) != null));
        // BaseDevice drops a send before the device has its session and in its busy gap (3 s after a send awaiting its answer)
        assertTrue(waitFor(() -> net.getDeviceByShortId(dev.shortId) != null && net.getDeviceByShortId(dev.shortId).getSessionAddr() != null
                && !net.getDeviceByShortId(dev.shortId).isBusy()));
        return gateway;
    }

    /** Puts a lamp (short id 0x8007: 0..0x7FFF are groups', BaseDevice.isGroup) into the network. */
    protected static DeviceInfo addLamp(GlobalNetwork net) {
        DeviceInfo lamp = net.createDevice(0x0101, "Lamp", null, null);
        lamp.shortId = 0x8007;
        assertTrue(net.connectDevice(lamp, null, false));
        return lamp;
    }

    /** The list on the network list's pager page at the index, its tab tapped first as a user does, laid out on the screen. */
    protected RecyclerView networkList(int index) {
        ViewPager pager = page().getView().findViewById(R.id.pager);
        if (pager.getCurrentItem() != index) tap(((ViewGroup) ((ViewGroup) page().getView().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(index));
        // no frame is drawn under Robolectric: the pager's scroll to the page is stepped as the frames would step it
        for (int i = 0; i < 20 && pager.getScrollX() != pager.getChildAt(index).getLeft(); i++) {
            idle(50);
            pager.computeScroll();
        }
        idle(100);
        return pager.getChildAt(index).findViewById(R.id.recycler);
    }

    /** The row of a list that shows the name, scrolled into view. */
    protected View rowShowing(RecyclerView list, String name) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idle(50);
            for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), name)) return list.getChildAt(i);
        }
        return null;
    }

    protected static boolean hasText(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
