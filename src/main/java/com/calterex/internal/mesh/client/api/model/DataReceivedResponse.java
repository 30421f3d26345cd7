/*
 * Reports the state of a data-send transaction as a Pending or Completed value plus a status URL.
 * Both start null and are omitted from the output when unset. toString prints them under their
 * JSON names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Response Object for Data send transaction api
*/

@ApiModel(description = "Response Object for Data send transaction api")
public class DataReceivedResponse extends CSRModelMessage {

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending or Completed")
    public StatusEnum getStatus() {
        return status;
    }

    /**
     * The URL is kept as plain text; nothing here parses or checks it.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
     * The constant names use the same capitalisation as the JSON values, so Jackson's default
     * name-based enum mapping matches "Pending" and "Completed"; other spellings, such as pending,
     * match no constant.
     */
    public enum StatusEnum {
     Pending, Completed, 
    };

private StatusEnum status = null;
private String statusUrl = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DataReceivedResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
