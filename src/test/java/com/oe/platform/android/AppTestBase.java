package com.oe.platform.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.activity.SplashActivity;
import com.oe.platform.android.base.BaseFragment;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.CloudServer;

import static org.junit.Assert.assertNotNull;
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
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        waitFor(() -> !(page() instanceof com.oe.platform.android.fragment.SplashFragment));
    }

    /** The app's statics outlive a test: its pages stop listening, as they do when the user leaves. */
    @After
    public void closeApp() {
        controller.pause().stop().destroy();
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

    /** The fragment on screen. */
    protected BaseFragment page() {
        return main.addTestWatermark();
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
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until the condition holds, 30 seconds at the most; returns whether it held. */
    protected boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) idle(50);
        return condition.getAsBoolean();
    }
}
