/*
 * Wraps the reply to an asset State request: a status, a URL for checking on a pending request,
 * and the list of AssetState entries under the state key. Jackson takes the key names from the
 * getter annotations and omits null fields.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of State API for model Asset
 **/
@ApiModel(
  description = "Response Object of State API for model Asset")
public class AssetStateResponse extends CSRModelMessage  {
  
  /**
   * Defined separately from the other response classes' StatusEnum, so it cannot be assigned to
   * them even though the constants match; the names must appear in JSON exactly as written.
   */
  public enum StatusEnum {
    
     Pending,   Completed,   TimeOut 
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty list, so getState never returns null unless setState(null) was called;
   * getState hands out the live list, not a copy.
   */
  private List<AssetState> state = new ArrayList<AssetState>();

  
  /**
   * The actual Asset State response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "The actual Asset State response object")
  public List<AssetState> getState() {
    return state;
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

  public void setState(List<AssetState> state) {
    this.state = state;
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
    sb.append("class AssetStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
