/*
 * Packages three transmit settings (device repeat count, relay repeat count and transmit queue
 * size) as nullable Integer fields that Jackson writes under the capitalised keys on their
 * getters. Every field starts null and each getter carries NON_NULL, so only values that have been
 * set reach the JSON body. toString lists all three and prints null for any that are unset.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Request Object for SetMessageParams API for the Config model
*/

@ApiModel(description = "Request Object for SetMessageParams API for the Config model")
public class ConfigSetMessageParamsRequest extends CSRModelMessage {

    /**
     * A boxed Integer instead of int keeps an unset count distinct from zero: 0 is written as 0,
     * while null is omitted.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "DeviceRepeatCount")
    @ApiModelProperty(required = true, value = "Number of times to transmit a message from this device.")
    public Integer getDeviceRepeatCount() {
        return deviceRepeatCount;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "RelayRepeatCount")
    @ApiModelProperty(required = true, value = "Number of times to transmit a relayed message.")
    public Integer getRelayRepeatCount() {
        return relayRepeatCount;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "TxQueueSize")
    @ApiModelProperty(required = true, value = "Max number of messages in transmit queue.")
    public Integer getTxQueueSize() {
        return txQueueSize;
    }

    public void setDeviceRepeatCount(Integer deviceRepeatCount) {
        this.deviceRepeatCount = deviceRepeatCount;
    }

    public void setRelayRepeatCount(Integer relayRepeatCount) {
        this.relayRepeatCount = relayRepeatCount;
    }

    public void setTxQueueSize(Integer txQueueSize) {
        this.txQueueSize = txQueueSize;
    }

/**
 * All three fields are boxed and default to null. No range is checked here, so any Integer,
 * including a negative one, passes to the JSON unchanged.
 */
private Integer txQueueSize = null;
private Integer relayRepeatCount = null;
private Integer deviceRepeatCount = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConfigSetMessageParamsRequest {\n");

        sb.append("  TxQueueSize: ").append(txQueueSize).append("\n");
        sb.append("  RelayRepeatCount: ").append(relayRepeatCount).append("\n");
        sb.append("  DeviceRepeatCount: ").append(deviceRepeatCount).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
