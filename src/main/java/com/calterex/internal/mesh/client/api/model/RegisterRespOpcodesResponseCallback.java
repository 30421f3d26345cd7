package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a RegisterRespOpcodesResponse with a status, a request id and any ErrorResponse.
 */
public interface RegisterRespOpcodesResponseCallback {
    void onAckReceived(RegisterRespOpcodesResponse response, int status, int requestId, ErrorResponse errorResponse);
}
