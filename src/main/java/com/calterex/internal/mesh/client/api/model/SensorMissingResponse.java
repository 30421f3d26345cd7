/*
 * Holds the reply to a Sensor Missing request: a status, an optional URL for checking a pending
 * request, and a list of SensorMissing entries, all exposed as Jackson-mapped bean properties. The
 * getters and setters hand out and store the caller's references directly, and toString nests each
 * entry's own text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Missing API for model Sensor
 **/
@ApiModel(description = "Response Object of Missing API for model Sensor")
public class SensorMissingResponse extends CSRModelMessage  {
  public enum StatusEnum {
        Pending,
      Completed,
      TimeOut
        };
    
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts as an empty ArrayList, so it serializes as an empty array rather than being omitted.
     * Only setMissing(null) makes NON_NULL drop the key and makes toString print null.
     */
    private List<SensorMissing> missing = new ArrayList<SensorMissing>();

    
    
    /**
   *The actual Sensor Missing response object
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("missing")
  
  @ApiModelProperty(value = "The actual Sensor Missing response object")
  public List<SensorMissing> getMissing() {
    // Returns the live list, so adding to the result changes this response.
    return missing;
  }
  public void setMissing(List<SensorMissing> missing) {
    this.missing = missing;
  }

  
  /**
   *Status of the request - Pending,Completed or TimeOut
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  
  @ApiModelProperty(value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  /**
   *Status check URL for pending responses.
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  
  @ApiModelProperty(value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorMissingResponse {\n");
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // For an ArrayList the entries are joined inside square brackets with a comma and space, each
    // rendered by SensorMissing.toString, so the output spans several lines.
    sb.append("  missing: ").append(missing).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
