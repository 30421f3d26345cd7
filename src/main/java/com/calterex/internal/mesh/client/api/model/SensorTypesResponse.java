package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Types API for model Sensor
 */
@ApiModel(description = "Response Object of Types API for model Sensor")
public class SensorTypesResponse  extends CSRModelMessage{
  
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
   * This starts empty rather than null, so "types" is written as [] unless it is set to null.
   */
  private List<SensorTypes> types = new ArrayList<SensorTypes>();
  /**
   * This no-argument constructor is needed for Jackson deserialization.
   */
  public SensorTypesResponse(){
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
   * The actual Sensor Types response object
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("types")
  @ApiModelProperty(required = false, value = "The actual Sensor Types response object")
  public List<SensorTypes> getTypes() {
    // This returns the live list, not a copy.
    return types;
  }

  public void setTypes(List<SensorTypes> types) {
    this.types = types;
  }


  /**
   * The labels here are the JSON property names, not the Java field names.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorTypesResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  types: ").append(types).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
