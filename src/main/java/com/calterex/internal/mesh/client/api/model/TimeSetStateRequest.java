/*
 * Carries the single broadcast interval for the Time model's set-state call, serialized under the
 * capitalized key "Interval".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetState API for the Time model")
public class TimeSetStateRequest extends CSRModelMessage {

  /**
   * Starts null; required=true only marks the Swagger documentation and nothing here enforces it,
   * so an unset interval is simply omitted from the JSON by the NON_NULL rule.
   */
  private Integer interval = null;
  

  /**
   * Interval between time broadcasts
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = true, value = "Interval between time broadcasts")
  public Integer getInterval() {
    return interval;
  }
  
  public void setInterval(Integer interval) {
    this.interval = interval;
  }
  

  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TimeSetStateRequest {\n");
    
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
