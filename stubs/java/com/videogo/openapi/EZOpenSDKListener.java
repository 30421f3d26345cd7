// Stands for EZOpenSDK's com.videogo.openapi.EZOpenSDKListener (plain stand-in for the camera SDK).
package com.videogo.openapi;

public class EZOpenSDKListener {
    public interface EZStartConfigWifiCallback {
        void onStartConfigWifiCallback(String deviceSerial, EZConstants.EZWifiConfigStatus status);
    }
}
