// Stands for EZOpenSDK's com.videogo.openapi.EZConstants (plain stand-in for the camera SDK): the Wi-Fi setup
// states reported to EZStartConfigWifiCallback.
package com.videogo.openapi;

public class EZConstants {
    public enum EZWifiConfigStatus {
        DEVICE_WIFI_CONNECTING, DEVICE_WIFI_CONNECTED, DEVICE_PLATFORM_REGISTED
    }
}
