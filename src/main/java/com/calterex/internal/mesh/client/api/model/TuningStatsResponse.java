package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a GetStats call. The status says whether stats is final, and status_url gives the
 * address to check while the request is Pending.
 */
@ApiModel(description = "Response Object of Stats API for model Tuning")
public class TuningStatsResponse extends CSRModelMessage {

  
  /**
   * Written by constant name, so Pending, Completed and TimeOut are the wire strings. Renaming a
   * constant changes the JSON.
   */
  public enum StatusEnum {
    
    Pending, 
    
    Completed, 
    
    TimeOut, };
  
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts empty rather than null, so NON_NULL still emits [] until the setter stores null.
   */
  private List<TuningStats> stats = new ArrayList<TuningStats>();

  /**
   * The actual Tuning Stats response object
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("stats")
  @ApiModelProperty(required = false, value = "The actual Tuning Stats response object")
  public List<TuningStats> getStats() {
    return stats;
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
   * The actual Tuning Stats response object
   * @param stats
   **/
  public void setStats(List<TuningStats> stats) {
    // Keeps the caller's list, not a copy, so the caller's later edits show through.
    this.stats = stats;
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
    sb.append("class TuningStatsResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // List printing uses each TuningStats toString, so every part appears as its own multi-line
    // block.
    sb.append("  stats: ").append(stats).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
