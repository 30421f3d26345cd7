/*
 * Holds the reply to a Sensor State request: a status, an optional status URL for pending replies,
 * and a list of SensorState entries. These are exposed as Jackson-mapped bean properties whose
 * getters and setters share references rather than copying them.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of State API for model Sensor
 **/
@ApiModel(description = "Response Object of State API for model Sensor")
public class SensorStateResponse extends CSRModelMessage  {
  public enum StatusEnum {
        Pending,
      Completed,
      TimeOut
        };
    
    /**
     * Null until set, and omitted from JSON while null; which of Pending, Completed or TimeOut
     * applies is decided outside this class.
     */
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts as an empty ArrayList, so a fresh response serializes state as an empty array; only
     * setState(null) drops the key.
     */
    private List<SensorState> state = new ArrayList<SensorState>();

    
    
    /**
   *The actual Sensor State response object
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  
  @ApiModelProperty(value = "The actual Sensor State response object")
  public List<SensorState> getState() {
    return state;
  }
  public void setState(List<SensorState> state) {
    this.state = state;
  }

  
  /**
   *Status of the request - Pending,Completed or TimeOut
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  
  @ApiModelProperty(value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  /**
   *Status check URL for pending responses.
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  
  @ApiModelProperty(value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorStateResponse {\n");
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Each entry prints through SensorState.toString, so the list text contains multi-line blocks;
    // an ArrayList separates them with a comma and space inside brackets.
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
