/*
 * Holds one device's battery reading: its level, its state and the id of the responding device,
 * written to JSON as BatteryLevel, BatteryState and DeviceID. Every getter is NON_NULL, so any
 * unset value is dropped from the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Battery State response object
 */
@ApiModel(description = "The actual Battery State response object")
public class BatteryState extends CSRModelMessage {
  
  
  /**
   * All three fields are boxed Integer so that null can mean not reported; unboxing a null into an
   * int throws NullPointerException.
   */
  private Integer batteryLevel = null;
  /**
   * The code places no range on this value and gives no meaning to its numbers.
   */
  private Integer batteryState = null;
  private Integer deviceId = null;

  
   /**
   * Battery level
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("BatteryLevel")
  @ApiModelProperty(required = false, value = "Battery level")
 public Integer getBatteryLevel() {
    return batteryLevel;
  }
   /**
   * State of the battery
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("BatteryState")
  @ApiModelProperty(required = false, value = "State of the battery")
 public Integer getBatteryState() {
    return batteryState;
  }
   /**
   * Id of the responding device
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
 public Integer getDeviceId() {
    return deviceId;
  }

  public void setBatteryLevel(Integer batteryLevel) {
    this.batteryLevel = batteryLevel;
  }
  public void setBatteryState(Integer batteryState) {
    this.batteryState = batteryState;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatteryState {\n");
    
    // The labels match the JSON names and null values print as null, so a reading with only
    // DeviceID 3 shows BatteryLevel: null and BatteryState: null.
    sb.append("  BatteryLevel: ").append(batteryLevel).append("\n");
    sb.append("  BatteryState: ").append(batteryState).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
