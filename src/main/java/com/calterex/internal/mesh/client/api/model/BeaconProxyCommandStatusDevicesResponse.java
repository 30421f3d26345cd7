/*
 * Wraps the reply to a proxy command-status query: a status, a polling URL for pending replies,
 * and a list of BeaconProxyCommandStatusDevices entries, each of which has no fields of its own.
 * Jackson maps it through the annotated getters under snake_case keys and skips nulls.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of CommandStatusDevices API for model Beacon_proxy")
public class BeaconProxyCommandStatusDevicesResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Empty by default, so an unset list is sent as an empty array rather than omitted. Only an
     * explicit null passed to the setter removes the key.
     */
    private List<BeaconProxyCommandStatusDevices> commandStatusDevices = new ArrayList<BeaconProxyCommandStatusDevices>();

    /**
     * The actual Beacon_proxy CommandStatusDevices response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "command_status_devices")
    @ApiModelProperty(required = false, value = "The actual Beacon_proxy CommandStatusDevices response object")
    public List<BeaconProxyCommandStatusDevices> getCommandStatusDevices() {
        // Hands out the stored list, so callers who add to it change this object.
        return commandStatusDevices;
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

    public void setCommandStatusDevices(List<BeaconProxyCommandStatusDevices> commandStatusDevices) {
        // Keeps the given reference as is, so later edits by the caller show up here.
        this.commandStatusDevices = commandStatusDevices;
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
        sb.append("class BeaconProxyCommandStatusDevicesResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        // Prints the list through its own toString, which calls each element's toString, so each
        // element adds a block ending in a newline.
        sb.append("  command_status_devices: ").append(commandStatusDevices).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


    /**
     * Each response class declares its own StatusEnum, so a value from another class must be
     * mapped by name rather than assigned.
     */
    public enum StatusEnum {

        Pending, Completed, TimeOut,
    }
}
