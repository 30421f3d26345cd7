/*
 * Holds the two values needed to give a device a new identifier: the DeviceHash list and the new
 * DeviceID. Jackson-annotated getters name the JSON keys. Setters store the given references
 * directly, and toString prints both fields under their JSON names.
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
 * Request Object for SetDeviceIdentifier API for the Config model
*/

@ApiModel(description = "Request Object for SetDeviceIdentifier API for the Config model")
public class ConfigSetDeviceIdentifierRequest extends CSRModelMessage {

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "DeviceHash")
    @ApiModelProperty(required = true, value = "The DeviceHash for the device that will have a new DeviceID.")
    public List<Integer> getDeviceHash() {
        return deviceHash;
    }

    /**
     * DeviceID is marked required in Swagger but starts null, so with NON_NULL an unset id is left
     * out of the JSON entirely rather than sent as null; callers must set it before sending.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "DeviceID")
    @ApiModelProperty(required = true, value = "The new DeviceID for the device identified by DeviceHash.")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceHash(List<Integer> deviceHash) {
        this.deviceHash = deviceHash;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

/**
 * Empty by default, so an unset hash is still written as [] rather than omitted.
 */
private List<Integer> deviceHash = new ArrayList<Integer>();
private Integer deviceId = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConfigSetDeviceIdentifierRequest {\n");

        sb.append("  DeviceHash: ").append(deviceHash).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
