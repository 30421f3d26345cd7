/*
 * Envelope for an Action Get reply: a request status, a status-check URL and a list of
 * ActionGetActionAck entries, which Jackson maps to "status", "status_url" and "set_action".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object for Action Get transaction api
 **/
@ApiModel(description = "Response Object for Action Get transaction api")
public class ActionGetActionAckResponse extends CSRModelMessage {

    /**
     * Under default enum handling, JSON must use these exact constant names.
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut 
    }
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Empty list by default, so NON_NULL still writes "set_action": [] for a response with no
     * entries.
     */
    private List<ActionGetActionAck> setAction = new ArrayList<ActionGetActionAck>();

    /**
     * The actual Action Get response object
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "The actual Action Get response object")
    @JsonProperty("set_action")
    public List<ActionGetActionAck> getSetAction() {
        return setAction;
    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    @JsonProperty("status")
    public StatusEnum getStatus() {
        return status;
    }

    /**
     * Status check URL for pending responses.
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    @JsonProperty("status_url")
    public String getStatusUrl() {
        return statusUrl;
    }

    /**
     * Stores the given list reference without copying; null removes the key from serialised
     * output.
     */
    public void setSetAction(List<ActionGetActionAck> setAction) {
        this.setAction = setAction;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    /**
     * The list prints through its own toString, nesting each entry's block.
     */
    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionGetActionAckResponse {\n");
      sb.append("  status: ").append(status).append("\n");
      sb.append("  status_url: ").append(statusUrl).append("\n");
      sb.append("  set_action: ").append(setAction).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
