// Stands for EZOpenSDK (com.videogo.openapi.EZOpenSDK), a plain stand-in for the camera SDK and its cloud, with no
// camera behind it: startConfigWifi plays the part of a camera that hears the Wi-Fi broadcast, joins and registers
// (CONNECTING, CONNECTED, then PLATFORM_REGISTED, a second apart, while an access token is set), after which
// probeDeviceInfo knows that serial. Other serials are unknown to it.
package com.videogo.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZProbeDeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EZOpenSDK {
    /** The cloud's "device not found" answer to a probe. */
    public static final int ERROR_DEVICE_NOT_EXIST = 120020;
    /** No access token set. */
    public static final int ERROR_TOKEN_INVALID = 110002;

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private final Map<String, Long> registered = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String accessToken;
    private volatile String configuring;
    private volatile String joined;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public boolean startConfigWifi(Context context, String serial, String ssid, String password,
                                   EZOpenSDKListener.EZStartConfigWifiCallback callback) {
        if (serial == null || ssid == null) return false;
        configuring = serial;
        EZConstants.EZWifiConfigStatus[] steps = EZConstants.EZWifiConfigStatus.values();
        for (int i = 0; i < steps.length; i++) {
            final EZConstants.EZWifiConfigStatus step = steps[i];
            handler.postDelayed(() -> {
                // a camera that has joined the Wi-Fi registers on its own, even after the broadcast stops
                if (!serial.equals(configuring) && !serial.equals(joined)) return;
                if (step == EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTED) joined = serial;
                if (step == EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED) {
                    if (accessToken == null) return;
                    registered.put(serial, System.currentTimeMillis());
                }
                if (callback != null) callback.onStartConfigWifiCallback(serial, step);
            }, 1000L * (i + 1));
        }
        return true;
    }

    public void stopConfigWiFi() {
        configuring = null;
    }

    public EZProbeDeviceInfo probeDeviceInfo(String serial) throws BaseException {
        if (accessToken == null) throw new BaseException("access token not set", ERROR_TOKEN_INVALID);
        Long utc = registered.get(serial);
        if (utc == null) throw new BaseException("device not exist: " + serial, ERROR_DEVICE_NOT_EXIST);
        return new EZProbeDeviceInfo(serial, utc);
    }
}
