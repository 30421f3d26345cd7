/*
 * Carries the arguments for setting a light's power state together with a level and its timing:
 * how long to reach the level, how long to hold it, and how long to decay to zero. All five values
 * are nullable, written under capitalised keys and left out of the JSON when null. The power state
 * is written by its constant name.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetPowerLevel API for the Light model
 */
@ApiModel(description = "Request Object for SetPowerLevel API for the Light model")
public class LightSetPowerLevelRequest extends CSRModelMessage {

  
  /**
   * Holds one of the four PowerEnum constants; Jackson reads a JSON string such as "Standby" into
   * the constant with that name.
   */
  private PowerEnum power = null;
  private Integer level = null;
  /**
   * The three timing fields describe successive phases, in the order level duration, sustain, then
   * decay. None is checked against another, and no unit is applied here.
   */
  private Integer levelDuration = null;
  private Integer sustain = null;
  private Integer decay = null;
  /**
   * Constant names are the JSON text, so renaming one changes what is written and which strings
   * are read back.
   */
  public enum PowerEnum {
    
    Off,
    
    On,
    
    Standby,    
    OnFromStandby, 
    
  };

  /**
   * Power state
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Power")
  @ApiModelProperty(value = "Power state", required = true)
  public PowerEnum getPower() {
    return power;
  }    

  /**
   * Light level
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Level")
  @ApiModelProperty(value = "Light level", required = true)
  public Integer getLevel() {
    return level;
  }    

  /**
   * Time before light reaches desired level
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("LevelDuration")
  @ApiModelProperty(value = "Time before light reaches desired level", required = true)
  public Integer getLevelDuration() {
    return levelDuration;
  }    

  /**
   * Time that light will stay at desired level
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Sustain")
  @ApiModelProperty(value = "Time that light will stay at desired level", required = true)
  public Integer getSustain() {
    return sustain;
  }    

  /**
   * Time over which light will decay to zero light level
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("Decay")
  @ApiModelProperty(value = "Time over which light will decay to zero light level", required = true)
  public Integer getDecay() {
    return decay;
  }    

  


  public void setPower(PowerEnum power) {
    this.power = power;
  }
    
  public void setLevel(Integer level) {
    this.level = level;
  }
    
  public void setLevelDuration(Integer levelDuration) {
    this.levelDuration = levelDuration;
  }
    
  public void setSustain(Integer sustain) {
    this.sustain = sustain;
  }
    
  public void setDecay(Integer decay) {
    this.decay = decay;
  }
    

  /**
   * Prints the power constant by name and the four numbers, each shown as null where unset.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LightSetPowerLevelRequest {\n");
    
    sb.append("  Power: ").append(power).append("\n");
    sb.append("  Level: ").append(level).append("\n");
    sb.append("  LevelDuration: ").append(levelDuration).append("\n");
    sb.append("  Sustain: ").append(sustain).append("\n");
    sb.append("  Decay: ").append(decay).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
