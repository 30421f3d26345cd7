/*
 * Describes one device's rejection of an extension request: the extension hash, the proposed
 * opcode, a reason code and the replying device id. It extends CSRModelMessage, and
 * ExtensionConflictResponse collects instances in its conflict list. Every getter carries
 * @JsonInclude(NON_NULL), so Jackson omits any field that is still null when serializing. The hash
 * list starts empty, so it is written as an empty array rather than dropped.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Extension Conflict response object")
public class ExtensionConflict extends CSRModelMessage {

  /**
   * The hash is held as a list of integers, not a byte array. setExtensionHash swaps in the
   * caller's list reference.
   */
  private List<Integer> extensionHash = new ArrayList<Integer>();
  private Integer proposedOpCode = null;
  /**
   * Kept as a raw Integer; nothing here maps the code to a named reason.
   */
  private Integer reason = null;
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
     * 48bits Hash (SHA-256) of Text supplied by OEM for characterisation of intended usage
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("ExtensionHash")
  @ApiModelProperty(required = false, value = "48bits Hash (SHA-256) of Text supplied by OEM for characterisation of intended usage")
  public List<Integer> getExtensionHash() {
    return extensionHash;
  }

  /**
     * Proposed OpCode - start of range requested
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("ProposedOpCode")
  @ApiModelProperty(required = false, value = "Proposed OpCode - start of range requested")
  public Integer getProposedOpCode() {
    return proposedOpCode;
  }

  /**
     * Code describing reason for rejection
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("Reason")
  @ApiModelProperty(required = false, value = "Code describing reason for rejection")
  public Integer getReason() {
    return reason;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setExtensionHash(List<Integer> extensionHash) {
    this.extensionHash = extensionHash;
  }

  public void setProposedOpCode(Integer proposedOpCode) {
    this.proposedOpCode = proposedOpCode;
  }

  public void setReason(Integer reason) {
    this.reason = reason;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExtensionConflict {\n");
    
    sb.append("  ExtensionHash: ").append(extensionHash).append("\n");
    sb.append("  ProposedOpCode: ").append(proposedOpCode).append("\n");
    sb.append("  Reason: ").append(reason).append("\n");
    // Labels reuse the JSON key names, so a logged object can be compared directly with the wire
    // payload.
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
