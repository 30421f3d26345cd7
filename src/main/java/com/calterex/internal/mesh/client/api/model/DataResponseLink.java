/*
 * Holds a single status-check URL under the JSON key status_url, with a setter, a getter and a
 * toString that prints it.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Structure to hold Hateos link.
*/

@ApiModel(description = "Structure to hold Hateos link.")
public class DataResponseLink extends CSRModelMessage {

    /**
     * Uses the same key and type as DataReceivedResponse.getStatusUrl, so the same status_url
     * value fits either class. A null URL is omitted from the output.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "status_url")
    @ApiModelProperty(required = false, value = "Status check URL.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

private String statusUrl = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DataResponseLink {\n");

        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
