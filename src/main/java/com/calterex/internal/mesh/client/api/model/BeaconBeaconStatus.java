/*
 * Holds one device's beacon status report: the beacon type, its transmit interval, mesh wake
 * timing, transmit power, battery level, last payload id and device id. Every value is nullable
 * and every getter is NON_NULL, so only the fields that were set appear in the JSON, under the
 * capitalised names in @JsonProperty. The setters do not enforce any of the ranges listed in the
 * getter docs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Beacon BeaconStatus response object
 */
@ApiModel(description = "The actual Beacon BeaconStatus response object")
public class BeaconBeaconStatus extends CSRModelMessage {

  /**
   * Declaration order gives ordinals 0 to 5 that match the hex codes in the comments, but default
   * Jackson writes the constant name, such as Eddystone_URL, not the number; moving a constant
   * changes the ordinal of every constant after it.
   */
  public enum BeaconTypeEnum {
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
  private BeaconTypeEnum beaconType = null;
  /**
   * Counted in 100ths of a second, so 50 means one transmission every 0.5 s and 100 means one
   * every second, while 0 turns this beacon type off.
   */
  private Integer beaconInterval = null;
  /**
   * Counted in minutes, so 15 wakes the node every quarter hour.
   */
  private Integer meshInterval = null;
  /**
   * Counted in tens of seconds, so 6 keeps the node in the mesh for 60 s.
   */
  private Integer meshTime = null;
  /**
   * Signed dBm, so negative values are legal, and the documented range -127..+127 fits in one
   * signed byte.
   */
  private Integer txPower = null;
  private Integer batteryLevel = null;
  /**
   * Null when not reported; unboxing it into an int throws NullPointerException, as for every
   * Integer field here.
   */
  private Integer payloadId = null;
  private Integer deviceId = null;


   /**
   * 0..100 (percent).
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("BatteryLevel")
  @ApiModelProperty(required = false, value = "0..100 (percent).")
 public Integer getBatteryLevel() {
    return batteryLevel;
  }
   /**
   *  Time between beacon transmissions in 100ths of seconds (0..100). Setting this to 0 stops that beacon type transmitting.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("BeaconInterval")
  @ApiModelProperty(required = false, value = "Time between beacon transmissions in 100ths of seconds (0..100). Setting this to 0 stops that beacon type transmitting.")
 public Integer getBeaconInterval() {
    return beaconInterval;
  }
   /**
   * 0x00&#x3D;CSR, 0x01&#x3D;iBeacon, 0x02&#x3D;Eddystone URL, 0x03&#x3D;Eddystone UID, 0x04&#x3D;LTE direct, 0x05&#x3D;Lumicast
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("BeaconType")
  @ApiModelProperty(required = false, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
 public BeaconTypeEnum getBeaconType() {
    return beaconType;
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
   * How many minutes between mesh wakeups (1..N).
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("MeshInterval")
  @ApiModelProperty(required = false, value = "How many minutes between mesh wakeups (1..N).")
 public Integer getMeshInterval() {
    return meshInterval;
  }
   /**
   * How long node stays as a mesh node (10s of seconds).
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("MeshTime")
  @ApiModelProperty(required = false, value = "How long node stays as a mesh node (10s of seconds).")
 public Integer getMeshTime() {
    return meshTime;
  }
   /**
   * ID of latest received payload for this beacon type, as returned by beacon payload ack.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("PayloadID")
  @ApiModelProperty(required = false, value = "ID of latest received payload for this beacon type, as returned by beacon payload ack.")
 public Integer getPayloadId() {
    return payloadId;
  }
   /**
   * -127..+127 dbM.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("TXPower")
  @ApiModelProperty(required = false, value = "-127..+127 dbM.")
 public Integer getTXPower() {
    // The getter name getTXPower differs from the field txPower, but @JsonProperty fixes the JSON
    // name as TXPower regardless.
    return txPower;
  }

  public void setBatteryLevel(Integer batteryLevel) {
    this.batteryLevel = batteryLevel;
  }
  public void setBeaconInterval(Integer beaconInterval) {
    this.beaconInterval = beaconInterval;
  }
  public void setBeaconType(BeaconTypeEnum beaconType) {
    this.beaconType = beaconType;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  public void setMeshInterval(Integer meshInterval) {
    this.meshInterval = meshInterval;
  }
  public void setMeshTime(Integer meshTime) {
    this.meshTime = meshTime;
  }
  public void setPayloadId(Integer payloadId) {
    this.payloadId = payloadId;
  }
  public void setTXPower(Integer txPower) {
    this.txPower = txPower;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconBeaconStatus {\n");
    
    // Fields print in their declaration order rather than the getters' alphabetical order, and the
    // type shows by constant name, for example BeaconType: iBeacon.
    sb.append("  BeaconType: ").append(beaconType).append("\n");
    sb.append("  BeaconInterval: ").append(beaconInterval).append("\n");
    sb.append("  MeshInterval: ").append(meshInterval).append("\n");
    sb.append("  MeshTime: ").append(meshTime).append("\n");
    sb.append("  TXPower: ").append(txPower).append("\n");
    sb.append("  BatteryLevel: ").append(batteryLevel).append("\n");
    sb.append("  PayloadID: ").append(payloadId).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
