/*
 * Reply to a Time state call: a status from StatusEnum, an optional status URL and a list of
 * TimeState entries, each carrying a responding device id. The list starts empty, so a fresh
 * response serializes "state" as [] while status and status_url, still null, are omitted.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Time")
public class TimeStateResponse extends CSRModelMessage {

  /**
   * Jackson maps these by constant name and case, so the JSON must read exactly "Pending",
   * "Completed" or "TimeOut".
   */
  public enum StatusEnum {
     Pending,  Completed,  TimeOut, 
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * NON_NULL does not drop an empty list; only setState(null) makes the "state" key disappear.
   */
  private List<TimeState> state = new ArrayList<TimeState>();
  

  /**
   * The actual Time State response object
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "The actual Time State response object")
  public List<TimeState> getState() {
    // Returns the stored list itself, so adding to it changes this response.
    return state;
  }
  

  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }
  

  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  
  public void setState(List<TimeState> state) {
    this.state = state;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }
  

  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TimeStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Appends the list's own toString, which nests each TimeState block inside brackets, e.g.
    // "[class TimeState {\n  Interval: 5\n  DeviceID: 3\n}\n]".
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
