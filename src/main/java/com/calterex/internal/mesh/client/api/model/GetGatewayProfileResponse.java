/*
 * Carries a gateway's identity string and the base path for its CGI endpoints, mapped to gw_uuid
 * and gw_cgi_basepath. Both are plain strings with no parsing or validation here, and null values
 * are left out when serialized. Callers receive it through GetGatewayProfileResponseCallback.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Response Object get gateway uuid response")
public class GetGatewayProfileResponse extends CSRModelMessage {

  /**
   * Kept as a String with no conversion to java.util.UUID, so malformed text passes through
   * unchanged.
   */
  private String gwUuid = null;
  /**
   * Held verbatim, so a caller that appends a path to it must handle any trailing slash itself.
   */
  private String gwCgiBasepath = null;

  /**
     * Base path url for CGI.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("gw_cgi_basepath")
  @ApiModelProperty(required = false, value = "Base path url for CGI.")
  public String getGwCgiBasepath() {
    return gwCgiBasepath;
  }

  /**
     * Gateway UUID
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("gw_uuid")
  @ApiModelProperty(required = false, value = "Gateway UUID")
  public String getGwUuid() {
    return gwUuid;
  }

  public void setGwCgiBasepath(String gwCgiBasepath) {
    this.gwCgiBasepath = gwCgiBasepath;
  }

  public void setGwUuid(String gwUuid) {
    this.gwUuid = gwUuid;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetGatewayProfileResponse {\n");
    
    sb.append("  gw_uuid: ").append(gwUuid).append("\n");
    sb.append("  gw_cgi_basepath: ").append(gwCgiBasepath).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
