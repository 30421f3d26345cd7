package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Fields left null are omitted from the JSON, so only the values set here appear in the request.
 * No range checks are done, and values go out as given, including the sentinels 254 and 255 on
 * HighGoalValue and 0 on NormalGoalValue.
 */
@ApiModel(description = "Request Object for SetConfig API for the Tuning model")
public class TuningSetConfigRequest extends CSRModelMessage {

  
  /**
   * Sent as the strings "False" or "True" by constant name, not as a JSON boolean. Renaming a
   * constant changes the wire value.
   */
  public enum AckRequestEnum {
    
    False, 
    
    True, };
  
  private Integer numeratorHighTrafficNeighRatio = null;
  private Integer numeratorNormalTrafficNeighRatio = null;
  private Integer denominatorTrafficNeighRatio = null;
  private Integer normalGoalValue = null;
  private Integer highGoalValue = null;
  /**
   * Same encoding as the ack. For example, 25 means 25%, and 110 means 10 per mille, which is 1%.
   */
  private Integer currentScanDutyCycle = null;
  /**
   * A null value leaves AckRequest out of the JSON entirely, which is different from sending
   * False.
   */
  private AckRequestEnum ackRequest = null;

  /**
   * Whether ack required
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("AckRequest")
  @ApiModelProperty(required = false, value = "Whether ack required")
  public AckRequestEnum getAckRequest() {
    return ackRequest;
  }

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
   * Default is 75. Set to 254 to suspend, 255 to disable tuning
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("HighGoalValue")
  @ApiModelProperty(required = false, value = "Default is 75. Set to 254 to suspend, 255 to disable tuning")
  public Integer getHighGoalValue() {
    return highGoalValue;
  }

  /**
   * Default is 60. Set to 0 to disable/suspend tuning
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NormalGoalValue")
  @ApiModelProperty(required = false, value = "Default is 60. Set to 0 to disable/suspend tuning")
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
   * Whether ack required
   * @param ackRequest
   **/
  public void setAckRequest(AckRequestEnum ackRequest) {
    this.ackRequest = ackRequest;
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
   * Default is 75. Set to 254 to suspend, 255 to disable tuning
   * @param highGoalValue
   **/
  public void setHighGoalValue(Integer highGoalValue) {
    this.highGoalValue = highGoalValue;
  }

  /**
   * Default is 60. Set to 0 to disable/suspend tuning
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
   * Includes AckRequest, which the ack object lacks. Null fields print as "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningSetConfigRequest {\n");
    
    sb.append("  NumeratorHighTrafficNeighRatio: ").append(numeratorHighTrafficNeighRatio).append("\n");
    sb.append("  NumeratorNormalTrafficNeighRatio: ").append(numeratorNormalTrafficNeighRatio).append("\n");
    sb.append("  DenominatorTrafficNeighRatio: ").append(denominatorTrafficNeighRatio).append("\n");
    sb.append("  NormalGoalValue: ").append(normalGoalValue).append("\n");
    sb.append("  HighGoalValue: ").append(highGoalValue).append("\n");
    sb.append("  CurrentScanDutyCycle: ").append(currentScanDutyCycle).append("\n");
    sb.append("  AckRequest: ").append(ackRequest).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
