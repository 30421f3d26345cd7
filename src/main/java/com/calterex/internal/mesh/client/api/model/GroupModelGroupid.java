/*
 * Holds one device's reply entry for a model group ID query: the model number, the group slot
 * index, the instance, the group ID and the responding device ID. Each is a nullable Integer that
 * starts unset. Jackson reads and writes each one through its getter and setter under the
 * capitalised key named in the getter's JsonProperty, and leaves any field that is still null out
 * of the written JSON. Instances are collected in the list held by GroupModelGroupidResponse.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Group ModelGroupid response object
 */
@ApiModel(description = "The actual Group ModelGroupid response object")
public class GroupModelGroupid extends CSRModelMessage {

  
  /**
   * Boxed Integer rather than int, so an absent key stays null and can be left out of the JSON; no
   * value is range-checked here.
   */
  private Integer model = null;
  private Integer groupIndex = null;
  private Integer instance = null;
  private Integer groupId = null;
  private Integer deviceId = null;

  

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Model")
  @ApiModelProperty(value = "Model number", required = false)
  public Integer getModel() {
    return model;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("GroupIndex")
  @ApiModelProperty(value = "Index of the GroupID in this model", required = false)
  public Integer getGroupIndex() {
    return groupIndex;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Instance")
  @ApiModelProperty(value = "Instance of the group", required = false)
  public Integer getInstance() {
    return instance;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("GroupID")
  @ApiModelProperty(value = "Group identifier", required = false)
  public Integer getGroupId() {
    return groupId;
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
    
  public void setGroupIndex(Integer groupIndex) {
    this.groupIndex = groupIndex;
  }
    
  public void setInstance(Integer instance) {
    this.instance = instance;
  }
    
  public void setGroupId(Integer groupId) {
    this.groupId = groupId;
  }
    
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
    

  /**
   * Prints each field under its JSON key on its own indented line, and an unset field shows as the
   * text null, as in "  Model: null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupModelGroupid {\n");
    
    sb.append("  Model: ").append(model).append("\n");
    sb.append("  GroupIndex: ").append(groupIndex).append("\n");
    sb.append("  Instance: ").append(instance).append("\n");
    sb.append("  GroupID: ").append(groupId).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
