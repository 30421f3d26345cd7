/*
 * Wraps the bytes of a file upload as a ByteArrayInputStream exposed under the JSON key content;
 * toString prints the stream object.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.io.ByteArrayInputStream;


/**
 * Request Object for Uploading a file.
*/

@ApiModel(description = "Request Object for Uploading a file.")
public class CreateFileRequest extends CSRModelMessage {

    /**
     * Content starts null, so until setContent is called NON_NULL drops the key from the output.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "content")
    @ApiModelProperty(required = true, value = "Content of a file")
    public ByteArrayInputStream getContent() {
        return content;
    }

    public void setContent(ByteArrayInputStream content) {
        this.content = content;
    }

private ByteArrayInputStream content = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateFileRequest {\n");

        // Appends the stream object's toString, not its bytes, so building this text never reads
        // or consumes the stream.
        sb.append("  content: ").append(content).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
