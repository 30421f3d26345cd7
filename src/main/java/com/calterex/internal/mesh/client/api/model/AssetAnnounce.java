/*
 * Carries one asset announcement as reported by a device: transmit power, broadcast interval, side
 * effects and the id of the reporting device. All four are nullable Integers, and the NON_NULL
 * rule on each getter drops any that were never set from Jackson output, so a partial announcement
 * serializes only the keys it has. AssetAnnounceResponse gathers these under its announce list.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Asset Announce response object
 **/
@ApiModel(
  description = "The actual Asset Announce response object")
public class AssetAnnounce extends CSRModelMessage  {
  
  /**
   * Boxed Integer fields start as null, which marks the value as absent and keeps it out of the
   * JSON; unboxing a getter result into an int throws NullPointerException when the value is
   * unset.
   */
  private Integer txPower = null;
  private Integer interval = null;
  private Integer sideEffects = null;
  private Integer deviceId = null;

  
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
   * Side effects for this asset
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("SideEffects")
  @ApiModelProperty(required = false, value = "Side effects for this asset")
  public Integer getSideEffects() {
    return sideEffects;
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

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  public void setSideEffects(Integer sideEffects) {
    this.sideEffects = sideEffects;
  }

  public void setTxPower(Integer txPower) {
    this.txPower = txPower;
  }


  /**
   * TxPower prints first here although the getters run alphabetically; the order only affects the
   * log text.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AssetAnnounce {\n");
    
    sb.append("  TxPower: ").append(txPower).append("\n");
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  SideEffects: ").append(sideEffects).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
