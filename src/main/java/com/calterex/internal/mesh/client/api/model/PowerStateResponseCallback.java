package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a PowerStateResponse with requestedId, an error code and any ErrorResponse.
 */
public interface PowerStateResponseCallback {
    void onAckReceived(PowerStateResponse response, int requestedId, int errorCode, ErrorResponse errorResponse);
}
