/*
 * Holds a Tuning AckConfig reply as Jackson maps it to and from JSON: a request status, a URL for
 * polling while the request is pending, and a list of TuningAckConfig entries. Getters carry the
 * JSON names and drop null values on output, while setters store whatever they are given.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of AckConfig API for model Tuning")
public class TuningAckConfigResponse extends CSRModelMessage {

  
  /**
   * By default Jackson reads and writes these constants by their exact names, so the JSON text
   * must match Pending, Completed and TimeOut case for case.
   */
  public enum StatusEnum {
    
    Pending, 
    
    Completed, 
    
    TimeOut, };
  
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty list rather than null, so NON_NULL still writes "ack_config": [] unless
   * setAckConfig(null) is called.
   */
  private List<TuningAckConfig> ackConfig = new ArrayList<TuningAckConfig>();

  /**
   * The actual Tuning AckConfig response object
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("ack_config")
  @ApiModelProperty(required = false, value = "The actual Tuning AckConfig response object")
  public List<TuningAckConfig> getAckConfig() {
    return ackConfig;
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
   * The actual Tuning AckConfig response object
   * @param ackConfig
   **/
  public void setAckConfig(List<TuningAckConfig> ackConfig) {
    // Keeps the caller's list itself, so later changes to that list show up here.
    this.ackConfig = ackConfig;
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
    sb.append("class TuningAckConfigResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Each entry prints through TuningAckConfig.toString, which nests multi-line blocks inside the
    // list's brackets; a null list prints as null.
    sb.append("  ack_config: ").append(ackConfig).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
