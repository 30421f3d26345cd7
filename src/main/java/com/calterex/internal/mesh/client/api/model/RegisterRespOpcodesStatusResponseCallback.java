package com.calterex.internal.mesh.client.api.model;

/**
 * Receives a RegisterRespOpcodesStatusResponse with a status, a request id and any
 * ErrorResponse.
 */
public interface RegisterRespOpcodesStatusResponseCallback {
    void onAckReceived(RegisterRespOpcodesStatusResponse response, int status, int requestId, ErrorResponse errorResponse);
}
