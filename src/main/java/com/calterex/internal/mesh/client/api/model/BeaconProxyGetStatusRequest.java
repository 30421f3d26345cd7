/*
 * Carries no fields of its own, so toString prints the class name and empty braces and nothing
 * from CSRModelMessage.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(description = "Request Object for GetStatus API for the Beacon_proxy model")
public class BeaconProxyGetStatusRequest extends CSRModelMessage {


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyGetStatusRequest {\n");

        sb.append("}\n");
        return sb.toString();
    }


}
