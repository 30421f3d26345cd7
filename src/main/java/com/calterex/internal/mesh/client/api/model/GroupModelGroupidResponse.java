/*
 * Wraps the outcome of a model group ID request: a status, a URL to poll while the request is
 * pending, and a list of GroupModelGroupid entries, one per reply. The status and the URL are left
 * out of the written JSON when null.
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
 * Response Object of ModelGroupid API for model Group
 */
@ApiModel(description = "Response Object of ModelGroupid API for model Group")
public class GroupModelGroupidResponse extends CSRModelMessage {

  
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty list, so getModelGroupid returns a non-null list and the key is written as
   * an empty array until entries arrive. NON_NULL drops the key only if null is set.
   */
  private List<GroupModelGroupid> modelGroupid = new ArrayList<GroupModelGroupid>();
  /**
   * Jackson writes and reads these by constant name, so renaming a constant changes the status
   * text used in JSON.
   */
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
   * The actual Group ModelGroupid response object
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("model_groupid")
  @ApiModelProperty(value = "The actual Group ModelGroupid response object", required = false)
  public List<GroupModelGroupid> getModelGroupid() {
    return modelGroupid;
  }    

  


  public void setStatus(StatusEnum status) {
    this.status = status;
  }
    
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }
    
  /**
   * Keeps the given list itself rather than a copy, so later changes made by the caller show
   * through, and passing null makes the getter return null.
   */
  public void setModelGroupid(List<GroupModelGroupid> modelGroupid) {
    this.modelGroupid = modelGroupid;
  }
    

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupModelGroupidResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  model_groupid: ").append(modelGroupid).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
