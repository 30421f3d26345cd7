/*
 * Wraps one auth seed string for JSON under the name auth_seed, with a plain getter, a setter and
 * a toString for logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Auth Seed Object
 */
@ApiModel(description = "Auth Seed Object.")
public class AuthSeedResponse {
  /**
   * Unlike the state responses, this getter has no NON_NULL annotation, so under default Jackson
   * settings an unset seed is written as null rather than omitted.
   */
  private String authSeed = null;


   /**
   * Base64 encoded, 128 bit random.
   **/
  @JsonProperty("auth_seed")
  @ApiModelProperty(required = false, value = "Base64 encoded, 128 bit random.")
 public String getAuthSeed() {
    return authSeed;
  }

  public void setAuthSeed(String authSeed) {
    this.authSeed = authSeed;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthSeedResponse {\n");
    
    sb.append("  auth_seed: ").append(authSeed).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
