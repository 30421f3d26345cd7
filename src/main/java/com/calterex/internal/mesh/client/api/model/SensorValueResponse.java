package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Value API for model Sensor
 */
@ApiModel(description = "Response Object of Value API for model Sensor")
public class SensorValueResponse  extends CSRModelMessage{
  
  /**
   * Status of the request - Pending,Completed or TimeOut 
   */
  public enum StatusEnum {
    
    /**
     * Jackson matches these constant names case-sensitively against the "status" string.
     */
    Pending, 
    
    Completed, 
    
    TimeOut 
  };
  
  /**
   * Status of the request - Pending,Completed or TimeOut 
   **/
  private StatusEnum status = null;
  
  /**
   * Status check URL for pending responses.
   **/
  private String statusUrl = null;
  /**
   * This starts empty rather than null, so "value" is written as [] unless it is set to null.
   */
  private List<SensorValue> value = new ArrayList<SensorValue>();
  /**
   * This no-argument constructor is needed for Jackson deserialization.
   */
  public SensorValueResponse(){
  }
  
  /**
   * Status of the request - Pending,Completed or TimeOut 
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  
  public void setStatus(StatusEnum status) {
    this.status = status;
  }


  
  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }


  
  /**
   * The actual Sensor Value response object
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("value")
  @ApiModelProperty(required = false, value = "The actual Sensor Value response object")
  public List<SensorValue> getValue() {
    // This returns the live list, not a copy.
    return value;
  }

  public void setValue(List<SensorValue> value) {
    this.value = value;
  }


  /**
   * The labels here are the JSON property names, not the Java field names.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorValueResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  value: ").append(value).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
