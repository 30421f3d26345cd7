/*
 * Request body asking how many group ids a model holds, carrying only the Model number. It is
 * marked required yet stays null until setModel is called. A null model leaves no Model key in the
 * serialized JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for GetNumberOfModelGroupids API for the Group model")
public class GroupGetNumberOfModelGroupidsRequest extends CSRModelMessage {

  private Integer model = null;

  /**
     * Model number
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("Model")
  @ApiModelProperty(required = true, value = "Model number")
  public Integer getModel() {
    return model;
  }

  public void setModel(Integer model) {
    this.model = model;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupGetNumberOfModelGroupidsRequest {\n");
    
    sb.append("  Model: ").append(model).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
