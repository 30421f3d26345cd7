/*
 * Holds one error entry, an error code and its message, as a plain bean that Jackson reads and
 * writes under the keys error_code and message through the annotated getters. Both fields start
 * null, and toString prints them in a labelled block for logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class ErrorInfo {

  /**
   * Stays null until setErrorCode or Jackson deserialization fills it, in which case toString
   * prints the word null.
   */
  private String errorCode = null;
  private String message = null;

  /**
     * Specific error code.
     */
  @JsonProperty("error_code")
  @ApiModelProperty(required = false, value = "Specific error code.")
  public String getErrorCode() {
    return errorCode;
  }

  /**
     * Detailed description of the error code.
     */
  @JsonProperty("message")
  @ApiModelProperty(required = false, value = "Detailed description of the error code.")
  public String getMessage() {
    return message;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ErrorInfo {\n");
    
    sb.append("  error_code: ").append(errorCode).append("\n");
    sb.append("  message: ").append(message).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
