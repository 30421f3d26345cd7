package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for Delete API for the Action model
 **/
@ApiModel(description = "Request Object for Delete API for the Action model")
public class ActionDeleteRequest extends CSRModelMessage {

    /**
     * Required only in the swagger annotation. Nothing here rejects null, and NON_NULL then omits
     * ActionIDS from the JSON.
     */
    private Integer actionIDs = null;

    /**
     * Bit mask indicating which Action to be deleted. The bit position (for clarity 00000000 00000000 00000000 00000001 = actionID #1 only) determines the Action ID (from 1 to 31)
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = true, value = "Bit mask indicating which Action to be deleted. The bit position (for clarity 00000000 00000000 00000000 00000001 = actionID #1 only) determines the Action ID (from 1 to 31)")
    @JsonProperty("ActionIDS")
    public Integer getActionIDs() {
        // To delete actions 2 and 4, set bits 1 and 3, which is binary 1010 or the value 10.
        return actionIDs;
    }

    public void setActionIDs(Integer ActionIDs) {
        this.actionIDs = ActionIDs;
    }


    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionDeleteRequest {\n");
      sb.append("  ActionIDS: ").append(actionIDs).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
