/*
 * Carries an opcode and its payload for an extended opcode message, and leaves either one out of
 * the written JSON when it is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for Issuing Extended Opcode API 
 */
@ApiModel(description = "Request Object for Issuing Extended Opcode API ")
public class IssueExtendedOpcodeMessageRequest extends CSRModelMessage {

  
  /**
   * Must already be Base64 text, because the class stores and writes the string unchanged and does
   * no encoding or validation.
   */
  private String payload = null;
  /**
   * Boxed so that an unset opcode is left out of the JSON; no range is enforced here.
   */
  private Integer opcode = null;

  

  /**
   * Base 64 encoded Payload for Opcode .
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("payload")
  @ApiModelProperty(value = "Base 64 encoded Payload for Opcode .", required = true)
  public String getPayload() {
    return payload;
  }    

  /**
   * Opcode
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("opcode")
  @ApiModelProperty(value = "Opcode", required = true)
  public Integer getOpcode() {
    return opcode;
  }    

  


  public void setPayload(String payload) {
    this.payload = payload;
  }
    
  public void setOpcode(Integer opcode) {
    this.opcode = opcode;
  }
    

  /**
   * Prints the payload in its encoded form, so a long payload gives a long string.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueExtendedOpcodeMessageRequest {\n");
    
    sb.append("  payload: ").append(payload).append("\n");
    sb.append("  opcode: ").append(opcode).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
