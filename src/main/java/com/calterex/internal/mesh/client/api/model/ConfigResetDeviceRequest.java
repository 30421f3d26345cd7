/*
 * Carries the Signature list for a device reset request as a Jackson model: the getter supplies
 * the JSON key and Swagger text, the setter replaces the list, and toString renders the field as
 * text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;


/**
 * Request Object for ResetDevice API for the Config model
*/

@ApiModel(description = "Request Object for ResetDevice API for the Config model")
public class ConfigResetDeviceRequest extends CSRModelMessage {

    /**
     * The list starts empty rather than null, so NON_NULL still writes Signature as [] unless
     * setSignature(null) is called; only a null list drops the key from the JSON.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "Signature")
    @ApiModelProperty(required = false, value = "8 lowest bytes of HMAC(DHM_KEY,DeviceHash).")
    public List<Integer> getSignature() {
        return signature;
    }

    public void setSignature(List<Integer> signature) {
        this.signature = signature;
    }

private List<Integer> signature = new ArrayList<Integer>();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConfigResetDeviceRequest {\n");

        sb.append("  Signature: ").append(signature).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
