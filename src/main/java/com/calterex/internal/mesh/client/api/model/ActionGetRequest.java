/*
 * Request body for fetching one Action by ID, carrying a single field that Jackson writes as
 * "ActionID".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object of Get API for model Action
 **/
@ApiModel(description = "Request Object of Get API for model Action")
public class ActionGetRequest extends CSRModelMessage {

    private Integer actionId = null;

    /**
     * Swagger marks this as required, but nothing here enforces it: an unset ID stays null, and
     * NON_NULL drops the key from JSON entirely.
     */
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = true, value = "")
    @JsonProperty("ActionID")
    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer ActionId) {
        this.actionId = ActionId;
    }


    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionGetRequest {\n");
      sb.append("  ActionID: ").append(actionId).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
