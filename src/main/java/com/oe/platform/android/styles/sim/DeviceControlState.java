/*
 * Groups a remote config, an optional second remote config and a device info record so they travel
 * as one value. rc and base are checked non-null at construction, while secondary may be null, so
 * readers of getSecondary must handle that; with no setters, the three values stay as built.
 */
package com.oe.platform.android.styles.sim;

import com.ws.up.frame.network.NetworkModels;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceControlState {
    private NetworkModels.DeviceConfig.RemoteConfig rc;
    private NetworkModels.DeviceConfig.RemoteConfig secondary;
    private NetworkModels.DeviceInfo base;

    public DeviceControlState(NetworkModels.DeviceConfig.RemoteConfig rc, NetworkModels.DeviceConfig.RemoteConfig secondary, NetworkModels.DeviceInfo base) {
        Intrinsics.checkNotNullParameter(rc, "rc");
        Intrinsics.checkNotNullParameter(base, "base");
        this.rc = rc;
        this.secondary = secondary;
        this.base = base;
    }

    public final NetworkModels.DeviceConfig.RemoteConfig getRc() {
        return rc;
    }

    public final NetworkModels.DeviceConfig.RemoteConfig getSecondary() {
        return secondary;
    }

    public final NetworkModels.DeviceInfo getBase() {
        return base;
    }
}
