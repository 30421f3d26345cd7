/*
 * Wraps the reply to an actuator ValueAck request: a status, a URL for checking on a pending
 * request, and the list of ActuatorValueAck entries carried under value_ack. Jackson takes the
 * JSON key names from the getter annotations and omits fields that are null. toString dumps all
 * three fields, nesting each entry's own toString.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of ValueAck API for model Actuator
 **/
@ApiModel(
  description = "Response Object of ValueAck API for model Actuator")
public class ActuatorValueAckResponse extends CSRModelMessage  {
  
  /**
   * Mapped by constant name, so under default Jackson settings the JSON status must read exactly
   * Pending, Completed or TimeOut.
   */
  public enum StatusEnum {
    
     Pending,   Completed,   TimeOut 
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Empty by default, so a reply with no acknowledgements still serializes value_ack as [] instead
   * of dropping it.
   */
  private List<ActuatorValueAck> valueAck = new ArrayList<ActuatorValueAck>();

  
  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  
  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  
  /**
   * The actual Actuator ValueAck response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("value_ack")
  @ApiModelProperty(required = false, value = "The actual Actuator ValueAck response object")
  public List<ActuatorValueAck> getValueAck() {
    return valueAck;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  public void setValueAck(List<ActuatorValueAck> valueAck) {
    this.valueAck = valueAck;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActuatorValueAckResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Each entry's toString spans several lines, so the nested blocks appear inside the list's
    // square brackets.
    sb.append("  value_ack: ").append(valueAck).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
