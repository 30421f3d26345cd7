/*
 * Carries the arguments for assigning a group ID to one slot of a model: the model number, the
 * group slot index, the instance and the group ID. Each field is marked required in the API model,
 * but nothing here enforces that. Any field left null is simply left out of the written JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetModelGroupid API for the Group model
 */
@ApiModel(description = "Request Object for SetModelGroupid API for the Group model")
public class GroupSetModelGroupidRequest extends CSRModelMessage {

  
  private Integer model = null;
  /**
   * Position of the slot within the model's group IDs, separate from groupId, which is the
   * identifier placed at that position.
   */
  private Integer groupIndex = null;
  private Integer instance = null;
  private Integer groupId = null;

  

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Model")
  @ApiModelProperty(value = "Model number", required = true)
  public Integer getModel() {
    return model;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("GroupIndex")
  @ApiModelProperty(value = "Index of the group", required = true)
  public Integer getGroupIndex() {
    return groupIndex;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Instance")
  @ApiModelProperty(value = "Instance of the group", required = true)
  public Integer getInstance() {
    return instance;
  }    

  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("GroupID")
  @ApiModelProperty(value = "Group identifier", required = true)
  public Integer getGroupId() {
    return groupId;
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
    

  /**
   * Lists the four arguments under their JSON keys, one per line; unset ones print as null, so a
   * partly built request shows up plainly.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupSetModelGroupidRequest {\n");
    
    sb.append("  Model: ").append(model).append("\n");
    sb.append("  GroupIndex: ").append(groupIndex).append("\n");
    sb.append("  Instance: ").append(instance).append("\n");
    sb.append("  GroupID: ").append(groupId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
