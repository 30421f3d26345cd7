/*
 * Builds a virtual-remote view of a device record. The constructor copies the id, parent id,
 * network id, name and IR code index out of the DeviceInfo, and maps its type value to a small
 * remote kind. Later changes to the record don't reach these copies. setName, setIndex and setDbc
 * change only this object, and the ids and type stay as first captured.
 */
package com.oe.platform.android.entity;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;

import kotlin.jvm.internal.Intrinsics;

public final class VRemote {
    private NetworkModels.DeviceInfo dbc;
    private final int type;
    private final UniId uniId;
    private final UniId networkId;
    private String name;
    private int index;
    private final UniId parentId;

    public VRemote(NetworkModels.DeviceInfo dbc) {
        Intrinsics.checkParameterIsNotNull(dbc, "dbc");
        this.dbc = dbc;
        int value = this.dbc.getValue();
        // vRemoteType0, vRemoteType2 and vRemoteType3 map to 0, 2 and 3; every other value,
        // including non-remote types, maps to 1.
        this.type = ((value == NetworkModels.DeviceCatalog.SmartDeviceType.vRemoteType0) ? 0 : ((value == NetworkModels.DeviceCatalog.SmartDeviceType.vRemoteType2) ? 2 : ((value == NetworkModels.DeviceCatalog.SmartDeviceType.vRemoteType3) ? 3 : 1)));
        this.name = this.dbc.name;
        this.uniId = this.dbc.devId;
        this.parentId = this.dbc.getPid();
        this.networkId = this.dbc.networkId;
        // Reads the stored IR code index and defaults to 0 when the property is absent; the cast
        // requires the stored value to be numeric.
        Object irIndex = this.dbc.getProp("irCodeIndex", Integer.valueOf(0));
        Intrinsics.checkExpressionValueIsNotNull(irIndex, "dbc.getProp(\"irCodeIndex\", 0)");
        this.index = ((Number) irIndex).intValue();
    }

    public final NetworkModels.DeviceInfo getDbc() {
        return this.dbc;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getName() {
        return this.name;
    }

    public final UniId getNetworkId() {
        return this.networkId;
    }

    public final UniId getParentId() {
        return this.parentId;
    }

    public final int getType() {
        return this.type;
    }

    public final UniId getUniId() {
        return this.uniId;
    }

    public final long longHashCode() {
        // Reads the current dbc, so after setDbc it follows the new record while getUniId still
        // returns the original id.
        return this.dbc.getLongId();
    }

    public final void setDbc(NetworkModels.DeviceInfo dbc) {
        Intrinsics.checkParameterIsNotNull(dbc, "<set-?>");
        this.dbc = dbc;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
