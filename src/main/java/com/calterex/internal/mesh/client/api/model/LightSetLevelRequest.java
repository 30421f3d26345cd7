/*
 * Carries a single light level for a set-level request, written under the key Level and left out
 * of the JSON when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetLevel API for the Light model
 */
@ApiModel(description = "Request Object for SetLevel API for the Light model")
public class LightSetLevelRequest extends CSRModelMessage {

  
  /**
   * Passed through unchecked, with no range or clamping; if it is left null, no Level key is
   * written at all.
   */
  private Integer level = null;

  

  /**
   * Light level
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Level")
  @ApiModelProperty(value = "Light level", required = true)
  public Integer getLevel() {
    return level;
  }    

  


  public void setLevel(Integer level) {
    this.level = level;
  }
    

  /**
   * Prints the one field, which shows as "  Level: null" when unset.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LightSetLevelRequest {\n");
    
    sb.append("  Level: ").append(level).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
