/*
 * Reports an asset's current announce settings as returned by a device: the six values that
 * AssetSetStateRequest sends, plus the id of the answering device. Fields are nullable Integers
 * and Jackson omits any that are null, so when a device reply leaves out a value the getter
 * returns null rather than zero. AssetStateResponse holds a list of these.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Asset State response object
 **/
@ApiModel(
  description = "The actual Asset State response object")
public class AssetState extends CSRModelMessage  {
  
  /**
   * An unset value stays null, so a comparison against a request has to treat null as unknown
   * rather than 0; unboxing a null getter result into an int throws NullPointerException.
   */
  private Integer interval = null;
  private Integer sideEffects = null;
  private Integer toDestinationId = null;
  private Integer txPower = null;
  private Integer numAnnounces = null;
  private Integer announceInterval = null;
  /**
   * DeviceID is the only field not found in AssetSetStateRequest; it tells the entries of a
   * multi-device response apart.
   */
  private Integer deviceId = null;

  
  /**
   * Time between announce repeats
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("AnnounceInterval")
  @ApiModelProperty(required = false, value = "Time between announce repeats")
  public Integer getAnnounceInterval() {
    return announceInterval;
  }

  
  /**
   * Id of the responding device
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  
  /**
   * Interval between asset broadcasts
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = false, value = "Interval between asset broadcasts")
  public Integer getInterval() {
    return interval;
  }

  
  /**
   * Number of times to send announce
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NumAnnounces")
  @ApiModelProperty(required = false, value = "Number of times to send announce")
  public Integer getNumAnnounces() {
    return numAnnounces;
  }

  
  /**
   * Side effects for this asset
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("SideEffects")
  @ApiModelProperty(required = false, value = "Side effects for this asset")
  public Integer getSideEffects() {
    return sideEffects;
  }

  
  /**
   * Asset announce destination
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("ToDestinationID")
  @ApiModelProperty(required = false, value = "Asset announce destination")
  public Integer getToDestinationId() {
    // Uses the JSON key ToDestinationID with uppercase ID, the same spelling as the request class,
    // so both directions share one key.
    return toDestinationId;
  }

  
  /**
   * Asset TxPower
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("TxPower")
  @ApiModelProperty(required = false, value = "Asset TxPower")
  public Integer getTxPower() {
    return txPower;
  }

  public void setAnnounceInterval(Integer announceInterval) {
    this.announceInterval = announceInterval;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  public void setNumAnnounces(Integer numAnnounces) {
    this.numAnnounces = numAnnounces;
  }

  public void setSideEffects(Integer sideEffects) {
    this.sideEffects = sideEffects;
  }

  public void setToDestinationId(Integer toDestinationId) {
    this.toDestinationId = toDestinationId;
  }

  public void setTxPower(Integer txPower) {
    this.txPower = txPower;
  }


  /**
   * Same line order as AssetSetStateRequest's dump with DeviceID appended, so the two dumps line
   * up side by side; the getters, by contrast, are in alphabetical order.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AssetState {\n");
    
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  SideEffects: ").append(sideEffects).append("\n");
    sb.append("  ToDestinationID: ").append(toDestinationId).append("\n");
    sb.append("  TxPower: ").append(txPower).append("\n");
    sb.append("  NumAnnounces: ").append(numAnnounces).append("\n");
    sb.append("  AnnounceInterval: ").append(announceInterval).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
