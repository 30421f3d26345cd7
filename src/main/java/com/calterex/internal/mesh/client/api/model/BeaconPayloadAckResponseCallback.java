package com.calterex.internal.mesh.client.api.model;

/**
 * Implemented by callers to get the PayloadAck result along with the status, request id and
 * any error.
 */
public interface BeaconPayloadAckResponseCallback {


    /**
     * The callback function when a Beacon PayloadAckResponse is received
     * @param response The actual response object received.
     */
    public void onAckReceived(BeaconPayloadAckResponse response, int status, int requestId ,ErrorResponse errorCode);
}
