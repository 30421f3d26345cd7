package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One device's watchdog settings. The fields may be null and are then omitted from the JSON. A
 * response list may hold several, told apart by DeviceID.
 */
@ApiModel(description = "The actual Watchdog Interval response object")
public class WatchdogInterval extends CSRModelMessage {

  /**
   * In seconds, as an upper bound. For example, 60 means watchdog messages go out at most one
   * minute apart.
   */
  private Integer interval = null;
  private Integer activeAfterTime = null;
  private Integer deviceId = null;

  /**
   * The current watchdog ActiveAfterTime that contains the period of time that a device will listen for responses after sending a watchdog message.
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("ActiveAfterTime")
  @ApiModelProperty(required = false, value = "The current watchdog ActiveAfterTime that contains the period of time that a device will listen for responses after sending a watchdog message.")
  public Integer getActiveAfterTime() {
    return activeAfterTime;
  }

  /**
   * Id of the responding device
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  /**
   * The current watchdog Interval in seconds that contains the maximum interval that watchdog messages should be sent.
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = false, value = "The current watchdog Interval in seconds that contains the maximum interval that watchdog messages should be sent.")
  public Integer getInterval() {
    return interval;
  }

  /**
   * The current watchdog ActiveAfterTime that contains the period of time that a device will listen for responses after sending a watchdog message.
   * @param activeAfterTime
   **/
  public void setActiveAfterTime(Integer activeAfterTime) {
    this.activeAfterTime = activeAfterTime;
  }

  /**
   * Id of the responding device
   * @param deviceId
   **/
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * The current watchdog Interval in seconds that contains the maximum interval that watchdog messages should be sent.
   * @param interval
   **/
  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  /**
   * Null fields print as "null", while the JSON omits them. The labels match the JSON property
   * names.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class WatchdogInterval {\n");
    
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  ActiveAfterTime: ").append(activeAfterTime).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
