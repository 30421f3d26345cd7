/*
 * Holds one device's firmware version reply: major and minor numbers, a reserved integer list and
 * the replying device id. FirmwareVersionResponse gathers these in its version list. NON_NULL
 * inclusion leaves unset numeric fields out of serialized JSON. The reserved list starts empty, so
 * it is still written.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Firmware Version response object")
public class FirmwareVersion extends CSRModelMessage {

  /**
   * Each part is a boxed Integer, so a missing MajorVersion or MinorVersion in incoming JSON
   * leaves null here rather than 0. Unboxing that null into an int throws NullPointerException.
   */
  private Integer majorVersion = null;
  private Integer minorVersion = null;
  /**
   * Mapped to the lower-case key reserved, unlike the capitalised keys of the other fields.
   * Nothing here reads its contents.
   */
  private List<Integer> reserved = new ArrayList<Integer>();
  private Integer deviceId = null;

  /**
     * Id of the responding device
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  /**
     * Firmware Major Version
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("MajorVersion")
  @ApiModelProperty(required = false, value = "Firmware Major Version")
  public Integer getMajorVersion() {
    return majorVersion;
  }

  /**
     * Firmware Minor Version
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("MinorVersion")
  @ApiModelProperty(required = false, value = "Firmware Minor Version")
  public Integer getMinorVersion() {
    return minorVersion;
  }

  /**
     * Not used
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("reserved")
  @ApiModelProperty(required = false, value = "Not used")
  public List<Integer> getReserved() {
    return reserved;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setMajorVersion(Integer majorVersion) {
    this.majorVersion = majorVersion;
  }

  public void setMinorVersion(Integer minorVersion) {
    this.minorVersion = minorVersion;
  }

  public void setReserved(List<Integer> reserved) {
    this.reserved = reserved;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirmwareVersion {\n");
    
    sb.append("  MajorVersion: ").append(majorVersion).append("\n");
    sb.append("  MinorVersion: ").append(minorVersion).append("\n");
    sb.append("  reserved: ").append(reserved).append("\n");
    // DeviceID prints last even though its getter comes first, following the order in which the
    // fields are declared.
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
