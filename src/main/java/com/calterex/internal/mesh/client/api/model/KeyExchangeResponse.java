/*
 * Holds the gateway's key exchange reply: a diversifier and an initial vector used for session key
 * computation, plus a message signature, each kept as a Base64 string. Unlike the other models, it
 * does not extend CSRModelMessage, and its getters carry no NON_NULL rule, so that annotation does
 * not drop unset fields. A filled instance is what KeyExchangeResponseCallback.onAckReceived
 * receives.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Key exchange Response Object.
 */
@ApiModel(description = "Key exchange Response Object.")
public class KeyExchangeResponse {

  
  /**
   * Stored in encoded form; the stated 8-octet length is neither checked nor decoded here.
   */
  private String diversifier = null;
  /**
   * Read and written under the key initial_vector; the 80-bit size in its description is not
   * checked.
   */
  private String initialVector = null;
  private String signature = null;

  

  /**
   * Diversifier of gateway, used for session key computation. Base64 encoded, 8 octet.
   **/
  @JsonProperty("diversifier")
  @ApiModelProperty(value = "Diversifier of gateway, used for session key computation. Base64 encoded, 8 octet.", required = false)
  public String getDiversifier() {
    return diversifier;
  }    

  /**
   * Base64 encoded 80 bit IV of gateway
   **/
  @JsonProperty("initial_vector")
  @ApiModelProperty(value = "Base64 encoded 80 bit IV of gateway", required = false)
  public String  getInitialVector() {
    return initialVector;
  }    

  /**
   * Base64 encoded Message signature, signed by source/configuring entity. 
   **/
  @JsonProperty("signature")
  @ApiModelProperty(value = "Base64 encoded Message signature, signed by source/configuring entity. ", required = false)
  public String  getSignature() {
    return signature;
  }    

  


  public void setDiversifier(String diversifier) {
    this.diversifier = diversifier;
  }
    
  public void setInitialVector(String initialVector) {
    this.initialVector = initialVector;
  }
    
  public void setSignature(String signature) {
    this.signature = signature;
  }
    

  /**
   * Prints all three encoded values in full under their JSON keys.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class KeyExchangeResponse {\n");
    
    sb.append("  diversifier: ").append(diversifier).append("\n");
    sb.append("  initial_vector: ").append(initialVector).append("\n");
    sb.append("  signature: ").append(signature).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
