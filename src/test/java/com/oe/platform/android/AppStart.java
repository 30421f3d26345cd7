package com.oe.platform.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.oe.platform.android.base.BaseFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Objects;

import stubs.MeshGateway;

/**
 * The start: runs the app from SplashActivity under Robolectric (AppTestBase), with the stand-ins of
 * stubs/ (the cloud server on 127.0.0.1:18080, a LAN gateway on 127.0.0.1:18188), prints each screen
 * it reaches and saves what the last one shows to target/screen.png. Run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MeshGateway gateway = new MeshGateway(18188).start();
        try {
            String last = null;
            for (int i = 0; i < 30; i++) {
                BaseFragment fragment = page();
                String name = fragment == null ? null : fragment.getClass().getName();
                if (!Objects.equals(name, last)) System.out.println("screen: " + (last = name));
                idle(100);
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
        }
    }
}
