/*
 * Holds a Watchdog Interval reply as Jackson maps it: the request status, a status URL for pending
 * requests, and a list of WatchdogInterval entries, each naming its device through DeviceID. Null
 * fields are left out when the object is written.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Interval API for model Watchdog")
public class WatchdogIntervalResponse extends CSRModelMessage {

  
  /**
   * These are the same three states as the other response types here, and under default Jackson
   * settings each is matched to JSON by its exact constant name.
   */
  public enum StatusEnum {
    
    Pending, 
    
    Completed, 
    
    TimeOut, };
  
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Non-null from construction, so getInterval returns null only after setInterval(null), and the
   * key interval is written as [] when the list is empty.
   */
  private List<WatchdogInterval> interval = new ArrayList<WatchdogInterval>();

  /**
   * The actual Watchdog Interval response object
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("interval")
  @ApiModelProperty(required = false, value = "The actual Watchdog Interval response object")
  public List<WatchdogInterval> getInterval() {
    return interval;
  }

  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  /**
   * The actual Watchdog Interval response object
   * @param interval
   **/
  public void setInterval(List<WatchdogInterval> interval) {
    // Replaces the list with the given reference and does not copy it.
    this.interval = interval;
  }

  /**
   * Status of the request - Pending,Completed or TimeOut
   * @param status
   **/
  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  /**
   * Status check URL for pending responses.
   * @param statusUrl
   **/
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class WatchdogIntervalResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Appends the list's own toString, which nests each WatchdogInterval's multi-line block.
    sb.append("  interval: ").append(interval).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
