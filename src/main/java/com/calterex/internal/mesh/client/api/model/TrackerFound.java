/*
 * One entry in a Tracker find reply: which asset was seen, by which device, at what signal
 * strength and zone, and how long ago. All six values are nullable Integers whose getters carry
 * NON_NULL, so whatever is unset is omitted from output; TrackerFoundResponse holds a list of
 * these. The fields and JSON keys match TrackerReport one for one.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Tracker Found response object")
public class TrackerFound extends CSRModelMessage {

  private Integer assetDeviceId = null;
  private Integer rssi = null;
  /**
   * Nothing here checks the range; a value outside 0 to 2 is stored and serialized unchanged.
   */
  private Integer zone = null;
  private Integer ageSeconds = null;
  private Integer sideEffects = null;
  /**
   * Distinct from assetDeviceId: this is the device that answered, while assetDeviceId is the
   * asset it found.
   */
  private Integer deviceId = null;
  

  /**
   * How long since last seen
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("AgeSeconds")
  @ApiModelProperty(required = false, value = "How long since last seen")
  public Integer getAgeSeconds() {
    return ageSeconds;
  }
  

  /**
   * Device ID of this asset
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("AssetDeviceID")
  @ApiModelProperty(required = false, value = "Device ID of this asset")
  public Integer getAssetDeviceId() {
    return assetDeviceId;
  }
  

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
   * Side effects for this asset
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("SideEffects")
  @ApiModelProperty(required = false, value = "Side effects for this asset")
  public Integer getSideEffects() {
    return sideEffects;
  }
  

  /**
   * Zone: 0=Immediate 1=Near 2=Distant
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone")
  @ApiModelProperty(required = false, value = "Zone: 0=Immediate 1=Near 2=Distant")
  public Integer getZone() {
    return zone;
  }
  

  /**
   * RSSI of ASSET_ANNOUNCE
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("RSSI")
  @ApiModelProperty(required = false, value = "RSSI of ASSET_ANNOUNCE")
  public Integer getrssi() {
    return rssi;
  }
  
  public void setAgeSeconds(Integer ageSeconds) {
    this.ageSeconds = ageSeconds;
  }
  public void setAssetDeviceId(Integer assetDeviceId) {
    this.assetDeviceId = assetDeviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  public void setSideEffects(Integer sideEffects) {
    this.sideEffects = sideEffects;
  }
  public void setZone(Integer zone) {
    this.zone = zone;
  }
  public void setrssi(Integer rssi) {
    this.rssi = rssi;
  }
  

  /**
   * Fields print in declaration order, which differs from the alphabetical getter order; a
   * sighting might read "  AssetDeviceID: 7", "  RSSI: -70", "  Zone: 1" and so on, with null for
   * anything unset.
   */
  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerFound {\n");
    
    sb.append("  AssetDeviceID: ").append(assetDeviceId).append("\n");
    sb.append("  RSSI: ").append(rssi).append("\n");
    sb.append("  Zone: ").append(zone).append("\n");
    sb.append("  AgeSeconds: ").append(ageSeconds).append("\n");
    sb.append("  SideEffects: ").append(sideEffects).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
