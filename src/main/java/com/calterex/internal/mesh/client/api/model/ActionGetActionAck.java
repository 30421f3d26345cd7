/*
 * Data holder for one scheduled Action returned by a Get: device ID, action ID, an untyped action
 * payload, start time, repeat interval, repeat count and a time type. Jackson maps these to the
 * capitalised JSON names on the getters and, through NON_NULL, omits null fields. The three Long
 * fields start at 0 rather than null, so they are always written, as 0 when never set. The
 * Integer, Object and enum fields are left out until assigned.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Get Action Ack response object
 **/
@ApiModel(description = "The actual Get Action Ack response object")
public class ActionGetActionAck extends CSRModelMessage {

    /**
     * The constants pair an absolute or relative time with repeat or no repeat; under default enum
     * handling, JSON must carry these exact names.
     */
    public enum TimeTypeEnum {
        ABSOLUTE_NO_REPEAT, ABSOLUTE_REPEAT, RELATIVE_NO_REPEAT, RELATIVE_REPEAT 
    }
    /**
     * Held as Long here, while ActionActionStatus and ActionDeleteAck hold the device ID as
     * Integer.
     */
    private Long deviceId = 0l;
    private Integer actionId = null;
    /**
     * Declared as Object, so Jackson's untyped binding fills it with whatever JSON arrives, such
     * as a Map for an object or a List for an array, and writes it back as it is.
     */
    private Object action = null;
    private Long startTime = 0l;
    private Long repeatInterval = 0l;
    private Integer numRepeats = null;
    private TimeTypeEnum timeType = null;

    /**
     * The actual Action Object
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "The actual Action Object")
    @JsonProperty("Action")
    public Object getAction() {
        return action;
    }

    /**
     * Unique Id for each action .
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Unique Id for each action .")
    @JsonProperty("ActionID")
    public Integer getActionId() {
        return actionId;
    }

    /**
     * Device Id for which the action needs to be set .
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Device Id for which the action needs to be set .")
    @JsonProperty("DeviceID")
    public Long getDeviceId() {
        return deviceId;
    }

    /**
     * Number of times Action Needs to be repeated .
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Number of times Action Needs to be repeated .")
    @JsonProperty("NumRepeats")
    public Integer getNumRepeats() {
        return numRepeats;
    }

    /**
     * Repeat Interval For the Action .
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Repeat Interval For the Action .")
    @JsonProperty("RepeatInterval")
    public Long getRepeatInterval() {
        return repeatInterval;
    }

    /**
     * Time for which Action is scheduled .
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Time for which Action is scheduled .")
    @JsonProperty("StartTime")
    public Long getStartTime() {
        return startTime;
    }

    /**
     * Actuator type. The Type field is the actuator type value being set.
     **/
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    @ApiModelProperty(required = false, value = "Actuator type. The Type field is the actuator type value being set.")
    @JsonProperty("TimeType")
    public TimeTypeEnum getTimeType() {
        return timeType;
    }

    public void setAction(Object Action) {
        this.action = Action;
    }

    public void setActionId(Integer ActionId) {
        this.actionId = ActionId;
    }

    /**
     * Passing null replaces the 0 default, after which NON_NULL leaves DeviceID out of JSON.
     */
    public void setDeviceId(Long DeviceId) {
        this.deviceId = DeviceId;
    }

    public void setNumRepeats(Integer NumRepeats) {
        this.numRepeats = NumRepeats;
    }

    public void setRepeatInterval(Long RepeatInterval) {
        this.repeatInterval = RepeatInterval;
    }

    public void setStartTime(Long StartTime) {
        this.startTime = StartTime;
    }

    public void setTimeType(TimeTypeEnum TimeType) {
        this.timeType = TimeType;
    }


    /**
     * Labels match the JSON names; the Long defaults print as 0 and unset Integer fields as null.
     */
    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionGetActionAck {\n");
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
