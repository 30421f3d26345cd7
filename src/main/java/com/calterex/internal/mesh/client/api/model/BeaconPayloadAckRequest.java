/*
 * Holds the three values of a beacon payload acknowledgement. Annotated getters expose them to
 * Jackson, which renames each field to its wire key and leaves it out while it is null. Callers
 * fill the object through the setters, and toString gives a multi-line dump for logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for PayloadAck API for the Beacon model")
public class BeaconPayloadAckRequest extends CSRModelMessage {

    /**
     * All three fields start as null, so any field a caller never sets is left out of the
     * serialized message. The required=true flags on the getters are only Swagger metadata and are
     * not checked here.
     */
    private Integer ackOrNack = null;
    private Integer payloadId = null;
    private PayloadTypeEnum payloadType = null;

    /**
     * 0 means success, set bits indicate missing packet numbers 1..16.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "AckOrNack")
    @ApiModelProperty(required = true, value = "0 means success, set bits indicate missing packet numbers 1..16.")
    public Integer getAckOrNack() {
        // A 16-bit mask for packets 1 to 16 fits in the range 0 to 65535.
        return ackOrNack;
    }

    /**
     * Payload ID which was received, or 0xFFFF if no final packet was received.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "PayloadID")
    @ApiModelProperty(required = true, value = "Payload ID which was received, or 0xFFFF if no final packet was received.")
    public Integer getPayloadId() {
        return payloadId;
    }

    /**
     * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "PayloadType")
    @ApiModelProperty(required = true, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
    public PayloadTypeEnum getPayloadType() {
        return payloadType;
    }

    public void setAckOrNack(Integer ackOrNack) {
        this.ackOrNack = ackOrNack;
    }

    public void setPayloadId(Integer payloadId) {
        this.payloadId = payloadId;
    }

    public void setPayloadType(PayloadTypeEnum payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BeaconPayloadAckRequest {\n");

        // Fields print in the order type, ack, ID, which differs from declaration order, and an
        // unset field prints as the text null.
        sb.append("  PayloadType: ").append(payloadType).append("\n");
        sb.append("  AckOrNack: ").append(ackOrNack).append("\n");
        sb.append("  PayloadID: ").append(payloadId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


    /**
     * Declaration order gives each constant an ordinal equal to the code listed on getPayloadType,
     * from 0 for the first constant to 5 for the last. Jackson by default writes the constant's
     * name, not that number.
     */
    public enum PayloadTypeEnum {

        CSR, iBeacon, Eddystone_URL, Eddystone_UID, LTE_direct, Lumicast,
    }
}
