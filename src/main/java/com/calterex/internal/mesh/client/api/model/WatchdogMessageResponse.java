/*
 * Holds the reply of the Watchdog message API: a request status, a URL for checking a pending
 * request, and the list of WatchdogMessage replies from devices. Jackson maps the getters to the
 * JSON keys status, status_url and message and leaves out any that are null when writing; the
 * setters fill the fields when reading.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Message API for model Watchdog")
public class WatchdogMessageResponse extends CSRModelMessage
{

  /**
   * Status of the request - Pending,Completed or TimeOut  
   **/
  public enum StatusEnum {
    /**
     * Jackson writes and reads these constants by their exact names, so Pending, Completed and
     * TimeOut, in this case, are the JSON values.
     */
    Pending, Completed, TimeOut
  };
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts as an empty list, so getMessage returns a list that can be iterated unless setMessage
   * is given null.
   */
  private List<WatchdogMessage> message = new ArrayList<WatchdogMessage>();


  /** The actual Watchdog Message response object         **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("message")
  @ApiModelProperty(required = false, value = "The actual Watchdog Message response object")
  public List<WatchdogMessage> getMessage() {
    return message;
  }


  /** Status of the request - Pending,Completed or TimeOut          **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }


  /** Status check URL for pending responses.        **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setMessage(List<WatchdogMessage> _message) {
    // The list passed in is stored as it is, so later changes to it by the caller show up here.
    message = _message;
  }

  public void setStatus(StatusEnum _status) {
    status = _status;
  }

  public void setStatusUrl(String _statusUrl) {
    statusUrl = _statusUrl;
  }


  @Override
  public String toString()  {
    return "class WatchdogMessageResponse {\n" +
           "  status: " + status + "\n" +
           "  status_url: " + statusUrl + "\n" +
           "  message: " + message + "\n" +
           "}\n";
  }

}
