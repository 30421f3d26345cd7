package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a RegisterRespOpcodesResponse with requestedId, an error code and any ErrorResponse.
 */
public interface RegisterRespOpcodesResponseCallback {
    void onAckReceived(RegisterRespOpcodesResponse response, int requestedId, int errorCode, ErrorResponse errorResponse);
}
