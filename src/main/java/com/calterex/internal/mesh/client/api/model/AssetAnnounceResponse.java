/*
 * Wraps the reply to an asset Announce request, pairing a status and a URL for checking pending
 * requests with the list of AssetAnnounce entries under the announce key. It has the same status,
 * status_url and list layout as ActuatorValueAckResponse and AssetStateResponse, differing only in
 * the list's key and element type.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Announce API for model Asset
 **/
@ApiModel(
  description = "Response Object of Announce API for model Asset")
public class AssetAnnounceResponse extends CSRModelMessage  {
  
  /**
   * Each response class declares its own StatusEnum, so values from two classes are distinct types
   * even with equal names; moving a status across them goes through name().
   */
  public enum StatusEnum {
    
     Pending,   Completed,   TimeOut 
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts empty; setAnnounce replaces the list reference outright, and passing null makes the
   * announce key disappear from serialized output.
   */
  private List<AssetAnnounce> announce = new ArrayList<AssetAnnounce>();

  
  /**
   * The actual Asset Announce response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("announce")
  @ApiModelProperty(required = false, value = "The actual Asset Announce response object")
  public List<AssetAnnounce> getAnnounce() {
    return announce;
  }

  
  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  
  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setAnnounce(List<AssetAnnounce> announce) {
    this.announce = announce;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AssetAnnounceResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  announce: ").append(announce).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
