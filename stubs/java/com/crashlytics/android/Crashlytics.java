// Stands for Crashlytics (com.crashlytics.android.Crashlytics), a plain stand-in for the crash-report service: a
// logged exception goes to the device log instead of being uploaded.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
