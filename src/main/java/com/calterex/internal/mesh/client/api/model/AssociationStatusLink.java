/*
 * Holds one status URL for the new device association flow, which Jackson reads and writes as
 * status_url and drops from output when null. AssociationStatusLinkCallback delivers it together
 * with a status code, a request id and error details.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(
  description = "")
public class AssociationStatusLink extends CSRModelMessage  {
  
  /**
   * Null until set; toString prints null in that case.
   */
  private String statusUrl = null;

  
  /**
   * Current status URL for MASP new device association flow.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Current status URL for MASP new device association flow.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AssociationStatusLink {\n");
    
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
