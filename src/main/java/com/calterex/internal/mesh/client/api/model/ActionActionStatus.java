/*
 * Data holder for one device's reply about stored Actions: an action-ID bit mask, the device's
 * maximum action count and its device ID. Jackson reads and writes it under the JSON names set on
 * the getters. Every field starts null, so NON_NULL leaves any unset field out of the output.
 * toString prints the same JSON names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Action ActionStatus response object
 **/
@ApiModel(description = "The actual Action ActionStatus response object")
public class ActionActionStatus extends CSRModelMessage {

    /**
     * Per the property description, bit 0 means action 1, so a value of 5 (binary 101) marks
     * actions 1 and 3.
     */
    private Integer actionIDs = null;
    private Integer maxActionsSupported = null;
    private Integer deviceId = null;

    /**
     * Bit mask indicating which Actions are stored. The bit position (for clarity 00000000 00000000 00000000 00000001 = actionID #1 only) determines the Action ID (from 1 to 31)
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Bit mask indicating which Actions are stored. The bit position (for clarity 00000000 00000000 00000000 00000001 = actionID #1 only) determines the Action ID (from 1 to 31)")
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
     * Max number of  actions supported by a Node device
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Max number of  actions supported by a Node device")
    @JsonProperty("MaxActionsSupported")
    public Integer getMaxActionsSupported() {
        return maxActionsSupported;
    }

    /**
     * Jackson pairs this setter with the annotated getter, so JSON "ActionIDS" is read into this
     * field.
     */
    public void setActionIDs(Integer ActionIDs) {
        this.actionIDs = ActionIDs;
    }

    public void setDeviceId(Integer DeviceId) {
        this.deviceId = DeviceId;
    }

    public void setMaxActionsSupported(Integer MaxActionsSupported) {
        this.maxActionsSupported = MaxActionsSupported;
    }


    /**
     * Null fields print as the word null.
     */
    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionActionStatus {\n");
      sb.append("  ActionIDS: ").append(actionIDs).append("\n");
      sb.append("  MaxActionsSupported: ").append(maxActionsSupported).append("\n");
      sb.append("  DeviceID: ").append(deviceId).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
