/*
 * Holds a downloaded file's bytes as a ByteArrayInputStream, which callers receive through
 * GetFileResponseCallback. The stream keeps a read position, so once one consumer reads it to the
 * end, later reads return nothing unless reset is called first.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.io.ByteArrayInputStream;

@ApiModel(description = "Response Object for downloading a file.")
public class GetFileResponse extends CSRModelMessage {

  private ByteArrayInputStream content = null;

  /**
     * Content of a file
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("content")
  @ApiModelProperty(required = true, value = "Content of a file")
  public ByteArrayInputStream getContent() {
    return content;
  }

  public void setContent(ByteArrayInputStream content) {
    this.content = content;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetFileResponse {\n");
    
    // Appends the stream object's default identity text, not the file bytes.
    sb.append("  content: ").append(content).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
