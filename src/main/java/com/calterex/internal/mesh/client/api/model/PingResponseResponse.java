/*
 * Result of a ping request, under the keys status, status_url and response. It holds a status, a
 * URL for checking pending results, and the list of PingResponse entries gathered so far. status
 * and statusUrl start null and are omitted until set, while response starts empty and is written
 * as [].
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Response API for model Ping")
public class PingResponseResponse extends CSRModelMessage {
    /**
     * Jackson writes and reads the enum by constant name, so the JSON value is exactly Pending,
     * Completed or TimeOut with that capitalisation.
     */
    private StatusEnum status = null;
    private String statusUrl = null;
    private List<PingResponse> response = new ArrayList<PingResponse>();

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("response")
    @ApiModelProperty(required = false, value = "The actual Ping Response response object")
    public List<PingResponse> getResponse() {
        return response;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setResponse(List<PingResponse> response) {
        this.response = response;
    }
    public void setStatus(StatusEnum status) {
        this.status = status;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }
    @Override
    public String toString()  {
        return "class PingResponseResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  response: " + response + "\n" +
                "}\n";

    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public static enum StatusEnum {
        /**
         * This nested enum is its own type, distinct from the StatusEnum in PowerStateResponse
         * even though the constants match. Values therefore do not pass between the two without
         * mapping by name.
         */
        Pending, Completed, TimeOut
    }
}
