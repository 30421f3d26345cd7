/*
 * A request with no fields of its own, so toString prints only the class name and braces, with
 * nothing from CSRModelMessage.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(description = "Request Object for GetDevices API for the Beacon_proxy model")
public class BeaconProxyGetDevicesRequest extends CSRModelMessage {


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyGetDevicesRequest {\n");

        sb.append("}\n");
        return sb.toString();
    }


}
