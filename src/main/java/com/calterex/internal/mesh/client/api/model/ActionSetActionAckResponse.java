/*
 * Carries the reply to a set-action acknowledgement request as a Jackson-mapped bean: a status
 * from StatusEnum, an optional URL to poll while the request is pending, and the list of
 * acknowledgement entries. The getters give the JSON field names and drop null values on output,
 * and the plain setters fill the same fields.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object for Action Set Action Ack transaction api
 * 
 **/
@ApiModel(description = "Response Object for Action Set Action Ack transaction api")
public class ActionSetActionAckResponse extends CSRModelMessage {

  /** Status of the request - Pending,Completed or TimeOut **/
  public enum StatusEnum {
    /**
     * Jackson writes and reads these constants by their exact names, so the JSON text must match
     * the casing, as in TimeOut.
     */
    Pending, Completed, TimeOut
  }

  private StatusEnum status = null;
  private String statusUrl = null;

  /**
   * Starts as an empty list, so a fresh response writes set_action_ack as [] instead of leaving it
   * out. NON_NULL drops the field only once it has been set to null.
   */
  private List<ActionSetActionAck> setActionAck = new ArrayList<ActionSetActionAck>();

  /** Array of the actual Action Set Action Ack response object **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("set_action_ack")
  @ApiModelProperty(required = false, value = "Array of the actual Action Set Action Ack response object")
  public List<ActionSetActionAck> getSetActionAck() {
    // Returns the stored list itself, so changes the caller makes to it show up in this response.
    return setActionAck;
  }

  /** Status of the request - Pending,Completed or TimeOut **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  /** Status check URL for pending responses. **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setSetActionAck(List<ActionSetActionAck> setActionAck) {
    this.setActionAck = setActionAck;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActionSetActionAckResponse {\n");

    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  set_action_ack: ").append(setActionAck).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
