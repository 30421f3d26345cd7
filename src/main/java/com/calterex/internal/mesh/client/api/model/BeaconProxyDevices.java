/*
 * Holds one packet of a proxy's reply listing the groups and devices it manages, together with the
 * responding device's ID. Per the field descriptions, the group and device data can be spread
 * across several packets. Each packet carries its own packet number, with bit 7 marking the last,
 * so the full lists can take several instances. Jackson maps each field through its getter's key
 * and omits it while null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Beacon_proxy Devices response object")
public class BeaconProxyDevices extends CSRModelMessage {

    /**
     * For example, 131 has bit 7 (value 128) set, so it marks the final packet, which leaves 3 in
     * the lower seven bits.
     */
    private Integer packetNumber = null;
    /**
     * The two counts are stored apart from the lists, and nothing here keeps them equal to the
     * list sizes. A count may cover entries that arrive in other packets.
     */
    private Integer numberOfGroups = null;
    private Integer numberOfDevices = null;
    /**
     * Both lists start empty rather than null, so they serialize as empty arrays unless set to
     * null.
     */
    private List<Integer> groups = new ArrayList<Integer>();
    private List<Integer> devices = new ArrayList<Integer>();
    private Integer deviceId = null;

    /**
     * Id of the responding device
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * Device IDs of managed groups.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "Devices")
    @ApiModelProperty(required = false, value = "Device IDs of managed groups.")
    public List<Integer> getDevices() {
        // Returns the live list, so callers who append to it change this object.
        return devices;
    }

    /**
     * Group IDs of managed groups.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "Groups")
    @ApiModelProperty(required = false, value = "Group IDs of managed groups.")
    public List<Integer> getGroups() {
        return groups;
    }

    /**
     * Number of device being managed.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumberOfDevices")
    @ApiModelProperty(required = false, value = "Number of device being managed.")
    public Integer getNumberOfDevices() {
        return numberOfDevices;
    }

    /**
     * Number of groups being managed.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumberOfGroups")
    @ApiModelProperty(required = false, value = "Number of groups being managed.")
    public Integer getNumberOfGroups() {
        return numberOfGroups;
    }

    /**
     * Packet number. Bit 7 will be set if this is the final packet. Following fields form the payload, and will be spread across multiple packets as  required.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "PacketNumber")
    @ApiModelProperty(required = false, value = "Packet number. Bit 7 will be set if this is the final packet. Following fields form the payload, and will be spread across multiple packets as  required.")
    public Integer getPacketNumber() {
        return packetNumber;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the given reference directly without copying it, and null is accepted.
     */
    public void setDevices(List<Integer> devices) {
        this.devices = devices;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }

    public void setNumberOfDevices(Integer numberOfDevices) {
        this.numberOfDevices = numberOfDevices;
    }

    public void setNumberOfGroups(Integer numberOfGroups) {
        this.numberOfGroups = numberOfGroups;
    }

    public void setPacketNumber(Integer packetNumber) {
        this.packetNumber = packetNumber;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyDevices {\n");

        // Output follows field declaration order. Unset numbers print as null, and lists use their
        // standard bracketed form.
        sb.append("  PacketNumber: ").append(packetNumber).append("\n");
        sb.append("  NumberOfGroups: ").append(numberOfGroups).append("\n");
        sb.append("  NumberOfDevices: ").append(numberOfDevices).append("\n");
        sb.append("  Groups: ").append(groups).append("\n");
        sb.append("  Devices: ").append(devices).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


}
