/*
 * Wraps the reply to a proxy devices query: a request status, a URL to check while that status is
 * pending, and a list of BeaconProxyDevices packets. Jackson maps it through the annotated getters
 * under lower-case keys and leaves out null fields.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Devices API for model Beacon_proxy")
public class BeaconProxyDevicesResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts empty, so an unset list serializes as an empty array. The setter can replace it with
     * any list, including null, which drops the key.
     */
    private List<BeaconProxyDevices> devices = new ArrayList<BeaconProxyDevices>();

    /**
     * The actual Beacon_proxy Devices response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "devices")
    @ApiModelProperty(required = false, value = "The actual Beacon_proxy Devices response object")
    public List<BeaconProxyDevices> getDevices() {
        // Returns the stored list, not a copy.
        return devices;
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

    public void setDevices(List<BeaconProxyDevices> devices) {
        this.devices = devices;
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
        sb.append("class BeaconProxyDevicesResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        // Each BeaconProxyDevices element prints its own multi-line block inside the list's
        // brackets.
        sb.append("  devices: ").append(devices).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


    /**
     * Each response class has its own nested StatusEnum, and its constants are written to JSON by
     * name.
     */
    public enum StatusEnum {

        Pending, Completed, TimeOut,
    }
}
