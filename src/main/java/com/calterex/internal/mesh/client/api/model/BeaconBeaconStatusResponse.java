/*
 * Holds the reply to a beacon status query: a request status, an optional status URL and a list of
 * BeaconBeaconStatus reports written under beacon_status. Every getter is NON_NULL, so null fields
 * are dropped from the JSON while an empty list is still written, and the setters store values
 * without checks.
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
 * Response Object of BeaconStatus API for the Beacon model
 */
@ApiModel(description = "Response Object of BeaconStatus API for model Beacon")
public class BeaconBeaconStatusResponse extends CSRModelMessage {
  

  /**
   * A distinct enum from the StatusEnum types of the other responses even though the constants
   * match; convert with name() and valueOf when moving a value between them.
   */
  public enum StatusEnum {
    Pending, Completed, TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Named beaconStatus and beacon_status rather than state as in the other responses; it starts
   * empty, and setBeaconStatus(null) makes the getter return null.
   */
  private List<BeaconBeaconStatus> beaconStatus = new ArrayList<BeaconBeaconStatus>();

  
   /**
   * The actual Beacon BeaconStatus response object
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("beacon_status")
  @ApiModelProperty(required = false, value = "The actual Beacon BeaconStatus response object")
 public List<BeaconBeaconStatus> getBeaconStatus() {
    return beaconStatus;
  }
   /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
 public StatusEnum getStatus() {
    return status;
  }
   /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
 public String getStatusUrl() {
    return statusUrl;
  }

  public void setBeaconStatus(List<BeaconBeaconStatus> beaconStatus) {
    this.beaconStatus = beaconStatus;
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
    sb.append("class BeaconBeaconStatusResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Lists each report through its own toString, so a list of two gives two class
    // BeaconBeaconStatus blocks inside the brackets.
    sb.append("  beacon_status: ").append(beaconStatus).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
