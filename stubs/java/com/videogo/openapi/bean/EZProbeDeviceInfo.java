// Stands for EZOpenSDK's com.videogo.openapi.bean.EZProbeDeviceInfo (plain stand-in for the camera SDK): what the
// cloud knows of a camera that has registered.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
    public final String serial;
    public final long registeredUtc;

    public EZProbeDeviceInfo(String serial, long registeredUtc) {
        this.serial = serial;
        this.registeredUtc = registeredUtc;
    }

    @Override
    public String toString() {
        return "EZProbeDeviceInfo{serial='" + serial + "', registeredUtc=" + registeredUtc + '}';
    }
}
