/*
 * Carries the arguments for changing a light's colour temperature: the target temperature and the
 * time over which it changes. Both are nullable Integers written under capitalised keys and left
 * out of the JSON when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetColorTemp API for the Light model
 */
@ApiModel(description = "Request Object for SetColorTemp API for the Light model")
public class LightSetColorTempRequest extends CSRModelMessage {

  
  /**
   * Passed through as set, with no unit conversion or range check applied here.
   */
  private Integer colorTemperature = null;
  /**
   * Length of the transition; this class defines no unit for it.
   */
  private Integer tempDuration = null;

  

  /**
   * Colour temperature
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("ColorTemperature")
  @ApiModelProperty(value = "Colour temperature", required = true)
  public Integer getColorTemperature() {
    return colorTemperature;
  }    

  /**
   * Time over which colour temperature will change
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("TempDuration")
  @ApiModelProperty(value = "Time over which colour temperature will change", required = true)
  public Integer getTempDuration() {
    return tempDuration;
  }    

  


  public void setColorTemperature(Integer colorTemperature) {
    this.colorTemperature = colorTemperature;
  }
    
  public void setTempDuration(Integer tempDuration) {
    this.tempDuration = tempDuration;
  }
    

  /**
   * Unset values print as null; for example, setting only a temperature of 2700 gives "
   * ColorTemperature: 2700", then "  TempDuration: null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LightSetColorTempRequest {\n");
    
    sb.append("  ColorTemperature: ").append(colorTemperature).append("\n");
    sb.append("  TempDuration: ").append(tempDuration).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
