/*
 * One asset report from the Tracker model, with the same six nullable Integer fields and JSON keys
 * as TrackerFound: asset device id, RSSI, zone, age, side effects and the reporting device id.
 * TrackerReportResponse wraps a list of these; each getter is NON_NULL, so unset values are left
 * out of serialized JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Tracker Report response object")
public class TrackerReport extends CSRModelMessage {

  private Integer assetDeviceId = null;
  /**
   * The JSON key "RSSI" comes from the getter annotation; the unannotated setrssi shares the
   * implicit name "rssi" with getrssi, so Jackson applies the same key when deserializing.
   */
  private Integer rssi = null;
  /**
   * Stored as received: no check keeps it within the 0, 1, 2 codes.
   */
  private Integer zone = null;
  private Integer ageSeconds = null;
  /**
   * Held as a plain Integer; this class neither decodes nor validates it.
   */
  private Integer sideEffects = null;
  /**
   * The device that sent this report, as opposed to assetDeviceId, the asset being reported on.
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
   * RSSI  of ASSET_ANNOUNCE
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("RSSI")
  @ApiModelProperty(required = false, value = "RSSI  of ASSET_ANNOUNCE")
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
   * Output follows declaration order with JSON-style labels; e.g. assetDeviceId 7 and rssi -70
   * give the lines "  AssetDeviceID: 7" and "  RSSI: -70", and unset fields print null.
   */
  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerReport {\n");
    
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
