package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to add devices to a proxy. numDevices is not derived from deviceAddresses, so the caller
 * must keep the count and the list consistent.
 */
@ApiModel(description = "Request Object for Add API for the Beacon_proxy model")
public class BeaconProxyAddRequest extends CSRModelMessage {

    /**
     * Packs flags with the count. For example, 0x43 sets bit 6 with a count of 3, so the first of
     * the three addresses is a group. 0x83 instead clears queued messages for those devices. Bits
     * 0..2 limit the count to 7.
     */
    private Integer numDevices = null;
    /**
     * Starts empty; the first entry is read as a group address only when bit 6 of numDevices is
     * set.
     */
    private List<Integer> deviceAddresses = new ArrayList<Integer>();

    /**
     * Device addresses to add. The first can be a group address.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "DeviceAddresses")
    @ApiModelProperty(required = true, value = "Device addresses to add. The first can be a group address.")
    public List<Integer> getDeviceAddresses() {
        return deviceAddresses;
    }

    /**
     * Bits 0..2 How many device are in this message.If bit 6 is set, the first device address is a GROUP address, to which the other device will be assigned. If bit 7 is set, queued messages for these devices will be cleared.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumDevices")
    @ApiModelProperty(required = true, value = "Bits 0..2 How many device are in this message.If bit 6 is set, the first device address is a GROUP address, to which the other device will be assigned. If bit 7 is set, queued messages for these devices will be cleared.")
    public Integer getNumDevices() {
        return numDevices;
    }

    /**
     * Stores the given list itself; a null list is left out of the JSON.
     */
    public void setDeviceAddresses(List<Integer> deviceAddresses) {
        this.deviceAddresses = deviceAddresses;
    }

    public void setNumDevices(Integer numDevices) {
        this.numDevices = numDevices;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyAddRequest {\n");

        sb.append("  NumDevices: ").append(numDevices).append("\n");
        sb.append("  DeviceAddresses: ").append(deviceAddresses).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


}
