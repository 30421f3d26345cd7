/*
 * Request body that switches a device's attention signal on or off for a given duration, sent
 * under the JSON keys AttractAttention and Duration. Both getters are flagged required for the
 * docs only; a null field is simply omitted from the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetState API for the Attention model
 **/
@ApiModel(
  description = "Request Object for SetState API for the Attention model")
public class AttentionSetStateRequest extends CSRModelMessage  {
  
  /**
   * Under default Jackson settings the constants serialize by name, so the flag travels as the
   * string True or False rather than a JSON boolean.
   */
  public enum AttractAttentionEnum {
    
     False,   True 
  };
  private AttractAttentionEnum attractAttention = null;
  /**
   * Plain Integer with no range check; it passes through as given, including negative values or
   * null.
   */
  private Integer duration = null;

  
  /**
   * Attract attention
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("AttractAttention")
  @ApiModelProperty(required = true, value = "Attract attention")
  public AttractAttentionEnum getAttractAttention() {
    return attractAttention;
  }

  
  /**
   * Duration for attracting attention
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Duration")
  @ApiModelProperty(required = true, value = "Duration for attracting attention")
  public Integer getDuration() {
    return duration;
  }

  public void setAttractAttention(AttractAttentionEnum attractAttention) {
    this.attractAttention = attractAttention;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AttentionSetStateRequest {\n");
    
    sb.append("  AttractAttention: ").append(attractAttention).append("\n");
    sb.append("  Duration: ").append(duration).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
