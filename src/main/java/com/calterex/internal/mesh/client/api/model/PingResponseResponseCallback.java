package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a PingResponseResponse with a status, a request id and any ErrorResponse.
 */
public interface PingResponseResponseCallback {
    void onAckReceived(PingResponseResponse response, int status, int requestId, ErrorResponse errorResponse);
}
