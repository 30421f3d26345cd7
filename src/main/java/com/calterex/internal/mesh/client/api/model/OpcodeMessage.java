/*
 * Holds one opcode message entry: a device id and a payload string, written to JSON under the keys
 * DeviceID and payload. Both fields start null, and the getters' NON_NULL setting leaves a null
 * field out of the serialized JSON. Instances sit in the message list of OpcodeMessageResponse,
 * whose toString embeds this class's multi-line text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual OpcodeMessage response object")
public class OpcodeMessage extends CSRModelMessage {
    private Integer deviceId = null;
    private String payload = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the device")
    public Integer getDeviceId() {
        return deviceId;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("payload")
    @ApiModelProperty(required = false, value = "List of Base 64 encoded Payload for Opcode")
    public String getPayload() {
        return payload;
    }
    public void setDeviceId(Integer ID) {
        this.deviceId = ID;
    }
    public void setPayload(String payload) {
        this.payload = payload;
    }
    @Override
    public String toString()  {
        return "class OpcodeMessage {\n" +
                "  DeviceID: " + deviceId + "\n" +
                "  payload: " + payload + "\n" +
                "}\n";

    }
}
