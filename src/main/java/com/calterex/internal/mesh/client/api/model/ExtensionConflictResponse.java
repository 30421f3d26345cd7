/*
 * Wraps the result of an extension conflict query: a StatusEnum value, a URL to poll while the
 * request is still outstanding, and the list of ExtensionConflict entries. Callers receive it
 * through ExtensionConflictResponseCallback together with an ErrorResponse. A null status or URL
 * is dropped from serialized JSON, while the conflict list starts empty and is still written.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Conflict API for model Extension")
public class ExtensionConflictResponse extends CSRModelMessage {

  /**
   * Jackson maps enum constants by their exact names by default. The JSON status must therefore
   * read Pending, Completed or TimeOut with this capitalisation, and renaming a constant changes
   * the text it accepts.
   */
  public enum StatusEnum {
          Pending, Completed, TimeOut
        }
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Empty by default, so a reply without a conflict key still yields an empty list from
   * getConflict rather than null.
   */
  private List<ExtensionConflict> conflict = new ArrayList<ExtensionConflict>();

  /**
     * The actual Extension Conflict response object
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("conflict")
  @ApiModelProperty(required = false, value = "The actual Extension Conflict response object")
  public List<ExtensionConflict> getConflict() {
    return conflict;
  }

  /**
     * Status of the request - Pending,Completed or TimeOut
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  /**
     * Status check URL for pending responses.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setConflict(List<ExtensionConflict> conflict) {
    this.conflict = conflict;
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
    sb.append("class ExtensionConflictResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  conflict: ").append(conflict).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
