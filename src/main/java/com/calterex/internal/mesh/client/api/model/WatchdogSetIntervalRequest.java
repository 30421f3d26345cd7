package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetInterval API for the Watchdog model")
public class WatchdogSetIntervalRequest extends CSRModelMessage
{
  private Integer interval = null;
  private Integer activeAfterTime = null;


  /** The watchdog ActiveAfterTime being set in seconds that indicates the period of time that a device will listen for responses after sending a watchdog message. 
 **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("ActiveAfterTime")
  @ApiModelProperty(required = true, value = "The watchdog ActiveAfterTime being set in seconds that indicates the period of time that a device will listen for responses after sending a watchdog message.")
  public Integer getActiveAfterTime() {
    return activeAfterTime;
  }


  /** The watchdog Interval being set in seconds and indicates the maximum interval that watchdog messages should be sent. 
 **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = true, value = "The watchdog Interval being set in seconds and indicates the maximum interval that watchdog messages should be sent.")
  public Integer getInterval() {
    return interval;
  }

  public void setActiveAfterTime(Integer _activeAfterTime) {
    activeAfterTime = _activeAfterTime;
  }

  public void setInterval(Integer _interval) {
    interval = _interval;
  }


  @Override
  public String toString()  {
    return "class WatchdogSetIntervalRequest {\n" +
           "  Interval: " + interval + "\n" +
           "  ActiveAfterTime: " + activeAfterTime + "\n" +
           "}\n";
  }

}
