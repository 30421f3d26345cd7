/*
 * Holds the reply to a file creation or upload: bytes written, revision, MIME type and delete
 * policy, each mapped to a lower-case or snake_case JSON key. All four fields are optional and
 * start null, so when JSON that lacks a key is read, the matching getter returns null. toString
 * lists the fields under the same JSON names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Response Object for file created
*/

@ApiModel(description = "Response Object for file created")
public class CreateFileResponse extends CSRModelMessage {

    /**
     * The renamed keys delete_policy and mime_type are declared only on the getters. Jackson pairs
     * each setter with its getter by property name, so the same snake_case key is used when
     * reading.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "delete_policy")
    @ApiModelProperty(required = false, value = "delete policy of the file")
    public String getDeletePolicy() {
        return deletePolicy;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "mime_type")
    @ApiModelProperty(required = false, value = "Mime-type of the file, as supplied in ContentType header")
    public String getMimeType() {
        return mimeType;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "revision")
    @ApiModelProperty(required = false, value = "Revision of the file created or uploaded")
    public Integer getRevision() {
        return revision;
    }

    /**
     * An Integer size tops out at 2147483647 bytes. The field stays null, not 0, when the key is
     * absent, and unboxing a null size into an int throws NullPointerException.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "size")
    @ApiModelProperty(required = false, value = "Number of bytes written")
    public Integer getSize() {
        return size;
    }

    public void setDeletePolicy(String deletePolicy) {
        this.deletePolicy = deletePolicy;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

private Integer size = null;
private Integer revision = null;
private String mimeType = null;
private String deletePolicy = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateFileResponse {\n");

        sb.append("  size: ").append(size).append("\n");
        sb.append("  revision: ").append(revision).append("\n");
        sb.append("  mime_type: ").append(mimeType).append("\n");
        sb.append("  delete_policy: ").append(deletePolicy).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
