/*
 * Holds the status URL returned for an opcode registration request, under the status_url key. The
 * field starts null and is omitted from serialized JSON until set, so an unset instance serializes
 * with no status_url key.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class RegisterRespOpcodesStatusResponse extends CSRModelMessage {
    private String statusUrl = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status URL for the request.")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }
    @Override
    public String toString()  {
        return "class RegisterRespOpcodesStatusResponse {\n" +
                "  status_url: " + statusUrl + "\n" +
                "}\n";

    }
}
