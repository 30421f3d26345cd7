/*
 * Holds the reply to a battery state query: a request status, an optional status URL and a list of
 * BatteryState entries. Every getter is NON_NULL, so null fields are left out of the JSON, and the
 * setters store values without checks.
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
 * Response Object of State API for the Battery model
 */
@ApiModel(description = "Response Object of State API for model Battery")
public class BatteryStateResponse extends CSRModelMessage {
  
  /**
   * This enum is separate from the one in AttentionStateResponse even though the constants match,
   * so a value of one cannot be assigned to the other and must be converted by name.
   */
  public enum StatusEnum {
    Pending, Completed, TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Begins as an empty list and is written as [] rather than omitted; after setState(null),
   * getState returns null, so callers that iterate it must check for null.
   */
  private List<BatteryState> state = new ArrayList<BatteryState>();

  
   /**
   * The actual Battery State response object
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "The actual Battery State response object")
 public List<BatteryState> getState() {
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

  public void setState(List<BatteryState> state) {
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
    sb.append("class BatteryStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Appends the list through its own toString, so each BatteryState prints in its multi-line
    // form inside the brackets.
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
