/*
 * Wraps the reply to a proxy status query: a status, a URL to poll while the reply is pending, and
 * a list of BeaconProxyProxyStatus reports. Jackson maps it through the getters under snake_case
 * keys and drops nulls.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of ProxyStatus API for model Beacon_proxy")
public class BeaconProxyProxyStatusResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Initialised to an empty list, so it serializes as an empty array until replaced. A null
     * passed to the setter removes the key.
     */
    private List<BeaconProxyProxyStatus> proxyStatus = new ArrayList<BeaconProxyProxyStatus>();

    /**
     * The actual Beacon_proxy ProxyStatus response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "proxy_status")
    @ApiModelProperty(required = false, value = "The actual Beacon_proxy ProxyStatus response object")
    public List<BeaconProxyProxyStatus> getProxyStatus() {
        // Returns the stored list, so changes made through it affect this response.
        return proxyStatus;
    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }

    /**
     * Status check URL for pending responses.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setProxyStatus(List<BeaconProxyProxyStatus> proxyStatus) {
        // Keeps the caller's list reference without copying it.
        this.proxyStatus = proxyStatus;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyProxyStatusResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        // Each status entry expands into its own multi-line block inside the list brackets.
        sb.append("  proxy_status: ").append(proxyStatus).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


    /**
     * This enum is separate from the StatusEnum of other response classes, and Jackson writes the
     * constant name.
     */
    public enum StatusEnum {

        Pending, Completed, TimeOut,
    }
}
