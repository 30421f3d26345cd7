/*
 * Envelope for an ActionStatus reply: a request status, a URL for checking pending requests, and a
 * list of ActionActionStatus entries, read and written by Jackson under the snake_case names on
 * the getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of ActionStatus API for model Action
 **/
@ApiModel(description = "Response Object of ActionStatus API for model Action")
public class ActionActionStatusResponse extends CSRModelMessage {

    /**
     * Under default enum handling these are matched by exact constant name, so JSON must send
     * "Pending", "Completed" or "TimeOut".
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut 
    }
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts as an empty list rather than null, so NON_NULL still writes "action_status": [] when
     * nothing was added, and the getter returns null only if a null is set.
     */
    private List<ActionActionStatus> actionStatus = new ArrayList<ActionActionStatus>();

    /**
     * The actual Action ActionStatus response object
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "The actual Action ActionStatus response object")
    @JsonProperty("action_status")
    public List<ActionActionStatus> getActionStatus() {
        return actionStatus;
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
     * Keeps the given list object itself, so later changes to that list show through this
     * response.
     */
    public void setActionStatus(List<ActionActionStatus> actionStatus) {
        this.actionStatus = actionStatus;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    /**
     * Prints the list through its own toString, which nests each entry's multi-line output.
     */
    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionActionStatusResponse {\n");
      sb.append("  status: ").append(status).append("\n");
      sb.append("  status_url: ").append(statusUrl).append("\n");
      sb.append("  action_status: ").append(actionStatus).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
