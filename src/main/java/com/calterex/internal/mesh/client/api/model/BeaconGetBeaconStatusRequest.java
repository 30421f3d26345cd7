/*
 * Asks a device for the status of one beacon type, carried as the single JSON property BeaconType.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetBeaconStatus API for the Beacon model
 */
@ApiModel(description = "Request Object for GetBeaconStatus API for the Beacon model")
public class BeaconGetBeaconStatusRequest extends CSRModelMessage {

  /**
   * Separate from BeaconBeaconStatus.BeaconTypeEnum even though the constants match, so a value
   * taken from a status report must be converted with valueOf(name()) before it is reused here.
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
  /**
   * Starts null, and because the getter is NON_NULL, BeaconType appears in the JSON only after
   * setBeaconType is called, which the model's required flag expects.
   */
  private BeaconTypeEnum beaconType = null;


   /**
   * 0x00&#x3D;CSR, 0x01&#x3D;iBeacon, 0x02&#x3D;Eddystone URL, 0x03&#x3D;Eddystone UID, 0x04&#x3D;LTE direct, 0x05&#x3D;Lumicast
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("BeaconType")
  @ApiModelProperty(required = true, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
 public BeaconTypeEnum getBeaconType() {
    return beaconType;
  }

  public void setBeaconType(BeaconTypeEnum beaconType) {
    this.beaconType = beaconType;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconGetBeaconStatusRequest {\n");
    
    sb.append("  BeaconType: ").append(beaconType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
