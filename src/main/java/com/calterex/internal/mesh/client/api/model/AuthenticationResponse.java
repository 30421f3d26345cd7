/*
 * Carries the two Base64 strings of an authentication reply, the challenge response and the mask
 * seed, as the JSON properties response and auth_mask_seed.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Authentication Response Object.
 */
@ApiModel(description = "Authentication Response Object.")
public class AuthenticationResponse {
  /**
   * Neither field has a NON_NULL annotation, so under default Jackson settings an unset value is
   * written as null; this class does no decoding or length check of the Base64 text.
   */
  private String response = null;
  private String authMaskSeed = null;


   /**
   * Base64 encoded, A 16 octet random.
   **/
  @JsonProperty("auth_mask_seed")
  @ApiModelProperty(required = false, value = "Base64 encoded, A 16 octet random.")
 public String getAuthMaskSeed() {
    return authMaskSeed;
  }
   /**
   * A base64 encoded. Response of challenge
   **/
  @JsonProperty("response")
  @ApiModelProperty(required = false, value = "A base64 encoded. Response of challenge")
 public String getResponse() {
    return response;
  }

  public void setAuthMaskSeed(String authMaskSeed) {
    this.authMaskSeed = authMaskSeed;
  }
  public void setResponse(String response) {
    this.response = response;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthenticationResponse {\n");
    
    // Prints the raw strings unchanged, and a null field shows as the text null.
    sb.append("  response: ").append(response).append("\n");
    sb.append("  auth_mask_seed: ").append(authMaskSeed).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
