/*
 * Builds the body of an extension request: the extension hash, the first opcode wanted and how
 * many consecutive opcodes to reserve. All three are marked required in the Swagger metadata, but
 * nothing here enforces that. proposedOpCode and range stay null until they are set, and a null
 * value is omitted from the JSON. ExtensionConflict uses the same ExtensionHash and ProposedOpCode
 * keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for Request API for the Extension model")
public class ExtensionRequestRequest extends CSRModelMessage {

  /**
   * Starts empty rather than null, so the ExtensionHash key is written as [] when the caller never
   * sets it.
   */
  private List<Integer> extensionHash = new ArrayList<Integer>();
  private Integer proposedOpCode = null;
  /**
   * With ProposedOpCode 10 and Range 3, the requested block covers opcodes 10, 11 and 12.
   */
  private Integer range = null;

  /**
     * 48bits Hash (SHA-256) of Text supplied by OEM for characterisation of intended usage
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("ExtensionHash")
  @ApiModelProperty(required = true, value = "48bits Hash (SHA-256) of Text supplied by OEM for characterisation of intended usage")
  public List<Integer> getExtensionHash() {
    return extensionHash;
  }

  /**
     * Proposed OpCode - start of range requested
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("ProposedOpCode")
  @ApiModelProperty(required = true, value = "Proposed OpCode - start of range requested")
  public Integer getProposedOpCode() {
    return proposedOpCode;
  }

  /**
     * Number of OpCode to be allocated, starting from ProposedOpCode
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("Range")
  @ApiModelProperty(required = true, value = "Number of OpCode to be allocated, starting from ProposedOpCode")
  public Integer getRange() {
    return range;
  }

  public void setExtensionHash(List<Integer> extensionHash) {
    this.extensionHash = extensionHash;
  }

  public void setProposedOpCode(Integer proposedOpCode) {
    this.proposedOpCode = proposedOpCode;
  }

  public void setRange(Integer range) {
    this.range = range;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExtensionRequestRequest {\n");
    
    sb.append("  ExtensionHash: ").append(extensionHash).append("\n");
    sb.append("  ProposedOpCode: ").append(proposedOpCode).append("\n");
    sb.append("  Range: ").append(range).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
