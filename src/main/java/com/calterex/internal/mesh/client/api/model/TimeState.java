/*
 * One Time state entry, pairing the responding device id with its broadcast interval;
 * TimeStateResponse collects these in its state list, and each getter is NON_NULL, so unset values
 * are left out of the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Time State response object")
public class TimeState extends CSRModelMessage {

  private Integer interval = null;
  /**
   * Boxed Integer so an absent DeviceID stays null and is left out of the JSON instead of
   * defaulting to 0.
   */
  private Integer deviceId = null;
  

  /**
   * Id of the responding device
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  

  /**
   * Interval between time broadcasts
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = false, value = "Interval between time broadcasts")
  public Integer getInterval() {
    return interval;
  }
  
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  public void setInterval(Integer interval) {
    this.interval = interval;
  }
  

  /**
   * Prints Interval before DeviceID, the declaration order rather than the getters' alphabetical
   * order; with interval 5 and no device id the body reads "  Interval: 5" then "  DeviceID:
   * null".
   */
  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TimeState {\n");
    
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
