/*
 * One device's reported power state, holding the state and the responding device id under the
 * State and DeviceID keys. Both start null and are left out of the serialized JSON until set, so a
 * partial report simply lacks that key. PowerStateResponse carries a list of these.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Power State response object")
public class PowerState extends CSRModelMessage {
    private StateEnum state = null;
    private Integer deviceId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("State")
    @ApiModelProperty(required = false, value = "Power state")
    public StateEnum getState() {
        return state;
    }
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }
    public void setState(StateEnum state) {
        this.state = state;
    }
    @Override
    public String toString()  {
        return "class PowerState {\n" +
                "  State: " + state + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";

    }

    /**
     * Power state
     */
    public static enum StateEnum {
        /**
         * It has the same constants as PowerSetStateRequest.StateEnum but is a distinct type.
         * Jackson maps each constant by its exact name, so On in the JSON becomes On here.
         */
        Off, On, Standby, OnFromStandby
    }
}
