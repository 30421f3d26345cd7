package com.oe.platform.android.util;

/**
 * Keeps the verify code of each added Wi-Fi camera, by serial number, in the app preferences.
 */
public class CameraCodeStore {
    private static final String NAMESPACE = "cameraCodes";
    private static final CameraCodeStore INSTANCE = new CameraCodeStore();

    public static CameraCodeStore getInstance() {
        return INSTANCE;
    }

    public void saveVerifyCode(String serial, String verifyCode) {
        AppHelper.putPrefString(NAMESPACE, serial, verifyCode);
    }
}
