package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a PowerStateResponse with a status, a request id and any ErrorResponse.
 */
public interface PowerStateResponseCallback {
    void onAckReceived(PowerStateResponse response, int status, int requestId, ErrorResponse errorResponse);
}
