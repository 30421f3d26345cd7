/*
 * Wraps the result of a Tracker find call: a StatusEnum status, an optional status URL and the
 * list of TrackerFound sightings under the JSON key "found".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Found API for model Tracker")
public class TrackerFoundResponse extends CSRModelMessage {

  /**
   * Constants are matched by exact name in JSON, so "Timeout" or "completed" would not map to any
   * of them.
   */
  public enum StatusEnum {
     Pending,  Completed,  TimeOut, 
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Never null on a new object; with no sightings the JSON carries "found": [] rather than
   * dropping the key, because NON_NULL skips only null.
   */
  private List<TrackerFound> found = new ArrayList<TrackerFound>();
  

  /**
   * The actual Tracker Found response object
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("found")
  @ApiModelProperty(required = false, value = "The actual Tracker Found response object")
  public List<TrackerFound> getFound() {
    // Returns the live list, so callers that append to it alter this response.
    return found;
  }
  

  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }
  

  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  
  /**
   * Stores the given reference; passing null makes getFound return null and removes "found" from
   * output.
   */
  public void setFound(List<TrackerFound> found) {
    this.found = found;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }
  

  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerFoundResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Prints the list through its own toString, e.g. "  found: []" when empty.
    sb.append("  found: ").append(found).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
