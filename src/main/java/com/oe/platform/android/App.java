package com.oe.platform.android;

import android.app.Application;

import com.oe.platform.android.activity.MainActivity;
import com.videogo.openapi.EZOpenSDK;

/**
 * The Application: starts the program's services once, before any activity, and keeps the
 * running MainActivity for code that has no activity of its own.
 */
public class App extends Application {

    /** The MainActivity on screen; set in its onCreate and cleared in its onDestroy. */
    public static MainActivity mainActivity = null;

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /** The webcam SDK, set up by AppBootstrap. */
    public static EZOpenSDK getOpenSdk() {
        return EZOpenSDK.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.init(this);
    }
}
