/*
 * Carries a numeric status code and a list of ErrorInfo entries, mapped by Jackson to status_code
 * and errors through the getters. The onAckReceived callbacks alongside it take one as their
 * errorInformation argument, next to the typed result.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "")
public class ErrorResponse {

  private Integer statusCode = null;
  /**
   * Starts as an empty list, so getErrors returns a non-null list unless setErrors is given null.
   * setErrors stores the caller's list reference itself.
   */
  private List<ErrorInfo> errors = new ArrayList<ErrorInfo>();

  /**
     * Array of errors that occurred on server.
     */
  @JsonProperty("errors")
  @ApiModelProperty(required = false, value = "Array of errors that occurred on server.")
  public List<ErrorInfo> getErrors() {
    return errors;
  }

  /**
     * Status code for the response error.
     */
  @JsonProperty("status_code")
  @ApiModelProperty(required = false, value = "Status code for the response error.")
  public Integer getStatusCode() {
    return statusCode;
  }

  public void setErrors(List<ErrorInfo> errors) {
    this.errors = errors;
  }

  public void setStatusCode(Integer statusCode) {
    this.statusCode = statusCode;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ErrorResponse {\n");
    
    sb.append("  status_code: ").append(statusCode).append("\n");
    // The list prints through its own toString, which for the default ArrayList places each
    // ErrorInfo's multi-line block between square brackets.
    sb.append("  errors: ").append(errors).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
