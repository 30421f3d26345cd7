package com.oe.platform.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.activity.SplashActivity;
import com.oe.platform.android.base.BaseFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does (SplashActivity, then MainActivity) with the cloud stand-in on
 * 127.0.0.1:18080, the address that the test settings give ApiUrls and SysConfig.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static CloudServer cloud;
    protected MainActivity main;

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
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> !(page() instanceof com.oe.platform.android.fragment.SplashFragment));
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

    /** Idles until the condition holds, 10 seconds at the most; returns whether it held. */
    protected boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) idle(50);
        return condition.getAsBoolean();
    }
}
