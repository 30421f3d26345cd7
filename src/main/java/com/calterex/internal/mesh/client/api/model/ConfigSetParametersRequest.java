/*
 * Carries five radio parameters for a configuration request: transmit interval and duration,
 * receive duty cycle, transmit power and default time to live. Each is a nullable Integer written
 * under its getter's JSON key and left out when null, so a partly filled object produces a partial
 * body. The annotation texts give bit widths, but the class stores plain Integers and enforces
 * none of them.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Request Object for SetParameters API for the Config model
*/

@ApiModel(description = "Request Object for SetParameters API for the Config model")
public class ConfigSetParametersRequest extends CSRModelMessage {

    /**
     * An 8-bit unsigned field spans 0 to 255, but this getter returns whatever was set, so a value
     * such as 300 is written as 300 without clamping.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "RxDutyCycle")
    @ApiModelProperty(required = true, value = "How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.")
    public Integer getRxDutyCycle() {
        return rxDutyCycle;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "TimeToLive")
    @ApiModelProperty(required = true, value = "The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.")
    public Integer getTimeToLive() {
        return timeToLive;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "TxDuration")
    @ApiModelProperty(required = true, value = "How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.")
    public Integer getTxDuration() {
        return txDuration;
    }

    /**
     * Interval and duration are described as 16-bit unsigned milliseconds, a range of 0 to 65535.
     * An Integer can hold larger values, and those pass through unchecked.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "TxInterval")
    @ApiModelProperty(required = true, value = "The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.")
    public Integer getTxInterval() {
        return txInterval;
    }

    /**
     * TxPower is described as signed, so a negative value such as -10 is expected here, unlike in
     * the unsigned fields; the Integer holds it directly.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "TxPower")
    @ApiModelProperty(required = true, value = "How loud the device transmits messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.")
    public Integer getTxPower() {
        return txPower;
    }

    public void setRxDutyCycle(Integer rxDutyCycle) {
        this.rxDutyCycle = rxDutyCycle;
    }

    public void setTimeToLive(Integer timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void setTxDuration(Integer txDuration) {
        this.txDuration = txDuration;
    }

    public void setTxInterval(Integer txInterval) {
        this.txInterval = txInterval;
    }

    public void setTxPower(Integer txPower) {
        this.txPower = txPower;
    }

/**
 * Every field defaults to null so that NON_NULL omits any parameter the caller never set.
 */
private Integer txInterval = null;
private Integer txDuration = null;
private Integer rxDutyCycle = null;
private Integer txPower = null;
private Integer timeToLive = null;

    /**
     * Prints the fields in their declaration order, which differs from the getter order; unset
     * fields appear as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConfigSetParametersRequest {\n");

        sb.append("  TxInterval: ").append(txInterval).append("\n");
        sb.append("  TxDuration: ").append(txDuration).append("\n");
        sb.append("  RxDutyCycle: ").append(rxDutyCycle).append("\n");
        sb.append("  TxPower: ").append(txPower).append("\n");
        sb.append("  TimeToLive: ").append(timeToLive).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
