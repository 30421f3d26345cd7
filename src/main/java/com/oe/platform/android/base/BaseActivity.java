package com.oe.platform.android.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. Keeps the flag that BaseFragment.setActivityLoading writes and
 * isActivityActive reads.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean statusBarDark = false;

    public void setStatusBarDark(boolean dark) {
        statusBarDark = dark;
    }

    public boolean getStatusBarDark() {
        return statusBarDark;
    }
}
