/*
 * Data holder for one device's delete acknowledgement: a bit mask of deleted action IDs and the
 * responding device ID. The getter annotations map them to the JSON names ActionIDS and DeviceID,
 * and null fields are left out of JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Action DeleteAck response object
 **/
@ApiModel(description = "The actual Action DeleteAck response object")
public class ActionDeleteAck extends CSRModelMessage {

    /**
     * Per the property description, the least significant bit is action 1, so 6 (binary 110)
     * reports actions 2 and 3 deleted.
     */
    private Integer actionIDs = null;
    private Integer deviceId = null;

    /**
     * bit mask indicating which Action which have been deleted. The bit position (LSB = actionID #1) determines the Action ID (from 1 to 31).
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "bit mask indicating which Action which have been deleted. The bit position (LSB = actionID #1) determines the Action ID (from 1 to 31).")
    @JsonProperty("ActionIDS")
    public Integer getActionIDs() {
        return actionIDs;
    }

    /**
     * Id of the responding device
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Id of the responding device")
    @JsonProperty("DeviceID")
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * Jackson links this setter to the getter's JSON name, so an incoming "ActionIDS" lands here.
     */
    public void setActionIDs(Integer ActionIDs) {
        this.actionIDs = ActionIDs;
    }

    public void setDeviceId(Integer DeviceId) {
        this.deviceId = DeviceId;
    }


    /**
     * Uses the same JSON names as labels.
     */
    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionDeleteAck {\n");
      sb.append("  ActionIDS: ").append(actionIDs).append("\n");
      sb.append("  DeviceID: ").append(deviceId).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
