/*
 * Reply to the Tracker model's report call, combining a StatusEnum status, an optional status URL
 * and a list of TrackerReport entries. It has the same shape as TrackerFoundResponse except that
 * the list is held under the JSON key "report".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Report API for model Tracker")
public class TrackerReportResponse extends CSRModelMessage {

  /**
   * A separate nested type from the identically named enums in the other response classes, so
   * values cannot be passed between them; Jackson expects the exact constant names.
   */
  public enum StatusEnum {
     Pending,  Completed,  TimeOut, 
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Begins as an empty ArrayList so getReport never returns null unless setReport(null) is called;
   * an empty list still serializes as "report": [].
   */
  private List<TrackerReport> report = new ArrayList<TrackerReport>();
  

  /**
   * The actual Tracker Report response object
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("report")
  @ApiModelProperty(required = false, value = "The actual Tracker Report response object")
  public List<TrackerReport> getReport() {
    return report;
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
   * Keeps the caller's list reference rather than copying it, so later changes to that list show
   * up here.
   */
  public void setReport(List<TrackerReport> report) {
    this.report = report;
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
    sb.append("class TrackerReportResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Nested TrackerReport blocks appear between brackets, each ending in "}\n".
    sb.append("  report: ").append(report).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
