/*
 * Request body that sets a Tracker device's proximity configuration: three RSSI thresholds for
 * zones 0 to 2, a cache expiry time, two values for an RSSI-to-delay computation and the
 * destination for asset reports. All seven fields are boxed Integers that start null and are
 * marked required only in the Swagger model; nothing here applies the defaults named in the
 * comments, and any field left unset is simply missing from the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetProximityConfig API for the Tracker model")
public class TrackerSetProximityConfigRequest extends CSRModelMessage {

  /**
   * Signed dBm values; with the documented defaults -60, -83 and -100 the thresholds fall from
   * zone 0 to zone 2, and the class does not check that order.
   */
  private Integer zone0RssiThreshold = null;
  private Integer zone1RssiThreshold = null;
  private Integer zone2RssiThreshold = null;
  /**
   * Integer seconds; the documented default of 600 is ten minutes, but a null here sends no value
   * at all rather than 600.
   */
  private Integer cacheDeleteInterval = null;
  /**
   * Offset and factor are paired settings for the same RSSI-to-delay computation; this class only
   * carries them and performs no computation itself.
   */
  private Integer delayOffset = null;
  private Integer delayFactor = null;
  /**
   * A destination ID; 0 is a valid value and, unlike null, is still serialized.
   */
  private Integer reportDest = null;
  

  /**
   * How long until cached entry is deleted (seconds). Default 600
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("CacheDeleteInterval")
  @ApiModelProperty(required = true, value = "How long until cached entry is deleted (seconds). Default 600")
  public Integer getCacheDeleteInterval() {
    return cacheDeleteInterval;
  }
  

  /**
   * Factor for RSSI to delay computation. Default 30
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("DelayFactor")
  @ApiModelProperty(required = true, value = "Factor for RSSI to delay computation. Default 30")
  public Integer getDelayFactor() {
    return delayFactor;
  }
  

  /**
   * Offset value for RSSI to delay computation. Default 60
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("DelayOffset")
  @ApiModelProperty(required = true, value = "Offset value for RSSI to delay computation. Default 60")
  public Integer getDelayOffset() {
    return delayOffset;
  }
  

  /**
   * Destination ID to which asset reports will be sent. Default 0 
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("ReportDest")
  @ApiModelProperty(required = true, value = "Destination ID to which asset reports will be sent. Default 0 ")
  public Integer getReportDest() {
    return reportDest;
  }
  

  /**
   * Threshold in dBm for Zone 0  (signed). Default -60
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone0RssiThreshold")
  @ApiModelProperty(required = true, value = "Threshold in dBm for Zone 0  (signed). Default -60")
  public Integer getZone0RssiThreshold() {
    return zone0RssiThreshold;
  }
  

  /**
   * Threshold in dBm for Zone 1 (signed). Default -83
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone1RssiThreshold")
  @ApiModelProperty(required = true, value = "Threshold in dBm for Zone 1 (signed). Default -83")
  public Integer getZone1RssiThreshold() {
    return zone1RssiThreshold;
  }
  

  /**
   * Threshold in dBm for Zone 2 (signed). Default -100
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone2RssiThreshold")
  @ApiModelProperty(required = true, value = "Threshold in dBm for Zone 2 (signed). Default -100")
  public Integer getZone2RssiThreshold() {
    return zone2RssiThreshold;
  }
  
  public void setCacheDeleteInterval(Integer cacheDeleteInterval) {
    this.cacheDeleteInterval = cacheDeleteInterval;
  }
  public void setDelayFactor(Integer delayFactor) {
    this.delayFactor = delayFactor;
  }
  public void setDelayOffset(Integer delayOffset) {
    this.delayOffset = delayOffset;
  }
  public void setReportDest(Integer reportDest) {
    this.reportDest = reportDest;
  }
  /**
   * The setters accept negative values, which the thresholds need, and store them unchanged.
   */
  public void setZone0RssiThreshold(Integer zone0RssiThreshold) {
    this.zone0RssiThreshold = zone0RssiThreshold;
  }
  public void setZone1RssiThreshold(Integer zone1RssiThreshold) {
    this.zone1RssiThreshold = zone1RssiThreshold;
  }
  public void setZone2RssiThreshold(Integer zone2RssiThreshold) {
    this.zone2RssiThreshold = zone2RssiThreshold;
  }
  

  /**
   * Lists the fields in declaration order, thresholds first; a request built with the documented
   * defaults prints "  Zone0RssiThreshold: -60" through "  ReportDest: 0".
   */
  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerSetProximityConfigRequest {\n");
    
    sb.append("  Zone0RssiThreshold: ").append(zone0RssiThreshold).append("\n");
    sb.append("  Zone1RssiThreshold: ").append(zone1RssiThreshold).append("\n");
    sb.append("  Zone2RssiThreshold: ").append(zone2RssiThreshold).append("\n");
    sb.append("  CacheDeleteInterval: ").append(cacheDeleteInterval).append("\n");
    sb.append("  DelayOffset: ").append(delayOffset).append("\n");
    sb.append("  DelayFactor: ").append(delayFactor).append("\n");
    sb.append("  ReportDest: ").append(reportDest).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
