package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to remove devices from a proxy. numDevices is not derived from deviceAddresses, so the
 * caller keeps them consistent.
 */
@ApiModel(description = "Request Object for Remove API for the Beacon_proxy model")
public class BeaconProxyRemoveRequest extends CSRModelMessage {

    /**
     * Bits 0..2 give the count, so at most 7 addresses; for example, 0x02 removes two. Unlike Add,
     * no flag is needed: queued messages for the removed devices are always cleared.
     */
    private Integer numDevices = null;
    /**
     * Group addresses are accepted. Address 0 stops the proxy acting for all devices at once.
     */
    private List<Integer> deviceAddresses = new ArrayList<Integer>();

    /**
     * Device addresses to remove. These can be group addresses. Also, the special address '0' can be used to cease making this a proxy for all devices.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "DeviceAddresses")
    @ApiModelProperty(required = true, value = "Device addresses to remove. These can be group addresses. Also, the special address '0' can be used to cease making this a proxy for all devices.")
    public List<Integer> getDeviceAddresses() {
        return deviceAddresses;
    }

    /**
     * Bits 0..2 How many device are in this message. Queued messages for these devices will be cleared.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumDevices")
    @ApiModelProperty(required = true, value = "Bits 0..2 How many device are in this message. Queued messages for these devices will be cleared.")
    public Integer getNumDevices() {
        return numDevices;
    }

    public void setDeviceAddresses(List<Integer> deviceAddresses) {
        this.deviceAddresses = deviceAddresses;
    }

    public void setNumDevices(Integer numDevices) {
        this.numDevices = numDevices;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyRemoveRequest {\n");

        sb.append("  NumDevices: ").append(numDevices).append("\n");
        sb.append("  DeviceAddresses: ").append(deviceAddresses).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


}
