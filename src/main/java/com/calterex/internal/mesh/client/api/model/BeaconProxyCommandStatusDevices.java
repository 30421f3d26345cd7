/*
 * Declares no fields of its own, so toString prints just the class name and braces and nothing
 * inherited from CSRModelMessage.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(description = "The actual Beacon_proxy CommandStatusDevices response object")
public class BeaconProxyCommandStatusDevices extends CSRModelMessage {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyCommandStatusDevices {\n");

        sb.append("}\n");
        return sb.toString();
    }


}
