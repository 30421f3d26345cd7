package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One device's reply to a tuning SetConfig. A response list may hold several of these, told apart
 * by DeviceID. Every field may be null and is then left out of the JSON, so a missing value means
 * "not reported", not zero.
 */
@ApiModel(description = "The actual Tuning AckConfig response object")
public class TuningAckConfig extends CSRModelMessage {

  /**
   * These mirror the tuning fields of TuningSetConfigRequest under the same JSON names, without
   * AckRequest and with DeviceID added.
   */
  private Integer numeratorHighTrafficNeighRatio = null;
  private Integer numeratorNormalTrafficNeighRatio = null;
  private Integer denominatorTrafficNeighRatio = null;
  private Integer normalGoalValue = null;
  private Integer highGoalValue = null;
  /**
   * Worked values: 40 means 40%, while 150 means 150-100 = 50 per mille, which is 5%. So 100 is
   * 100% but 101 is only 1 per mille, and the raw number is not a linear scale across that
   * boundary.
   */
  private Integer currentScanDutyCycle = null;
  private Integer deviceId = null;

  /**
   * Duty cycle 1..100% or 101..255 (x-100) per mille
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("CurrentScanDutyCycle")
  @ApiModelProperty(required = false, value = "Duty cycle 1..100% or 101..255 (x-100) per mille")
  public Integer getCurrentScanDutyCycle() {
    return currentScanDutyCycle;
  }

  /**
   * Default is 10. See tuning doc for explanation
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("DenominatorTrafficNeighRatio")
  @ApiModelProperty(required = false, value = "Default is 10. See tuning doc for explanation")
  public Integer getDenominatorTrafficNeighRatio() {
    return denominatorTrafficNeighRatio;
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
   * Default is 75. See tuning doc for explanation
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("HighGoalValue")
  @ApiModelProperty(required = false, value = "Default is 75. See tuning doc for explanation")
  public Integer getHighGoalValue() {
    return highGoalValue;
  }

  /**
   * Default is 60. See tuning doc for explanation
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NormalGoalValue")
  @ApiModelProperty(required = false, value = "Default is 60. See tuning doc for explanation")
  public Integer getNormalGoalValue() {
    return normalGoalValue;
  }

  /**
   * Default is 14. See tuning doc for explanation
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NumeratorHighTrafficNeighRatio")
  @ApiModelProperty(required = false, value = "Default is 14. See tuning doc for explanation")
  public Integer getNumeratorHighTrafficNeighRatio() {
    return numeratorHighTrafficNeighRatio;
  }

  /**
   * Default is 12. See tuning doc for explanation
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NumeratorNormalTrafficNeighRatio")
  @ApiModelProperty(required = false, value = "Default is 12. See tuning doc for explanation")
  public Integer getNumeratorNormalTrafficNeighRatio() {
    return numeratorNormalTrafficNeighRatio;
  }

  /**
   * Duty cycle 1..100% or 101..255 (x-100) per mille
   * @param currentScanDutyCycle
   **/
  public void setCurrentScanDutyCycle(Integer currentScanDutyCycle) {
    this.currentScanDutyCycle = currentScanDutyCycle;
  }

  /**
   * Default is 10. See tuning doc for explanation
   * @param denominatorTrafficNeighRatio
   **/
  public void setDenominatorTrafficNeighRatio(Integer denominatorTrafficNeighRatio) {
    this.denominatorTrafficNeighRatio = denominatorTrafficNeighRatio;
  }

  /**
   * Id of the responding device
   * @param deviceId
   **/
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Default is 75. See tuning doc for explanation
   * @param highGoalValue
   **/
  public void setHighGoalValue(Integer highGoalValue) {
    this.highGoalValue = highGoalValue;
  }

  /**
   * Default is 60. See tuning doc for explanation
   * @param normalGoalValue
   **/
  public void setNormalGoalValue(Integer normalGoalValue) {
    this.normalGoalValue = normalGoalValue;
  }

  /**
   * Default is 14. See tuning doc for explanation
   * @param numeratorHighTrafficNeighRatio
   **/
  public void setNumeratorHighTrafficNeighRatio(Integer numeratorHighTrafficNeighRatio) {
    this.numeratorHighTrafficNeighRatio = numeratorHighTrafficNeighRatio;
  }

  /**
   * Default is 12. See tuning doc for explanation
   * @param numeratorNormalTrafficNeighRatio
   **/
  public void setNumeratorNormalTrafficNeighRatio(Integer numeratorNormalTrafficNeighRatio) {
    this.numeratorNormalTrafficNeighRatio = numeratorNormalTrafficNeighRatio;
  }

  /**
   * Null fields print as the text "null" here, whereas the JSON form omits them. The labels match
   * the JSON property names.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningAckConfig {\n");
    
    sb.append("  NumeratorHighTrafficNeighRatio: ").append(numeratorHighTrafficNeighRatio).append("\n");
    sb.append("  NumeratorNormalTrafficNeighRatio: ").append(numeratorNormalTrafficNeighRatio).append("\n");
    sb.append("  DenominatorTrafficNeighRatio: ").append(denominatorTrafficNeighRatio).append("\n");
    sb.append("  NormalGoalValue: ").append(normalGoalValue).append("\n");
    sb.append("  HighGoalValue: ").append(highGoalValue).append("\n");
    sb.append("  CurrentScanDutyCycle: ").append(currentScanDutyCycle).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
