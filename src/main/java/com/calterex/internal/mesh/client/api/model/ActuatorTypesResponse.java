/*
 * Wraps the answer to an actuator types query: a request status, a URL to poll while the status is
 * Pending, and a list of ActuatorTypes. Each ActuatorTypes holds a device id and the types that
 * device reports. The fields are Jackson-mapped through the getters, and null values are left out
 * of the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Types API for model Actuator
 * 
 **/
@ApiModel(description = "Response Object of Types API for model Actuator")
public class ActuatorTypesResponse extends CSRModelMessage {

  /** Status of the request - Pending,Completed or TimeOut **/
  public enum StatusEnum {
    /**
     * Jackson matches these constants by exact name, like the status enum in
     * ActionSetActionAckResponse, though the two are separate types.
     */
    Pending, Completed, TimeOut
  }

  private StatusEnum status = null;
  private String statusUrl = null;

  /**
   * Empty by default, so types serializes as [] until it is replaced. It drops out of the JSON
   * only once the field is set to null.
   */
  private List<ActuatorTypes> types = new ArrayList<ActuatorTypes>();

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

  /**
   * The actual Actuator Types response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("types")
  @ApiModelProperty(required = false, value = "The actual Actuator Types response object")
  public List<ActuatorTypes> getTypes() {
    return types;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  public void setTypes(List<ActuatorTypes> types) {
    this.types = types;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActuatorTypesResponse {\n");

    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Each ActuatorTypes in the list prints through its own multi-line toString, so its entries
    // nest inside this output.
    sb.append("  types: ").append(types).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
