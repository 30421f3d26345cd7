/*
 * Holds a device's acknowledgement of a beacon payload: the payload type and id it saw, a bitmask
 * of missing packets and the responding device id. Every getter is NON_NULL, so unset values are
 * omitted from the JSON, and no setter checks ranges.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Beacon PayloadAck response object
 */
@ApiModel(description = "The actual Beacon PayloadAck response object")
public class BeaconPayloadAck extends CSRModelMessage {

  /**
   * This enum is separate from BeaconGetPayloadRequest.PayloadTypeEnum even though the constants
   * match, so matching an ack to its request means comparing by name().
   */
  public enum PayloadTypeEnum {
    /**
     * 0x00
     */
    CSR, 
    /**
     * 0x01
     */
    iBeacon, 
    /**
     * 0x02
     */
    Eddystone_URL, 
    /**
     * 0x03
     */
    Eddystone_UID, 
    /**
     * 0x04
     */
    LTE_direct, 
    /**
     * 0x05
     */
    Lumicast
  };
  private PayloadTypeEnum payloadType = null;
  /**
   * A 16-bit mask: 0 is full success, while any nonzero value has at least one set bit and so
   * names at least one missing packet, which a caller can find by testing the bits one by one.
   */
  private Integer ackOrNack = null;
  /**
   * 0xFFFF is 65535, the value to compare against when no final packet arrived; it is held in an
   * ordinary Integer, not a separate sentinel type.
   */
  private Integer payloadId = null;
  private Integer deviceId = null;


   /**
   * 0 means success, set bits indicate missing packet numbers 1..16.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("AckOrNack")
  @ApiModelProperty(required = false, value = "0 means success, set bits indicate missing packet numbers 1..16.")
 public Integer getAckOrNack() {
    return ackOrNack;
  }
   /**
   * Id of the responding device
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
 public Integer getDeviceId() {
    return deviceId;
  }
   /**
   * Payload ID which was received, or 0xFFFF if no final packet was received.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("PayloadID")
  @ApiModelProperty(required = false, value = "Payload ID which was received, or 0xFFFF if no final packet was received.")
 public Integer getPayloadId() {
    return payloadId;
  }
   /**
   * 0x00&#x3D;CSR, 0x01&#x3D;iBeacon, 0x02&#x3D;Eddystone URL, 0x03&#x3D;Eddystone UID, 0x04&#x3D;LTE direct, 0x05&#x3D;Lumicast.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("PayloadType")
  @ApiModelProperty(required = false, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
 public PayloadTypeEnum getPayloadType() {
    return payloadType;
  }

  public void setAckOrNack(Integer ackOrNack) {
    this.ackOrNack = ackOrNack;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  public void setPayloadId(Integer payloadId) {
    this.payloadId = payloadId;
  }
  public void setPayloadType(PayloadTypeEnum payloadType) {
    this.payloadType = payloadType;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconPayloadAck {\n");
    
    sb.append("  PayloadType: ").append(payloadType).append("\n");
    // The mask prints in decimal, so a mask of 0x0005 appears as AckOrNack: 5.
    sb.append("  AckOrNack: ").append(ackOrNack).append("\n");
    sb.append("  PayloadID: ").append(payloadId).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
