/*
 * Holds one proxy's status report: how many nodes and groups it manages, how many messages wait in
 * its transmit and receive queues, the current maximum queue size, and the responding device's ID.
 * Every value is a nullable Integer that stays null until set, and Jackson omits null values when
 * serializing through the annotated getters. toString lists all six values for logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Beacon_proxy ProxyStatus response object")
public class BeaconProxyProxyStatus extends CSRModelMessage {

    /**
     * A value of 0xFFFF, which is 65535, means the proxy serves address 0 rather than counting
     * 65535 real nodes, so code that sums or compares counts must treat it apart.
     */
    private Integer numManagedNodes = null;
    private Integer numManagedGroups = null;
    /**
     * Nothing here checks that the queue counts stay at or below maxQueueSize.
     */
    private Integer numQueuedTxMsgs = null;
    /**
     * Per its description, this counts messages received since the last status query, so
     * successive reports are not cumulative.
     */
    private Integer numQueuedRxMsgs = null;
    private Integer maxQueueSize = null;
    /**
     * These are Integer rather than int, so an absent value is null, and unboxing it into an int
     * throws NullPointerException.
     */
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
     * Current maximum queue size
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "MaxQueueSize")
    @ApiModelProperty(required = false, value = "Current maximum queue size")
    public Integer getMaxQueueSize() {
        return maxQueueSize;
    }

    /**
     * How many groups this proxy is managing
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumManagedGroups")
    @ApiModelProperty(required = false, value = "How many groups this proxy is managing")
    public Integer getNumManagedGroups() {
        return numManagedGroups;
    }

    /**
     * How many nodes this proxy is currently being a proxy for. If the proxy has been told to be a proxy for device address 0, this will be 0xFFFF
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumManagedNodes")
    @ApiModelProperty(required = false, value = "How many nodes this proxy is currently being a proxy for. If the proxy has been told to be a proxy for device address 0, this will be 0xFFFF")
    public Integer getNumManagedNodes() {
        return numManagedNodes;
    }

    /**
     * How many messages have been received from beacons at this proxy since its status was last queried
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumQueuedRxMsgs")
    @ApiModelProperty(required = false, value = "How many messages have been received from beacons at this proxy since its status was last queried")
    public Integer getNumQueuedRxMsgs() {
        return numQueuedRxMsgs;
    }

    /**
     * How many messages are currently queued at this proxy for transmission to beacons
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "NumQueuedTxMsgs")
    @ApiModelProperty(required = false, value = "How many messages are currently queued at this proxy for transmission to beacons")
    public Integer getNumQueuedTxMsgs() {
        return numQueuedTxMsgs;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setMaxQueueSize(Integer maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    public void setNumManagedGroups(Integer numManagedGroups) {
        this.numManagedGroups = numManagedGroups;
    }

    /**
     * Any Integer is accepted, including null and values outside the 16-bit range, because no
     * validation happens here.
     */
    public void setNumManagedNodes(Integer numManagedNodes) {
        this.numManagedNodes = numManagedNodes;
    }

    public void setNumQueuedRxMsgs(Integer numQueuedRxMsgs) {
        this.numQueuedRxMsgs = numQueuedRxMsgs;
    }

    public void setNumQueuedTxMsgs(Integer numQueuedTxMsgs) {
        this.numQueuedTxMsgs = numQueuedTxMsgs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconProxyProxyStatus {\n");

        // Prints fields in declaration order and in decimal, so the special node count shows as
        // 65535.
        sb.append("  NumManagedNodes: ").append(numManagedNodes).append("\n");
        sb.append("  NumManagedGroups: ").append(numManagedGroups).append("\n");
        sb.append("  NumQueuedTxMsgs: ").append(numQueuedTxMsgs).append("\n");
        sb.append("  NumQueuedRxMsgs: ").append(numQueuedRxMsgs).append("\n");
        sb.append("  MaxQueueSize: ").append(maxQueueSize).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


}
