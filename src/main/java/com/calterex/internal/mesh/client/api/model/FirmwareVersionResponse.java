/*
 * Wraps a firmware version query result: a StatusEnum value, a status URL for outstanding
 * requests, and a list of FirmwareVersion entries, each tagged with its DeviceID. It reaches
 * callers through FirmwareVersionResponseCallback. Null status and URL are left out of serialized
 * JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Version API for model Firmware")
public class FirmwareVersionResponse extends CSRModelMessage {

  /**
   * A distinct type from ExtensionConflictResponse.StatusEnum despite having the same constants.
   * Values cannot be assigned between the two without converting by name.
   */
  public enum StatusEnum {
          Pending, Completed, TimeOut
        }
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Empty by default, so a reply without a version key leaves this list empty rather than null.
   */
  private List<FirmwareVersion> version = new ArrayList<FirmwareVersion>();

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

  /**
     * The actual Firmware Version response object
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("version")
  @ApiModelProperty(required = false, value = "The actual Firmware Version response object")
  public List<FirmwareVersion> getVersion() {
    return version;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  public void setVersion(List<FirmwareVersion> version) {
    this.version = version;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirmwareVersionResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  version: ").append(version).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
