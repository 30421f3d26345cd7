/*
 * Describes a request that schedules an action on one device. It names the device and action id
 * and carries an arbitrary action payload, a start time, a repeat interval and count. A time type
 * says whether the time is absolute or relative and whether the action repeats. Each field is a
 * nullable wrapper left null until set, and null fields are left out of the JSON, so a caller
 * sends only what it fills in.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object of Message API for model Watchdog
 */
@ApiModel(description = "Request Object of Message API for model Watchdog")
public class ActionSetActionRequest extends CSRModelMessage {

  /**
   * Time Type for the Action set
   */
  public enum TimeTypeEnum { ABSOLUTE_NO_REPEAT,ABSOLUTE_REPEAT,RELATIVE_NO_REPEAT,RELATIVE_REPEAT };

  private Integer deviceId = null;
  private Integer actionId = null;

  /**
   * Typed as Object so any payload can be attached. Jackson serializes it by its runtime type, and
   * toString prints it through that object's own toString.
   */
  private Object action = null;

  /**
   * These use Integer rather than int so that null can mean "not set". With NON_NULL on the
   * getters, an unset field is left out of the JSON instead of being sent as 0.
   */
  private Integer startTime = null;
  private Integer repeatInterval = null;
  private Integer numRepeats = null;
  /**
   * TimeTypeEnum declares its constants in the order 0 to 3 given in getTimeType's doc, so each
   * ordinal equals its listed code. Reordering the constants would break that match.
   */
  private TimeTypeEnum timeType = null;

  /**
   * Integer Device ID of the device
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = true, value = "Device Id for which the action needs to be set .")
  public Integer getDeviceId() {
    return deviceId;
  }

   /**
   * Integer Unique Id for each action
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("ActionID")
  @ApiModelProperty(required = true, value = "Unique Id for each action .")
  public Integer getActionId() {
    return actionId;
  }
  

  /**
   * The actual Action Object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Action")
  @ApiModelProperty(required = true, value = "The actual Action Object")
  public Object getAction() {
    // Returns the same object that was passed to setAction, not a copy.
    return action;
  }

  /**
   * Integer Time for which Action is scheduled
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("StartTime")
  @ApiModelProperty(required = true, value = "Time for which Action is scheduled .")
  public Integer getStartTime() {
    return startTime;
  }

  /**
   * Integer Repeat Interval For the Action
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("RepeatInterval")
  @ApiModelProperty(required = true, value = "Repeat Interval For the Action .")
  public Integer getRepeatInterval() {
    return repeatInterval;
  }

  /**
   * Integer Number of times Action Needs to be repeated
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NumRepeats")
  @ApiModelProperty(required = false, value = "Number of times Action Needs to be repeated .")
  public Integer getNumRepeats() {
    return numRepeats;
  }

  /**
   * 0=ABSOLUTE_NO_REPEAT, 1=ABSOLUTE_REPEAT, 2=RELATIVE_NO_REPEAT, 3=RELATIVE_REPEAT
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("TimeType")
  @ApiModelProperty(required = false, value = "0=ABSOLUTE_NO_REPEAT, 1=ABSOLUTE_REPEAT, 2=RELATIVE_NO_REPEAT, 3=RELATIVE_REPEAT")
  public TimeTypeEnum getTimeType() {
    return timeType;
  }

  
  public void setAction(Object action) {
    this.action = action;
  }
  
  public void setActionId(Integer actionId) {
    this.actionId = actionId;
  }
  
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setNumRepeats(Integer numRepeats) {
    this.numRepeats = numRepeats;
  }

  public void setRepeatInterval(Integer repeatInterval) {
    this.repeatInterval = repeatInterval;
  }
  
  public void setStartTime(Integer startTime) {
    this.startTime = startTime;
  }

  public void setTimeType(TimeTypeEnum timeType) {
    this.timeType = timeType;
  }

  @Override
  public String toString() {
    // Lists every field in declaration order under its JSON name, and unset fields print as null.
    StringBuilder sb = new StringBuilder();
    sb.append("class ActionSetActionRequest {\n");

    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("  ActionID: ").append(actionId).append("\n");
    sb.append("  Action: ").append(action).append("\n");
    sb.append("  StartTime: ").append(startTime).append("\n");
    sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
    sb.append("  NumRepeats: ").append(numRepeats).append("\n");
    sb.append("  TimeType: ").append(timeType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
