package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One part of a multi-part stats reply, carrying up to two neighbours. A TuningStatsResponse list
 * gathers these parts, and DeviceID and PartNumber identify each one.
 */
@ApiModel(description = "The actual Tuning Stats response object")
public class TuningStats extends CSRModelMessage {

  /**
   * Raw value: bit 7 flags that more parts follow, and the lower bits carry the part number. For
   * example, 131 = 128 + 3 is part 3 with more to come, while plain 3 is part 3 and the last. Mask
   * off bit 7 before checking against 0..31.
   */
  private Integer partNumber = null;
  private Integer neighbourId1 = null;
  /**
   * Raw 6.2 fixed point, so divide by 4 to get the rate. For example, 10 means 2.5 and 255 means
   * 63.75, the top of the range.
   */
  private Integer neighbourRate1 = null;
  private Integer neighbourRssi1 = null;
  private Integer neighbourId2 = null;
  /**
   * Same 6.2 encoding as neighbourRate1. For example, raw 6 is 1.5.
   */
  private Integer neighbourRate2 = null;
  private Integer neighbourRssi2 = null;
  private Integer deviceId = null;

  /**
   * Id of the responding device
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  /**
   * ID of first neighbour in this message
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourId1")
  @ApiModelProperty(required = false, value = "ID of first neighbour in this message")
  public Integer getNeighbourId1() {
    return neighbourId1;
  }

  /**
   * ID of second neighbour in this message
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourId2")
  @ApiModelProperty(required = false, value = "ID of second neighbour in this message")
  public Integer getNeighbourId2() {
    return neighbourId2;
  }

  /**
   * Average rate neighbour 1 is seen, 6.2 fixed point format, 0..63.75
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRate1")
  @ApiModelProperty(required = false, value = "Average rate neighbour 1 is seen, 6.2 fixed point format, 0..63.75")
  public Integer getNeighbourRate1() {
    return neighbourRate1;
  }

  /**
   * Average rate neighbour 2 is seen, 6.2 fixed point format, 0..63.75
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRate2")
  @ApiModelProperty(required = false, value = "Average rate neighbour 2 is seen, 6.2 fixed point format, 0..63.75")
  public Integer getNeighbourRate2() {
    return neighbourRate2;
  }

  /**
   * Average RSSI of neighbour 1
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRssi1")
  @ApiModelProperty(required = false, value = "Average RSSI of neighbour 1")
  public Integer getNeighbourRssi1() {
    return neighbourRssi1;
  }

  /**
   * Average RSSI of neighbour 2
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRssi2")
  @ApiModelProperty(required = false, value = "Average RSSI of neighbour 2")
  public Integer getNeighbourRssi2() {
    return neighbourRssi2;
  }

  /**
   * Part number (0..31). Bit 7 means more to come
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("PartNumber")
  @ApiModelProperty(required = false, value = "Part number (0..31). Bit 7 means more to come")
  public Integer getPartNumber() {
    return partNumber;
  }

  /**
   * Id of the responding device
   * @param deviceId
   **/
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * ID of first neighbour in this message
   * @param neighbourId1
   **/
  public void setNeighbourId1(Integer neighbourId1) {
    this.neighbourId1 = neighbourId1;
  }

  /**
   * ID of second neighbour in this message
   * @param neighbourId2
   **/
  public void setNeighbourId2(Integer neighbourId2) {
    this.neighbourId2 = neighbourId2;
  }

  /**
   * Average rate neighbour 1 is seen, 6.2 fixed point format, 0..63.75
   * @param neighbourRate1
   **/
  public void setNeighbourRate1(Integer neighbourRate1) {
    this.neighbourRate1 = neighbourRate1;
  }

  /**
   * Average rate neighbour 2 is seen, 6.2 fixed point format, 0..63.75
   * @param neighbourRate2
   **/
  public void setNeighbourRate2(Integer neighbourRate2) {
    this.neighbourRate2 = neighbourRate2;
  }

  /**
   * Average RSSI of neighbour 1
   * @param neighbourRssi1
   **/
  public void setNeighbourRssi1(Integer neighbourRssi1) {
    this.neighbourRssi1 = neighbourRssi1;
  }

  /**
   * Average RSSI of neighbour 2
   * @param neighbourRssi2
   **/
  public void setNeighbourRssi2(Integer neighbourRssi2) {
    this.neighbourRssi2 = neighbourRssi2;
  }

  /**
   * Part number (0..31). Bit 7 means more to come
   * @param partNumber
   **/
  public void setPartNumber(Integer partNumber) {
    this.partNumber = partNumber;
  }

  /**
   * Prints the raw PartNumber and rate values without decoding bit 7 or the fixed point. Null
   * fields show as "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningStats {\n");
    
    sb.append("  PartNumber: ").append(partNumber).append("\n");
    sb.append("  NeighbourId1: ").append(neighbourId1).append("\n");
    sb.append("  NeighbourRate1: ").append(neighbourRate1).append("\n");
    sb.append("  NeighbourRssi1: ").append(neighbourRssi1).append("\n");
    sb.append("  NeighbourId2: ").append(neighbourId2).append("\n");
    sb.append("  NeighbourRate2: ").append(neighbourRate2).append("\n");
    sb.append("  NeighbourRssi2: ").append(neighbourRssi2).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
