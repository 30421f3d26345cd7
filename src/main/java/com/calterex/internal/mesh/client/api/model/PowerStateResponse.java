/*
 * Result of a power state query, under the keys status, status_url and state. It holds a status, a
 * URL for checking pending results and a list of PowerState entries. status and statusUrl are
 * omitted until set, while the state list starts empty and is written as [] unless replaced with
 * null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Power")
public class PowerStateResponse extends CSRModelMessage {
    private StatusEnum status = null;
    private String statusUrl = null;
    private List<PowerState> state = new ArrayList<PowerState>();

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("state")
    @ApiModelProperty(required = false, value = "The actual Power State response object")
    public List<PowerState> getState() {
        return state;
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
    /**
     * The setter stores the caller's list itself rather than a copy, so later changes to that list
     * show through getState.
     */
    public void setState(List<PowerState> state) {
        this.state = state;
    }
    public void setStatus(StatusEnum status) {
        this.status = status;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }
    @Override
    public String toString()  {
        return "class PowerStateResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  state: " + state + "\n" +
                "}\n";

    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public static enum StatusEnum {
        /**
         * This is its own enum type, separate from the other StatusEnum types in this package. The
         * JSON value is the constant name, e.g. TimeOut.
         */
        Pending, Completed, TimeOut
    }
}
