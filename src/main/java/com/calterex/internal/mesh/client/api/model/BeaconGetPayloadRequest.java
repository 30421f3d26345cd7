/*
 * Asks a device for its beacon payload of one type, carried as the single JSON property
 * PayloadType.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetPayload API for the Beacon model
 */
@ApiModel(description = "Request Object for GetPayload API for the Beacon model")
public class BeaconGetPayloadRequest extends CSRModelMessage {
  
  /**
   * Ordinals run 0 to 5 in the order of the hex codes above, but default Jackson writes the name,
   * so LTE_direct travels as LTE_direct rather than as 4.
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
     * 0x4
     */
    LTE_direct, 
    /**
     * 0x5
     */
    Lumicast
  };
  /**
   * Starts null and is left out of the JSON until setPayloadType is called, because the getter is
   * NON_NULL.
   */
  private PayloadTypeEnum payloadType = null;

  
   /**
   * 0x00&#x3D;CSR, 0x01&#x3D;iBeacon, 0x02&#x3D;Eddystone URL, 0x03&#x3D;Eddystone UID, 0x4&#x3D;LTE direct, 0x5&#x3D;Lumicast
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("PayloadType")
  @ApiModelProperty(required = true, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x4=LTE direct, 0x5=Lumicast.")
 public PayloadTypeEnum getPayloadType() {
    return payloadType;
  }

  public void setPayloadType(PayloadTypeEnum payloadType) {
    this.payloadType = payloadType;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconGetPayloadRequest {\n");
    
    // Prints the constant name, or null when unset.
    sb.append("  PayloadType: ").append(payloadType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
