/*
 * Holds one device's reply to a query for how many model group IDs a model has: the model number,
 * the group count and the responding device ID. Each is a nullable Integer mapped to a capitalised
 * JSON key, and null fields are left out of the written JSON. Entries are collected in
 * GroupNumberOfModelGroupidsResponse.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Group NumberOfModelGroupids response object
 */
@ApiModel(description = "The actual Group NumberOfModelGroupids response object")
public class GroupNumberOfModelGroupids extends CSRModelMessage {

  
  private Integer model = null;
  /**
   * Count as reported by the device, stored unchecked; it stays null when the key is absent.
   */
  private Integer numGroups = null;
  private Integer deviceId = null;

  

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Model")
  @ApiModelProperty(value = "Model number", required = false)
  public Integer getModel() {
    return model;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("NumGroups")
  @ApiModelProperty(value = "Number of model groups", required = false)
  public Integer getNumGroups() {
    return numGroups;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(value = "Id of the responding device", required = false)
  public Integer getDeviceId() {
    return deviceId;
  }    

  


  public void setModel(Integer model) {
    this.model = model;
  }
    
  public void setNumGroups(Integer numGroups) {
    this.numGroups = numGroups;
  }
    
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
    

  /**
   * Unset fields print as null; for example, a reply with only a model of 3 prints "  Model: 3",
   * then "  NumGroups: null" and "  DeviceID: null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupNumberOfModelGroupids {\n");
    
    sb.append("  Model: ").append(model).append("\n");
    sb.append("  NumGroups: ").append(numGroups).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
