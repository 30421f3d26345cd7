/*
 * Holds the reply to an attention state query: a request status, an optional status URL and a list
 * of AttentionState entries. Jackson maps them to JSON under the names in each getter's
 * @JsonProperty. Every getter is NON_NULL, so a null field is left out of the JSON, and the
 * setters store what they are given without checks.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of State API for the Attention model
 */
@ApiModel(description = "Response Object of State API for model Attention")
public class AttentionStateResponse extends CSRModelMessage {

  /**
   * Under Jackson's default settings these constants are read and written by name, so the JSON
   * text must match exactly, including the case in TimeOut.
   */
  public enum StatusEnum {
    Pending, Completed, TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty list, which NON_NULL does not omit, so a fresh response is written with
   * state as []; only setState(null) drops the property.
   */
  private List<AttentionState> state = new ArrayList<AttentionState>();


   /**
   * The actual Attention State response object
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "The actual Attention State response object")
 public List<AttentionState> getState() {
    return state;
  }
   /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
 public StatusEnum getStatus() {
    return status;
  }
   /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
 public String getStatusUrl() {
    return statusUrl;
  }

  public void setState(List<AttentionState> state) {
    this.state = state;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AttentionStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
