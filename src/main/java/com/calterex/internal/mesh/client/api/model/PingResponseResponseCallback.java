package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a PingResponseResponse with requestedId, an error code and any ErrorResponse.
 */
public interface PingResponseResponseCallback {
    void onAckReceived(PingResponseResponse response, int requestedId, int errorCode, ErrorResponse errorResponse);
}
