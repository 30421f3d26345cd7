package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a RegisterRespOpcodesStatusResponse with requestedId, an error code and any
 * ErrorResponse.
 */
public interface RegisterRespOpcodesStatusResponseCallback {
    void onAckReceived(RegisterRespOpcodesStatusResponse response, int requestedId, int errorCode, ErrorResponse errorResponse);
}
