/*
 * Request body that sets an asset's announce behaviour: broadcast interval, side effects,
 * destination id, transmit power, announce count and the time between repeats. Every getter is
 * marked required for the API docs, but nothing in the class checks that, and any field left null
 * is simply left out of the JSON by the NON_NULL rule. AssetState reports the same six values plus
 * the device id.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetState API for the Asset model
 **/
@ApiModel(
  description = "Request Object for SetState API for the Asset model")
public class AssetSetStateRequest extends CSRModelMessage  {
  
  /**
   * All six start null; a caller has to set each one, since the Swagger required flag only
   * documents the model and does no checking.
   */
  private Integer interval = null;
  private Integer sideEffects = null;
  /**
   * Named ToDestinationID on the wire, with uppercase ID, so under Jackson's default
   * case-sensitive mapping a JSON key spelled ToDestinationId would not match this property.
   */
  private Integer toDestinationId = null;
  private Integer txPower = null;
  private Integer numAnnounces = null;
  private Integer announceInterval = null;

  
  /**
   * Time between announce repeats
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("AnnounceInterval")
  @ApiModelProperty(required = true, value = "Time between announce repeats")
  public Integer getAnnounceInterval() {
    return announceInterval;
  }

  
  /**
   * Interval between asset broadcasts
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = true, value = "Interval between asset broadcasts")
  public Integer getInterval() {
    return interval;
  }

  
  /**
   * Number of times to send announce
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NumAnnounces")
  @ApiModelProperty(required = true, value = "Number of times to send announce")
  public Integer getNumAnnounces() {
    return numAnnounces;
  }

  
  /**
   * Side effects for this asset
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("SideEffects")
  @ApiModelProperty(required = true, value = "Side effects for this asset")
  public Integer getSideEffects() {
    return sideEffects;
  }

  
  /**
   * Asset announce destination
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("ToDestinationID")
  @ApiModelProperty(required = true, value = "Asset announce destination")
  public Integer getToDestinationId() {
    return toDestinationId;
  }

  
  /**
   * Asset TxPower
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("TxPower")
  @ApiModelProperty(required = true, value = "Asset TxPower")
  public Integer getTxPower() {
    return txPower;
  }

  public void setAnnounceInterval(Integer announceInterval) {
    this.announceInterval = announceInterval;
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
   * Prints fields in declaration order, not the getters' alphabetical order, so Interval comes
   * first and AnnounceInterval last.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AssetSetStateRequest {\n");
    
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  SideEffects: ").append(sideEffects).append("\n");
    sb.append("  ToDestinationID: ").append(toDestinationId).append("\n");
    sb.append("  TxPower: ").append(txPower).append("\n");
    sb.append("  NumAnnounces: ").append(numAnnounces).append("\n");
    sb.append("  AnnounceInterval: ").append(announceInterval).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
