/*
 * Carries the reply to a beacon payload acknowledgement: a request status, a URL to poll while
 * that status is pending, and a list of BeaconPayloadAck results. Jackson reads and writes it
 * through the annotated getters using snake_case keys, and it leaves out null fields.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of PayloadAck API for model Beacon")
public class BeaconPayloadAckResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts as an empty list rather than null, so it serializes as an empty array until a setter
     * replaces it. Passing null to the setter makes the key drop out of the JSON instead.
     */
    private List<BeaconPayloadAck> payloadAck = new ArrayList<BeaconPayloadAck>();

    /**
     * The actual Beacon PayloadAck response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "payload_ack")
    @ApiModelProperty(required = false, value = "The actual Beacon PayloadAck response object")
    public List<BeaconPayloadAck> getPayloadAck() {
        // Returns the stored list itself, so changes made through it alter this response.
        return payloadAck;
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

    /**
     * Stores the caller's list without copying it.
     */
    public void setPayloadAck(List<BeaconPayloadAck> payloadAck) {
        this.payloadAck = payloadAck;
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
        sb.append("class BeaconPayloadAckResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  payload_ack: ").append(payloadAck).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


    /**
     * Because it is nested here, this StatusEnum is a separate type from the same-named enums in
     * other response classes, even though the constants match. Jackson writes the constants by
     * name.
     */
    public enum StatusEnum {

        Pending, Completed, TimeOut,
    }
}
