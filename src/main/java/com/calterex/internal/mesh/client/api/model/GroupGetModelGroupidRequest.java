/*
 * Request body asking for the group id at one index of one model, sent as the Model and GroupIndex
 * keys. Both are marked required but start null, and a null value is left out of serialized JSON.
 * Both setters must therefore be called before sending.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for GetModelGroupid API for the Group model")
public class GroupGetModelGroupidRequest extends CSRModelMessage {

  private Integer model = null;
  /**
   * A value of 0 is a real index and stays in the JSON, whereas null drops the GroupIndex key
   * entirely.
   */
  private Integer groupIndex = null;

  /**
     * Index of the group
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("GroupIndex")
  @ApiModelProperty(required = true, value = "Index of the group")
  public Integer getGroupIndex() {
    return groupIndex;
  }

  /**
     * Model number
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("Model")
  @ApiModelProperty(required = true, value = "Model number")
  public Integer getModel() {
    return model;
  }

  public void setGroupIndex(Integer groupIndex) {
    this.groupIndex = groupIndex;
  }

  public void setModel(Integer model) {
    this.model = model;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupGetModelGroupidRequest {\n");
    
    sb.append("  Model: ").append(model).append("\n");
    sb.append("  GroupIndex: ").append(groupIndex).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
