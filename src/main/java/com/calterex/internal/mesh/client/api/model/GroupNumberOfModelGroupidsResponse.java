/*
 * Wraps the outcome of a number-of-group-IDs request: a status, a URL to poll while the request is
 * pending, and one GroupNumberOfModelGroupids entry per reply. It has the same shape as
 * GroupModelGroupidResponse and differs only in the list type and its key,
 * number_of_model_groupids. The status and the URL are left out of the written JSON when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of NumberOfModelGroupids API for model Group
 */
@ApiModel(description = "Response Object of NumberOfModelGroupids API for model Group")
public class GroupNumberOfModelGroupidsResponse extends CSRModelMessage {

  
  /**
   * Nothing here ties the status to the list contents, so a Completed status does not by itself
   * mean the list holds entries.
   */
  private StatusEnum status = null;
  /**
   * Uses the snake_case key status_url, unlike the capitalised keys of the entry objects.
   */
  private String statusUrl = null;
  /**
   * Non-null empty list by default, so a missing key reads back as an empty list and is written as
   * an empty array. The setter can still replace it with null.
   */
  private List<GroupNumberOfModelGroupids> numberOfModelGroupids = new ArrayList<GroupNumberOfModelGroupids>();
  public enum StatusEnum {
    
    Pending,
    
    Completed,    
    TimeOut, 
    
  };

  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(value = "Status of the request - Pending,Completed or TimeOut", required = false)
  public StatusEnum getStatus() {
    return status;
  }    

  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(value = "Status check URL for pending responses.", required = false)
  public String getStatusUrl() {
    return statusUrl;
  }    

  /**
   * The actual Group NumberOfModelGroupids response object
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("number_of_model_groupids")
  @ApiModelProperty(value = "The actual Group NumberOfModelGroupids response object", required = false)
  public List<GroupNumberOfModelGroupids> getNumberOfModelGroupids() {
    return numberOfModelGroupids;
  }    

  


  public void setStatus(StatusEnum status) {
    this.status = status;
  }
    
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }
    
  /**
   * Stores the caller's list reference directly, so the caller and this object share one list.
   */
  public void setNumberOfModelGroupids(List<GroupNumberOfModelGroupids> numberOfModelGroupids) {
    this.numberOfModelGroupids = numberOfModelGroupids;
  }
    

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupNumberOfModelGroupidsResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  number_of_model_groupids: ").append(numberOfModelGroupids).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
