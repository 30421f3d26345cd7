/*
 * Holds a single status URL under the status_url key, the same key that PingResponseResponse and
 * PowerStateResponse use for pending results. It starts null and is left out of the serialized
 * JSON until set.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Structure to hole Hateos link.")
public class ResponseLink extends CSRModelMessage {
    private String statusUrl = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status URL for rest api")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }
    @Override
    public String toString()  {
        return "class ResponseLink {\n" +
                "  status_url: " + statusUrl + "\n" +
                "}\n";

    }
}
