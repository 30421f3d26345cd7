/*
 * Reports a device's current attention setting, its duration and the id of the device that
 * answered, mirroring AttentionSetStateRequest with DeviceID added. Jackson reads and writes the
 * keys AttractAttention, Duration and DeviceID, omitting any that are null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Attention State response object
 **/
@ApiModel(
  description = "The actual Attention State response object")
public class AttentionState extends CSRModelMessage  {
  
  /**
   * A separate enum from AttentionSetStateRequest's AttractAttentionEnum with the same constants,
   * so copying a value between the two classes needs valueOf(other.name()).
   */
  public enum AttractAttentionEnum {
    
     False,   True 
  };
  private AttractAttentionEnum attractAttention = null;
  private Integer duration = null;
  /**
   * Null unless the reply carried DeviceID, so the getter result cannot be unboxed to an int
   * without a null check.
   */
  private Integer deviceId = null;

  
  /**
   * Enable or disable attracting of attention
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("AttractAttention")
  @ApiModelProperty(required = false, value = "Enable or disable attracting of attention")
  public AttractAttentionEnum getAttractAttention() {
    return attractAttention;
  }

  
  /**
   * Id of the responding device
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  
  /**
   * Duration for attracting attention
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Duration")
  @ApiModelProperty(required = false, value = "Duration for attracting attention")
  public Integer getDuration() {
    return duration;
  }

  public void setAttractAttention(AttractAttentionEnum attractAttention) {
    this.attractAttention = attractAttention;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }


  /**
   * Prints the three fields in declaration order; unset values appear as null.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AttentionState {\n");
    
    sb.append("  AttractAttention: ").append(attractAttention).append("\n");
    sb.append("  Duration: ").append(duration).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
