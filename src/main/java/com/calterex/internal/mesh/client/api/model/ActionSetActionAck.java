/*
 * Data holder for the acknowledgement of a Set Action, carrying only the action ID, which Jackson
 * reads and writes as "ActionID".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Set Action Ack response object
 **/
@ApiModel(description = "The actual Set Action Ack response object")
public class ActionSetActionAck extends CSRModelMessage {

    /**
     * Starts null, so NON_NULL omits ActionID from JSON until a value is set, and toString prints
     * null.
     */
    private Integer actionId = null;

    /**
     * Unique Id for each action
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Unique Id for each action")
    @JsonProperty("ActionID")
    public Integer getActionId() {
        return actionId;
    }

    /**
     * Jackson uses this setter for an incoming "ActionID" because it pairs with the annotated
     * getter.
     */
    public void setActionId(Integer ActionId) {
        this.actionId = ActionId;
    }


    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionSetActionAck {\n");
      sb.append("  ActionID: ").append(actionId).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
