package com.oe.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.activity.SplashActivity;
import com.oe.platform.android.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Objects;

import stubs.CloudServer;
import stubs.MeshGateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from SplashActivity under Robolectric, with the stand-ins of stubs/ (the
 * cloud server on 127.0.0.1:18080, a LAN gateway on 127.0.0.1:18188), prints each screen it reaches
 * and saves what the last one shows to target/screen.png. Run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer().start(18080);
        MeshGateway gateway = new MeshGateway(18188).start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            String last = null;
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                BaseFragment fragment = main.addTestWatermark();
                String name = fragment == null ? null : fragment.getClass().getName();
                if (!Objects.equals(name, last)) System.out.println("screen: " + (last = name));
            }
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/screen.png");
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }
}
